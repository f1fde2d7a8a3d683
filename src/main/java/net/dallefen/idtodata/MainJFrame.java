/*
 * Main window that edits a SettingData, runs the extraction, and compares or updates data files.
 * The constructor builds the form, binds the four list models and loads env.xml and setting.xml
 * from getSettingFolder. setSettingData pushes a SettingData into the widgets, and getSettingData
 * writes the widgets back into that same object, so fields with no widget, such as the imported
 * queries, survive the round trip. Each action reads the screen through getSettingData first; the
 * run goes to a SwingWorker, and closing the window saves the session, the Environment and
 * possibly setting.xml.
 */
package net.dallefen.idtodata;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.dallefen.dtp.JsxScriptException;

/**
 * メインウィンドウ。設定を編集してデータ抽出を実行し、データファイルの差分作成・更新を行う
 */
public class MainJFrame extends JFrame {

    /**
     * 出力ファイル形式。IDtoDataは「（」の前を拡張子とする
     */
    private static final String[] OUT_FILE_TYPES = new String[]{
        "txt（文字コード：UTF-16LEのテキストファイル）",
        "csv（文字コード：Shift_JISのテキストファイル）",
        "tsv（文字コード：UTF-8のテキストファイル）",
        "xlsx（Excelファイル）"};

    /**
     * Used only by showQueryCount; initComponents loads the same bundle into a local variable of
     * its own.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("net/dallefen/idtodata/resources/MainJFrame");

    /**
     * Backs jListInddFiles; its strings are the document paths passed to
     * SettingData.setInddFilePaths.
     */
    private final DefaultListModel<String> inddModel = new DefaultListModel<>();
    /**
     * Holds the ProcessItem objects themselves; additions and edits land here and reach
     * SettingData only when getSettingData copies the list.
     */
    private final DefaultListModel<ProcessItem> processModel = new DefaultListModel<>();
    /**
     * Paths of the source data files: makeDiff reads them as the first list, and updateData
     * rewrites the text files among them in place.
     */
    private final DefaultListModel<String> compareModel1 = new DefaultListModel<>();
    /**
     * Paths of the change data files, whose rows supply the new values keyed by the data key item.
     */
    private final DefaultListModel<String> compareModel2 = new DefaultListModel<>();

    /**
     * Replaced by loadEnv in the constructor; addFiles and chooseSettingFile update its selected
     * data path, and within this class it is written back only when the window closes.
     */
    private Environment env = new Environment();
    /**
     * The one SettingData the window edits: setSettingData replaces it, getSettingData mutates and
     * returns it rather than a copy, and the query import writes into it directly.
     */
    private SettingData settingData = new SettingData();

    public MainJFrame() {
        // The components are created here, so the list models can be attached only after this
        // call.
        initComponents();
        jListInddFiles.setModel(inddModel);
        jListProcessItems.setModel(processModel);
        jListCompare1.setModel(compareModel1);
        jListCompare2.setModel(compareModel2);
        // If loadEnv throws, env stays the default Environment; if only loadSettingData throws,
        // the loaded env is kept. Either way the error is shown and the form starts from a fresh
        // SettingData.
        try {
            env = loadEnv();
            setSettingData(loadSettingData());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            setSettingData(new SettingData());
        }
    }

    /**
     * @return 設定ファイルとセッション情報のフォルダ
     */
    static File getSettingFolder() {
        // env.xml and setting.xml both live in this folder beneath the user's home directory;
        // nothing here creates it, saveEnv does.
        return new File(System.getProperty("user.home"), ".LinkCube" + File.separator + "IDtoData");
    }

    /**
     * 環境設定を読み込む
     * @return 環境設定。保存されていなければ初期値
     * @throws IOException
     */
    public static Environment loadEnv() throws IOException {
        File file = new File(getSettingFolder(), "env.xml");
        // A missing file gives defaults instead of an error, so an IOException can only come from
        // Environment.create reading an existing file.
        return file.exists() ? Environment.create(file) : new Environment();
    }

    /**
     * 環境設定を保存する
     * @param env 環境設定
     * @throws IOException
     */
    static void saveEnv(Environment env) throws IOException {
        // The result of mkdirs is not checked; a folder that already exists is the normal case.
        getSettingFolder().mkdirs();
        Environment.save(env, new File(getSettingFolder(), "env.xml"));
    }

    /**
     * 前回の設定を読み込む
     * @return 設定。保存されていなければ初期値
     * @throws IOException
     */
    public static SettingData loadSettingData() throws IOException {
        File file = new File(getSettingFolder(), "setting.xml");
        // Same rule as loadEnv: with no saved file a default SettingData is returned.
        return file.exists() ? SettingData.createSettingData(file) : new SettingData();
    }

    /**
     * 設定を画面に反映する
     * @param sd 設定
     */
    void setSettingData(SettingData sd) {
        // The field is assigned first because showQueryCount below reads settingData, not sd.
        settingData = sd;
        jRadioButtonActiveDoc.setSelected(sd.isActiveDoc());
        // Both buttons of the pair are set so the display follows the saved value whatever was
        // selected before.
        jRadioButtonFiles.setSelected(!sd.isActiveDoc());
        setListValues(inddModel, sd.getInddFilePathsEx());

        // Any rule string other than "InDesignQuery" selects the other button, which
        // getSettingData then stores as "LinkCube".
        jRadioButtonInDesignQuery.setSelected(sd.getFindItemRule().equals("InDesignQuery"));
        jRadioButtonLinkCube.setSelected(!jRadioButtonInDesignQuery.isSelected());
        showQueryCount();
        // setSelectedItem on these non-editable combo boxes ignores a value not in their list, so
        // an unknown saved rule, direction or file type leaves the previous selection in place.
        jComboBoxKomaRule.setSelectedItem(sd.getFindKomaRule());
        jTextFieldKomaRuleValue.setText(sd.getFindKomaRuleValue());
        // Each RowOrderRule value selects exactly one of the three buttons.
        jRadioButtonPlace.setSelected(sd.getRowOrderRule() == SettingData.RowOrderRule.PLACE_DIRECTION);
        jRadioButtonInDesignOrder.setSelected(sd.getRowOrderRule() == SettingData.RowOrderRule.INDESIGN);
        jRadioButtonItemOrder.setSelected(sd.getRowOrderRule() == SettingData.RowOrderRule.ITEM_ORDER);
        jComboBoxDirection.setSelectedItem(sd.getDirectrion());
        jTextFieldOrderItem.setText(sd.getOrderItem());
        jCheckBoxAscending.setSelected(sd.isAscending());

        // The list is rebuilt from the new setting's items, so no item from the previous setting
        // remains.
        processModel.clear();
        for (ProcessItem pItem : sd.getProcessItems()) {
            processModel.addElement(pItem);
        }

        jTextFieldOutFolder.setText(sd.getOutFolderPathEx());
        jComboBoxOutFileType.setSelectedItem(sd.getOutFileType());
        jCheckBoxOutAppend.setSelected(sd.isOutAppend());

        jTextFieldDataKey.setText(sd.getDataKeyName());
        setListValues(compareModel1, sd.getCompareDataFiles1());
        setListValues(compareModel2, sd.getCompareDataFiles2());
    }

    /**
     * 画面の内容で設定を更新して返す
     * @return 設定
     */
    SettingData getSettingData() {
        // Writes into the current settingData rather than a new object, so values with no widget,
        // such as the imported queries, are kept.
        SettingData sd = settingData;
        sd.setActiveDoc(jRadioButtonActiveDoc.isSelected());
        // Collections.list copies the model's elements into a new ArrayList, so later edits of the
        // list on screen do not change the stored list until the next call.
        sd.setInddFilePaths(Collections.list(inddModel.elements()));

        // These two strings must match the test in setSettingData for the choice to survive a save
        // and reload.
        sd.setFindItemRule(jRadioButtonInDesignQuery.isSelected() ? "InDesignQuery" : "LinkCube");
        sd.setFindKomaRule((String) jComboBoxKomaRule.getSelectedItem());
        sd.setFindKomaRuleValue(jTextFieldKomaRuleValue.getText());
        // PLACE_DIRECTION is the fallback, also taken when no row-order button is selected.
        if (jRadioButtonInDesignOrder.isSelected()) {
            sd.setRowOrderRule(SettingData.RowOrderRule.INDESIGN);
        } else if (jRadioButtonItemOrder.isSelected()) {
            sd.setRowOrderRule(SettingData.RowOrderRule.ITEM_ORDER);
        } else {
            sd.setRowOrderRule(SettingData.RowOrderRule.PLACE_DIRECTION);
        }
        // The cast holds because the combo box model is built from SettingData.Direction.values().
        sd.setDirectrion((SettingData.Direction) jComboBoxDirection.getSelectedItem());
        sd.setOrderItem(jTextFieldOrderItem.getText());
        sd.setAscending(jCheckBoxAscending.isSelected());

        sd.setProcessItems(Collections.list(processModel.elements()));

        sd.setOutFolderPath(jTextFieldOutFolder.getText());
        // The whole label, with the description after the extension, is stored, which is the form
        // setSettingData can select again.
        sd.setOutFileType((String) jComboBoxOutFileType.getSelectedItem());
        sd.setOutAppend(jCheckBoxOutAppend.isSelected());

        sd.setDataKeyName(jTextFieldDataKey.getText());
        sd.setCompareDataFiles1(Collections.list(compareModel1.elements()));
        sd.setCompareDataFiles2(Collections.list(compareModel2.elements()));
        // The same object as the settingData field; anyone holding it sees later calls of this
        // method.
        return sd;
    }

    /**
     * Clears first and then adds in list order, so the model mirrors the values exactly,
     * duplicates included.
     */
    private static void setListValues(DefaultListModel<String> model, List<String> values) {
        model.clear();
        for (String value : values) {
            model.addElement(value);
        }
    }

    private void showQueryCount() {
        // The bundle pattern is formatted with the number of queries held in settingData as its
        // first argument.
        jLabelQueryCount.setText(MessageFormat.format(bundle.getString("jLabelQueryCount.text"),
                settingData.getIndQueries().size()));
    }

    /**
     * ファイル選択ダイアログで選んだファイルをリストに追加する。選択を始めるフォルダは環境設定に保存する
     */
    private void addFiles(DefaultListModel<String> model, String... exts) {
        // The chooser opens in the last folder remembered in env.
        JFileChooser fc = new JFileChooser(env.getSelectedDataPath());
        fc.setMultiSelectionEnabled(true);
        // The filter description lists the extensions joined by commas, for the compare lists
        // "txt, csv, tsv, xlsx, xls".
        fc.setFileFilter(new FileNameExtensionFilter(String.join(", ", exts), exts));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for (File file : fc.getSelectedFiles()) {
                // Paths are appended without checking whether they are already listed.
                model.addElement(file.getPath());
            }
            // The folder is remembered only when the dialog is approved.
            env.setSelectedDataPath(fc.getCurrentDirectory().getPath());
        }
    }

    private static void removeSelected(JList<?> list, DefaultListModel<?> model) {
        int[] indices = list.getSelectedIndices();
        // Indices are removed from highest to lowest: with 1 and 3 selected, removing 1 first
        // would shift the item at 3 to 2, so 3 goes first.
        for (int i = indices.length - 1; 0 <= i; i--) {
            model.remove(indices[i]);
        }
    }

    /**
     * 設定ファイル（.xml）を選ぶ
     * @return 選んだファイル。取り消したらnull
     */
    private File chooseSettingFile(boolean save) {
        JFileChooser fc = new JFileChooser(env.getSelectedDataPath());
        fc.setFileFilter(new FileNameExtensionFilter("xml", "xml"));
        // One chooser serves both directions; anything but approval returns null and leaves env as
        // it was.
        int result = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        env.setSelectedDataPath(fc.getCurrentDirectory().getPath());
        File file = fc.getSelectedFile();
        // Only saving adds the extension, and the test ignores case: "out" becomes "out.xml" while
        // "out.XML" is kept.
        if (save && !file.getName().toLowerCase().endsWith(".xml")) {
            file = new File(file.getPath() + ".xml");
        }
        return file;
    }

    /**
     * 差分・更新に必要なキー項目名と出力フォルダが指定されているか確かめる。なければ警告する
     */
    private boolean checkCompareSetting(SettingData sd) {
        // Only exact empty strings fail; a key name or folder made of spaces passes.
        if (sd.getDataKeyName().equals("") || sd.getOutFolderPath().equals("")) {
            JOptionPane.showMessageDialog(this, "キー項目名と出力フォルダを指定してください",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * データファイルを読み込んで1つのリストにする（.xlsx/.xlsはExcel、それ以外はテキスト）
     */
    private static List<Map<String, String>> readDataFiles(List<String> paths) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // The reader is chosen by extension alone, ignoring case; every other extension, csv
            // and tsv included, goes to TxtUtil.
            if (isExcelFile(file)) {
                // Rows of all files are appended in the listed order; nothing is merged by key
                // here.
                list.addAll(XlsUtil.toList(file));
            } else {
                list.addAll(TxtUtil.toList(file));
            }
        }
        return list;
    }

    private static boolean isExcelFile(File file) {
        String nm = file.getName().toLowerCase();
        return nm.endsWith(".xlsx") || nm.endsWith(".xls");
    }

    /**
     * 更新元データと更新差分データの差分を出力フォルダの差分.xlsxに出力する
     * @return 出力したファイル。設定が足りなければnull
     */
    File makeDiff() throws IOException {
        // Reading the screen also updates settingData, so the diff uses what is displayed even if
        // it was never saved.
        SettingData sd = getSettingData();
        if (!checkCompareSetting(sd)) {
            return null;
        }
        // Both lists are read fully before anything is written, so a read failure throws before
        // the output file is touched.
        List<Map<String, String>> list1 = readDataFiles(sd.getCompareDataFiles1());
        List<Map<String, String>> list2 = readDataFiles(sd.getCompareDataFiles2());
        // The name is fixed, so every diff goes to the same file in the output folder.
        File file = new File(sd.getOutFolderPathEx(), "差分.xlsx");
        // createChangedList receives the source rows, then the change rows, then the key item
        // name.
        XlsUtil.toXls(DiffMaker.createChangedList(list1, list2, sd.getDataKeyName()), file, true);
        return file;
    }

    /**
     * 更新元データのテキストファイルを、更新差分データでキー項目ごとに更新する
     * @return 更新したらtrue。設定が足りなければfalse
     */
    boolean updateData() throws IOException {
        SettingData sd = getSettingData();
        if (!checkCompareSetting(sd)) {
            return false;
        }
        String key = sd.getDataKeyName();
        // Only the change files are read here; convertKeyMapList turns their rows into a map from
        // key value to row.
        Map<String, Map<String, String>> updateMap
                = DiffMaker.convertKeyMapList(readDataFiles(sd.getCompareDataFiles2()), key);
        for (String path : sd.getCompareDataFiles1()) {
            File file = new File(path);
            // .xlsx and .xls files in the source list are skipped and stay unchanged; each other
            // file is rewritten by TxtUtil.updateFile with the whole change map.
            if (!isExcelFile(file)) {
                TxtUtil.updateFile(updateMap, file, key);
            }
        }
        // Returns true once the loop ends, even when no listed file was a text file.
        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each ButtonGroup keeps its radio buttons mutually exclusive; the three groups cover the
        // target, the item rule and the row order.
        buttonGroupTarget = new javax.swing.ButtonGroup();
        buttonGroupItemRule = new javax.swing.ButtonGroup();
        buttonGroupRowOrder = new javax.swing.ButtonGroup();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanelTarget = new javax.swing.JPanel();
        jRadioButtonActiveDoc = new javax.swing.JRadioButton();
        jRadioButtonFiles = new javax.swing.JRadioButton();
        jScrollPaneIndd = new javax.swing.JScrollPane();
        jListInddFiles = new javax.swing.JList<>();
        jButtonAddIndd = new javax.swing.JButton();
        jButtonRemoveIndd = new javax.swing.JButton();
        jPanelFind = new javax.swing.JPanel();
        jLabelItemRule = new javax.swing.JLabel();
        jRadioButtonLinkCube = new javax.swing.JRadioButton();
        jRadioButtonInDesignQuery = new javax.swing.JRadioButton();
        jButtonImportQuery = new javax.swing.JButton();
        jLabelQueryCount = new javax.swing.JLabel();
        jLabelKomaRule = new javax.swing.JLabel();
        jComboBoxKomaRule = new javax.swing.JComboBox<>();
        jTextFieldKomaRuleValue = new javax.swing.JTextField();
        jButtonNameList = new javax.swing.JButton();
        jLabelRowOrder = new javax.swing.JLabel();
        jRadioButtonPlace = new javax.swing.JRadioButton();
        jComboBoxDirection = new javax.swing.JComboBox<>();
        jRadioButtonInDesignOrder = new javax.swing.JRadioButton();
        jRadioButtonItemOrder = new javax.swing.JRadioButton();
        jTextFieldOrderItem = new javax.swing.JTextField();
        jCheckBoxAscending = new javax.swing.JCheckBox();
        jPanelProcess = new javax.swing.JPanel();
        jScrollPaneProcess = new javax.swing.JScrollPane();
        jListProcessItems = new javax.swing.JList<>();
        jButtonAddProcess = new javax.swing.JButton();
        jButtonEditProcess = new javax.swing.JButton();
        jButtonRemoveProcess = new javax.swing.JButton();
        jPanelOutput = new javax.swing.JPanel();
        jLabelOutFolder = new javax.swing.JLabel();
        jTextFieldOutFolder = new javax.swing.JTextField();
        jButtonOutFolder = new javax.swing.JButton();
        jLabelOutFileType = new javax.swing.JLabel();
        jComboBoxOutFileType = new javax.swing.JComboBox<>();
        jCheckBoxOutAppend = new javax.swing.JCheckBox();
        jPanelCompare = new javax.swing.JPanel();
        jLabelDataKey = new javax.swing.JLabel();
        jTextFieldDataKey = new javax.swing.JTextField();
        jLabelCompare1 = new javax.swing.JLabel();
        jScrollPaneCompare1 = new javax.swing.JScrollPane();
        jListCompare1 = new javax.swing.JList<>();
        jButtonAddCompare1 = new javax.swing.JButton();
        jButtonRemoveCompare1 = new javax.swing.JButton();
        jLabelCompare2 = new javax.swing.JLabel();
        jScrollPaneCompare2 = new javax.swing.JScrollPane();
        jListCompare2 = new javax.swing.JList<>();
        jButtonAddCompare2 = new javax.swing.JButton();
        jButtonRemoveCompare2 = new javax.swing.JButton();
        jButtonDiff = new javax.swing.JButton();
        jButtonUpdate = new javax.swing.JButton();
        jButtonOpenSetting = new javax.swing.JButton();
        jButtonSaveSetting = new javax.swing.JButton();
        jButtonRun = new javax.swing.JButton();

        // EXIT_ON_CLOSE ends the JVM only after the window listeners have run, so
        // formWindowClosing still saves before exit.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // This local bundle hides the field of the same name; both load the same base name.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/dallefen/idtodata/resources/MainJFrame"); // NOI18N
        setTitle(bundle.getString("Form.title")); // NOI18N
        setName("MainForm"); // NOI18N
        // This listener is the only path in this class that writes env.xml and setting.xml.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTabbedPane.setName("jTabbedPane"); // NOI18N

        jPanelTarget.setName("jPanelTarget"); // NOI18N

        buttonGroupTarget.add(jRadioButtonActiveDoc);
        jRadioButtonActiveDoc.setText(bundle.getString("jRadioButtonActiveDoc.text")); // NOI18N
        jRadioButtonActiveDoc.setName("jRadioButtonActiveDoc"); // NOI18N

        buttonGroupTarget.add(jRadioButtonFiles);
        jRadioButtonFiles.setText(bundle.getString("jRadioButtonFiles.text")); // NOI18N
        jRadioButtonFiles.setName("jRadioButtonFiles"); // NOI18N

        jScrollPaneIndd.setName("jScrollPaneIndd"); // NOI18N

        jListInddFiles.setName("jListInddFiles"); // NOI18N
        jScrollPaneIndd.setViewportView(jListInddFiles);

        jButtonAddIndd.setText(bundle.getString("jButtonAddIndd.text")); // NOI18N
        jButtonAddIndd.setName("jButtonAddIndd"); // NOI18N
        jButtonAddIndd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddInddActionPerformed(evt);
            }
        });

        jButtonRemoveIndd.setText(bundle.getString("jButtonRemoveIndd.text")); // NOI18N
        jButtonRemoveIndd.setName("jButtonRemoveIndd"); // NOI18N
        jButtonRemoveIndd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveInddActionPerformed(evt);
            }
        });

        // The document list sits beside a column of buttons; the list stretches from a preferred
        // width of 420 while the buttons keep their size.
        GroupLayout jPanelTargetLayout = new GroupLayout(jPanelTarget);
        jPanelTarget.setLayout(jPanelTargetLayout);
        jPanelTargetLayout.setHorizontalGroup(
            jPanelTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTargetLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonActiveDoc)
                    .addComponent(jRadioButtonFiles)
                    .addGroup(jPanelTargetLayout.createSequentialGroup()
                        .addComponent(jScrollPaneIndd, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAddIndd)
                            .addComponent(jButtonRemoveIndd))))
                .addContainerGap())
        );

        // linkSize gives the add and remove buttons the same width.
        jPanelTargetLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAddIndd, jButtonRemoveIndd});

        jPanelTargetLayout.setVerticalGroup(
            jPanelTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelTargetLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButtonActiveDoc)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFiles)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneIndd, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                    .addGroup(jPanelTargetLayout.createSequentialGroup()
                        .addComponent(jButtonAddIndd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveIndd)))
                .addContainerGap())
        );

        jTabbedPane.addTab(bundle.getString("jPanelTarget.TabConstraints.tabTitle"), jPanelTarget); // NOI18N

        jPanelFind.setName("jPanelFind"); // NOI18N

        jLabelItemRule.setText(bundle.getString("jLabelItemRule.text")); // NOI18N
        jLabelItemRule.setName("jLabelItemRule"); // NOI18N

        buttonGroupItemRule.add(jRadioButtonLinkCube);
        jRadioButtonLinkCube.setText(bundle.getString("jRadioButtonLinkCube.text")); // NOI18N
        jRadioButtonLinkCube.setName("jRadioButtonLinkCube"); // NOI18N

        buttonGroupItemRule.add(jRadioButtonInDesignQuery);
        jRadioButtonInDesignQuery.setText(bundle.getString("jRadioButtonInDesignQuery.text")); // NOI18N
        jRadioButtonInDesignQuery.setName("jRadioButtonInDesignQuery"); // NOI18N

        jButtonImportQuery.setText(bundle.getString("jButtonImportQuery.text")); // NOI18N
        jButtonImportQuery.setName("jButtonImportQuery"); // NOI18N
        jButtonImportQuery.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportQueryActionPerformed(evt);
            }
        });

        jLabelQueryCount.setName("jLabelQueryCount"); // NOI18N

        jLabelKomaRule.setText(bundle.getString("jLabelKomaRule.text")); // NOI18N
        jLabelKomaRule.setName("jLabelKomaRule"); // NOI18N

        // These three strings are the values stored through setFindKomaRule, and the name-list
        // button tests for "Layer".
        jComboBoxKomaRule.setModel(new DefaultComboBoxModel<>(new String[] { "Group", "Layer", "ObjectStyle" }));
        jComboBoxKomaRule.setName("jComboBoxKomaRule"); // NOI18N

        jTextFieldKomaRuleValue.setName("jTextFieldKomaRuleValue"); // NOI18N

        jButtonNameList.setText(bundle.getString("jButtonNameList.text")); // NOI18N
        jButtonNameList.setName("jButtonNameList"); // NOI18N
        jButtonNameList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNameListActionPerformed(evt);
            }
        });

        jLabelRowOrder.setText(bundle.getString("jLabelRowOrder.text")); // NOI18N
        jLabelRowOrder.setName("jLabelRowOrder"); // NOI18N

        buttonGroupRowOrder.add(jRadioButtonPlace);
        jRadioButtonPlace.setText(bundle.getString("jRadioButtonPlace.text")); // NOI18N
        jRadioButtonPlace.setName("jRadioButtonPlace"); // NOI18N

        // Filled from the enum, so setSettingData can select a Direction value directly.
        jComboBoxDirection.setModel(new DefaultComboBoxModel<>(SettingData.Direction.values()));
        jComboBoxDirection.setName("jComboBoxDirection"); // NOI18N

        buttonGroupRowOrder.add(jRadioButtonInDesignOrder);
        jRadioButtonInDesignOrder.setText(bundle.getString("jRadioButtonInDesignOrder.text")); // NOI18N
        jRadioButtonInDesignOrder.setName("jRadioButtonInDesignOrder"); // NOI18N

        buttonGroupRowOrder.add(jRadioButtonItemOrder);
        jRadioButtonItemOrder.setText(bundle.getString("jRadioButtonItemOrder.text")); // NOI18N
        jRadioButtonItemOrder.setName("jRadioButtonItemOrder"); // NOI18N

        jTextFieldOrderItem.setName("jTextFieldOrderItem"); // NOI18N

        jCheckBoxAscending.setText(bundle.getString("jCheckBoxAscending.text")); // NOI18N
        jCheckBoxAscending.setName("jCheckBoxAscending"); // NOI18N

        GroupLayout jPanelFindLayout = new GroupLayout(jPanelFind);
        jPanelFind.setLayout(jPanelFindLayout);
        jPanelFindLayout.setHorizontalGroup(
            jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFindLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelItemRule)
                    .addComponent(jLabelKomaRule)
                    .addComponent(jLabelRowOrder))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelFindLayout.createSequentialGroup()
                        .addComponent(jRadioButtonLinkCube)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonInDesignQuery))
                    .addGroup(jPanelFindLayout.createSequentialGroup()
                        .addComponent(jButtonImportQuery)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelQueryCount))
                    .addGroup(jPanelFindLayout.createSequentialGroup()
                        .addComponent(jComboBoxKomaRule, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldKomaRuleValue, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonNameList))
                    .addGroup(jPanelFindLayout.createSequentialGroup()
                        .addComponent(jRadioButtonPlace)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxDirection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jRadioButtonInDesignOrder)
                    .addGroup(jPanelFindLayout.createSequentialGroup()
                        .addComponent(jRadioButtonItemOrder)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldOrderItem, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxAscending)))
                .addContainerGap())
        );
        // Rows align on the baseline so labels line up with their controls, and fixed 18-pixel
        // gaps separate the three sections.
        jPanelFindLayout.setVerticalGroup(
            jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFindLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelItemRule)
                    .addComponent(jRadioButtonLinkCube)
                    .addComponent(jRadioButtonInDesignQuery))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonImportQuery)
                    .addComponent(jLabelQueryCount))
                .addGap(18, 18, 18)
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelKomaRule)
                    .addComponent(jComboBoxKomaRule, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldKomaRuleValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonNameList))
                .addGap(18, 18, 18)
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelRowOrder)
                    .addComponent(jRadioButtonPlace)
                    .addComponent(jComboBoxDirection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonInDesignOrder)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFindLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonItemOrder)
                    .addComponent(jTextFieldOrderItem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxAscending))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane.addTab(bundle.getString("jPanelFind.TabConstraints.tabTitle"), jPanelFind); // NOI18N

        jPanelProcess.setName("jPanelProcess"); // NOI18N

        jScrollPaneProcess.setName("jScrollPaneProcess"); // NOI18N

        // Single selection suits the edit button, which uses getSelectedIndex; removeSelected then
        // sees at most one index.
        jListProcessItems.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jListProcessItems.setName("jListProcessItems"); // NOI18N
        jScrollPaneProcess.setViewportView(jListProcessItems);

        jButtonAddProcess.setText(bundle.getString("jButtonAddProcess.text")); // NOI18N
        jButtonAddProcess.setName("jButtonAddProcess"); // NOI18N
        jButtonAddProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddProcessActionPerformed(evt);
            }
        });

        jButtonEditProcess.setText(bundle.getString("jButtonEditProcess.text")); // NOI18N
        jButtonEditProcess.setName("jButtonEditProcess"); // NOI18N
        jButtonEditProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditProcessActionPerformed(evt);
            }
        });

        jButtonRemoveProcess.setText(bundle.getString("jButtonRemoveProcess.text")); // NOI18N
        jButtonRemoveProcess.setName("jButtonRemoveProcess"); // NOI18N
        jButtonRemoveProcess.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveProcessActionPerformed(evt);
            }
        });

        GroupLayout jPanelProcessLayout = new GroupLayout(jPanelProcess);
        jPanelProcess.setLayout(jPanelProcessLayout);
        jPanelProcessLayout.setHorizontalGroup(
            jPanelProcessLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelProcessLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPaneProcess, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelProcessLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonAddProcess)
                    .addComponent(jButtonEditProcess)
                    .addComponent(jButtonRemoveProcess))
                .addContainerGap())
        );

        jPanelProcessLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAddProcess, jButtonEditProcess, jButtonRemoveProcess});

        jPanelProcessLayout.setVerticalGroup(
            jPanelProcessLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelProcessLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelProcessLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneProcess, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addGroup(jPanelProcessLayout.createSequentialGroup()
                        .addComponent(jButtonAddProcess)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEditProcess)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveProcess)))
                .addContainerGap())
        );

        jTabbedPane.addTab(bundle.getString("jPanelProcess.TabConstraints.tabTitle"), jPanelProcess); // NOI18N

        jPanelOutput.setName("jPanelOutput"); // NOI18N

        jLabelOutFolder.setText(bundle.getString("jLabelOutFolder.text")); // NOI18N
        jLabelOutFolder.setName("jLabelOutFolder"); // NOI18N

        jTextFieldOutFolder.setName("jTextFieldOutFolder"); // NOI18N

        jButtonOutFolder.setText(bundle.getString("jButtonOutFolder.text")); // NOI18N
        jButtonOutFolder.setName("jButtonOutFolder"); // NOI18N
        jButtonOutFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOutFolderActionPerformed(evt);
            }
        });

        jLabelOutFileType.setText(bundle.getString("jLabelOutFileType.text")); // NOI18N
        jLabelOutFileType.setName("jLabelOutFileType"); // NOI18N

        // The combo box holds the full OUT_FILE_TYPES labels, which are what getSettingData
        // stores.
        jComboBoxOutFileType.setModel(new DefaultComboBoxModel<>(OUT_FILE_TYPES));
        jComboBoxOutFileType.setName("jComboBoxOutFileType"); // NOI18N

        jCheckBoxOutAppend.setText(bundle.getString("jCheckBoxOutAppend.text")); // NOI18N
        jCheckBoxOutAppend.setName("jCheckBoxOutAppend"); // NOI18N

        GroupLayout jPanelOutputLayout = new GroupLayout(jPanelOutput);
        jPanelOutput.setLayout(jPanelOutputLayout);
        jPanelOutputLayout.setHorizontalGroup(
            jPanelOutputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOutputLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOutputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelOutFolder)
                    .addComponent(jLabelOutFileType))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOutputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelOutputLayout.createSequentialGroup()
                        .addComponent(jTextFieldOutFolder, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonOutFolder))
                    .addComponent(jComboBoxOutFileType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxOutAppend))
                .addContainerGap())
        );
        jPanelOutputLayout.setVerticalGroup(
            jPanelOutputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOutputLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelOutputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOutFolder)
                    .addComponent(jTextFieldOutFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonOutFolder))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelOutputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOutFileType)
                    .addComponent(jComboBoxOutFileType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxOutAppend)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane.addTab(bundle.getString("jPanelOutput.TabConstraints.tabTitle"), jPanelOutput); // NOI18N

        jPanelCompare.setName("jPanelCompare"); // NOI18N

        jLabelDataKey.setText(bundle.getString("jLabelDataKey.text")); // NOI18N
        jLabelDataKey.setName("jLabelDataKey"); // NOI18N

        jTextFieldDataKey.setName("jTextFieldDataKey"); // NOI18N

        jLabelCompare1.setText(bundle.getString("jLabelCompare1.text")); // NOI18N
        jLabelCompare1.setName("jLabelCompare1"); // NOI18N

        jScrollPaneCompare1.setName("jScrollPaneCompare1"); // NOI18N

        jListCompare1.setName("jListCompare1"); // NOI18N
        jScrollPaneCompare1.setViewportView(jListCompare1);

        jButtonAddCompare1.setText(bundle.getString("jButtonAddCompare1.text")); // NOI18N
        jButtonAddCompare1.setName("jButtonAddCompare1"); // NOI18N
        jButtonAddCompare1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddCompare1ActionPerformed(evt);
            }
        });

        jButtonRemoveCompare1.setText(bundle.getString("jButtonRemoveCompare1.text")); // NOI18N
        jButtonRemoveCompare1.setName("jButtonRemoveCompare1"); // NOI18N
        jButtonRemoveCompare1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveCompare1ActionPerformed(evt);
            }
        });

        jLabelCompare2.setText(bundle.getString("jLabelCompare2.text")); // NOI18N
        jLabelCompare2.setName("jLabelCompare2"); // NOI18N

        jScrollPaneCompare2.setName("jScrollPaneCompare2"); // NOI18N

        jListCompare2.setName("jListCompare2"); // NOI18N
        jScrollPaneCompare2.setViewportView(jListCompare2);

        jButtonAddCompare2.setText(bundle.getString("jButtonAddCompare2.text")); // NOI18N
        jButtonAddCompare2.setName("jButtonAddCompare2"); // NOI18N
        jButtonAddCompare2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddCompare2ActionPerformed(evt);
            }
        });

        jButtonRemoveCompare2.setText(bundle.getString("jButtonRemoveCompare2.text")); // NOI18N
        jButtonRemoveCompare2.setName("jButtonRemoveCompare2"); // NOI18N
        jButtonRemoveCompare2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveCompare2ActionPerformed(evt);
            }
        });

        jButtonDiff.setText(bundle.getString("jButtonDiff.text")); // NOI18N
        jButtonDiff.setName("jButtonDiff"); // NOI18N
        jButtonDiff.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDiffActionPerformed(evt);
            }
        });

        jButtonUpdate.setText(bundle.getString("jButtonUpdate.text")); // NOI18N
        jButtonUpdate.setName("jButtonUpdate"); // NOI18N
        jButtonUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUpdateActionPerformed(evt);
            }
        });

        GroupLayout jPanelCompareLayout = new GroupLayout(jPanelCompare);
        jPanelCompare.setLayout(jPanelCompareLayout);
        jPanelCompareLayout.setHorizontalGroup(
            jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCompareLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelCompareLayout.createSequentialGroup()
                        .addComponent(jLabelDataKey)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldDataKey, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                    .addComponent(jLabelCompare1)
                    .addGroup(jPanelCompareLayout.createSequentialGroup()
                        .addComponent(jScrollPaneCompare1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAddCompare1)
                            .addComponent(jButtonRemoveCompare1)))
                    .addComponent(jLabelCompare2)
                    .addGroup(jPanelCompareLayout.createSequentialGroup()
                        .addComponent(jScrollPaneCompare2, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAddCompare2)
                            .addComponent(jButtonRemoveCompare2)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanelCompareLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonDiff)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonUpdate)))
                .addContainerGap())
        );

        // linkSize evens out the widths of the four add and remove buttons.
        jPanelCompareLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAddCompare1, jButtonAddCompare2, jButtonRemoveCompare1, jButtonRemoveCompare2});

        jPanelCompareLayout.setVerticalGroup(
            jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCompareLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDataKey)
                    .addComponent(jTextFieldDataKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelCompare1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneCompare1, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .addGroup(jPanelCompareLayout.createSequentialGroup()
                        .addComponent(jButtonAddCompare1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveCompare1)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelCompare2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneCompare2, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                    .addGroup(jPanelCompareLayout.createSequentialGroup()
                        .addComponent(jButtonAddCompare2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveCompare2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCompareLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonDiff)
                    .addComponent(jButtonUpdate))
                .addContainerGap())
        );

        jTabbedPane.addTab(bundle.getString("jPanelCompare.TabConstraints.tabTitle"), jPanelCompare); // NOI18N

        jButtonOpenSetting.setText(bundle.getString("jButtonOpenSetting.text")); // NOI18N
        jButtonOpenSetting.setName("jButtonOpenSetting"); // NOI18N
        jButtonOpenSetting.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenSettingActionPerformed(evt);
            }
        });

        jButtonSaveSetting.setText(bundle.getString("jButtonSaveSetting.text")); // NOI18N
        jButtonSaveSetting.setName("jButtonSaveSetting"); // NOI18N
        jButtonSaveSetting.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveSettingActionPerformed(evt);
            }
        });

        jButtonRun.setText(bundle.getString("jButtonRun.text")); // NOI18N
        jButtonRun.setName("jButtonRun"); // NOI18N
        jButtonRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRunActionPerformed(evt);
            }
        });

        // The tabbed pane takes the free space, and the stretchable gap before jButtonRun pushes
        // it to the right while open and save stay left.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOpenSetting)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSaveSetting)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonRun)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOpenSetting)
                    .addComponent(jButtonSaveSetting)
                    .addComponent(jButtonRun))
                .addContainerGap())
        );

        // pack sizes the frame to the preferred sizes these layouts compute.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonAddInddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddInddActionPerformed
        // Only .indd files are offered.
        addFiles(inddModel, "indd");
    }//GEN-LAST:event_jButtonAddInddActionPerformed

    private void jButtonRemoveInddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveInddActionPerformed
        removeSelected(jListInddFiles, inddModel);
    }//GEN-LAST:event_jButtonRemoveInddActionPerformed

    private void jButtonImportQueryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonImportQueryActionPerformed
        try {
            // Replaces the stored query list with the ones found for the version in env; on
            // IOException the old list and label stay as they were.
            settingData.setIndQueries(InDesignQuery.loadQueries(env.getInDesignVer()));
            showQueryCount();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonImportQueryActionPerformed

    private void jButtonNameListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonNameListActionPerformed
        NameListJDialog dlg = new NameListJDialog(this, true);
        try {
            // Passes the version and whether "Layer" is the selected rule; a failure here returns
            // before the dialog is shown.
            dlg.setInitValue(env.getInDesignVer(), "Layer".equals(jComboBoxKomaRule.getSelectedItem()));
        } catch (IOException | JsxScriptException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        App.show(dlg);
        // A null name leaves the text field unchanged.
        if (dlg.getSelectedName() != null) {
            jTextFieldKomaRuleValue.setText(dlg.getSelectedName());
        }
    }//GEN-LAST:event_jButtonNameListActionPerformed

    private void jButtonAddProcessActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddProcessActionPerformed
        // A new ProcessItem is edited; a null result from ProcessItemJDialog.edit adds nothing.
        ProcessItem pItem = ProcessItemJDialog.edit(this, new ProcessItem());
        if (pItem != null) {
            processModel.addElement(pItem);
        }
    }//GEN-LAST:event_jButtonAddProcessActionPerformed

    private void jButtonEditProcessActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditProcessActionPerformed
        int idx = jListProcessItems.getSelectedIndex();
        // A negative index means nothing is selected.
        if (idx < 0) {
            return;
        }
        ProcessItem pItem = ProcessItemJDialog.edit(this, processModel.get(idx));
        if (pItem != null) {
            // The result goes back at the same position, so item order is kept.
            processModel.set(idx, pItem);
        }
    }//GEN-LAST:event_jButtonEditProcessActionPerformed

    private void jButtonRemoveProcessActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveProcessActionPerformed
        removeSelected(jListProcessItems, processModel);
    }//GEN-LAST:event_jButtonRemoveProcessActionPerformed

    private void jButtonOutFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOutFolderActionPerformed
        // The chooser starts at the folder currently typed, and only folders can be picked;
        // cancelling leaves the text unchanged.
        JFileChooser fc = new JFileChooser(jTextFieldOutFolder.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldOutFolder.setText(fc.getSelectedFile().getPath());
        }
    }//GEN-LAST:event_jButtonOutFolderActionPerformed

    private void jButtonAddCompare1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddCompare1ActionPerformed
        // Both compare lists accept text and spreadsheet extensions; readDataFiles later picks the
        // reader from the extension.
        addFiles(compareModel1, "txt", "csv", "tsv", "xlsx", "xls");
    }//GEN-LAST:event_jButtonAddCompare1ActionPerformed

    private void jButtonRemoveCompare1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveCompare1ActionPerformed
        removeSelected(jListCompare1, compareModel1);
    }//GEN-LAST:event_jButtonRemoveCompare1ActionPerformed

    private void jButtonAddCompare2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddCompare2ActionPerformed
        addFiles(compareModel2, "txt", "csv", "tsv", "xlsx", "xls");
    }//GEN-LAST:event_jButtonAddCompare2ActionPerformed

    private void jButtonRemoveCompare2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveCompare2ActionPerformed
        removeSelected(jListCompare2, compareModel2);
    }//GEN-LAST:event_jButtonRemoveCompare2ActionPerformed

    private void jButtonDiffActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDiffActionPerformed
        try {
            File file = makeDiff();
            // A null file means checkCompareSetting has already shown its warning, so no second
            // message appears.
            if (file != null) {
                JOptionPane.showMessageDialog(this, file + " を作成しました", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonDiffActionPerformed

    private void jButtonUpdateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonUpdateActionPerformed
        try {
            // false means the settings check failed and has already warned.
            if (updateData()) {
                JOptionPane.showMessageDialog(this, "データを更新しました", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonUpdateActionPerformed

    private void jButtonOpenSettingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOpenSettingActionPerformed
        File file = chooseSettingFile(false);
        if (file == null) {
            return;
        }
        try {
            // The loaded object replaces settingData entirely, its imported queries included.
            setSettingData(SettingData.createSettingData(file));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonOpenSettingActionPerformed

    private void jButtonSaveSettingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSaveSettingActionPerformed
        File file = chooseSettingFile(true);
        if (file == null) {
            return;
        }
        try {
            // getSettingData pulls in the screen values first, so the file matches what is
            // displayed.
            SettingData.saveSettingData(getSettingData(), file);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jButtonSaveSettingActionPerformed

    private void jButtonRunActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRunActionPerformed
        // sd is the settingData field itself, not a copy; a later getSettingData call, such as a
        // save during the run, writes into the object the worker is reading.
        final SettingData sd = getSettingData();
        // The output folder is the only setting required before starting.
        if (sd.getOutFolderPath().equals("")) {
            JOptionPane.showMessageDialog(this, "出力フォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Stays disabled until done runs, so no second run can start while one is in progress.
        jButtonRun.setEnabled(false);
        // InDesignの処理はイベントスレッドの外で実行する
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws IOException, JsxScriptException {
                // Runs on a worker thread; the version is read from env at that moment, and the sd
                // taken at click time is used.
                new IDtoData(env.getInDesignVer()).doRun(sd);
                return null;
            }

            @Override
            protected void done() {
                // done runs on the event thread, so enabling the button and showing dialogs here
                // stays on that thread.
                jButtonRun.setEnabled(true);
                try {
                    get();
                    JOptionPane.showMessageDialog(MainJFrame.this, "処理が完了しました", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                } catch (InterruptedException | ExecutionException ex) {
                    // get rethrows a failure from doInBackground wrapped in ExecutionException, so
                    // the cause's message is shown; an exception with no cause shows its own
                    // message.
                    Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                    JOptionPane.showMessageDialog(MainJFrame.this, cause.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }//GEN-LAST:event_jButtonRunActionPerformed

    /**
     * セッション情報、環境設定、設定（初期値のままなら保存しない）を保存する。保存の失敗はログに残すだけ
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        try {
            // An IOException at any step skips the steps after it and is only logged, so the
            // window still closes.
            App.SESSION_STOREGE.save(this);
            // 環境設定の保存でフォルダも作られる
            saveEnv(env);
            SettingData sd = getSettingData();
            // When the screen holds initial values nothing is written, so an earlier setting.xml
            // is left as it was rather than overwritten.
            if (!sd.isInitValues()) {
                SettingData.saveSettingData(sd, new File(getSettingFolder(), "setting.xml"));
            }
        } catch (IOException ex) {
            Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_formWindowClosing

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupItemRule;
    private javax.swing.ButtonGroup buttonGroupRowOrder;
    private javax.swing.ButtonGroup buttonGroupTarget;
    private javax.swing.JButton jButtonAddCompare1;
    private javax.swing.JButton jButtonAddCompare2;
    private javax.swing.JButton jButtonAddIndd;
    private javax.swing.JButton jButtonAddProcess;
    private javax.swing.JButton jButtonDiff;
    private javax.swing.JButton jButtonEditProcess;
    private javax.swing.JButton jButtonImportQuery;
    private javax.swing.JButton jButtonNameList;
    private javax.swing.JButton jButtonOpenSetting;
    private javax.swing.JButton jButtonOutFolder;
    private javax.swing.JButton jButtonRemoveCompare1;
    private javax.swing.JButton jButtonRemoveCompare2;
    private javax.swing.JButton jButtonRemoveIndd;
    private javax.swing.JButton jButtonRemoveProcess;
    /**
     * Disabled while a run is in progress and enabled again in the worker's done.
     */
    private javax.swing.JButton jButtonRun;
    private javax.swing.JButton jButtonSaveSetting;
    private javax.swing.JButton jButtonUpdate;
    private javax.swing.JCheckBox jCheckBoxAscending;
    private javax.swing.JCheckBox jCheckBoxOutAppend;
    /**
     * Typed with SettingData.Direction, so getSelectedItem returns the enum value that
     * getSettingData casts.
     */
    private javax.swing.JComboBox<SettingData.Direction> jComboBoxDirection;
    /**
     * Holds the fixed rule strings; its selection is stored as a String.
     */
    private javax.swing.JComboBox<String> jComboBoxKomaRule;
    /**
     * Holds the OUT_FILE_TYPES labels; the selected label is stored whole.
     */
    private javax.swing.JComboBox<String> jComboBoxOutFileType;
    private javax.swing.JLabel jLabelCompare1;
    private javax.swing.JLabel jLabelCompare2;
    private javax.swing.JLabel jLabelDataKey;
    private javax.swing.JLabel jLabelItemRule;
    private javax.swing.JLabel jLabelKomaRule;
    private javax.swing.JLabel jLabelOutFileType;
    private javax.swing.JLabel jLabelOutFolder;
    /**
     * Its text is set only by showQueryCount, since initComponents gives it none.
     */
    private javax.swing.JLabel jLabelQueryCount;
    private javax.swing.JLabel jLabelRowOrder;
    private javax.swing.JList<String> jListCompare1;
    private javax.swing.JList<String> jListCompare2;
    /**
     * Bound to inddModel in the constructor.
     */
    private javax.swing.JList<String> jListInddFiles;
    /**
     * The default renderer shows each ProcessItem through its toString text.
     */
    private javax.swing.JList<ProcessItem> jListProcessItems;
    private javax.swing.JPanel jPanelCompare;
    private javax.swing.JPanel jPanelFind;
    private javax.swing.JPanel jPanelOutput;
    private javax.swing.JPanel jPanelProcess;
    private javax.swing.JPanel jPanelTarget;
    private javax.swing.JRadioButton jRadioButtonActiveDoc;
    private javax.swing.JRadioButton jRadioButtonFiles;
    private javax.swing.JRadioButton jRadioButtonInDesignOrder;
    private javax.swing.JRadioButton jRadioButtonInDesignQuery;
    private javax.swing.JRadioButton jRadioButtonItemOrder;
    private javax.swing.JRadioButton jRadioButtonLinkCube;
    private javax.swing.JRadioButton jRadioButtonPlace;
    private javax.swing.JScrollPane jScrollPaneCompare1;
    private javax.swing.JScrollPane jScrollPaneCompare2;
    private javax.swing.JScrollPane jScrollPaneIndd;
    private javax.swing.JScrollPane jScrollPaneProcess;
    private javax.swing.JTabbedPane jTabbedPane;
    /**
     * Holds the key item name that both makeDiff and updateData require.
     */
    private javax.swing.JTextField jTextFieldDataKey;
    private javax.swing.JTextField jTextFieldKomaRuleValue;
    private javax.swing.JTextField jTextFieldOrderItem;
    /**
     * Holds the output folder path that getSettingData stores and that jButtonOutFolder both
     * starts from and overwrites.
     */
    private javax.swing.JTextField jTextFieldOutFolder;
    // End of variables declaration//GEN-END:variables
}
