/*
 * Reads layer names or object style names from InDesign by running a JSX script that
 * IDtoData.createJsxFile writes into a temporary folder. The script's output is a single string
 * that is split into a list.
 */
package net.dallefen.idtodata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dallefen.dtp.DtpApplicationFactory;
import net.dallefen.dtp.InDesign;
import net.dallefen.dtp.JsxScriptException;

/**
 * 開いているInDesignドキュメントのレイヤー名、オブジェクトスタイル名を取得する
 */
public class RefNames {

    private final InDesign indesign;

    public RefNames(String indesignVersion) {
        indesign = DtpApplicationFactory.createInDesign(indesignVersion);
    }

    /**
     * 名前の一覧を返す
     * @param layerNames trueならレイヤー名、falseならオブジェクトスタイル名
     * @return 名前のリスト
     * @throws IOException
     * @throws JsxScriptException スクリプトの実行に失敗した場合
     */
    public List<String> getNameList(boolean layerNames) throws IOException, JsxScriptException {
        // 作業用JSXファイルを作成
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "IDtoData");
        // The mkdir result is ignored, so a folder left from an earlier run is simply reused.
        tempFolder.mkdir();
        File jsxFile = IDtoData.createJsxFile(new File(tempFolder, "RefNames.jsx"));

        List<Object> args = new ArrayList<>();
        // Passed to the script to choose which kind of names it returns.
        args.add(layerNames ? "Layer" : "ObjectStyle");
        String names = indesign.doScript(jsxFile, args).toString();
        // An empty output becomes an empty list; splitting it would give one empty name.
        if (names.isEmpty()) {
            return new ArrayList<>();
        }
        // One name per line; the returned list is fixed-size.
        return Arrays.asList(names.split("\n"));
    }
}
