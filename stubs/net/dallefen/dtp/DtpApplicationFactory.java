/*
 * スタンドイン：DTP連携ライブラリ（net.dallefen.dtp）の代替。本物のライブラリはここでは入手できない。
 */
package net.dallefen.dtp;

/**
 * DTPアプリケーションの生成
 */
public class DtpApplicationFactory {

    /**
     * 指定バージョンのInDesign（スタンドイン）を生成する
     * @param version バージョン名（例：InDesign2025）
     * @return InDesign
     */
    public static InDesign createInDesign(String version) {
        return new InDesign(version);
    }
}
