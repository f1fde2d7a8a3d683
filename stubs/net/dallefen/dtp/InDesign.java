/*
 * スタンドイン：InDesignアプリケーションの代替。InDesign本体はここでは動かせないので、
 * 開いているドキュメントはシステムプロパティ indesign.document が指すファイルとし、
 * ドキュメントはUTF-8のJSONファイル（layers, objectStyles, data, errors, tables）とする。
 * スクリプトは実行せず、このプロジェクトの2つのスクリプトの取り決めどおりに応える。
 */
package net.dallefen.dtp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * InDesignアプリケーション（スタンドイン）
 */
public class InDesign {

    private static final ObjectMapper mapper = new ObjectMapper();

    private final String name;

    InDesign(String name) {
        this.name = name;
    }

    /**
     * @return 生成時のバージョン名
     */
    public String getName() {
        return name;
    }

    /**
     * @return 開いているドキュメントのファイル名
     * @throws JsxScriptException ドキュメントが開かれていない場合
     */
    public String getDocumentName() throws JsxScriptException {
        return activeDocument().getName();
    }

    /**
     * 開いているドキュメントのファイルを返す
     */
    private File activeDocument() throws JsxScriptException {
        String path = System.getProperty("indesign.document", "");
        if (path.equals("") || !new File(path).isFile()) {
            throw new JsxScriptException("ドキュメントが開かれていません");
        }
        return new File(path);
    }

    /**
     * スクリプトの取り決めどおりに応える
     * @param script スクリプトファイル
     * @param args 引数
     * @return スクリプトの戻り値
     * @throws JsxScriptException 未知のスクリプト、ドキュメントがない場合
     * @throws IOException 入出力エラー
     */
    public Object doScript(File script, List<Object> args) throws JsxScriptException, IOException {
        switch (script.getName()) {
            case "IDtoDATA.jsxbin": {
                // 引数：作業フォルダ、ドキュメントのパス（""は開いているドキュメント）、データファイル、コマルール、行順
                String docPath = args.get(1).toString();
                File doc = docPath.equals("") ? activeDocument() : new File(docPath);
                if (!doc.isFile()) {
                    throw new JsxScriptException(docPath + " が開けません");
                }
                JsonNode root = mapper.readTree(doc);
                File dataFile = new File(args.get(2).toString());
                String dataNm = dataFile.getName();
                writeLines(root.path("data"), dataFile);
                if (root.has("errors")) {
                    writeLines(root.path("errors"), new File(dataFile.getParentFile(),
                            dataNm.substring(0, dataNm.lastIndexOf(".")) + "_エラー.tsv"));
                }
                String docNm = doc.getName();
                int dot = docNm.lastIndexOf(".");
                String docBase = dot < 0 ? docNm : docNm.substring(0, dot);
                int n = 1;
                for (JsonNode table : root.path("tables")) {
                    mapper.writeValue(new File(args.get(0).toString(), docBase + "_" + n + ".json"), table);
                    n++;
                }
                return "";
            }
            case "RefNames.jsx": {
                JsonNode root = mapper.readTree(activeDocument());
                JsonNode names = root.path(args.get(0).equals("Layer") ? "layers" : "objectStyles");
                StringBuilder sb = new StringBuilder();
                for (JsonNode nm : names) {
                    if (0 < sb.length()) {
                        sb.append("\n");
                    }
                    sb.append(nm.asText());
                }
                return sb.toString();
            }
            default:
                throw new JsxScriptException(script.getName() + " は実行できません");
        }
    }

    /**
     * JSON配列の各文字列を1行ずつUTF-8で書き出す
     */
    private static void writeLines(JsonNode lines, File file) throws IOException {
        try (PrintWriter pw = new PrintWriter(file, "UTF-8")) {
            for (JsonNode line : lines) {
                pw.println(line.asText());
            }
        }
    }
}
