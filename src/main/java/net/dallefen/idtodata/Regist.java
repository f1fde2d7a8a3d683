/*
 * A standalone entry point that registers a license key: it stops if the check reports that
 * installation is still needed, otherwise asks for a key and passes the trimmed key to
 * auth.regist. Every path, including early returns and exceptions, ends the process.
 */
package net.dallefen.idtodata;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * 　ライセンス認証アプリケーション
 *
 */
public class Regist {

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The checker is built for App.class, the main application, not for this
                    // launcher.
                    AuthenticationImpl auth = new AuthenticationImpl(App.class);

                    // インストールなし判定処理
                    if (auth.check(21,
                            "InDesign2025") == AuthenticationImpl.Auth.NEED_INSTALL) {
                        JOptionPane.showMessageDialog(null,
                                "まだインストールされていません。インストールをダブルクリックしてください",
                                "ライセンス認証", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    // Returns null when the input dialog is cancelled or closed.
                    String key = JOptionPane.showInputDialog(null,
                            "認証キーを入力してください", "ライセンス認証",
                            JOptionPane.QUESTION_MESSAGE);
                    // Cancelling ends here without showing any message.
                    if (key == null) {
                        return;
                    }
                    // A key of only spaces counts as empty, because it is trimmed before the
                    // check.
                    if (key.trim().equals("")) {
                        JOptionPane.showMessageDialog(null,
                                "認証キーが入力されていません",
                                "ライセンス認証", JOptionPane.WARNING_MESSAGE);
                    } else if (auth.regist(key.trim())) {
                        JOptionPane.showMessageDialog(null,
                                "ライセンス認証が完了しました",
                                "ライセンス認証", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(null,
                                "認証キーが正しくありません",
                                "ライセンス認証", JOptionPane.WARNING_MESSAGE);
                    }
                } finally {
                    // Exits the process from the finally block, so the JVM stops even after the
                    // early returns or an exception.
                    System.exit(0);
                }
            }
        });
    }
}
