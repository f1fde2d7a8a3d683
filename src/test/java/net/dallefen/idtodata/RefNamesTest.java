/*
 * Tests RefNames reading layer names (true) and object style names (false) from the document set
 * in indesign.document, and that it throws JsxScriptException when no document is open.
 */
package net.dallefen.idtodata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import net.dallefen.dtp.JsxScriptException;

import org.junit.After;
import org.junit.Test;

/**
 * 開いているドキュメントのレイヤー名・オブジェクトスタイル名の取得のテスト
 */
public class RefNamesTest {

    @After
    public void tearDown() {
        // Clearing the property after each test keeps the open document from reaching other tests.
        System.clearProperty("indesign.document");
    }

    @Test
    public void namesOfTheOpenDocument() throws Exception {
        System.setProperty("indesign.document", new File(getClass().getResource("/sample.indd").toURI()).getPath());
        RefNames refNames = new RefNames(App.LATEST_INDESIGN_VERSION);
        assertEquals(Arrays.asList("レイヤー 1", "価格"), refNames.getNameList(true));
        assertEquals(Arrays.asList("[なし]", "コマ"), refNames.getNameList(false));
    }

    @Test(expected = JsxScriptException.class)
    public void noOpenDocumentIsAnError() throws Exception {
        new RefNames(App.LATEST_INDESIGN_VERSION).getNameList(true);
    }
}
