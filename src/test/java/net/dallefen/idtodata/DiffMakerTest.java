/*
 * Tests building a diff of two Excel data files keyed by JAN, and updating text data files by key.
 * rows builds JAN/品名/価格 maps from colon strings and toXls writes them. toNumbers then rewrites
 * each xlsx so its cells look as Excel would save them, before XlsUtil.toList reads them back for
 * DiffMaker. The update test writes data with TxtUtil, applies key maps from
 * DiffMaker.convertKeyMapList twice, and compares the file read back.
 */
package net.dallefen.idtodata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * データファイルの差分作成とキーによる更新のテスト
 */
public class DiffMakerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static List<Map<String, String>> rows(String... keyNamePrices) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String kn : keyNamePrices) {
            // The -1 limit keeps trailing empty fields, so ":見出し:" splits into three parts (empty
            // JAN, 見出し, empty price) and v[2] exists.
            String[] v = kn.split(":", -1);
            Map<String, String> map = new LinkedHashMap<>();
            map.put("JAN", v[0]);
            map.put("品名", v[1]);
            map.put("価格", v[2]);
            list.add(map);
        }
        return list;
    }

    /**
     * Excelで保存したファイルのように、数字だけのJANを数値のセルにし、価格の120を計算済みの数式 60*2 にする
     */
    private static void toNumbers(File xlsx) throws Exception {
        Workbook wb;
        try (InputStream in = new FileInputStream(xlsx)) {
            wb = WorkbookFactory.create(in);
        }
        // Every row is visited, the header included; the header's text is neither all digits nor
        // 120, and [0-9]+ needs at least one digit, so an empty JAN stays a string.
        for (Row row : wb.getSheetAt(0)) {
            String jan = row.getCell(0).getStringCellValue();
            if (jan.matches("[0-9]+")) {
                row.getCell(0).setCellValue(Double.parseDouble(jan));
            }
            if (row.getCell(2).getStringCellValue().equals("120")) {
                row.getCell(2).setCellFormula("60*2");
            }
        }
        // Evaluating stores each formula's cached result, which toList reads because it never
        // recalculates.
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
        try (OutputStream out = new FileOutputStream(xlsx)) {
            wb.write(out);
        }
        wb.close();
    }

    @Test
    public void diffListsAddedChangedAndDeletedRowsOnTheirSheets() throws Exception {
        File f1 = tmp.newFile("old.xlsx");
        File f2 = tmp.newFile("new.xlsx");
        // Against the new file, only the price change of ...890, the missing みかん and the new もも
        // should make the three diff rows; the unchanged ぶどう row and the empty-JAN row are not
        // among them.
        XlsUtil.toXls(rows("4901234567890:りんご:100", "4901234567891:みかん:80", "3:ぶどう:300", ":見出し:"), f1, false);
        XlsUtil.toXls(rows("4901234567890:りんご:120", "3:ぶどう:300", "4:もも:200"), f2, false);
        toNumbers(f1);
        toNumbers(f2);

        List<Map<String, String>> diff = DiffMaker.createChangedList(
                XlsUtil.toList(f1), XlsUtil.toList(f2), "JAN");
        File out = new File(tmp.getRoot(), "差分.xlsx");
        // With bySheet set, each diff row goes to the sheet named in its シート名; here that is
        // Sheet1, where the inputs were written.
        XlsUtil.toXls(diff, out, true);

        List<Map<String, String>> result = XlsUtil.toList(out);
        assertEquals(3, result.size());
        // JAN comes back in full digits because the numeric cell goes through
        // NumberToTextConverter, and 120 is the cached result of 60*2; the text after CHG; names
        // the changed column.
        assertEquals("4901234567890:120:CHG;価格", result.get(0).get("JAN") + ":" + result.get(0).get("価格")
                + ":" + result.get(0).get("_CHG_TYPE_"));
        // 削除行は、後続の削除されていない行（3）の直前に入る
        assertEquals("4901234567891:DEL", result.get(1).get("JAN") + ":" + result.get(1).get("_CHG_TYPE_"));
        assertEquals("4:ADD", result.get(2).get("JAN") + ":" + result.get(2).get("_CHG_TYPE_"));
        assertEquals("Sheet1", result.get(2).get("シート名"));
    }

    @Test
    public void updateReplacesTheValuesOfRowsWithTheSameKey() throws Exception {
        // Both files get the same data and updates, and the file name is the assertion message, so
        // a failure shows which one broke.
        for (String name : new String[] {"data.txt", "data.csv"}) {
            File file = tmp.newFile(name);
            TxtUtil.toFile(rows("1:15\" モニター:100", "2:みかん:80", "3:\"特選\" 緑茶:300"), file);

            // One value holds a tab and a comma, and key 5 is not in the file; the expected result
            // has key 2 replaced and no row added for key 5.
            List<Map<String, String>> update = rows("2:みかん\t大,L:90", "5:もも:200");
            // 2回続けて更新しても、"を含む値は元のまま
            TxtUtil.updateFile(DiffMaker.convertKeyMapList(update, "JAN"), file, "JAN");
            TxtUtil.updateFile(DiffMaker.convertKeyMapList(update, "JAN"), file, "JAN");

            assertEquals(name, rows("1:15\" モニター:100", "2:みかん\t大,L:90", "3:\"特選\" 緑茶:300"),
                    TxtUtil.toList(file));
        }
    }
}
