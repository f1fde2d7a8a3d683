/*
 * スタンドイン：Swing Application Framework の SessionStorage の代替。配布されているものは
 * コンストラクタとメソッドが異なるため使えない。ウィンドウの位置と大きさだけを保存する。
 */
package org.jdesktop.application;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * コンポーネントの位置と大きさを、コンポーネント名ごとに user.home/.vendor/application/ のファイルへ保存する
 */
public class SessionStorage {

    private final String vendor;
    private final String application;

    public SessionStorage(String vendor, String application) {
        this.vendor = vendor;
        this.application = application;
    }

    private File getFile(Component root) {
        File dir = new File(System.getProperty("user.home"), "." + vendor + File.separator + application);
        // The file name comes from the component's own name here, whereas the framework's save and
        // restore take the file name as a second argument.
        return new File(dir, root.getName() + ".session.properties");
    }

    /**
     * 保存済みの位置と大きさを復元する。保存がなければ何もしない
     */
    public void restore(Component root) throws IOException {
        File file = getFile(root);
        if (!file.isFile()) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        try {
            root.setBounds(Integer.parseInt(p.getProperty("x")), Integer.parseInt(p.getProperty("y")),
                    Integer.parseInt(p.getProperty("width")), Integer.parseInt(p.getProperty("height")));
        } catch (NumberFormatException ex) {
            throw new IOException(file + " が読めません", ex);
        }
    }

    /**
     * 位置と大きさを保存する
     */
    public void save(Component root) throws IOException {
        File file = getFile(root);
        file.getParentFile().mkdirs();
        Properties p = new Properties();
        p.setProperty("x", String.valueOf(root.getX()));
        p.setProperty("y", String.valueOf(root.getY()));
        p.setProperty("width", String.valueOf(root.getWidth()));
        p.setProperty("height", String.valueOf(root.getHeight()));
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, application);
        }
    }
}
