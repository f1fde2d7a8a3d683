/*
 * Decides whether a piece of text gets extra start and end strings by evaluating a chain of
 * conditions. Each CondItem compares either the current text or a named field from the row map
 * against a string using one Cond test. It also carries the operator that joins it to the next
 * item. isMatch turns the results into a T/F expression and reduces every AND before any OR;
 * getAddText returns the stored AddTexts on a match, or an empty pair otherwise.
 */
package net.dallefen.idtodata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 条件の複数チェックを行い、付加文字のmodelを返す。
 */
public class CondAddText {

    /**
     * 条件オペレーション。<br>
     * 単一条件ではAND/ORではなくENDで固定しておく。<br>
     * 複数条件を追加するときはAND/ORで次の条件と結合する(ANDが優先される)。<br>
     * 複雑な条件指定を行う場合はREGEX関数を使用させること。<br>
     */
    public enum Operation {
        AND,
        OR,
        /**
         * END adds no operator to the expression, so it belongs on the last condition.
         */
        END,
    }

    /**
     * 条件比較パターンを定義している
     * @attribute NONE 条件を与えない(この場合は対象が_Self_のテキストに寄らず指定テキストを付加する
     * @attribute EQUAL 対象テキストが指定テキストと等しいかどうか
     * @attribute CONTAINS 対象テキストに指定テキストが含まれているかどうか
     * @attribute NOT_CONTAINS 対象テキストに指定テキストが含まれていないかどうか
     * @attribute STARTS_WITH 対象テキストが指定テキストで始まっているかどうか
     * @attribute ENDS_WITH 対象テキストが指定テキストで終わっているかどうか
     * @attribute NOT_STARTS_WITH 対象テキストが指定テキストで始まっていないかどうか
     * @attribute NOT_ENDS_WITH 対象テキストが指定テキストで終わっていないかどうか
     * @attribute NOT_EQUAL 対象テキストが指定テキストと等しくないかどうか
     * @attribute REGEX 指定テキストが正規表現で一致しているかどうか
     */
    public enum Cond {

        /**
         * 条件を与えない
         */
        NONE {
            @Override
            public boolean isMatch(String text, String condText){
                return true;
            }
        },

        /**
         * 指定テキストと等しい
         */
        EQUAL {
            @Override
            public boolean isMatch(String text, String condText) {
                return text.equals(condText);
            }
        },

        /**
         * 指定テキストを含む
         */
        CONTAINS {
            @Override
            public boolean isMatch(String text, String condText) {
                return text.contains(condText);
            }
        },

        /**
         * 指定テキストを含まない
         */
        NOT_CONTAINS {
            @Override
            public boolean isMatch(String text, String condText) {
                return !text.contains(condText);
            }
        },

        /**
         * 指定テキストで始まる
         */
        STARTS_WITH {
            @Override
            public boolean isMatch(String text, String condText) {
                return text.startsWith(condText);
            }
        },

        /**
         * 指定テキストで終わる
         */
        ENDS_WITH {
            @Override
            public boolean isMatch(String text, String condText) {
                return text.endsWith(condText);
            }
        },

        /**
         * 指定テキストで始まらない
         */
        NOT_STARTS_WITH {
            @Override
            public boolean isMatch(String text, String condText) {
                return !text.startsWith(condText);
            }
        },

        /**
         * 指定テキスで終わらない
         */
        NOT_ENDS_WITH {
            @Override
            public boolean isMatch(String text, String condText) {
                return !text.endsWith(condText);
            }
        },

        /**
         * 指定テキストと等しくない
         */
        NOT_EQUAL {
            @Override
            public boolean isMatch(String text, String condText) {
                return !text.equals(condText);
            }
        },

        /**
         * 正規表現による比較</br>
         * テキスト中に正規表現に一致する部分があれば条件に合致したものとする
         */
        REGEX {
            @Override
            public boolean isMatch(String text, String condText){
                // The pattern is compiled on every call. find matches anywhere in the text, so
                // anchors are needed to match the whole text. An invalid pattern throws
                // PatternSyntaxException.
                Pattern p = Pattern.compile(condText);
                return p.matcher(text).find();
            }
        },

        ;

        /**
         * Each constant supplies its own test; text is the value being checked and condText is the
         * string from the condition.
         */
        public abstract boolean isMatch(String text, String condText);
    }

    /**
     * nullのテキスト
     */
    private static final AddTexts nullTexts = new AddTexts("", "");

    /**
     * 条件リスト
     */
    private final List<CondItem> condList = new ArrayList<>();

    /**
     * 追加するテキスト情報
     */
    private AddTexts addTexts = nullTexts;

    /**
     * デフォルトコンストラクタでは条件式を生成しない
     */
    public CondAddText() {
    }

    /**
     * 条件式の設定コンストラクタ
     * @param itemName 比較項目名
     * @param condText 条件文字列
     * @param cond 条件パターン
     * @param addTexts 追加するテキスト情報
     */
    public CondAddText(String itemName, String condText, Cond cond, AddTexts addTexts) {
        // A single condition closes the chain with END.
        this(itemName, condText, cond, Operation.END, addTexts);
    }

    /**
     * 条件式の設定コンストラクタ
     * @param itemName 比較項目名
     * @param condText 条件文字列
     * @param cond 条件パターン
     * @param op 条件の結合パターン
     * @param addTexts 追加するテキスト情報
     */
    public CondAddText(String itemName, String condText, Cond cond, Operation op, AddTexts addTexts) {
        // Stores the first condition and the texts to add on a match.
        condList.add(new CondItem(itemName, condText, cond, op));
        this.addTexts = addTexts;
    }

    /**
     * 条件式の追加
     * @param itemName 比較項目名
     * @param condText 条件文字列
     * @param cond 条件パターン
     * @param op 条件の結合パターン
     */
    public void addCond(String itemName, String condText, Cond cond, Operation op) {
        // Conditions are evaluated in the order added. op joins this condition to the next one, so
        // an operator on the last condition is dropped at evaluation.
        condList.add(new CondItem(itemName,condText, cond,op));
    }

    public void setAddTexts(AddTexts addTexts) {
        this.addTexts = addTexts;
    }

    /**
     * 条件を検査する
     * @param target 現在処理中の項目テキスト
     * @param dataMap 処理中データのMap情報
     * @return 条件にマッチしたかどうか
     */
    public boolean isMatch(String target, Map<String, String> dataMap) {
        // 条件式を全チェックしT|Fの文字列を作成
        StringBuilder sb = new StringBuilder();
        // Example: conditions true AND false OR true build "T&F|T".
        for (int i = 0; i < condList.size(); i++) {
            CondItem condItem = condList.get(i);
            if(condItem.isMatch(target, dataMap)) {
                sb.append("T");
            } else {
                sb.append("F");
            }
            if (condItem.operation == Operation.AND) {
                sb.append("&");
            } else if (condItem.operation == Operation.OR) {
                sb.append("|");
            }
        }
        String s = sb.toString();
        // A trailing operator from the last condition has nothing on its right, so it is cut off.
        if (s.endsWith("&") || s.endsWith("|")) {
            s = s.substring(0,s.length()-1);
        }
        // T&T=T,T&F=F,F&T=F,F&F=F
        while(s.contains("&")) {
            // Each pass replaces non-overlapping pairs, so chains need several passes: "T&T&T"
            // becomes "T&T" and then "T". Reducing every & before any | gives AND precedence, so
            // "T&F|T" becomes "F|T" and then "T".
            s = s.replace("T&T", "T");
            s = s.replace("T&F", "F");
            s = s.replace("F&T", "F");
            s = s.replace("F&F", "F");
        }
        // T|T=T,T|F=T,F|T=T,F|F=F
        while(s.contains("|")) {
            s = s.replace("T|T", "T");
            s = s.replace("T|F", "T");
            s = s.replace("F|T", "T");
            s = s.replace("F|F", "F");
        }
        // An empty condition list leaves an empty string and so never matches.
        return s.equals("T");
    }

    /**
     * addText情報を取得する
     * @param target 現在処理中の項目テキスト
     * @param dataMap 処理中データのMap情報
     * @return この条件に対して登録済みのaddText情報
     */
    public AddTexts getAddText(String target, Map<String, String> dataMap) {
        // The conditions are evaluated again on every call.
        if (isMatch(target, dataMap)) {
            return addTexts;
        }
        return nullTexts;
    }

    /**
     * 条件項目を保持するクラス
     */
    private class CondItem {

        /**
         * 比較項目名
         */
        private final String itemName;

        /**
         * 指定文字列
         */
        private final String condText;

        /**
         * 条件
         */
        private final Cond cond;

        /**
         * 結合オペレータ
         */
        private final Operation operation;

        CondItem(String itemName, String condText, Cond cond, Operation operation) {
            // A null or empty item name means the current text itself, stored as _Self_.
            if (itemName == null || itemName.equals("")) {
                itemName = "_Self_";
            }
            this.itemName = itemName;
            this.condText = condText;
            this.cond = cond;
            this.operation = operation;
        }

        /**
         * 条件チェックを行う。
         * @param target 現在処理中の項目テキスト
         * @param dataMap 処理中データのMap情報
         * @return 条件にマッチしたかどうか
         */
        boolean isMatch(String target, Map<String, String> dataMap) {
            String data;
            // A row field literally named _Self_ cannot be compared, because that name always
            // selects the target text.
            if (itemName.equals("_Self_")) {
                data = target;
            } else {
                data = dataMap.get(itemName);
            }
            // 比較対象が存在しない場合は空文字として比較する
            if (data == null) {
                data = "";
            }
            return cond.isMatch(data, condText);
        }

    }

    /**
     * Only prints a sample expression string; it does not evaluate it.
     */
    public static void main(String[] args) {
        String s = "T|F&T&F|T";
        System.out.println(s);
    }

}
