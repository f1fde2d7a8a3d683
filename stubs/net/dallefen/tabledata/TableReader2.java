/*
 * スタンドイン：表データ読込みライブラリ（net.dallefen.tabledata）の代替。本物のライブラリはここでは入手できない。
 */
package net.dallefen.tabledata;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 1行目を項目名とするテキストの表データを1レコードずつ読む。<br>
 * 拡張子で文字コードと区切り文字を判別する（.txt：UTF-16LE・タブ、.csv：MS932・カンマ、その他：UTF-8・タブ）。<br>
 * 値は TxtUtil.toFile の書き方で読む。csv：値の"は""になり、区切り文字か改行か"を含む値は"で囲まれる。
 * txt・tsv：値の"はそのままで、区切り文字か改行を含む値だけが"で囲まれる。
 */
public class TableReader2 implements Closeable {

    private final String text;
    private final char separator;
    private final List<String> header;
    private int pos;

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
        text = new String(Files.readAllBytes(file.toPath()), charset);
        // BOMを読み飛ばす
        pos = text.startsWith("\uFEFF") ? 1 : 0;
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
    private List<String> readRecord() {
        while (pos < text.length() && (text.charAt(pos) == '\r' || text.charAt(pos) == '\n')) {
            pos++;
        }
        if (pos >= text.length()) {
            return null;
        }
        List<String> values = new ArrayList<>();
        while (true) {
            values.add(readValue());
            if (pos >= text.length()) {
                return values;
            }
            char c = text.charAt(pos++);
            if (c == '\r' && pos < text.length() && text.charAt(pos) == '\n') {
                pos++;
            }
            if (c != separator) {
                return values;
            }
        }
    }

    /**
     * 次の区切り文字か改行の手前までの1つの値を読む
     */
    private String readValue() {
        int end = boundary(pos);
        if (separator == ',') {
            // 先頭の"の数が奇数なら"で囲まれた値
            int q = pos;
            while (q < end && text.charAt(q) == '"') {
                q++;
            }
            if ((q - pos) % 2 == 1) {
                StringBuilder sb = new StringBuilder();
                int i = pos + 1;
                while (i < text.length()) {
                    char c = text.charAt(i++);
                    if (c == '"') {
                        if (i >= text.length() || text.charAt(i) != '"') {
                            break;
                        }
                        i++;
                    }
                    sb.append(c);
                }
                pos = boundary(i);
                return sb.append(text, i, pos).toString();
            }
        } else if (pos < end && text.charAt(pos) == '"' && (end - pos < 2 || text.charAt(end - 1) != '"')) {
            // "で始まり"で終わらない値は、その後の最初の"が区切り文字か改行の直前にあれば、そこまでを"で囲まれた値とする
            int close = text.indexOf('"', end);
            if (close >= 0 && boundary(close + 1) == close + 1) {
                String value = text.substring(pos + 1, close);
                pos = close + 1;
                return value;
            }
        }
        String value = text.substring(pos, end);
        pos = end;
        return value;
    }

    /**
     * fromから次の区切り文字か改行の位置（なければ終端）を返す
     */
    private int boundary(int from) {
        int i = from;
        while (i < text.length() && text.charAt(i) != separator && text.charAt(i) != '\r' && text.charAt(i) != '\n') {
            i++;
        }
        return i;
    }

    @Override
    public void close() throws IOException {
    }
}
