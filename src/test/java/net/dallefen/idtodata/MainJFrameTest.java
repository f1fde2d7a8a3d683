/*
 * Tests MainJFrame with a real window and skips the tests when no display is present. The first
 * test puts a SettingData into the frame and resets the original object to defaults by reflection.
 * It then compares the XMLEncoder form of what the frame reads back with the form taken before, so
 * any setting the frame fails to show or read back fails the test. The second test runs the
 * frame's diff over two old files and one new file, then its update of the old data.
 */
package net.dallefen.idtodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * メインウィンドウの設定の出し入れと差分作成のテスト（ディスプレイが必要）
 */
public class MainJFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // assumeFalse skips rather than fails on a headless machine, where creating a JFrame
        // throws HeadlessException.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    /**
     * XMLEncoder writes only properties that differ from a fresh instance, so equal strings mean
     * every bean property matches.
     */
    private static String xml(SettingData sd) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XMLEncoder e = new XMLEncoder(out)) {
            e.writeObject(sd);
        }
        return out.toString();
    }

    @Test
    public void everySettingIsShownAndReadBack() throws Exception {
        SettingData sd = new SettingData();
        sd.setActiveDoc(false);
        sd.setInddFilePaths(Arrays.asList("/a/1.indd", "/a/2.indd"));
        sd.setFindItemRule("InDesignQuery");
        InDesignQuery q = new InDesignQuery();
        q.setName("★品名_1");
        sd.setIndQueries(new ArrayList<>(Arrays.asList(q)));
        sd.setFindKomaRule("ObjectStyle");
        sd.setFindKomaRuleValue("コマ");
        sd.setRowOrderRule(SettingData.RowOrderRule.ITEM_ORDER);
        sd.setDirectrion(SettingData.Direction.UDR);
        sd.setOrderItem("価格");
        sd.setAscending(false);
        ProcessItem pItem = new ProcessItem();
        pItem.setItemName("品名");
        sd.setProcessItems(new ArrayList<>(Arrays.asList(pItem)));
        sd.setOutAppend(true);
        sd.setOutFolderPath("/out");
        sd.setOutFileType("xlsx（Excelファイル）");
        sd.setDataKeyName("JAN");
        sd.setCompareDataFiles1(new ArrayList<>(Arrays.asList("/c/1.txt")));
        sd.setCompareDataFiles2(new ArrayList<>(Arrays.asList("/c/2.xlsx")));
        // The expected text is captured while sd still holds every value, before the frame sees
        // it.
        String expected = xml(sd);

        MainJFrame frame = new MainJFrame();
        frame.setSettingData(sd);
        // 画面に出した後で設定を初期値に戻す。画面から読み戻さない値は初期値のままになる（クエリーは画面にない）
        SettingData init = new SettingData();
        // The stop class Object limits this to SettingData's own properties. Resetting sd means a
        // frame that hands back sd or its values cannot pass just by sharing them.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(SettingData.class, Object.class).getPropertyDescriptors()) {
            if (pd.getWriteMethod() != null && !pd.getName().equals("indQueries")) {
                pd.getWriteMethod().invoke(sd, pd.getReadMethod().invoke(init));
            }
        }
        assertEquals(expected, xml(frame.getSettingData()));
        frame.dispose();
    }

    @Test
    public void diffJoinsTheFilesOfEachList() throws Exception {
        File old1 = tmp.newFile("old1.txt");
        File old2 = tmp.newFile("old2.xlsx");
        File upd = tmp.newFile("new.tsv");
        // The old data is split between a text file with key 1 and an Excel file with key 2; the
        // new file changes key 1's price and adds key 3.
        TxtUtil.toFile(DiffMakerTest.rows("1:りんご:100"), old1);
        XlsUtil.toXls(DiffMakerTest.rows("2:みかん:80"), old2, false);
        TxtUtil.toFile(DiffMakerTest.rows("1:りんご:110", "2:みかん:80", "3:もも:200"), upd);
        SettingData sd = new SettingData();
        sd.setDataKeyName("JAN");
        sd.setOutFolderPath(tmp.getRoot().getPath());
        sd.setCompareDataFiles1(new ArrayList<>(Arrays.asList(old1.getPath(), old2.getPath())));
        sd.setCompareDataFiles2(new ArrayList<>(Arrays.asList(upd.getPath())));

        MainJFrame frame = new MainJFrame();
        frame.setSettingData(sd);
        // makeDiff returns the written diff file, which is read back here; key 2 is unchanged and
        // does not appear.
        List<Map<String, String>> diff = XlsUtil.toList(frame.makeDiff());
        assertEquals(2, diff.size());
        assertEquals("CHG;価格", diff.get(0).get("_CHG_TYPE_"));
        assertEquals("ADD", diff.get(1).get("_CHG_TYPE_"));

        // After updateData, old1 holds key 1 at 110 and gains no row for key 3.
        frame.updateData();
        assertEquals(DiffMakerTest.rows("1:りんご:110"), TxtUtil.toList(old1));
        frame.dispose();
    }
}
