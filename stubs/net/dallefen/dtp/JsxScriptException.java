/*
 * スタンドイン：DTP連携ライブラリ（net.dallefen.dtp）の代替。本物のライブラリはここでは入手できない。
 */
package net.dallefen.dtp;

/**
 * JSXスクリプトの実行に失敗したことを表す例外
 */
public class JsxScriptException extends Exception {

    public JsxScriptException(String message) {
        super(message);
    }
}
