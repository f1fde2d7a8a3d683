/*
 * Converts between Excel workbooks and lists of string maps, with one map per data row. toList
 * reads every sheet and treats the first present row as column names. Each later non-blank row
 * becomes an ordered map with an added シート名 entry, and cellText picks the text for each cell.
 * toXls does the reverse: it unions the keys of all maps into one column order, writes that header
 * on each new sheet and appends the rows. A list read by toList can therefore be written back
 * either split by sheet or all on Sheet1.
 */
package net.dallefen.idtodata;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excelデータ用ユーティリティ
 */
public class XlsUtil {

    /**
     * ファイルの拡張子に合った新しいワークブックを返す
     * @param file 保存先ファイル
     * @return .xlsならHSSF、それ以外はXSSFのワークブック
     */
    public static Workbook newWorkBook(File file) {
        // Only the .xls suffix, in any letter case, gives the binary HSSF format; .xlsx, .xlsm or
        // a name without an extension all get XSSF.
        if (file.getName().toLowerCase().endsWith(".xls")) {
            return new HSSFWorkbook();
        }
        return new XSSFWorkbook();
    }

    /**
     * Excelファイルの全シートを、1行目を項目名としてリストのマップデータに変換して返す
     * @param xlsFile 読み込むExcelファイル
     * @return 1行ごとの項目名と値（「シート名」にシート名）のマップのリスト
     * @throws IOException
     */
    public static List<Map<String, String>> toList(File xlsFile) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        DataFormatter fmt = new DataFormatter();
        // Formula cells show their saved result instead of being recalculated, so formulas must
        // have been evaluated before the file was saved.
        fmt.setUseCachedValuesForFormulaCells(true);
        try (InputStream in = new FileInputStream(xlsFile);
                Workbook wb = WorkbookFactory.create(in)) {
            for (Sheet sheet : wb) {
                // Rows above the first present row are never read; a sheet with no header row is
                // skipped.
                Row headerRow = sheet.getRow(sheet.getFirstRowNum());
                if (headerRow == null) {
                    continue;
                }
                List<String> header = new ArrayList<>();
                // A gap inside the header becomes an empty-string column name; getLastCellNum is
                // -1 on a row without cells, which gives no columns.
                for (int j = 0; j < headerRow.getLastCellNum(); j++) {
                    header.add(cellText(headerRow.getCell(j), fmt));
                }
                // Data starts right after the header row, wherever that row is, and rows absent
                // from the sheet are skipped.
                for (int i = headerRow.getRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    if (row == null) {
                        continue;
                    }
                    Map<String, String> map = new LinkedHashMap<>();
                    boolean empty = true;
                    // Only as many cells as there are header columns are read, so cells to the
                    // right of the header are dropped.
                    for (int j = 0; j < header.size(); j++) {
                        String value = cellText(row.getCell(j), fmt);
                        // A row is dropped only when every column's text is empty; a row with just
                        // a price is kept.
                        empty = empty && value.isEmpty();
                        // Two columns with the same header text share one key, so the right-hand
                        // value replaces the left.
                        map.put(header.get(j), value);
                    }
                    if (!empty) {
                        // The sheet name goes in last and overwrites any data column named シート名;
                        // toXls in bySheet mode uses it to route the row back to its sheet.
                        map.put("シート名", sheet.getSheetName());
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    /**
     * セルの表示値を返す。数式は計算済みの値にし、標準書式の数値は丸めずに全桁を返す
     */
    private static String cellText(Cell cell, DataFormatter fmt) {
        // && binds before ||, so a plain numeric cell always qualifies, while a formula cell
        // qualifies only if its cached result is numeric. Either way the value goes through
        // NumberToTextConverter, so a JAN cell holding 4901234567890 returns "4901234567890".
        if (cell != null && "General".equals(cell.getCellStyle().getDataFormatString())
                && (cell.getCellType() == CellType.NUMERIC || cell.getCellType() == CellType.FORMULA
                && cell.getCachedFormulaResultType() == CellType.NUMERIC)) {
            return NumberToTextConverter.toText(cell.getNumericCellValue());
        }
        // A null cell, which is a column missing from the row, gives "" here, and toList's
        // empty-row check relies on that.
        return fmt.formatCellValue(cell);
    }

    /**
     * リストのマップデータをExcelファイルに出力する
     * @param list 出力するデータ
     * @param file 出力先ファイル
     * @param bySheet trueなら各行を「シート名」のシートに出力（その列は出力しない）。falseなら全列をSheet1に出力
     * @throws IOException
     */
    public static void toXls(List<Map<String, String>> list, File file, boolean bySheet) throws IOException {
        // A LinkedHashSet keeps first-seen order: the first map's keys come first, and keys found
        // only in later maps are appended after them.
        Set<String> header = new LinkedHashSet<>();
        for (Map<String, String> map : list) {
            header.addAll(map.keySet());
        }
        if (bySheet) {
            // In bySheet mode the sheet name selects the sheet instead of becoming a column.
            header.remove("シート名");
        }
        try (Workbook wb = newWorkBook(file)) {
            for (Map<String, String> map : list) {
                // A map without シート名, or any map when bySheet is false, goes to Sheet1.
                String sheetName = bySheet ? map.get("シート名") : null;
                if (sheetName == null) {
                    sheetName = "Sheet1";
                }
                Sheet sheet = wb.getSheet(sheetName);
                // A sheet gets its header row only when it is first created; every sheet shares
                // the full column list, even columns none of its rows use.
                if (sheet == null) {
                    sheet = wb.createSheet(sheetName);
                    int j = 0;
                    Row headerRow = sheet.createRow(0);
                    for (String key : header) {
                        headerRow.createCell(j++).setCellValue(key);
                    }
                }
                // On a sheet holding only the header, getLastRowNum is 0, so the first data row
                // lands at row 1; each further row is appended below the last.
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                int j = 0;
                for (String key : header) {
                    String value = map.get(key);
                    // Every value is written as a string cell, and an absent key gives "". A
                    // number read back from this file is therefore text, not numeric.
                    row.createCell(j++).setCellValue(value == null ? "" : value);
                }
            }
            // データがなくても空のシートを1つ作る
            if (wb.getNumberOfSheets() == 0) {
                wb.createSheet("Sheet1");
            }
            // The file is opened only after the workbook is fully built, and an existing file is
            // overwritten.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                wb.write(out);
            }
        }
    }
}
