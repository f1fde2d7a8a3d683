/*
 * Converts one field's value in four fixed stages: width conversion per character class (digits,
 * letters, other printable ASCII, kana), then the replacements in the order added, then commas in
 * long half-width digit runs, then each CondAddText's prefix and suffix. The setters only
 * configure state; convertText applies it and passes the row map solely to CondAddText.getAddText.
 * Later stages see earlier output, so a replacement pattern must match the text as it stands after
 * width conversion.
 */
package net.dallefen.idtodata;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 1項目の値を設定どおりに変換する。<br>
 * 全角⇔半角（数字・カナ・英字・記号）、置換、数値のカンマ区切り、条件付き追加テキストの順に処理する。
 */
public class ItemService {

    /**
     * 全角⇔半角の変換方向
     */
    public enum ConvertNW {
        /** 変換しない */
        NONE,
        /** 全角にする */
        WIDE,
        /** 半角にする */
        NARROW
    }

    /**
     * 全角カタカナ（濁点・半濁点付きを含む）から半角カタカナへの対応表。NFKCの逆引きで作る
     */
    private static final Map<Character, String> KANA_NARROW = new HashMap<>();

    static {
        // Each half-width code point is tried alone and with each sound mark, so "ｶﾞ" is
        // registered as the reverse of its single full-width form "ガ".
        for (char c = '\uFF61'; c <= '\uFF9F'; c++) {
            String s = String.valueOf(c);
            putKanaNarrow(s);
            putKanaNarrow(s + '\uFF9E');
            putKanaNarrow(s + '\uFF9F');
        }
        // 単独の濁点・半濁点
        KANA_NARROW.put('\u309B', "\uFF9E");
        KANA_NARROW.put('\u309C', "\uFF9F");
    }

    private static void putKanaNarrow(String half) {
        String wide = Normalizer.normalize(half, Normalizer.Form.NFKC);
        // Only one-character results are kept, and the first string that produces a character wins
        // over later ones.
        if (wide.length() == 1 && !KANA_NARROW.containsKey(wide.charAt(0))) {
            KANA_NARROW.put(wide.charAt(0), half);
        }
    }

    /** 3桁区切りの対象：小数点の後ではない4桁以上の半角数字の並び */
    private static final Pattern NUMBER = Pattern.compile("(?<![.0-9])[0-9]{4,}");

    private final String itemName;
    private ConvertNW digit = ConvertNW.NONE;
    private ConvertNW kana = ConvertNW.NONE;
    private ConvertNW alphabet = ConvertNW.NONE;
    private ConvertNW symbol = ConvertNW.NONE;
    private final List<ProcessItem.RepItem> replaces = new ArrayList<>();
    private boolean commaInsert;
    private final List<CondAddText> condAddTexts = new ArrayList<>();

    public ItemService(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setDigit(ConvertNW digit) {
        this.digit = digit;
    }

    public void setKana(ConvertNW kana) {
        this.kana = kana;
    }

    public void setAlphabet(ConvertNW alphabet) {
        this.alphabet = alphabet;
    }

    public void setSymbol(ConvertNW symbol) {
        this.symbol = symbol;
    }

    /**
     * 置換を追加する。追加した順に処理する
     * @param find 検索文字列
     * @param replace 置換文字列
     * @param regex trueなら正規表現
     */
    public void addReplace(String find, String replace, boolean regex) {
        ProcessItem.RepItem rep = new ProcessItem.RepItem();
        rep.setFind(find);
        rep.setReplace(replace);
        rep.setRegex(regex);
        replaces.add(rep);
    }

    public void setCommaInsert(boolean commaInsert) {
        this.commaInsert = commaInsert;
    }

    public void addCondAddText(CondAddText condAddText) {
        condAddTexts.add(condAddText);
    }

    /**
     * 値を変換する
     * @param value 値
     * @param row 処理中の行データ（条件付き追加テキストの判定に使う）
     * @return 変換後の値
     */
    public String convertText(String value, Map<String, String> row) {
        // 全角⇔半角
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Full-width forms U+FF01 to U+FF5E lie 0xFEE0 above ASCII '!' to '~', so '１' (U+FF11)
            // maps to '1' (0x31); anything else keeps its own code, so spaces of either width
            // reach the last branch and are never width-converted.
            char ascii = c < '\uFF01' || '\uFF5E' < c ? c : (char) (c - 0xFEE0);
            ConvertNW nw;
            if ('0' <= ascii && ascii <= '9') {
                nw = digit;
            } else if (('A' <= ascii && ascii <= 'Z') || ('a' <= ascii && ascii <= 'z')) {
                nw = alphabet;
            } else if ('!' <= ascii && ascii <= '~') {
                nw = symbol;
            } else {
                nw = ConvertNW.NONE;
                if (kana == ConvertNW.WIDE && '\uFF61' <= c && c <= '\uFF9F') {
                    // 後ろの濁点・半濁点は、前のカナと1字になるときだけまとめて全角にする
                    String wide = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC);
                    // "ｶﾞ" normalises to the one character "ガ", so both are consumed; if the pair
                    // stays two characters, the mark is left for the next pass, where it is
                    // converted alone.
                    if (i + 1 < value.length() && (value.charAt(i + 1) == '\uFF9E' || value.charAt(i + 1) == '\uFF9F')) {
                        String joined = Normalizer.normalize(value.substring(i, i + 2), Normalizer.Form.NFKC);
                        if (joined.length() == 1) {
                            wide = joined;
                            i++;
                        }
                    }
                    // 単独の濁点・半濁点は結合文字ではなく゛・゜にする
                    sb.append(c == '\uFF9E' ? "\u309B" : c == '\uFF9F' ? "\u309C" : wide);
                    continue;
                } else if (kana == ConvertNW.NARROW && KANA_NARROW.containsKey(c)) {
                    sb.append(KANA_NARROW.get(c));
                    continue;
                }
            }
            if (nw == ConvertNW.WIDE) {
                sb.append((char) (ascii + 0xFEE0));
            } else if (nw == ConvertNW.NARROW) {
                sb.append(ascii);
            } else {
                sb.append(c);
            }
        }
        String result = sb.toString();

        // 置換
        for (ProcessItem.RepItem rep : replaces) {
            if (rep.isRegex()) {
                // replaceAll treats '$' and '\' in the replacement as group references and
                // escapes; replace substitutes every literal occurrence.
                result = result.replaceAll(rep.getFind(), rep.getReplace());
            } else {
                result = result.replace(rep.getFind(), rep.getReplace());
            }
        }

        // 3桁区切りのカンマ
        if (commaInsert) {
            Matcher m = NUMBER.matcher(result);
            StringBuffer buf = new StringBuffer();
            while (m.find()) {
                // "ABC1234567.8901" becomes "ABC1,234,567.8901", because the look-behind excludes
                // the run after '.'. Only ASCII digits match, so full-width digits get commas only
                // if the width step has narrowed them.
                m.appendReplacement(buf, m.group().replaceAll("(\\d)(?=(\\d{3})+$)", "$1,"));
            }
            m.appendTail(buf);
            result = buf.toString();
        }

        // 条件付き追加テキスト
        for (CondAddText cd : condAddTexts) {
            AddTexts addTexts = cd.getAddText(result, row);
            // Later entries see the already wrapped text and wrap outside it.
            result = addTexts.getStartAddText() + result + addTexts.getEndAddText();
        }
        return result;
    }
}
