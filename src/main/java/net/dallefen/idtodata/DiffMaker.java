/*
 * Compares two lists of rows, each a map from column name to value, matched by the value in one
 * key column. It builds a list of only the rows that were added, changed or removed, each copied
 * and tagged with _CHG_TYPE_. createChangedList first drops rows with an empty key, then finds
 * removed keys and where each belongs, and then gets added and changed keys from changed. Finally
 * it walks the new list in order, emitting each removed row ahead of the row it preceded.
 */
package net.dallefen.idtodata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 差分作成<br>
 * <p>
 * _CHG_TYPE_の表記 "ADD":追加, "CHG;item1;item2;...":変化, "DEL":削除<br>
 * </p>
 */
public class DiffMaker {

    /**
     * Map listからKey指定した値を取得しSet型で返す
     * @param list Map list
     * @param key 取得したいKey名
     * @return Keyに対応した値のSet。Mapに存在しなければnullが含まれる
     */
    private static Set<String> getValueSetByKey(List<Map<String, String>> list, String key) {
        // The set is insertion-ordered, so duplicate values collapse to their first position; a
        // row without the column adds null.
        Set<String> set = new LinkedHashSet<>();
        for (Map<String, String> map: list) {
            set.add(map.get(key));
        }
        return set;
    }

    /**
     * 2つのMapを比較し全てのキーで比較した結果値に違いのあるキーだけをSet型で返す
     * @param map1 基準となる比較前データ
     * @param map2 比較したい比較後データ
     * @return 差があるKeyをSet型で返す
     */
    private static Set<String> changedValueKeyNameSet(Map<String, String> map1, Map<String, String> map2) {
        Set<String> set = new LinkedHashSet<>();
        // Only columns present in both rows are compared: a column only in map2 is skipped, and a
        // column only in map1 is never visited. Example: {key=1, price=100} against {key=1,
        // price=120, note=x} gives {price}.
        for(String key: map2.keySet()) {
            // The sheet-name column is excluded, so a differing sheet name alone does not mark a
            // row as changed.
            if (key.equals("シート名")) {
                continue;
            }
            String value2 = map2.get(key);
            String value1 = map1.get(key);
            if (value1 == null) {
                continue;
            }
            if (!value2.equals(value1)) {
                set.add(key);
            }
        }
        return set;
    }

    /**
     * 指定したKeyで値が存在しないデータを破棄する
     * @param list1 Map list
     * @param keyName 基準となるKey名
     * @return 指定Keyで値が存在するデータのみのlist
     */
    private static List<Map<String, String>> removeNullKey(List<Map<String, String>> list1, String keyName) {
        List<Map<String, String>> result = new ArrayList<>();
        for(Map<String, String> map: list1) {
            // Rows whose key value is an empty string are dropped.
            if (!map.get(keyName).equals("")) {
                result.add(map);
            }
        }
        return result;
    }

    /**
     * Map listからKeyを指定しMap format型のMapに変換する
     * @param list Map format型のlist
     * @param keyName Mapに変換するときのKey名
     * @return MapをValueとするMapを返す。引数で指定したKeyがMapに存在しなければnullをKeyとする
     */
    public static Map<String, Map<String, String>> convertKeyMapList(List<Map<String, String>> list, String keyName) {
        Map<String, Map<String, String>> newMap = new LinkedHashMap<>();
        // When keys repeat, the later row replaces the earlier one, but the key keeps its first
        // position.
        for (Map<String, String> map: list) {
            String key = map.get(keyName);
            newMap.put(key, map);
        }
        return newMap;
    }

    /**
     * データ1に存在するが、データ2に存在しないKeyを全て取得する
     * @param list1 比較前データ(基準データ)
     * @param list2 比較後データ
     * @param keyName 比較するKey名
     * @return 削除されたKey名
     */
    public static Set<String> removed(List<Map<String, String>> list1, List<Map<String, String>> list2, String keyName) {
        Set<String> keys1 = getValueSetByKey(list1, keyName);
        Set<String> keys2 = getValueSetByKey(list2, keyName);
        // keys1 is a fresh set, so removing from it leaves the input lists untouched.
        keys1.removeAll(keys2);
        return keys1;
    }

    /**
     * 変更されたデータを求める
     * @param list1 比較前データ(基準データ)
     * @param list2 比較後データ
     * @param keyName 比較するKey名
     * @return key=変更があったKey値, value=変更の合ったコード名Set(新規追加の場合は空Set)
     */
    public static Map<String, Set<String>> changed(List<Map<String, String>> list1, List<Map<String, String>> list2, String keyName) {
        Map<String, Set<String>> diffMap = new LinkedHashMap<>();

        // data1のlistをMap形式に変換
        Map<String, Map<String, String>> keyMapList1 = convertKeyMapList(list1, keyName);
        // In the result, an empty set marks a key new in list2, a non-empty set names the changed
        // columns, and unchanged keys are left out.
        for (Map<String, String> map2: list2) {
            String key = map2.get(keyName);
            Map<String, String> map1 = keyMapList1.get(key);
            if (map1 == null) {
                // val1に存在しなければ新規追加なので空Setを詰める
                diffMap.put(key, new LinkedHashSet<String>());
                continue;
            }
            // 各項目を比較し値に差がある項目だけをSetで取得
            Set<String> chgNameSet = changedValueKeyNameSet(map1, map2);
            if (!chgNameSet.isEmpty()) {
                diffMap.put(key, chgNameSet);
            }
        }
        return diffMap;
    }

    /**
     * list1とlist2をKey値で比較し、追加・変更・削除されたデータに_CHG_TYPE_を付けたlistを作成する。
     * 削除されたデータはlist1で後続する削除されていないデータの直前に挿入し、後続がなければ末尾に追加する
     * @param list1 比較前データ
     * @param list2 比較後(変更後)データ
     * @param keyName 変更をチェックするKey名
     * @return _CHG_TYPE_付きのMap List
     */
    public static List<Map<String, String>> createChangedList(List<Map<String, String>> list1, List<Map<String, String>> list2, String keyName) {
        // とりあえずキー設定されていないものは無視する前提でデータを作成
        list1 = removeNullKey(list1, keyName);
        // Filtering first keeps empty keys out of every later step, which frees the empty string
        // to serve as the end-of-list anchor below.
        list2 = removeNullKey(list2, keyName);

        // 削除されたキーを取得する
        Set<String> removedKeys = removed(list1, list2, keyName);

        // 削除キーごとに、挿入位置となる後続の削除されていないキーを求める
        Map<String, List<String>> insMap = new HashMap<>();
        // Each removed row is anchored to the next row after it in list1 that survives. A
        // surviving key also appears in list2, so the removed row can be emitted just before that
        // key while walking list2. Rows with no surviving successor go under the empty-string key
        // and are appended at the end.
        for (int i = 0; i < list1.size(); i++) {
            Map<String, String> map = list1.get(i);
            String key = map.get(keyName);
            if (removedKeys.contains(key)) {
                boolean flg = false;
                for (int j = i + 1; j < list1.size(); j++) {
                    String insChkKey = list1.get(j).get(keyName);
                    if (removedKeys.contains(insChkKey)) {
                        continue;
                    }
                    List<String> removedKeyList = insMap.get(insChkKey);
                    if (removedKeyList == null) {
                        removedKeyList = new ArrayList<>();
                    }
                    removedKeyList.add(key);
                    insMap.put(insChkKey, removedKeyList);
                    flg = true;
                    break;
                }
                if (!flg) {
                    List<String> removedKeyList = insMap.get("");
                    if (removedKeyList == null) {
                        removedKeyList = new ArrayList<>();
                    }
                    removedKeyList.add(key);
                    insMap.put("", removedKeyList);
                }
            }
        }

        Map<String, Set<String>> changedKeyMap = changed(list1, list2, keyName);

        // 挿入・追加処理がない前提で後半作業を実施
        Map<String, Map<String, String>> oldList = convertKeyMapList(list1, keyName);
        List<Map<String, String>> resultList = new ArrayList<>();
        // Example: with list1 keys A, B, C and list2 keys A, C, D, where C's price changed, B is
        // anchored to C and A is unchanged and omitted. The result is B as DEL, C as CHG;price and
        // D as ADD.
        for (Map<String, String> map: list2) {
            String key = map.get(keyName);
            List<String> rlist = insMap.get(key);
            if (rlist != null) {
                for (String rk: rlist) {
                    // Rows are copied before tagging, so the input maps gain no _CHG_TYPE_ entry.
                    Map<String, String> nmap = new LinkedHashMap<>(oldList.get(rk));
                    nmap.put("_CHG_TYPE_", "DEL");
                    resultList.add(nmap);
                }
            }
            // Unchanged rows have no entry and are not emitted, although removed rows anchored to
            // them still are.
            Set<String> chgItemSet = changedKeyMap.get(key);
            if (chgItemSet != null) {
                Map<String, String> nmap = new LinkedHashMap<>(map);
                if (chgItemSet.isEmpty()) {
                    nmap.put("_CHG_TYPE_", "ADD");
                } else {
                    // The changed columns follow the CHG tag, separated by semicolons, in the
                    // column order of the new row.
                    StringBuilder sb = new StringBuilder("CHG");
                    for (String chgItem: chgItemSet) {
                        sb.append(";").append(chgItem);
                    }
                    nmap.put("_CHG_TYPE_", sb.toString());
                }
                resultList.add(nmap);
            }
        }
        // 最後の行にキーが""のDel項目を追加
        List<String> rlist = insMap.get("");
        // Removed rows that come after the last surviving row of list1 are appended last, in their
        // list1 order.
        if (rlist != null) {
            for (String rk: rlist) {
                    Map<String, String> nmap = new LinkedHashMap<>(oldList.get(rk));
                    nmap.put("_CHG_TYPE_", "DEL");
                    resultList.add(nmap);
            }
        }
        return resultList;
    }

    /**
     * Reads two workbooks with XlsUtil.toList, diffs them on the JAN column and writes the tagged
     * rows out with XlsUtil.toXls.
     */
    public static void main(String[] args) throws IOException {
        List<Map<String, String>> list1 = XlsUtil.toList(new File("C:/users/sample/desktop/東海S.xlsx"));
        List<Map<String, String>> list2 = XlsUtil.toList(new File("C:/users/sample/desktop/北陸A.xlsx"));
        List<Map<String, String>> changedList = createChangedList(list1, list2, "JAN");
        XlsUtil.toXls(changedList, new File("C:/users/sample/desktop/差分.xlsx"), true);
    }

}
