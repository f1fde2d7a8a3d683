/*
 * Entry point that picks a run mode from the command-line arguments. With no arguments it builds
 * the main window on the event dispatch thread, passes it to LaunchChecker.check, and shows it
 * through show, which first restores saved session state. A recognised first flag hands off to the
 * install, register or unregister routine. Any other two arguments call LaunchChecker.check
 * without a window and then run the batch conversion in IDtoData.
 */
package net.dallefen.idtodata;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.dallefen.dtp.JsxScriptException;

import org.jdesktop.application.SessionStorage;

/**
 * アプリインスタンス
 */
public class App {

    /**
     * セッション情報
     */
    static final SessionStorage SESSION_STOREGE = new SessionStorage("LinkCube", "IDtoData");

    /**
     * Version label that Environment uses as its default when no saved setting replaces it.
     */
    static final String LATEST_INDESIGN_VERSION = "InDesign2025";

    /**
     * 保存済みのセッション情報を復元してからコンポーネントを表示する
     * @param root 表示するコンポーネント
     */
    public static void show(Component root) {
        // Restoring before setVisible lets the component appear with its saved state already
        // applied; a failed restore is only logged, so the component is still shown.
        try {
            SESSION_STOREGE.restore(root);
        } catch (IOException ex) {
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
        }
        root.setVisible(true);
    }

    /**
     * 実行モードによって処理を分岐する。<br>
     * <br>
     * <table border="1" summary="">
     *     <tr><td>起動オプション</td><td>モード</td><td>処理</td></tr>
     *     <tr><td>なし</td><td>aplmode</td><td>アプリケーションウィンドウを表示して起動する</td></tr>
     *     <tr><td>2つ</td><td>inp,out</td><td>入力データからIDを実行してoutに保存する</td></tr>
     *     <tr><td>-install</td><td>install</td><td>環境設定を実行する</td></tr>
     *     <tr><td>-regist</td><td>regist</td><td>アプリの拡張子紐づけを行う</td></tr>
     *     <tr><td>-unregist</td><td>unregist</td><td>アプリの拡張子紐づけを解除する</td></tr>
     * </table>
     * @param args -install,aplmode,inp,out の実行モードによって処理を分岐する
     */
    public static void main(String[] args) {
        // Set before any logging code runs, so the chosen context factory is in place when the
        // logging library first initialises.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        try {
            // Every failure is swallowed, so the default look and feel stays in use if the system
            // one cannot be loaded.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
        }
        if (args.length == 0) {
            // The Swing components are created and shown on the event dispatch thread.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MainJFrame mainFrame = new MainJFrame();
                    new LaunchChecker().check(mainFrame);
                    App.show(mainFrame);
                }
            });
        } else {
            // Flags are matched case-insensitively; any arguments after a flag are ignored, and
            // each routine receives an empty array.
            String arg0 = args[0].toLowerCase();
            if (arg0.equals("-install")) {
                Install.main(new String[0]);
            } else if (arg0.equals("-regist")) {
                Regist.main(new String[0]);
            } else if (arg0.equals("-unregist")) {
                Unregist.main(new String[0]);
            } else if (args.length == 2){
                new LaunchChecker().check(null);
                try {
                    IDtoData.main(args);
                } catch (JsxScriptException | IOException ex) {
                    System.out.println(ex.getMessage());
                }
            } else {
                // Reached for any other argument count, such as a single unknown flag or three
                // arguments.
                System.out.println("引数が無効です");
            }
        }
    }

}
