package net.dallefen.idtodata.table;

import java.util.HashMap;
import java.util.Map;

public class InDesignStyles {
    private final Map<String, InDesignStyle> map;

    public InDesignStyles() {
        map = new HashMap<>();
    }

    public InDesignStyle get(String styleSelf) {
        return map.get(styleSelf);
    }
    public InDesignStyle put(String styleSelf, InDesignStyle value) {
        return map.put(styleSelf, value);
    }

    /**
     * Walks the BasedOn chain until some style defines the attribute. Each call recurses once per
     * inheritance level. If the root style, which has no BasedOn, doesn't define it either, the
     * result is null.
     */
    public String getAttr(String styleName, String attrName) {
        InDesignStyle style = this.get(styleName);
        String attrValue = style.getAttr(attrName);
        if (attrValue==null) {
            String baseSelf = style.getAttr("BasedOn");
            if (baseSelf == null) {
                return null;
            }
            // The three reserved root names get a type prefix before the lookup, so they resolve
            // to their prefixed keys.
            if  (baseSelf.equals("$ID/[No paragraph style]")) {
                baseSelf = "ParagraphStyle/" + baseSelf;
            }
            else if  (baseSelf.equals("$ID/[No character style]")) {
                baseSelf = "CharacterStyle/" + baseSelf;
            }
            else if  (baseSelf.equals("$ID/[None]")) {
                baseSelf = "CellStyle/" + baseSelf;
            }
            return getAttr(baseSelf, attrName);
        }
        else {
            return attrValue;
        }
    }

}
