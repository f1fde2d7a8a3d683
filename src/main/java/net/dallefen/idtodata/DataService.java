/*
 * Keeps ItemService objects keyed by getItemName; add overwrites an earlier service with the same
 * name, and getByName falls back to a new, unstored ItemService whose convertText returns the
 * value unchanged.
 */
package net.dallefen.idtodata;

import java.util.HashMap;
import java.util.Map;

/**
 * 項目名ごとの項目処理サービスを保持する
 */
public class DataService {

    private final Map<String, ItemService> services = new HashMap<>();

    /**
     * 項目処理サービスを項目名で登録する
     * @param itemSv 項目処理サービス
     */
    public void add(ItemService itemSv) {
        services.put(itemSv.getItemName(), itemSv);
    }

    /**
     * 項目名に対応する項目処理サービスを返す
     * @param itemName 項目名
     * @return 登録されたサービス。なければ値をそのまま返すサービス
     */
    public ItemService getByName(String itemName) {
        ItemService itemSv = services.get(itemName);
        if (itemSv == null) {
            itemSv = new ItemService(itemName);
        }
        return itemSv;
    }
}
