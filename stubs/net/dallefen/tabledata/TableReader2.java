/*
 * スタンドイン：表データ読込みライブラリ（net.dallefen.tabledata）の代替。本物のライブラリはここでは入手できない。
 */
package net.dallefen.tabledata;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 1行目を項目名とするテキストの表データを1レコードずつ読む。<br>
 * 拡張子で文字コードと区切り文字を判別する（.txt：UTF-16LE・タブ、.csv：MS932・カンマ、その他：UTF-8・タブ）。<br>
 * "で囲まれた値は区切り文字、改行、""（"の意味）を含められる。
 */
public class TableReader2 implements Closeable {

    private final BufferedReader reader;
    private final char separator;
    private final List<String> header;

    public TableReader2(File file) throws IOException {
        String nm = file.getName().toLowerCase();
        String charset = "UTF-8";
        char sep = '\t';
        if (nm.endsWith(".txt")) {
            charset = "UTF-16LE";
        } else if (nm.endsWith(".csv")) {
            charset = "MS932";
            sep = ',';
        }
        separator = sep;
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        // BOMを読み飛ばす
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        List<String> names = readRecord();
        header = names == null ? new ArrayList<String>() : names;
    }

    /**
     * 次のレコードを項目名順のMapで返す
     * @return レコード。終端ならnull
     * @throws IOException 入出力エラー
     */
    public Map<String, String> readData() throws IOException {
        List<String> values = readRecord();
        if (values == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < header.size(); i++) {
            map.put(header.get(i), i < values.size() ? values.get(i) : "");
        }
        return map;
    }

    /**
     * 1レコード分の値を読む。空行は読み飛ばす
     * @return 値のリスト。終端ならnull
     */
    private List<String> readRecord() throws IOException {
        List<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        int c;
        while ((c = reader.read()) != -1) {
            if (quoted) {
                if (c == '"') {
                    reader.mark(1);
                    if (reader.read() == '"') {
                        sb.append('"');
                    } else {
                        reader.reset();
                        quoted = false;
                    }
                } else {
                    sb.append((char) c);
                }
            } else if (c == '"' && sb.length() == 0) {
                quoted = true;
            } else if (c == separator) {
                values.add(sb.toString());
                sb.setLength(0);
            } else if (c == '\r' || c == '\n') {
                if (c == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n') {
                        reader.reset();
                    }
                }
                if (values.isEmpty() && sb.length() == 0) {
                    continue;
                }
                values.add(sb.toString());
                return values;
            } else {
                sb.append((char) c);
            }
        }
        if (values.isEmpty() && sb.length() == 0) {
            return null;
        }
        values.add(sb.toString());
        return values;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
