package net.dallefen.idtodata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
            String[] v = kn.split(":", -1);
            Map<String, String> map = new LinkedHashMap<>();
            map.put("JAN", v[0]);
            map.put("品名", v[1]);
            map.put("価格", v[2]);
            list.add(map);
        }
        return list;
    }

    @Test
    public void diffListsAddedChangedAndDeletedRowsOnTheirSheets() throws Exception {
        File f1 = tmp.newFile("old.xlsx");
        File f2 = tmp.newFile("new.xlsx");
        XlsUtil.toXls(rows("1:りんご:100", "2:みかん:80", "3:ぶどう:300", ":見出し:"), f1, false);
        XlsUtil.toXls(rows("1:りんご:120", "3:ぶどう:300", "4:もも:200"), f2, false);

        List<Map<String, String>> diff = DiffMaker.createChangedList(
                XlsUtil.toList(f1), XlsUtil.toList(f2), "JAN");
        File out = new File(tmp.getRoot(), "差分.xlsx");
        XlsUtil.toXls(diff, out, true);

        List<Map<String, String>> result = XlsUtil.toList(out);
        assertEquals(3, result.size());
        assertEquals("1:CHG;価格", result.get(0).get("JAN") + ":" + result.get(0).get("_CHG_TYPE_"));
        // 削除行は、後続の削除されていない行（3）の直前に入る
        assertEquals("2:DEL", result.get(1).get("JAN") + ":" + result.get(1).get("_CHG_TYPE_"));
        assertEquals("4:ADD", result.get(2).get("JAN") + ":" + result.get(2).get("_CHG_TYPE_"));
        assertEquals("Sheet1", result.get(2).get("シート名"));
    }

    @Test
    public void updateReplacesTheValuesOfRowsWithTheSameKey() throws Exception {
        File txt = tmp.newFile("data.txt");
        TxtUtil.toFile(rows("1:りんご:100", "2:みかん:80"), txt);

        List<Map<String, String>> update = rows("2:みかん\t大:90", "5:もも:200");
        TxtUtil.updateFile(DiffMaker.convertKeyMapList(update, "JAN"), txt, "JAN");

        assertEquals(rows("1:りんご:100", "2:みかん\t大:90"), TxtUtil.toList(txt));
    }
}
