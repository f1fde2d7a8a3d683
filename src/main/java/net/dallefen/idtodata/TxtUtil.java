/*
 * Converts between delimited text files and lists of column-name-to-value maps, one map per row.
 * toList and updateFile read through TableReader2. toFile writes a header line and then the rows,
 * choosing the separator and charset from the file extension. updateFile reads the whole file,
 * patches rows matched by a key column, and passes the list to toFile to rewrite that same file.
 */
package net.dallefen.idtodata;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.tabledata.TableReader2;

/**
 * テキストデータ用ユーティリティ
 *
 */
public class TxtUtil {
    /**
     * テキストファイルからリストのマップデータに変換して返す
     *
     * @param txtFile 読み込むテキストファイル
     * @return 1行ごとの項目名と値のマップのリスト
     * @throws IOException
     */
    public static List<Map<String, String>>
            toList(File txtFile) throws IOException {
        // Reads until readData returns null; try-with-resources closes the reader even when a read
        // throws.
        List<Map<String, String>> list = new ArrayList<>();
        try (TableReader2 tr = new TableReader2(txtFile)) {
            Map<String, String> map;
            while ((map = tr.readData()) != null) {
                list.add(map);
            }
        }
        return list;
    }

    /**
     * テキストファイルをfileに上書きする
     *
     * @param dataMapList 出力するデータ
     * @param file 出力先ファイル
     * @return テキストファイル
     * @throws IOException
     */
    public static File toFile(List<Map<String, String>> dataMapList,
            File file)
            throws IOException {
        String destSep = "\t";

        // ファイルの拡張子から文字コード、区切り文字の判別
        String destCharSet;
        // The extension test ignores case: .txt gives little-endian UTF-16 with tabs, .csv gives
        // MS932 with commas, and anything else gives UTF-8 with tabs.
        String destNm = file.getName().toLowerCase();
        if (destNm.endsWith(".txt")) {
            destCharSet = "UnicodeLittle";
        } else if (destNm.endsWith(".csv")) {
            destCharSet = "MS932";
            destSep = ",";
        } else {
            destCharSet = "UTF-8";
        }

        Set<String> keySet;
        // Columns and their order come from the first row's key set. Later rows are read only by
        // those keys, so any extra keys they have are dropped. An empty list writes just an empty
        // header line.
        if (dataMapList.isEmpty()) {
            keySet = new HashSet<>();
        } else {
            keySet = dataMapList.get(0).keySet();
        }
        StringBuilder sb;
        // PrintWriter creates or truncates the file, and each println ends the line with the
        // platform line separator.
        try (PrintWriter pw = new PrintWriter(file, destCharSet)) {
            //項目名行の出力
            boolean firstCol = true;
            sb = new StringBuilder();
            for (String value : keySet) {
                // 文字列に"が含まれる場合は""に変換する
                if (destCharSet.equals("MS932")) {
                    value = value.replace("\"", "\"\"");
                }
                // Unlike data values, header names are not checked for CR or LF.
                if (value.contains(destSep)
                        || destCharSet.equals("MS932") && value.contains("\"")) { // セパレータか"を含む場合、"　で囲む
                    value = "\"" + value + "\"";
                }
                if (!firstCol) {
                    sb.append(destSep);
                }
                sb.append(value);
                firstCol = false;
            }
            pw.println(sb);

            //データレコード行の出力
            for (Map<String, String> map : dataMapList) {
                firstCol = true;
                sb = new StringBuilder();
                for (String key : keySet) {
                    // Each row needs a non-null value for every header key, or replace/contains
                    // throws NullPointerException. CSV example: a"b becomes a""b and is then
                    // wrapped as "a""b".
                    String value = map.get(key);
                    // 文字列に"が含まれる場合は""に変換する
                    if (destCharSet.equals("MS932")) {
                        value = value.replace("\"", "\"\"");
                    }
                    if (value.contains(destSep)
                            || value.contains("\r")
                            || value.contains("\n")
                            || destCharSet.equals("MS932") && value.contains("\"")) { // セパレータかCRLFか"を含む場合、"　で囲む
                        value = "\"" + value + "\"";
                    }
                    if (!firstCol) {
                        sb.append(destSep);
                    }
                    sb.append(value);
                    firstCol = false;
                }
                pw.println(sb);
            }
        }
        return file;
    }

    /**
     * keyNameをキーとして更新データのMapでtxt／ｃｓｖの項目名の値を入れ替える
     *
     * @param updateDataMap キー値ごとの更新データ
     * @param txtFile 更新元
     * @param keyName キー項目名
     * @throws IOException
     */
    public static void updateFile(Map<String, Map<String, String>> updateDataMap,
            File txtFile, String keyName) throws IOException {

        // All rows are read and the reader is closed before toFile reopens the same file for
        // writing.
        List<Map<String, String>> resultList = new ArrayList<>();
        try (TableReader2 tr = new TableReader2(txtFile)) {
            Map<String, String> map;
            while ((map = tr.readData()) != null) {
                String keyValue = map.get(keyName);
                // Rows whose key value has no entry in updateDataMap are kept unchanged.
                Map<String, String> upDataMap = updateDataMap.get(keyValue);
                if (upDataMap != null) {
                    // Only columns already present in the row are updated, and the key column is
                    // skipped. Example: row {id=1, name=A, price=10} with update 1 -> {name=B,
                    // color=red} gives {id=1, name=B, price=10}.
                    for (String itemName : map.keySet()) {
                        if (itemName.equals(keyName)) {
                            continue;
                        }
                        String upData = upDataMap.get(itemName);
                        if (upData != null) {
                            map.put(itemName, upData);
                        }
                    }
                }
                resultList.add(map);
            }
        }
        // The output format follows txtFile's extension, and the column order follows the first
        // row's key set.
        TxtUtil.toFile(resultList, txtFile);
    }
}
