/*
 * Runs a one-shot setup on the Swing event thread: the user picks a version string from a fixed
 * list, it is stored in the Environment that MainJFrame keeps in env.xml, and
 * AuthenticationImpl(App.class).install() is then called. Success and each caught failure show a
 * message dialog, and every path, cancel included, ends in System.exit.
 */
package net.dallefen.idtodata;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * 　環境設定（インストール）アプリケーション
 *
 */
public class Install {

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // 使用するInDesignの選択
                    String[] versions = new String[]{"InDesign2025", "InDesign2024", "InDesign2023",
                        "InDesign2022", "InDesign2021", "InDesign2020"};
                    Object version = JOptionPane.showInputDialog(null,
                            "使用するInDesignを選択してください", "環境設定",
                            JOptionPane.QUESTION_MESSAGE, null, versions, App.LATEST_INDESIGN_VERSION);
                    // A null result means the dialog was cancelled or closed; the return still
                    // passes through finally, so the process exits with nothing saved.
                    if (version == null) {
                        return;
                    }
                    Environment env = MainJFrame.loadEnv();
                    env.setInDesignVer(version.toString());
                    // The version is saved before install() runs, so a failure there still leaves
                    // the chosen version in env.xml.
                    MainJFrame.saveEnv(env);

                    // インストール日の記録
                    new AuthenticationImpl(App.class).install();
                    JOptionPane.showMessageDialog(null,
                            "環境設定が完了しました", "環境設定",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (SecurityException | BackingStoreException ex) {
                    JOptionPane.showMessageDialog(null,
                            "環境設定を完了できませんでした。管理者として実行してください",
                            "環境設定",
                            JOptionPane.WARNING_MESSAGE);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage(),
                            "環境設定",
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Ends the JVM on every path, so the setup never leaves a window or thread
                    // behind.
                    System.exit(0);
                }
            }
        });
    }
}
