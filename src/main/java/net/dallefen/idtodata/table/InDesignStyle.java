/*
 * Stores one style's attributes by name; getAttr returns null for an attribute the style doesn't
 * set, and putAttr returns the replaced value.
 */
package net.dallefen.idtodata.table;

import java.util.HashMap;
import java.util.Map;

public class InDesignStyle {
    private final Map<String, String> map;

    public InDesignStyle() {
        map = new HashMap<>();
    }

    public String getAttr(String key) {
        return map.get(key);
    }

    public String putAttr(String key, String value) {
        return map.put(key, value);
    }
}
