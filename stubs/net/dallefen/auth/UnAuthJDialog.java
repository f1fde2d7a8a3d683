/*
 * スタンドイン：ライセンス認証ライブラリ（net.dallefen.auth）の認証解除ダイアログの代替。
 */
package net.dallefen.auth;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * 認証解除IDを読取り専用で表示し、OKで閉じる
 */
public class UnAuthJDialog extends JDialog {

    private final JTextField idField = new JTextField(30);

    public UnAuthJDialog(Frame parent, boolean modal) {
        super(parent, "ライセンス認証解除", modal);
        idField.setEditable(false);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(idField, BorderLayout.CENTER);
        getContentPane().add(ok, BorderLayout.SOUTH);
        pack();
    }

    public void setId(String id) {
        idField.setText(id);
    }
}
