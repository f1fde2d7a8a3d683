/*
 * Extracts data from InDesign documents by running a bundled script through an InDesign instance,
 * then converts the tab-separated files it leaves behind into the configured output format. doRun
 * drives the whole path. It prepares a temp folder and writes helper files and the script into it.
 * It can swap ★ query files into InDesign's query folders, runs the script once per document, and
 * collects the data and error files that appear. It rewrites them through a DataService built from
 * the settings, and finally turns any JSON files in the temp folder into xlsx tables. The temp
 * folder is the state shared by every step, and its entries are deleted at the start of each run.
 */
package net.dallefen.idtodata;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dallefen.dtp.DtpApplicationFactory;
import net.dallefen.dtp.InDesign;
import net.dallefen.dtp.JsxScriptException;
import net.dallefen.idtodata.table.InDesignTable;
import net.dallefen.idtodata.table.TableModel;
import net.dallefen.idtodata.table.XlsxTable;
import net.dallefen.util.Utilities;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Keeps one InDesign instance for its whole life, so repeated doRun calls all go through the same
 * application and the same query folder.
 */
public class IDtoData {
    
    /**
     * Used to run the script and, through its name, to locate the query folder that backupQueries
     * and restoreQueries work on.
     */
    private final InDesign indesign;
    
    /**
     * The version string is handed to the factory unchanged; main reads it from the saved
     * environment.
     */
    public IDtoData(String indesignVersion) {
        indesign = DtpApplicationFactory.createInDesign(indesignVersion);
    }
    
    /**
     * The order of steps matters. Queries are backed up before the configured ones are saved, and
     * restored before any conversion starts. Conversion only begins after every document has been
     * processed, so an exception from doScript leaves no output files but still restores the
     * queries.
     */
    public void doRun(SettingData sd) throws IOException, JsxScriptException {
        
        // テンポラリーフォルダの確保
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "IDtoData");
        // mkdir creates only the last level, which is enough because java.io.tmpdir already
        // exists.
        if (!tempFolder.exists()) {
            tempFolder.mkdir();
        }
        // Stale entries must go, because makeXlsTables converts every .json in this folder and
        // would otherwise export files from an earlier run. Only files and empty subfolders are
        // removed.
        clearFolder(tempFolder);
        
        // DataServiceの作成
        DataService dataSv = createDataService(sd);
        
        // 結合設定情報の作成
        File itemJoinFile = new File(tempFolder, "ItemJoin.tsv");
        // One line per joined item, written as the item name, a tab, then the join string. Items
        // without isItemJoin are left out, so an empty file is written when no item joins.
        try (PrintWriter pw = new PrintWriter(itemJoinFile, "UTF-8")) {
            for (ProcessItem processItem : sd.getProcessItems()) {
                if (processItem.isItemJoin()) {
                    pw.append(processItem.getItemName()).append("\t").println(processItem.getJoinStr());
                }
            }
        }
        
        // 作業用JSXファイルを作成
        File jsxFile = new File(tempFolder, "IDtoDATA.jsxbin");
        // createJsxFile copies the resource of the same name into the temp folder and marks it for
        // deletion when the JVM exits.
        if (!jsxFile.exists()) {
            createJsxFile(jsxFile);
        }
        // The include file is extracted by the same mechanism, so its resource must also be named
        // json2.jsxinc.
        File jsxIncFile = new File(tempFolder, "json2.jsxinc");
        if (!jsxIncFile.exists()) {
            createJsxFile(jsxIncFile);
        }

        // 正常処理用、エラー処理用のファイルリスト
        List<File> dataFiles = new ArrayList<>();
        List<File> errorFiles = new ArrayList<>();

        // 行の分割ルールの設定
        String findKomaRule = sd.getFindKomaRule();
        // "Group" is passed on its own; any other rule gets its value appended after a tab. For
        // example, a rule R with value 2 becomes "R\t2".
        if (!findKomaRule.equals("Group")) {
            findKomaRule = findKomaRule + "\t" + sd.getFindKomaRuleValue();
        }
        
        // 行の順番ルールの設定
        String rowOrder;
        SettingData.RowOrderRule rowOrderRule = sd.getRowOrderRule();
        // Fields are tab-joined so the script can split them. An ITEM_ORDER rule on item 価格 in
        // ascending order becomes the rule's string form, then "\t価格\tASC". Any other rule is
        // passed as its string form alone.
        if (rowOrderRule == SettingData.RowOrderRule.PLACE_DIRECTION) {
            rowOrder = rowOrderRule + "\t" + sd.getDirectrion();
        } else if (rowOrderRule == SettingData.RowOrderRule.ITEM_ORDER) {
            rowOrder = rowOrderRule + "\t" + sd.getOrderItem() + "\t"
                    + (sd.isAscending() ? "ASC" : "DESC");
        } else {
            rowOrder = rowOrderRule.toString();
        }
        
        // 検索ルールがInDesignQueryの場合
        boolean queryRule = sd.getFindItemRule().equals("InDesignQuery");
        // InDesignQueryを使う場合は、元の検索情報を退避して、設定のクエリをセーブ
        if (queryRule) {
            // The ★ query files already present are moved aside before the configured queries are
            // saved into the same folders. They are put back in the finally below, after every
            // doScript call has returned or one has thrown.
            backupQueries();
        }
        try {
            if (queryRule) {
                // Each configured query is written to the subfolder named by its type under the
                // InDesign query folder. Backup and restore cover Text, GREP and Object.
                Path qPath = InDesignQuery.getQueryPath(indesign.getName());
                List<InDesignQuery> indQueries = sd.getIndQueries();
                for (InDesignQuery indQuery : indQueries) {
                    Path path = qPath.resolve(Paths.get(indQuery.getType(), indQuery.getFileName()));
                    indQuery.save(path.toFile());
                }
                // 項目名を「★」で集計してファイルセーブ
                Set<String> set = new LinkedHashSet<>();
                // Each name is cut at its last underscore, and then its leading ★ characters are
                // removed. For example, "★★価格_1" becomes "★★価格" and then "価格". The LinkedHashSet
                // drops repeats, so "価格_1" and "価格_2" yield one line, and first-seen order is
                // kept.
                for (InDesignQuery indQuery : indQueries) {
                    String nm = indQuery.getName();
                    int lastIdx = nm.lastIndexOf("_");
                    if (-1 < lastIdx) {
                        nm = nm.substring(0, lastIdx);
                    }
                    // The pattern needs at least one character after the stars, so a name made
                    // only of ★ is kept as it is.
                    set.add(nm.replaceAll("^★+(.+)", "$1"));
                }
                // Written as one item name per line, in the order gathered above.
                File itemOrderFile = new File(tempFolder, "ItemOrder.tsv");
                try (PrintWriter pw = new PrintWriter(itemOrderFile, "UTF-8")) {
                    for (String itemNm : set) {
                        pw.println(itemNm);
                    }
                }
            }

            // 現在開いているInDesignドキュメントが対象の場合
            if (sd.isActiveDoc()) {
                // The extension is checked without regard to case; a document name that does not
                // end in .indd is used whole.
                String inddDocNm = indesign.getDocumentName();
                if (inddDocNm.toLowerCase().endsWith(".indd")) {
                    inddDocNm = inddDocNm.substring(0, inddDocNm.length() - ".indd".length());
                }
                File dataFile = new File(tempFolder, inddDocNm + ".tsv");
                // The error file name is the document name plus _エラー and .tsv, so that each
                // document's error file can be found after the script returns.
                File errorFile = new File(tempFolder, inddDocNm + "_エラー.tsv");
                // 作業用JSXの実行
                List<Object> scriptArgs = new ArrayList<>();
                // Arguments go in this fixed order: temp folder, document path, data file path,
                // split rule, order rule. Backslashes become forward slashes in every path. The
                // document path is an empty string here, which marks the active document.
                scriptArgs.add(tempFolder.getPath().replace("\\", "/"));
                scriptArgs.add("");
                scriptArgs.add(dataFile.getPath().replace("\\", "/"));
                scriptArgs.add(findKomaRule);
                scriptArgs.add(rowOrder);
                indesign.doScript(jsxFile, scriptArgs);
                // Only files present after the script returns are collected; a document that
                // produced no data or no errors simply adds nothing.
                if (dataFile.exists()) {
                    dataFiles.add(dataFile);
                }
                if (errorFile.exists()) {
                    errorFiles.add(errorFile);
                }
            } else {
                // The base name is everything before the last dot, so "a.b.indd" gives data file
                // "a.b.tsv".
                for (String inddFilePath : sd.getInddFilePathsEx()) {
                    File inddFile = new File(inddFilePath);
                    String nm = inddFile.getName();
                    nm = nm.substring(0, nm.lastIndexOf("."));
                    File dataFile = new File(tempFolder, nm + ".tsv");
                    File errorFile = new File(tempFolder, nm + "_エラー.tsv");

                    // 作業用JSXの実行
                    List<Object> scriptArgs = new ArrayList<>();
                    scriptArgs.add(tempFolder.getPath().replace("\\", "/"));
                    // Unlike the active-document case, the second argument carries the document's
                    // own path.
                    scriptArgs.add(inddFile.getPath().replace("\\", "/"));
                    scriptArgs.add(dataFile.getPath().replace("\\", "/"));
                    scriptArgs.add(findKomaRule);
                    scriptArgs.add(rowOrder);
                    indesign.doScript(jsxFile, scriptArgs);
                    if (dataFile.exists()) {
                        dataFiles.add(dataFile);
                    }
                    if (errorFile.exists()) {
                        errorFiles.add(errorFile);
                    }
                }
            }
        } finally {
            // Runs even when doScript throws, so InDesign's original ★ queries are put back in
            // every case.
            if (queryRule) {
                // 退避した検索データを元に戻す
                restoreQueries();
            }
        }

        // データの変換
        convFiles(dataFiles, sd, dataSv);
        convFiles(errorFiles, sd, dataSv);
        
        // Xlsへの変換
        makeXlsTables(tempFolder, sd);
    }
    
    /**
     * Converts every .json file in the temp folder into an xlsx file of the same base name in the
     * output folder. The 5 removed characters are ".json", so "a.json" becomes "a.xlsx". A null
     * listing, such as for a missing folder, produces nothing. One XlsxTable is reused for all
     * files, each written to a sheet named Sheet1.
     */
    private void makeXlsTables(File tempFolder, SettingData sd) throws IOException {
        final File[] listFiles = tempFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".json");
            }
        });
        if (listFiles == null) {
            return;
        }
        File outFolder = new File(sd.getOutFolderPathEx());
        XlsxTable xlsTable = new XlsxTable();
        for (File file : listFiles) {
            TableModel tblModel = InDesignTable.makeTableModel(file);
            String nm = file.getName();
            File xlsFile = new File(outFolder, nm.substring(0, nm.length() - 5) + ".xlsx");
            xlsTable.create(tblModel, xlsFile, "Sheet1");
        }
    }
    
    /**
     * Selects files whose name starts with ★ and ends with .xml, ignoring case for the extension.
     * A null listing becomes an empty array, so callers can loop without checking for a missing
     * folder.
     */
    static File[] getQueryFiles(File folder) {
        File[] listFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String nm = file.getName().toLowerCase();
                return file.isFile() && nm.startsWith("★")
                        && nm.endsWith(".xml");
            }
        });
        if (listFiles == null) {
            return new File[]{};
        } else {
            return listFiles;
        }
    }
    
    /**
     * Moves every ★ query file out of the Text, GREP and Object folders into matching folders
     * under IDtoData_Bak. Query files without ★ stay where they are. Any failed move throws
     * IOException out of doRun before the try block, so restoreQueries does not run.
     */
    private void backupQueries() throws IOException {
        Path qPath = InDesignQuery.getQueryPath(indesign.getName());
        //  バックフォルダの作成（なければ作成、そうでなければクリア）
        Path bakTextDir = qPath.resolve("IDtoData_Bak/Text");
        // The backup folders are emptied first, so that restoreQueries later puts back only the
        // files moved by this call.
        if (Files.exists(bakTextDir)) {
            clearFolder(bakTextDir.toFile());
        } else {
            Files.createDirectories(bakTextDir);
        }
        Path bakGrepDir = qPath.resolve("IDtoData_Bak/GREP");
        if (Files.exists(bakGrepDir)) {
            clearFolder(bakGrepDir.toFile());
        } else {
            Files.createDirectories(bakGrepDir);
        }
        Path bakObjDir = qPath.resolve("IDtoData_Bak/Object");
        if (Files.exists(bakObjDir)) {
            clearFolder(bakObjDir.toFile());
        } else {
            Files.createDirectories(bakObjDir);
        }
        // ★のついたクエリーファイルを取得
        File[] textFiles = getQueryFiles(qPath.resolve("Text").toFile());
        File[] grepFiles = getQueryFiles(qPath.resolve("GREP").toFile());
        File[] objFiles = getQueryFiles(qPath.resolve("Object").toFile());
        // ★のファイルを退避
        for (File srcFile : textFiles) {
            Path srcPath = srcFile.toPath();
            // REPLACE_EXISTING lets a file of the same name in the backup folder be overwritten
            // instead of failing the move.
            Files.move(srcPath, bakTextDir.resolve(srcPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        for (File srcFile : grepFiles) {
            Path srcPath = srcFile.toPath();
            Files.move(srcPath, bakGrepDir.resolve(srcPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        for (File srcFile : objFiles) {
            Path srcPath = srcFile.toPath();
            Files.move(srcPath, bakObjDir.resolve(srcPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    /**
     * Undoes backupQueries. It first deletes every ★ query file now in the three folders, which
     * includes those saved by doRun. It then moves the backed-up files back, leaving the
     * IDtoData_Bak folders empty.
     */
    private void restoreQueries() throws IOException {
        Path qPath = InDesignQuery.getQueryPath(indesign.getName());
        // ★のついたクエリーファイルを取得
        File[] textFiles = getQueryFiles(qPath.resolve("Text").toFile());
        File[] grepFiles = getQueryFiles(qPath.resolve("GREP").toFile());
        File[] objFiles = getQueryFiles(qPath.resolve("Object").toFile());
        // ★のファイルを削除
        for (File file : textFiles) {
            // Deletion has to come before the moves below, or the restored originals would be
            // deleted as well.
            file.delete();
        }
        for (File file : grepFiles) {
            file.delete();
        }
        for (File file : objFiles) {
            file.delete();
        }
        // 退避したバックアップファイルを元のパスへ移動
        Path bakTextDir = qPath.resolve("IDtoData_Bak/Text");
        Path bakGrepDir = qPath.resolve("IDtoData_Bak/GREP");
        Path bakObjDir = qPath.resolve("IDtoData_Bak/Object");
        File[] bakTextFiles = getQueryFiles(bakTextDir.toFile());
        for (File srcFile : bakTextFiles) {
            Path srcPath = srcFile.toPath();
            // REPLACE_EXISTING also covers a ★ file whose delete above returned false.
            Files.move(srcPath, qPath.resolve("Text").resolve(srcPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        File[] bakGrepFiles = getQueryFiles(bakGrepDir.toFile());
        for (File srcFile : bakGrepFiles) {
            Path srcPath = srcFile.toPath();
            Files.move(srcPath, qPath.resolve("GREP").resolve(srcPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        File[] bakObjFiles = getQueryFiles(bakObjDir.toFile());
        for (File srcFile : bakObjFiles) {
            Path srcPath = srcFile.toPath();
            Files.move(srcPath, qPath.resolve("Object").resolve(srcPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    /**
     * Builds one ItemService per process item, in settings order, and collects them in the
     * returned DataService. The four width settings each map 全角に置換する to WIDE and 半角に置換する to
     * NARROW. Every other value maps to NONE.
     */
    private DataService createDataService(SettingData sd) {
        // 項目処理サービスの作成
        DataService dSv = new DataService();
        for (ProcessItem pItem : sd.getProcessItems()) {
            ItemService itemSv = new ItemService(pItem.getItemName());
            ProcessItem.Replace numberRep = pItem.getNumberRep();
            if (numberRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setDigit(ItemService.ConvertNW.WIDE);
            } else if (numberRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setDigit(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setDigit(ItemService.ConvertNW.NONE);
            }
            ProcessItem.Replace kanaRep = pItem.getKanaRep();
            if (kanaRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setKana(ItemService.ConvertNW.WIDE);
            } else if (kanaRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setKana(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setKana(ItemService.ConvertNW.NONE);
            }
            ProcessItem.Replace letterRep = pItem.getLetterRep();
            if (letterRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setAlphabet(ItemService.ConvertNW.WIDE);
            } else if (letterRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setAlphabet(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setAlphabet(ItemService.ConvertNW.NONE);
            }
            ProcessItem.Replace symbolRep = pItem.getSymbolRep();
            if (symbolRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setSymbol(ItemService.ConvertNW.WIDE);
            } else if (symbolRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setSymbol(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setSymbol(ItemService.ConvertNW.NONE);
            }
            // 置換処理の設定
            for (ProcessItem.RepItem repItem : pItem.getRepList()) {
                itemSv.addReplace(repItem.getFind(), repItem.getReplace(), repItem.isRegex());
            }
            // 数値への3桁区切り追加
            itemSv.setCommaInsert(pItem.isNumComma());

            // The last entry's connector is set to なし, which the switch below maps to END. This
            // guarantees that the final group of conditions is closed and added to the item.
            List<ProcessItem.AddItem> addList = pItem.getAddList();
            if (!addList.isEmpty()) {
                // 最後の追加項目の条件接続は「なし」に統一
                addList.get(addList.size() - 1).setCondCon("なし");
            }
            // Conditions are collected into one CondAddText until an entry ends the group. For
            // example, entries A with かつ, B with または and C with なし form one object with three
            // conditions. A new object is then started for the next group.
            CondAddText cd = new CondAddText();
            for (ProcessItem.AddItem addItem : addList) {
                CondAddText.Cond addCd;
                // 追加テキストの条件の設定
                String cond = addItem.getCond();
                // Any text not listed, including an empty one, becomes NONE.
                switch (cond) {
                    case "で始まらない":
                        addCd = CondAddText.Cond.NOT_STARTS_WITH;
                        break;
                    case "で始まる":
                        addCd = CondAddText.Cond.STARTS_WITH;
                        break;
                    case "で終わらない":
                        addCd = CondAddText.Cond.NOT_ENDS_WITH;
                        break;
                    case "で終わる":
                        addCd = CondAddText.Cond.ENDS_WITH;
                        break;
                    case "と等しくない":
                        addCd = CondAddText.Cond.NOT_EQUAL;
                        break;
                    case "と等しい":
                        addCd = CondAddText.Cond.EQUAL;
                        break;
                    case "を含まない":
                        addCd = CondAddText.Cond.NOT_CONTAINS;
                        break;
                    case "を含む":
                        addCd = CondAddText.Cond.CONTAINS;
                        break;
                    case "正規表現マッチ":
                        addCd = CondAddText.Cond.REGEX;
                        break;
                    default:
                        addCd = CondAddText.Cond.NONE;
                }
                // 追加テキストの演算の設定
                CondAddText.Operation cdOp;
                String condCon = addItem.getCondCon();
                // Only かつ and または continue a group; any other connector ends it.
                switch (condCon) {
                    case "かつ":
                        cdOp = CondAddText.Operation.AND;
                        break;
                    case "または":
                        cdOp = CondAddText.Operation.OR;
                        break;
                    default:
                        cdOp = CondAddText.Operation.END;
                }
                
                cd.addCond(addItem.getItemName(), addItem.getItemValue(), addCd, cdOp);

                String preAdd = addItem.getPreAdd();
                String sufAdd = addItem.getSufAdd();
                // Both prefix and suffix must be non-null, since equals is called on them.
                if (!preAdd.equals("") || !sufAdd.equals("")) {
                    cd.setAddTexts(new AddTexts(preAdd, sufAdd));
                }
                if (cdOp == CondAddText.Operation.END) {
                    itemSv.addCondAddText(cd);
                    cd = new CondAddText();
                }
            }
            dSv.add(itemSv);
        }
        return dSv;
    }
    
    /**
     * Merges rows from several UTF-8 TSV files into one list that shares a single column order.
     * Columns start in the order of the widest file and the first such file on a tie. Columns
     * found only in other files are added after, in file order. For example, a file with A,B and
     * one with A,B,C give A,B,C, and rows from the first file get C set to "". Files without data
     * rows are skipped.
     */
    private List<Map<String, String>> appendFiles(List<File> files) throws IOException {
        List<Map<String, String>> totalList = new ArrayList<>();
        List<Set<String>> keySetList = new ArrayList<>();
        Set<String> baseColumnSet = new LinkedHashSet<>();
        int maxColumnSize = 0;
        for (File file : files) {
            List<Map<String, String>> mapList = convertMapList(file, "UTF-8", "\t");
            if (mapList.isEmpty()) {
                continue;
            }
            Set<String> keySet = mapList.get(0).keySet();
            keySetList.add(keySet);
            int size = keySet.size();
            if (maxColumnSize < size) {
                maxColumnSize = size;
                baseColumnSet.clear();
                baseColumnSet.addAll(keySet);
            }
            totalList.addAll(mapList);
        }
        // 項目列を集計
        for (Set<String> set : keySetList) {
            baseColumnSet.addAll(set);
        }
        List<Map<String, String>> resultList = new ArrayList<>();
        for (Map<String, String> map : totalList) {
            // Pre-filling every column with "" before putAll keeps each row's key order equal to
            // the base order. putAll on a LinkedHashMap keeps the positions of keys that are
            // already present.
            Map<String, String> nMap = new LinkedHashMap<>();
            for (String col : baseColumnSet) {
                nMap.put(col, "");
            }
            nMap.putAll(map);
            resultList.add(nMap);
        }
        return resultList;
    }
    
    /**
     * The extension is the output type's text before the first full-width opening parenthesis, so
     * a type written as csv（…） gives csv. In append mode all files go into one file named after
     * the first and last inputs: a.tsv and c.tsv with csv give "a-c.csv". An empty list writes
     * nothing. Otherwise each file keeps its base name, so b.tsv gives b.csv.
     */
    private void convFiles(List<File> files, SettingData sd, DataService dataSv) throws IOException {
        
        File outFolder = new File(sd.getOutFolderPathEx());
        String ext = sd.getOutFileType();
        ext = ext.substring(0, ext.indexOf("（"));
        if (sd.isOutAppend()) {
            if (files.isEmpty()) {
                return;
            }
            String firstNm = files.get(0).getName();
            String lastNm = files.get(files.size() - 1).getName();
            StringBuilder sb = new StringBuilder();
            sb.append(firstNm.substring(0, firstNm.lastIndexOf(".")));
            sb.append("-");
            sb.append(lastNm.substring(0, lastNm.lastIndexOf(".") + 1));
            sb.append(ext);
            File destFile = new File(outFolder, new String(sb));
            List<Map<String, String>> resultList = appendFiles(files);
            convFile(resultList, destFile, dataSv);
        } else {
            for (File srcFile : files) {
                String snm = srcFile.getName();
                String dnm = snm.substring(0, snm.lastIndexOf(".") + 1) + ext;
                File destFile = new File(outFolder, dnm);
                convFile(srcFile, destFile, dataSv);
            }
        }
    }
    
    /**
     * The source charset follows the extension: .txt is read as UnicodeLittle, .csv as MS932, and
     * anything else as UTF-8. The separator is always a tab, whatever the extension. Files
     * produced in doRun end in .tsv and are read as UTF-8.
     */
    private File convFile(File srcFile, File destFile, DataService dataSv) throws IOException {
        String srcCharSet;
        String nm = srcFile.getName().toLowerCase();
        if (nm.endsWith(".txt")) {
            srcCharSet = "UnicodeLittle";
        } else if (nm.endsWith(".csv")) {
            srcCharSet = "MS932";
        } else {
            srcCharSet = "UTF-8";
        }
        List<Map<String, String>> srcMapList = convertMapList(srcFile, srcCharSet, "\t");
        return convFile(srcMapList, destFile, dataSv);
    }
    
    /**
     * Column names come from the first row, so every row is expected to have the same keys.
     * convertMapList and appendFiles both produce rows that do.
     */
    private File convFile(List<Map<String, String>> srcMapList, File destFile, DataService dataSv) throws IOException {
        
        Set<String> keySet;
        if (srcMapList.isEmpty()) {
            keySet = new HashSet<>();
        } else {
            keySet = srcMapList.get(0).keySet();
        }
        
        // data2tsvの変換操作
        for (Map<String, String> map : srcMapList) {
            // Values are replaced in the row as each column is converted, and convertText receives
            // the whole row. A column can therefore see the already converted values of columns
            // before it.
            for (String itemNm : keySet) {
                ItemService itemSv = dataSv.getByName(itemNm);
                String value = map.get(itemNm);
                String newValue = itemSv.convertText(value, map);
                map.put(itemNm, newValue);
            }
        }

        // The output format follows the extension. .txt is UnicodeLittle with tabs, .csv is MS932
        // with commas, .xlsx is a workbook, and anything else is UTF-8 with tabs. "XLSX" is only a
        // marker and never reaches a writer.
        String destSep = "\t";
        String destCharSet;
        String destNm = destFile.getName().toLowerCase();
        if (destNm.endsWith(".txt")) {
            destCharSet = "UnicodeLittle";
        } else if (destNm.endsWith(".csv")) {
            destCharSet = "MS932";
            destSep = ",";
        } else if (destNm.endsWith(".xlsx")) {
            destCharSet = "XLSX";
        } else {
            destCharSet = "UTF-8";
        }
        if (destCharSet.equals("XLSX")) {
            // Writes a header row at row 0 with a light green fill, then one row per map starting
            // at row 1. Every cell is a string with thin borders, and data cells wrap text.
            Workbook wb = new XSSFWorkbook();
            Font font = wb.createFont();
            font.setFontHeightInPoints((short)11);
            font.setFontName("ＭＳ Ｐゴシック");
            CellStyle headerStyle = wb.createCellStyle();
            headerStyle.setFont(font);
            headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            headerStyle.setBorderTop(BorderStyle.THIN);
            headerStyle.setBorderBottom(BorderStyle.THIN);
            headerStyle.setBorderLeft(BorderStyle.THIN);
            headerStyle.setBorderRight(BorderStyle.THIN);
            headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            headerStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
            CellStyle defaultStyle = wb.createCellStyle();
            defaultStyle.setFont(font);
            defaultStyle.setWrapText(true);
            defaultStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            defaultStyle.setBorderTop(BorderStyle.THIN);
            defaultStyle.setBorderBottom(BorderStyle.THIN);
            defaultStyle.setBorderLeft(BorderStyle.THIN);
            defaultStyle.setBorderRight(BorderStyle.THIN);
            Sheet sheet = wb.createSheet("Sheet1");
            sheet.setFitToPage(true);
            sheet.setAutobreaks(true);
            Row row = sheet.createRow(0);
            Cell cell;
            int colIdx = 0;
            for (String key : keySet) {
                cell = row.createCell(colIdx);
                cell.setCellStyle(headerStyle);
                cell.setCellValue(key);
                colIdx++;
            }
            int rowIdx = 1;
            for (Map<String, String> map : srcMapList) {
                row = sheet.createRow(rowIdx);
                colIdx = 0;
                for (String key : keySet) {
                    cell = row.createCell(colIdx);
                    cell.setCellStyle(defaultStyle);
                    cell.setCellValue(map.get(key));
                    colIdx++;
                }
                rowIdx++;
            }
            int colCnt = keySet.size();
            // Auto-sizing runs after all rows exist, since it measures the cells already in each
            // column.
            for (int j = 0; j < colCnt; j++) {
                sheet.autoSizeColumn(j);
            }
            try (BufferedOutputStream fo =
                    new BufferedOutputStream(new FileOutputStream(destFile))) {
                wb.write(fo);
            }
            
        } else {
            // With no rows the key set is empty. The file is then still created, but no header or
            // data lines are written.
            try (PrintWriter pw = new PrintWriter(destFile, destCharSet)) {
                boolean firstCol = true;
                // 一行目は項目名を出力
                StringBuilder sb = new StringBuilder();
                for (String value : keySet) {
                    // Only CSV output doubles embedded quotes, and quotes a value that holds one.
                    // Headers are quoted when they contain the separator, while data is also quoted
                    // on CR or LF. For example, a"b becomes "a""b".
                    if (destCharSet.equals("MS932")) {
                        value = value.replace("\"", "\"\"");
                    }
                    if (value.contains(destSep)
                            || destCharSet.equals("MS932") && value.contains("\"")) {
                        value = "\"" + value + "\"";
                    }
                    if (!firstCol) {
                        sb.append(destSep);
                    }
                    sb.append(value);
                    firstCol = false;
                }
                // The header line is skipped only when it is empty, which happens when there are
                // no columns.
                if (0 < sb.length()) {
                    pw.println(sb);
                }

                // ２行目以降データを出力
                for (Map<String, String> map : srcMapList) {
                    firstCol = true;
                    for (String key : keySet) {
                        String value = map.get(key);
                        if (destCharSet.equals("MS932")) {
                            value = value.replace("\"", "\"\"");
                        }
                        if (value.contains(destSep)
                                || value.contains("\r")
                                || value.contains("\n")
                                || destCharSet.equals("MS932") && value.contains("\"")) {
                            value = "\"" + value + "\"";
                        }
                        if (!firstCol) {
                            pw.append(destSep);
                        }
                        pw.append(value);
                        firstCol = false;
                    }
                    pw.println();
                }
            }
        }
        return destFile;
    }
    
    /**
     * Reads a delimited file into one map per data line, keyed by the header fields in their
     * order. The limit of -1 keeps trailing empty fields, so "a\t" has two fields. Quotes are not
     * interpreted, so each physical line is one row. An empty file or a header-only file gives an
     * empty list. If two headers share a name, the later column's value wins.
     */
    public static List<Map<String, String>> convertMapList(File dataFile, String encode, String separator) throws IOException {
        
        List<Map<String, String>> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(dataFile), encode))) {
            String line;
            if ((line = br.readLine()) == null) {
                return list;
            }

            // The separator is used as a regular expression by split; a tab needs no escaping.
            String[] itemNames = line.split(separator, -1);
            int colCnt = itemNames.length;
            int rowCnt = 1;
            while ((line = br.readLine()) != null) {
                Map<String, String> map = new LinkedHashMap<>();
                String[] data = line.split(separator, -1);
                if (colCnt != data.length) {
                    // rowCnt counts data lines from 1, so the first line after the header is
                    // reported as row 1.
                    throw new IOException(dataFile + "　行：" + rowCnt + "　項目数とデータ数が一致していません");
                }
                for (int i = 0; i < itemNames.length; i++) {
                    map.put(itemNames[i], data[i]);
                }
                list.add(map);
                rowCnt++;
            }
        }
        return list;
    }

    /**
     * Deletes only the folder's direct entries; File.delete fails on a non-empty subfolder, which
     * is left in place. A null listing, as for a missing folder, is ignored. The same folder is
     * returned.
     */
    private static File clearFolder(File folder) {
        File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                f.delete();
            }
        }
        return folder;
    }

    /**
     * Looks up the resource under resources/ relative to this class's package, using the target
     * file's own name. It hands the stream to Utilities.createFileByResource with UTF-8 and the
     * target. The file is then marked for deletion when the JVM exits.
     */
    static File createJsxFile(File jsxFile) throws IOException {
        InputStream jsxResource = IDtoData.class.getResourceAsStream("resources/" + jsxFile.getName());
        Utilities.createFileByResource(jsxResource, "UTF-8", jsxFile);
        jsxFile.deleteOnExit();
        return jsxFile;
    }
    
    /**
     * Expects two arguments: a settings XML path and an InDesign document path. Settings come from
     * the saved ones unless the first argument ends with .xml, ignoring case. The document list is
     * replaced only when the second ends with .indd. Passing any other text, such as "-", keeps
     * the saved value.
     */
    public static void main(String[] args) throws IOException, JsxScriptException {
        Environment env = MainJFrame.loadEnv();
        String inDesignVer = env.getInDesignVer();
        String xmlFilePath = args[0];
        String inddFilePath = args[1];
        
        SettingData sData = MainJFrame.loadSettingData();
        if (xmlFilePath.toLowerCase().endsWith(".xml")) {
            sData = SettingData.createSettingData(new File(xmlFilePath));
        }
        if (inddFilePath.toLowerCase().endsWith(".indd")) {
            List<String> files = new ArrayList<>();
            files.add(inddFilePath);
            sData.setInddFilePaths(files);
        }
        IDtoData itd = new IDtoData(inDesignVer);
        itd.doRun(sData);
    }
}
