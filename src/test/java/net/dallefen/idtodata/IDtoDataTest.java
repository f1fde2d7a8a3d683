/*
 * Tests the batch run end to end through App.main and IDtoData: a settings XML plus a document
 * give data, error and table files whose contents are checked. setUp records a license install,
 * copies the sample document into a temporary folder and clears indesign.document. settings builds
 * the shared SettingData with ProcessItems for 品名 and 価格, and saveSettings writes it to
 * settings.xml before each run. Further tests cover appending several documents into one file, CSV
 * quoting, ★ queries around a run, refusing an XML of another class, and checking row widths in
 * tab data.
 */
package net.dallefen.idtodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.dallefen.auth.AuthenticationImpl;
import net.dallefen.dtp.JsxScriptException;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * バッチ実行（設定ファイルとドキュメント）をInDesignのスタンドインで通すテスト
 */
public class IDtoDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The working copy of the sample document; the output folder below is also renewed for each
     * test by setUp.
     */
    private File doc;
    private File out;

    @Before
    public void setUp() throws Exception {
        // 起動時のライセンス確認を通すため、インストールして試用期間を開始する
        new AuthenticationImpl(App.class).install();
        doc = new File(tmp.getRoot(), "doc.indd");
        // Tests that rewrite doc change only this copy, never the resource.
        Files.copy(getClass().getResourceAsStream("/sample.indd"), doc.toPath());
        out = tmp.newFolder("out");
        // Clears any open-document path another test left behind, such as the one RefNamesTest
        // sets.
        System.clearProperty("indesign.document");
    }

    /**
     * 品名：カナを全角、英字を半角、空白を正規表現で置換、区分が「新」かつ価格に「12」を含むなら【新】を前に付ける。価格：カンマ区切り
     */
    private SettingData settings(String outFileType) {
        SettingData sd = new SettingData();
        sd.setActiveDoc(false);
        sd.setOutFolderPath(out.getPath());
        sd.setOutFileType(outFileType);
        ProcessItem name = new ProcessItem();
        name.setItemName("品名");
        name.setKanaRep(ProcessItem.Replace.全角に置換する);
        name.setLetterRep(ProcessItem.Replace.半角に置換する);
        ProcessItem.RepItem rep = new ProcessItem.RepItem();
        // One or more half- or full-width spaces become a single underscore, as in リンゴ_パイ and
        // ABC_ぶどう below.
        rep.setFind("[ 　]+");
        rep.setReplace("_");
        rep.setRegex(true);
        name.getRepList().add(rep);
        ProcessItem.AddItem add = new ProcessItem.AddItem();
        add.setItemName("区分");
        add.setItemValue("新");
        // かつ joins this condition to the next one, and なし ends the chain. Only the second
        // condition's 【新】 is non-empty, so a name gains 【新】 only when 区分 is 新 and the price
        // contains 12.
        add.setCond("と等しい");
        add.setCondCon("かつ");
        add.setPreAdd("");
        add.setSufAdd("");
        name.getAddList().add(add);
        // add2 starts as a copy of add, so only the fields set below differ; both are kept in the
        // add list in this order.
        ProcessItem.AddItem add2 = add.copy();
        add2.setItemName("価格");
        add2.setItemValue("12");
        add2.setCond("を含む");
        add2.setCondCon("なし");
        add2.setPreAdd("【新】");
        name.getAddList().add(add2);
        ProcessItem price = new ProcessItem();
        price.setItemName("価格");
        // The expected 1,200 and 12,345.6789 below show the commas this setting inserts.
        price.setNumComma(true);
        sd.setProcessItems(new ArrayList<>(Arrays.asList(name, price)));
        return sd;
    }

    private File saveSettings(SettingData sd) throws IOException {
        File xml = new File(tmp.getRoot(), "settings.xml");
        SettingData.saveSettingData(sd, xml);
        return xml;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void batchConvertsDataErrorsAndTables() throws Exception {
        File xml = saveSettings(settings("tsv（文字コード：UTF-8のテキストファイル）"));
        // Outputs are named after the document: doc.tsv, doc_エラー.tsv for error rows and doc_1.xlsx
        // for the first table.
        App.main(new String[]{xml.getPath(), doc.getPath()});

        // \r\n is reduced to \n so the check holds whatever line separator the writer used.
        assertEquals("品名\t価格\t区分\n【新】リンゴ_パイ\t1,200\t新\nABC_ぶどう\t12,345.6789\t\n",
                read(new File(out, "doc.tsv")).replace("\r\n", "\n"));
        // The error file uses the same header as the data file.
        assertEquals("品名\t価格\t区分\n不明\t0\t\n", read(new File(out, "doc_エラー.tsv")).replace("\r\n", "\n"));
        // 表：1行目は2列の結合セルで、CMYK（0,100,100,0）の塗り
        try (Workbook wb = WorkbookFactory.create(new FileInputStream(new File(out, "doc_1.xlsx")))) {
            assertEquals("A1:B1", wb.getSheetAt(0).getMergedRegion(0).formatAsString());
            assertEquals("見出し", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            XSSFCellStyle style = (XSSFCellStyle) wb.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
            byte[] rgb = style.getFillForegroundXSSFColor().getRGB();
            // getRGB gives signed bytes, so & 0xff brings them to 0–255; the check accepts any
            // strong red rather than one exact CMYK conversion.
            assertTrue((rgb[0] & 0xff) > 200 && (rgb[1] & 0xff) < 100 && (rgb[2] & 0xff) < 100);
            // 2行目は均等配置。3行目は1行目と塗りの濃淡（30%）、文字色の濃淡（50%）だけが違う
            assertEquals(HorizontalAlignment.JUSTIFY, wb.getSheetAt(0).getRow(1).getCell(0).getCellStyle().getAlignment());
            style = (XSSFCellStyle) wb.getSheetAt(0).getRow(2).getCell(0).getCellStyle();
            // The 30% fill tint is a lighter red, so its green channel rises above 150.
            assertTrue((style.getFillForegroundXSSFColor().getRGB()[1] & 0xff) > 150);
            style = (XSSFCellStyle) wb.getSheetAt(0).getRow(2).getCell(1).getCellStyle();
            // In this cell only the text color's tint differs, checked through its red channel.
            assertTrue((style.getFont().getXSSFColor().getRGB()[0] & 0xff) > 100);
        }
    }

    @Test
    public void appendedOutputJoinsTheColumnsOfEveryDocument() throws Exception {
        // 2つ目のドキュメントは列が多く、その並びが基準になる
        File doc2 = new File(tmp.getRoot(), "doc2.indd");
        Files.write(doc2.toPath(), ("{\"data\": [\"品名\\t備考\\t区分\\t価格\", \"みかん\\t甘い\\t\\t100\"]}")
                .getBytes(StandardCharsets.UTF_8));
        SettingData sd = settings("xlsx（Excelファイル）");
        sd.setOutAppend(true);
        sd.setInddFilePaths(Arrays.asList(doc.getPath(), doc2.getPath()));
        // Both documents in inddFilePaths are converted, as the joined output name doc-doc2.xlsx
        // shows.
        App.main(new String[]{saveSettings(sd).getPath(), "-"});

        List<Map<String, String>> rows = XlsUtil.toList(new File(out, "doc-doc2.xlsx"));
        // toList adds シート名 as the last key, after the four data columns.
        assertEquals(Arrays.asList("品名", "備考", "区分", "価格", "シート名"), Arrays.asList(rows.get(0).keySet().toArray()));
        // Two rows come from doc and one from doc2; 備考, which doc lacks, reads back as "".
        assertEquals(3, rows.size());
        assertEquals("", rows.get(0).get("備考"));
        assertEquals("みかん", rows.get(2).get("品名"));
        // The error output is expected under a name joined the same way.
        assertTrue(new File(out, "doc_エラー-doc_エラー.xlsx").exists());
    }

    @Test
    public void csvOutputQuotesSeparatorsQuotesAndLineBreaks() throws Exception {
        // The JSON gives a 名前/説明 header and two rows whose values hold a comma and double quotes.
        Files.write(doc.toPath(), "{\"data\": [\"名前\\t説明\", \"a,b\\t\\\"大\\\"\", \"5\\\"型\\t中\"]}".getBytes(StandardCharsets.UTF_8));
        SettingData sd = settings("csv（文字コード：Shift_JISのテキストファイル）");
        // The second item now targets 説明, so the replacement below adds a line break inside that
        // value.
        sd.getProcessItems().get(1).setItemName("説明");
        ProcessItem.RepItem rep = new ProcessItem.RepItem();
        rep.setFind("大");
        rep.setReplace("大\n小");
        sd.getProcessItems().get(1).getRepList().add(rep);
        App.main(new String[]{saveSettings(sd).getPath(), doc.getPath()});

        File csv = new File(out, "doc.csv");
        // Fields with a comma, quote or line break are quoted with inner quotes doubled. The break
        // inside a field stays a bare \n, while records end with the system separator, and MS932
        // matches Shift_JIS.
        assertEquals("名前,説明\r\n\"a,b\",\"\"\"大\n小\"\"\"\r\n\"5\"\"型\",中\r\n".replace("\r\n", System.lineSeparator()),
                new String(Files.readAllBytes(csv.toPath()), "MS932"));
        List<Map<String, String>> rows = TxtUtil.toList(csv);
        assertEquals("a,b", rows.get(0).get("名前"));
        // Reading back removes the CSV quoting and keeps the embedded break; the quotes that were
        // part of the data remain.
        assertEquals("\"大\n小\"", rows.get(0).get("説明"));
        assertEquals("5\"型", rows.get(1).get("名前"));
    }

    @Test
    public void queriesOfTheSettingsAreUsedAndTheUsersAreRestored() throws Exception {
        // The query folder for the latest version gets one ★ query and one plain query, and
        // loadQueries must return only the ★ one.
        Path qPath = InDesignQuery.getQueryPath(App.LATEST_INDESIGN_VERSION);
        Path text = Files.createDirectories(qPath.resolve("Text"));
        Files.write(text.resolve("★自分_1.xml"), "mine".getBytes(StandardCharsets.UTF_8));
        Files.write(text.resolve("other.xml"), "other".getBytes(StandardCharsets.UTF_8));
        List<InDesignQuery> saved = InDesignQuery.loadQueries(App.LATEST_INDESIGN_VERSION);
        assertEquals(1, saved.size());

        SettingData sd = settings("tsv（文字コード：UTF-8のテキストファイル）");
        sd.setFindItemRule("InDesignQuery");
        InDesignQuery query = new InDesignQuery();
        query.setName("★品名_1");
        query.setType("GREP");
        query.setXml("<query/>");
        sd.setIndQueries(Arrays.asList(query));
        // ドキュメントが開けなくても、ユーザの★クエリーは元に戻る
        sd.setInddFilePaths(Arrays.asList(new File(tmp.getRoot(), "none.indd").getPath()));
        try {
            new IDtoData(App.LATEST_INDESIGN_VERSION).doRun(sd);
            fail();
        } catch (JsxScriptException ex) {
            assertEquals("mine", read(text.resolve("★自分_1.xml").toFile()));
        }
        // With no documents the run completes; afterwards the user's files are unchanged and the
        // settings' ★品名_1 is not left in the GREP folder.
        sd.setInddFilePaths(new ArrayList<String>());
        new IDtoData(App.LATEST_INDESIGN_VERSION).doRun(sd);

        assertEquals("mine", read(text.resolve("★自分_1.xml").toFile()));
        assertEquals("other", read(text.resolve("other.xml").toFile()));
        assertFalse(Files.exists(qPath.resolve("GREP/★品名_1.xml")));
        // The run also writes the item order under IDtoData in the system temp folder, here the
        // single line 品名.
        assertEquals("品名\n", read(new File(System.getProperty("java.io.tmpdir"), "IDtoData/ItemOrder.tsv")).replace("\r\n", "\n"));
        // The query folder lies outside the temporary folder, so the ★ file is removed by hand.
        Files.delete(text.resolve("★自分_1.xml"));
    }

    @Test
    public void aSettingsFileOfAnotherClassIsRefusedBeforeItIsMade() throws Exception {
        File xml = new File(tmp.getRoot(), "env.xml");
        // An Environment saved as XML is a valid file of another class, and createSettingData must
        // reject it with an IOException naming the file.
        Environment.save(new Environment(), xml);
        try {
            SettingData.createSettingData(xml);
            fail();
        } catch (IOException ex) {
            assertEquals("env.xml：設定ファイルではありません", ex.getMessage());
        }
    }

    @Test
    public void dataRowsMustHaveTheHeadersColumnCount() throws Exception {
        File tsv = tmp.newFile("bad.tsv");
        // The second data row "3" has one field for two headers, so the message must end with 行：2.
        Files.write(tsv.toPath(), "a\tb\n1\t2\n3\n".getBytes(StandardCharsets.UTF_8));
        try {
            IDtoData.convertMapList(tsv, "UTF-8", "\t");
            fail();
        } catch (IOException ex) {
            assertTrue(ex.getMessage().endsWith("行：2　項目数とデータ数が一致していません"));
        }
    }
}
