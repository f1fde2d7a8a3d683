/*
 * Holds the GUI's settings as a JavaBean and saves or loads them as a JavaBeans XML file. The
 * implicit no-argument constructor and the get/set pairs let XMLEncoder write the object in
 * saveSettingData and let XMLDecoder rebuild it in createSettingData. Before decoding,
 * createSettingData parses the XML and rejects any tag, class or method outside three fixed lists.
 * The path setters store folders under the user's home with a {{user.home}} placeholder, and the
 * Ex getters expand it again, also converting separators to the running platform's. isInitValues
 * compares each field against its initializer.
 */
package net.dallefen.idtodata;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * GUIの設定保存・読込みで使うデータ部分
 *
 */
public class SettingData {
    private boolean activeDoc = true;   //アクティブなドキュメントかファイル選択か：true=アクティブ
    /**
     * Entries are kept in the placeholder form that setInddFilePaths produces; getInddFilePathsEx
     * gives the expanded paths.
     */
    private List<String> inddFilePaths = new ArrayList<>();  //対象とするINDDファイル
    
    private String findItemRule = "LinkCube";   //データファイルの項目名探索方法
    private List<InDesignQuery> indQueries = new ArrayList<>();    //InDesignでのデータ与えリストスクリプト設定
    
    private String findKomaRule = "Group";    //コマ特定方法
    private String findKomaRuleValue = "";    //コマ指定ルール値
    private List<ProcessItem> pItems = new ArrayList<>();
    
    /**
     * 行順の与え方に関する指定
     */
    public enum RowOrderRule {
        /** コマの配置順（レイヤー的にも同じ） */
        PLACE_DIRECTION,
        /** InDesignオブジェクト配置順 */
        INDESIGN,
        /** 対象ファイル内アイテム順 */
        ITEM_ORDER
    }
    private RowOrderRule rowOrderRule = RowOrderRule.PLACE_DIRECTION;    //行順の与え方に関する指定
    
    /**
     * 方向
     */
    public enum Direction {
        /** 左から右、上から下 */
        LRD,
        /** 右から左、上から下 */
        RLD,
        /** 上から下、右から左 */
        UDR,
        /** 上から下、左から右 */
        UDL
    }
    private Direction directrion = Direction.LRD;  //方向
    
    private String orderItem = "";    //対象とするファイルの順序項目
    private boolean ascending = true;   //昇順かどうか：true=昇順
    
    private boolean outAppend = false;    //出力ファイルが既にある場合、追加するか：trueなら追加
    /**
     * Stored in placeholder form by setOutFolderPath; the empty default is what isInitValues
     * checks for.
     */
    private String outFolderPath = "";    //出力フォルダ名
    /**
     * isInitValues compares against this exact text, so a changed default or combo box label must
     * be changed there too.
     */
    private String outFileType = "txt（文字コード：UTF-16LEのテキストファイル）"; //ファイルタイプ。GUI内のコンボボックスから選択させるのでその文字列
    
    //アイテムの更新用データ（CompareData用）
    private String dataKeyName = "";    //対応キー項目名
    private List<String> compareDataFiles1 = new ArrayList<>();   //更新元データファイル
    private List<String> compareDataFiles2 = new ArrayList<>();   //更新差分データファイル

    //データファイル
    private int headerRowNumber = 0;    //ヘッダー行の行番号（1～）
    
    /**
     * ドキュメントがアクティブどうかの状態を返す
     * @return 　ドキュメントがアクティブならtrue
     */
    public boolean isActiveDoc() {
        return activeDoc;
    }

    /**
     * ドキュメントがアクティブどうかの状態をセットする
     * @param activeDoc 　ドキュメントがアクティブどうか
     */
    public void setActiveDoc(boolean activeDoc) {
        this.activeDoc = activeDoc;
    }

    /**
     * ファイル出力形式を返す
     * @return 　ファイル出力形式
     */
    public String getOutFileType() {
        return outFileType;
    }

    /**
     * ファイル出力形式をセットする
     * @param outFileType 　ファイル出力形式
     */
    public void setOutFileType(String outFileType) {
        this.outFileType = outFileType;
    }

    /**
     * 既存ファイルに対して追記するか
     * @return 　既存ファイルに対して追記するか。trueで追記。
     */
    public boolean isOutAppend() {
        return outAppend;
    }

    /**
     * 既存ファイルに対して追記するかをセットする
     * @param outAppend 　既存ファイルに対して追記するか。trueで追記。
     */
    public void setOutAppend(boolean outAppend) {
        this.outAppend = outAppend;
    }
    
    /**
     * ファイル出力先フォルダのパスを返す。
     * {{user.home}}というプレースホルダーをホームフォルダのパスに変換する
     *
     * @return 　ファイル出力先フォルダのパス
     */
    public String getOutFolderPathEx() {
        // Expands the stored form, e.g. stored "{{user.home}}out" with home /home/u gives
        // /home/u/out.
        return changeHomeToPath(outFolderPath);
    }
    
    /**
     * ファイル出力先フォルダのパスを{{user.home}}というプレースホルダーを含んだまま返す
     * @return 　ファイル出力先フォルダのパス
     */
    public String getOutFolderPath() {
        // This getter and setOutFolderPath form the bean property that XML persistence reads and
        // writes, so saved files hold the placeholder form.
        return outFolderPath;
    }
    
    /**
     * 指定されたpathの{{user.home}}というプレースホルダーをホームフォルダのパスに変換する
     * @param path 　pathの文字列。
     * @return 　変換されたpath
     */
    private String changeHomeToPath(String path) {
        String result = path;
        String home = "{{user.home}}";
        //プレースホルダーのフォルダをユーザのフォルダに変更する
        if (path.startsWith(home)) {
            String subPath = path.substring(home.length());
            result = Paths.get(System.getProperty("user.home"), subPath).toString();
        }
        //違うプラットフォムのセパレータなら
        //自身のプラットフォムのセパレータに変換する
        if (File.separatorChar == '/') {
            return result.replace('\\', '/');
        } else {
            return result.replace('/', '\\');
        }
    }

    /**
     * 指定されたpathのホームフォルダ部分を{{user.home}}というプレースホルダーに変換する
     * @param pathStr 　pathの文字列
     * @return 　変換されたpath
     */
    private String changePathToHome(String pathStr) {
        Path homePath = Paths.get(System.getProperty("user.home"));
        // Paths.get throws InvalidPathException for strings that are not valid paths on this
        // platform. An empty string becomes an empty path, which never starts with the home
        // folder, so "" is returned unchanged.
        Path path = Paths.get(pathStr);
        // Path.startsWith compares whole name elements, so /home/user2 is not treated as being
        // under /home/user. The home folder itself relativizes to an empty path and yields just
        // "{{user.home}}", which changeHomeToPath expands back to the home folder.
        if (path.startsWith(homePath)) {
            Path subPath = homePath.relativize(path);
            // Example: with home /home/u, the path /home/u/out/x gives "{{user.home}}out/x", using
            // the platform's separator from Path.toString.
            return "{{user.home}}" + subPath.toString();
        } else {
            return pathStr;
        }
    }
    
    /**
     * ファイル出力先フォルダのパスをセットする
     * ホームフォルダ配下のパスは{{user.home}}というプレースホルダーに置き換えて保持する。
     * @param outFolderPath ファイル出力先フォルダのパス
     */
    public void setOutFolderPath(String outFolderPath) {
        this.outFolderPath = changePathToHome(outFolderPath);
    }
    
    /**
     * データファイルの項目名探索方法を返す
     * @return 項目名探索方法
     */
    public String getFindItemRule() {
        return findItemRule;
    }

    /**
     * データファイルの項目名探索方法をセットする
     * @param findItemRule 項目名探索方法
     */
    public void setFindItemRule(String findItemRule) {
        this.findItemRule = findItemRule;
    }

    /**
     * コマ特定方法を返す
     * @return 　コマ特定方法
     */
    public String getFindKomaRule() {
        return findKomaRule;
    }

    /**
     * コマ特定方法をセットする
     * @param findKomaRule 　コマ特定方法
     */
    public void setFindKomaRule(String findKomaRule) {
        this.findKomaRule = findKomaRule;
    }

    /**
     * コマ指定ルール値を返す
     * @return 　コマ指定ルール設得値
     */
    public String getFindKomaRuleValue() {
        return findKomaRuleValue;
    }

    /**
     * コマ指定ルール設得値をセットする
     * @param findKomaRuleValue 　コマ指定ルール設得値
     */
    public void setFindKomaRuleValue(String findKomaRuleValue) {
        this.findKomaRuleValue = findKomaRuleValue;
    }

    /**
     * InDesignでのデータ与えリストスクリプト設定を返す
     * @return 　InDesignでのデータ与えリストスクリプト設定
     */
    public List<InDesignQuery> getIndQueries() {
        // Returns the held list itself, so edits through it change these settings; the setter
        // likewise keeps the caller's list without copying.
        return indQueries;
    }

    /**
     * InDesignでのデータ与えリストスクリプト設定をセットする
     * @param indQueries 　InDesignでのデータ与えリストスクリプト設定
     */
    public void setIndQueries(List<InDesignQuery> indQueries) {
        this.indQueries = indQueries;
    }

    /**
     * 処理項目設定を返す
     * @return 　処理項目設定
     */
    public List<ProcessItem> getProcessItems() {
        // The bean property is named processItems after this getter/setter pair, not after the
        // field pItems.
        return pItems;
    }

    /**
     * 処理項目設定をセットする
     * @param pItems 　処理項目設定
     */
    public void setProcessItems(List<ProcessItem> pItems) {
        this.pItems = pItems;
    }

    /**
     * INDDファイルのパスを返す。
     * {{user.home}}というプレースホルダーをホームフォルダのパスに変換する
     *
     * @return 　INDDファイルのパス
     */
    public List<String> getInddFilePathsEx() {
        // Builds a new list on each call, so edits to the result do not reach the stored paths.
        List<String> list = new ArrayList<>();
        for (String inddFilePath : inddFilePaths) {
            list.add(changeHomeToPath(inddFilePath));
        }
        return list;
    }
    
    /**
     * INDDファイルのパスを{{user.home}}というプレースホルダーを含んだまま返す。
     *
     * @return 　INDDファイルのパス
     */
    public List<String> getInddFilePaths() {
        return inddFilePaths;
    }
    
    /**
     * INDDファイルのパスをセットする
     * ホームフォルダ配下のパスは{{user.home}}というプレースホルダーに置き換えて保持する。
     * @param inddFilePaths 　INDDファイルのパス
     */
    public void setInddFilePaths(List<String> inddFilePaths) {
        // Copies into a fresh list while converting each entry, so later changes to the caller's
        // list are not seen. A null argument throws NullPointerException in the loop.
        List<String> list = new ArrayList<>();
        for (String inddFilePath : inddFilePaths) {
            list.add(changePathToHome(inddFilePath));
        }
        this.inddFilePaths = list;
    }

    /**
     * 昇順かどうか
     * @return 　trueなら昇順
     */
    public boolean isAscending() {
        return ascending;
    }

    /**
     * 昇順かどうかをセットする
     * @param ascending 　trueなら昇順
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * 方向を返す
     * @return 　方向
     */
    public Direction getDirectrion() {
        return directrion;
    }

    /**
     * 方向をセットする
     * @param directrion 　方向
     */
    public void setDirectrion(Direction directrion) {
        this.directrion = directrion;
    }

    /**
     * 順序項目名を返す
     * @return 　順序項目名
     */
    public String getOrderItem() {
        return orderItem;
    }

    /**
     * 順序項目名をセットする
     * @param orderItem 　順序項目名
     */
    public void setOrderItem(String orderItem) {
        this.orderItem = orderItem;
    }

    /**
     * 設定項目が初期値か判定する
     * @return true:初期値
     */
    public boolean isInitValues() {
        // Each clause mirrors a field initializer. A new field or a changed default has to be
        // reflected here, or the check gives the wrong answer.
        return activeDoc == true
                && inddFilePaths.isEmpty()
                && findItemRule.equals("LinkCube")
                && indQueries.isEmpty()
                && findKomaRule.equals("Group")
                && findKomaRuleValue.equals("")
                && pItems.isEmpty()
                && rowOrderRule == RowOrderRule.PLACE_DIRECTION
                && directrion == Direction.LRD
                && orderItem.equals("")
                && ascending == true
                && outAppend == false
                && outFolderPath.equals("") //出力フォルダ名
                && outFileType.equals("txt（文字コード：UTF-16LEのテキストファイル）")
                && dataKeyName.equals("")
                && compareDataFiles1.isEmpty()
                && compareDataFiles2.isEmpty()
                && headerRowNumber == 0;
    }

    /**
     * 行順の与え方に関する指定を返す
     * @return 　行順の与え方に関する指定
     */
    public RowOrderRule getRowOrderRule() {
        return rowOrderRule;
    }

    /**
     * 行順の与え方に関する指定をセットする
     * @param rowOrderRule 　行順の与え方に関する指定
     */
    public void setRowOrderRule(RowOrderRule rowOrderRule) {
        this.rowOrderRule = rowOrderRule;
    }

    /**
     * 更新差分データファイルを返す
     * @return 　更新差分データファイル
     */
    public List<String> getCompareDataFiles2() {
        return compareDataFiles2;
    }

    /**
     * 更新差分データファイルをセットする
     * @param compareDataFiles2 　更新差分データファイル
     */
    public void setCompareDataFiles2(List<String> compareDataFiles2) {
        this.compareDataFiles2 = compareDataFiles2;
    }

    /**
     * 差分データキーを返す
     * @return 　差分データキー
     */
    public String getDataKeyName() {
        return dataKeyName;
    }

    /**
     * 差分データキーをセットする
     * @param dataKeyName 　差分データキー
     */
    public void setDataKeyName(String dataKeyName) {
        this.dataKeyName = dataKeyName;
    }

    /**
     * 更新元データファイルを返す
     * @return 　更新元データファイル
     */
    public List<String> getCompareDataFiles1() {
        return compareDataFiles1;
    }

    /**
     * 更新元データファイルをセットする
     * @param compareDataFiles1 　更新元データファイル
     */
    public void setCompareDataFiles1(List<String> compareDataFiles1) {
        this.compareDataFiles1 = compareDataFiles1;
    }

    /**
     * ヘッダ行の行番号を返す
     * @return 　ヘッダ行の行番号
     */
    public int getHeaderRowNumber() {
        return headerRowNumber;
    }

    /**
     * ヘッダ行の行番号をセットする
     * @param headerRowNumber 　ヘッダ行の行番号
     */
    public void setHeaderRowNumber(int headerRowNumber) {
        this.headerRowNumber = headerRowNumber;
    }

    /**
     * 設定ファイルに書けるタグ、クラス（設定とその値の型）、メソッド
     */
    private static final List<String> XML_TAGS = Arrays.asList("java", "object", "void", "class", "null",
            "string", "boolean", "int", "long", "double");
    /**
     * A settings file may name a class, in a class attribute or a <class> element, only if it
     * appears here. Any new bean or enum type reachable from these settings must be added, or
     * files containing it are refused.
     */
    private static final List<String> XML_CLASSES = Arrays.asList("java.beans.XMLDecoder", "java.lang.Enum",
            "java.util.ArrayList", SettingData.class.getName(), RowOrderRule.class.getName(), Direction.class.getName(),
            InDesignQuery.class.getName(), ProcessItem.class.getName(), ProcessItem.Replace.class.getName(),
            ProcessItem.RepItem.class.getName(), ProcessItem.AddItem.class.getName());
    /**
     * Only these two names are accepted as method attributes.
     */
    private static final List<String> XML_METHODS = Arrays.asList("add", "valueOf");

    /**
     * 設定ファイルを読み込む。XMLDecoderに渡す前に、設定以外のクラスやメソッドがないことを確かめる
     * @param file 設定ファイル
     * @return 設定
     * @throws IOException 読めない、または設定以外のクラスやメソッドがある場合
     */
    public static SettingData createSettingData(File file) throws IOException {
        NodeList nodes;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Makes any DOCTYPE declaration a parse error. That error, or a
            // ParserConfigurationException if the feature is unsupported, is reported as the
            // not-a-settings-file IOException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // getElementsByTagName("*") on the document lists all elements, root included, in
            // document order. If the file cannot be read, parse throws IOException directly.
            nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("*");
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException(file.getName() + "：設定ファイルではありません", ex);
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // A <class> element gives its class name as its text, and other elements give it in
            // the class attribute. DOM returns "" for a missing attribute, so elements without one
            // pass the class test.
            String cls = e.getTagName().equals("class") ? e.getTextContent().trim() : e.getAttribute("class");
            // The file is refused if any element has an unlisted tag, names an unlisted class or
            // carries an unlisted method attribute; e.g. <object class="java.util.HashMap"> fails
            // because only ArrayList is listed.
            if (!XML_TAGS.contains(e.getTagName())
                    || (!cls.isEmpty() && !XML_CLASSES.contains(cls))
                    || (e.hasAttribute("method") && !XML_METHODS.contains(e.getAttribute("method")))) {
                throw new IOException(file.getName() + "：設定ファイルではありません");
            }
        }
        // Decoding starts only after the whole tree has passed the checks, because XMLDecoder
        // creates objects and calls methods as it reads. Classes are resolved through
        // SettingData's class loader; the owner and exception listener are passed as null.
        try (XMLDecoder d = new XMLDecoder(
                new BufferedInputStream(
                        new FileInputStream(file)), null, null,
                SettingData.class.getClassLoader())) {
            // Only the first top-level object is read and then cast to SettingData.
            return (SettingData) d.readObject();
        }
    }

    /**
     * Writes data with XMLEncoder, truncating any existing file; closing the encoder in
     * try-with-resources writes the closing tags and flushes. XMLEncoder leaves out properties
     * equal to those of a new instance, so default values are restored on load by the field
     * initializers.
     */
    public static void saveSettingData(SettingData data, File file) throws IOException {
        try (XMLEncoder e = new XMLEncoder(
                new BufferedOutputStream(
                        new FileOutputStream(file)))) {
            e.writeObject(data);
        }
    }
}
