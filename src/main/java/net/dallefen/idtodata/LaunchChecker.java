/*
 * Runs a startup licence check and, if it fails, shows a warning dialog over the given frame and
 * then ends the JVM with status 0. Any other result returns normally, so startup goes on.
 */
package net.dallefen.idtodata;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

public class LaunchChecker {
    public void check(JFrame frame){
        
        // With no frame, the dialogs get an empty title and no parent window.
        String title = "";
        if (frame != null) {
            title = frame.getTitle();
        }
        
        AuthenticationImpl auth = new AuthenticationImpl(getClass());
        try {
            // The 21 here matches the day count in the NG message below, so the two should change
            // together.
            AuthenticationImpl.Auth check = auth.check(21, "InDesign2025");
            if (check == AuthenticationImpl.Auth.NG) {
                JOptionPane.showMessageDialog(frame,
                        "ご利用頂きありがとうございます。\n"
                        + "21日間の試用期間が終了したか、認証キーが正しくありません。\n"
                        + "引き続きご利用頂くには、ライセンス認証をダブルクリックしてください。",
                        title,
                        JOptionPane.WARNING_MESSAGE);
                // The process exits right after the dialog is closed, so the caller never sees a
                // failed check.
                System.exit(0);

            } else if (check == AuthenticationImpl.Auth.NEED_INSTALL) {
                JOptionPane.showMessageDialog(frame, 
                        "インストールをダブルクリックしてください",
                        title, 
                        JOptionPane.WARNING_MESSAGE);
                System.exit(0);
            }
        } catch (SecurityException ex) { 
            JOptionPane.showMessageDialog(frame,
                        "インストールをダブルクリックしてください",
                        title,
                        JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
    }
}
