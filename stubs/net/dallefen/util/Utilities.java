/*
 * スタンドイン：共通ユーティリティライブラリ（net.dallefen.util）の代替。本物のライブラリはここでは入手できない。
 */
package net.dallefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

/**
 * 共通ユーティリティ
 */
public class Utilities {

    /**
     * リソースのテキストを指定の文字コードでファイルに書き出す
     * @param in リソースのストリーム（閉じる）
     * @param charset 文字コード
     * @param file 書き出し先
     * @throws IOException 入出力エラー
     */
    public static void createFileByResource(InputStream in, String charset, File file) throws IOException {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, charset));
                Writer w = new OutputStreamWriter(Files.newOutputStream(file.toPath()), charset)) {
            char[] buf = new char[8192];
            int len;
            while ((len = br.read(buf)) != -1) {
                w.write(buf, 0, len);
            }
        }
    }
}
