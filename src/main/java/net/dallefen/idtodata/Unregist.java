/*
 * Runs a small Swing program that releases the license registration. On the event thread it asks
 * AuthenticationImpl whether installation is still needed, asks the user to confirm, and calls
 * unregist. It then reports the result in a message box or UnAuthJDialog and ends the process with
 * System.exit.
 */
package net.dallefen.idtodata;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;
import net.dallefen.auth.UnAuthJDialog;

/**
 * 　ライセンス登録解除アプリケーション
 *
 */
public class Unregist {

    public static void main(String[] args) {
        // The dialogs are created on the Swing event thread through invokeLater.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                AuthenticationImpl auth = new AuthenticationImpl(App.class);

                // インストールなし判定処理
                if (auth.check(21,
                        "InDesign2025") == AuthenticationImpl.Auth.NEED_INSTALL) {
                    JOptionPane.showMessageDialog(null,
                            "まだインストールされていないため認証解除は不要です",
                            "ライセンス認証解除", JOptionPane.WARNING_MESSAGE);
                    System.exit(0);
                }
                int result = JOptionPane.showConfirmDialog(null,
                        "本当にライセンス認証を解除してよろしいですか？", "ライセンス認証解除",
                        JOptionPane.YES_NO_OPTION);
                // Any answer other than Yes, including closing the dialog, skips unregistering and
                // returns from run without calling System.exit.
                if (result == JOptionPane.YES_OPTION) {
                    try {
                        String unregist = auth.unregist("id-");
                        // An empty result means the registration was already released; any other
                        // value is handed to UnAuthJDialog through setId.
                        if (unregist.equals("")) {
                            JOptionPane.showMessageDialog(null,
                                    "既にライセンス認証を解除してあります",
                                    "ライセンス認証解除",
                                    JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            UnAuthJDialog dlg = new UnAuthJDialog(null, true);
                            dlg.setId(unregist);
                            dlg.setVisible(true);
                        }
                    } catch (SecurityException | BackingStoreException ex) {
                        JOptionPane.showMessageDialog(null,
                                "ライセンス認証を解除できませんでした。管理者として実行してください",
                                "ライセンス認証解除",
                                JOptionPane.WARNING_MESSAGE);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(),
                                "ライセンス認証解除",
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // Runs after every path through the try, including the caught exceptions,
                        // and ends the process.
                        System.exit(0);
                    }
                }
            }
        });
    }
}
