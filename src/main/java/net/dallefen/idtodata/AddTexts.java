/*
 * Holds an immutable pair of start and end strings; CondAddText hands out one of these, or an
 * empty pair, depending on whether its conditions match.
 */
package net.dallefen.idtodata;

/**
 * テキスト情報を保持するmodel
 */
public class AddTexts {

    /**
     * 開始テキスト
     */
    private final String startAddText;

    /**
     * 終了テキスト
     */
    private final String endAddText;

    public AddTexts(String startAddText, String endAddText) {
        this.startAddText = startAddText;
        this.endAddText = endAddText;
    }

    public String getStartAddText() {
        return startAddText;
    }

    public String getEndAddText() {
        return endAddText;
    }

}
