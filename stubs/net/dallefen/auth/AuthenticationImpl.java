/*
 * スタンドイン：ライセンス認証ライブラリ（net.dallefen.auth）の代替。本物のライブラリと認証サーバは
 * ここでは入手できない。試用期間の判定は本物どおりに効き、認証サーバの代わりの regist は常に拒否する。
 */
package net.dallefen.auth;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * ライセンス認証（スタンドイン）。状態は渡されたクラスのパッケージのユーザ設定に保持する
 */
public class AuthenticationImpl {

    /**
     * 認証状態
     */
    public enum Auth {
        /** 試用期間中 */
        TRIAL,
        /** 試用期間終了・認証なし */
        NG,
        /** 未インストール */
        NEED_INSTALL
    }

    private static final String INSTALL_DATE = "installDate";

    private final Preferences prefs;

    public AuthenticationImpl(Class<?> cls) {
        prefs = Preferences.userNodeForPackage(cls);
    }

    /**
     * 認証状態を判定する
     * @param trialDays 試用日数
     * @param product 製品名
     * @return 認証状態
     */
    public Auth check(int trialDays, String product) {
        long installed = prefs.getLong(INSTALL_DATE, -1);
        if (installed < 0) {
            return Auth.NEED_INSTALL;
        }
        long now = System.currentTimeMillis();
        // インストール日が今より後（時計を戻した）なら試用期間とは認めない
        return installed <= now && TimeUnit.MILLISECONDS.toDays(now - installed) < trialDays ? Auth.TRIAL : Auth.NG;
    }

    /**
     * インストール日を記録する。既に記録済みなら最初の日を残す
     * @throws BackingStoreException 保存できない場合
     */
    public void install() throws BackingStoreException {
        if (prefs.getLong(INSTALL_DATE, -1) < 0) {
            prefs.putLong(INSTALL_DATE, System.currentTimeMillis());
            prefs.flush();
        }
    }

    /**
     * ライセンス認証（認証サーバの代わり。常に拒否する）
     * @param key 認証キー
     * @return 常にfalse
     */
    public boolean regist(String key) {
        return false;
    }

    /**
     * ライセンス認証を解除する。認証されたライセンスはないので常に""
     * @param idPrefix 解除IDの接頭辞
     * @return 解除ID
     * @throws IOException 入出力エラー
     * @throws BackingStoreException 保存できない場合
     */
    public String unregist(String idPrefix) throws IOException, BackingStoreException {
        return "";
    }
}
