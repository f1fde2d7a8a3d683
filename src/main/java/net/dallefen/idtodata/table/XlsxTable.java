/*
 * Writes a TableModel to a new spreadsheet sheet. create builds the grid, merges spans, styles and
 * fills each modelled cell, sizes the columns and then saves. Cell styles come from
 * createCellStyle and are shared through a string key from createCellStyleKey, so those two
 * methods must read the same fields under the same conditions. Text goes in as rich text: the
 * first run relies on the cell style's font, and later runs carry their own fonts. Every color
 * passes through createXlsColor, which turns a CMYK array and a tint into an RGB color.
 */
package net.dallefen.idtodata.table;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dallefen.idtodata.ColorConverter;
import net.dallefen.idtodata.XlsUtil;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * 表をExcelファイルに出力するためのクラスです。
 *
 */
public class XlsxTable {

    public XlsxTable() {
    }

    /**
     * The steps run in a fixed order. Every row and cell is created up front because the styling
     * loop fetches cells with getRow and getCell, which would find nothing for cells never
     * created. For the same reason, each cell's span must stay inside the rows and cols arrays.
     */
    public void create(TableModel tbl, File xlsFile, String sheetName) throws IOException {
        // XlsUtil.newWorkBook receives the target file, and the sheet is added to whatever
        // workbook it returns.
        Workbook wb = XlsUtil.newWorkBook(xlsFile);

        Sheet sheet = wb.createSheet(sheetName);

        int rowCnt = tbl.getRowCount();
        int colCnt = tbl.getColumnCount();
        for (int i=0; i<rowCnt; i++) {
            Row row = sheet.createRow(i);
            // Model row heights are used directly as points, so a value of 14.5 gives a row 14.5
            // points high.
            row.setHeightInPoints((float) tbl.rows[i]);
            for (int j=0; j<colCnt; j++) {
                row.createCell(j);
            }
        }

        // Maps a style key to the style already created in this workbook; the map lives for one
        // create call only.
        Map<String, CellStyle> cellStyleMap = new HashMap<>();
        for (CellModel cellModel : tbl.cells) {
            String cellName = cellModel.name;
            // Cell names are read as column, colon, row. For "3:5", idx is 1, colIdx is 3 and
            // rowIdx is 5. A name without a colon makes indexOf return -1, and substring then
            // throws.
            int idx = cellName.indexOf(":");
            int colIdx = Integer.parseInt(cellName.substring(0, idx));
            int rowIdx = Integer.parseInt(cellName.substring(idx+1));
            int rSpan = cellModel.rowSpan;
            int cSpan = cellModel.columnSpan;
            // Only real spans are merged. A rowSpan of 2 and a columnSpan of 3 at "3:5" merge rows
            // 5 to 6 and columns 3 to 5, while a 1 by 1 cell adds nothing.
            if (1 < rSpan || 1 < cSpan) {
                sheet.addMergedRegion(new CellRangeAddress(rowIdx, rowIdx + rSpan - 1, colIdx, colIdx + cSpan - 1));
            }

            // Cells whose formatting yields the same key reuse one CellStyle, so the workbook does
            // not gain a style per cell.
            String   cellStyleKey = createCellStyleKey(cellModel);
            CellStyle cellStyle   = cellStyleMap.get(cellStyleKey);
            if (cellStyle == null) {
                cellStyle = createCellStyle(wb, cellModel);
                cellStyleMap.put(cellStyleKey, cellStyle);
            }

            // The style goes on every cell the span covers, not just the top-left one, so borders
            // and fill show across the whole merged area.
            for (int i = rowIdx; i < rowIdx + rSpan; i++) {
                for (int j = colIdx; j < colIdx + cSpan; j++) {
                    Cell cell = sheet.getRow(i).getCell(j);
                    cell.setCellStyle(cellStyle);
                }
            }

            // Only the top-left cell gets the value, and the other cells of a merged area stay
            // empty.
            Cell cell = sheet.getRow(rowIdx).getCell(colIdx);
            cell.setCellValue(createRichText(wb, cellModel.paragraphs));
        }

        // The default width applies to columns beyond those listed in cols, and the loop below
        // overrides every listed column.
        sheet.setDefaultColumnWidth(9);

        for (int i = 0; i < tbl.cols.length; i++) {
            double colWidth = tbl.cols[i];
            // The width is scaled by 2/11 and rounded up to whole characters, then multiplied by
            // 256 because the sheet measures widths in 1/256 of a character. A width of 55 gives
            // 10, or 2560 units, and 56 gives 10.18, which rounds up to 11.
            double xlsCw = colWidth / 11 * 2;
            sheet.setColumnWidth(i, (int)Math.ceil(xlsCw) * 256);
        }


        // The workbook is written to the same file it was created for, and try-with-resources
        // closes the stream even if writing fails.
        try (BufferedOutputStream fo = new BufferedOutputStream(new FileOutputStream(xlsFile))) {
            wb.write(fo);
        }
    }

    /**
     * リッチテキストを生成します。
     * @param wb ワークブック
     * @param paras パラグラフリスト
     * @return    リッチテキスト
     */
    private XSSFRichTextString createRichText(Workbook wb, List<ParagraphModel> paras) {
        // Paragraphs are joined by newlines, and because the cell style turns wrapping on, each
        // paragraph shows on its own line.
        XSSFRichTextString rtx = new XSSFRichTextString();
        for (int i=0; i<paras.size(); i++) {
            ParagraphModel para = paras.get(i);
            if (0<i) {
                // 2段落目以降は先頭に改行
                rtx.append("\n");
            }

            List<CharacterStyleRangeModel> texts = para.texts;
            for (int j=0; j<texts.size(); j++) {
                CharacterStyleRangeModel text = texts.get(j);
                if (i==0 && j==0) {
                    // 最初のテキストは、セルのスタイルを使うので、フォント指定なしで追加
                    rtx.append(text.contents);
                }
                else {
                    // Each later run gets a fresh font built the same way as the cell font in
                    // createCellStyle. The size is cast to short, so 10.5 points becomes 10.
                    XSSFFont font = (XSSFFont) wb.createFont();
                    font.setFontName("游ゴシック");
                    font.setFontHeightInPoints((short) text.pointsize);
                    if (text.underline) {
                        font.setUnderline(FontUnderline.SINGLE);
                    }
                    // position must be non-null, and any value other than the two checked leaves
                    // the baseline unchanged.
                    if (text.position.equals("SUPERSCRIPT")) {
                        font.setTypeOffset(Font.SS_SUPER);
                    }
                    else if (text.position.equals("SUBSCRIPT")) {
                        font.setTypeOffset(Font.SS_SUB);
                    }
                    if (text.strike) {
                        font.setStrikeout(true);
                    }
                    // createCellStyle leaves the font color unset for an empty color array, but
                    // here a run always gets a color: it falls back to a fixed four-component
                    // array with the run's tint.
                    if (0<text.color.length) {
                        font.setColor(createXlsColor(text.color, text.tint));
                    }
                    else {
                        font.setColor(createXlsColor(new int[]{0,0,0,0}, text.tint));
                    }

                    // Each run's text is appended together with its own font, so the formatting
                    // changes at run boundaries inside the cell.
                    rtx.append(text.contents, font);
                }
            }
        }
        return rtx;
    }

    /**
     * セルスタイルを作成する際のマップキーを作成します。
     * @param cellModel セルのデータモデル
     * @return セルスタイルをマップするためのキー
     */
    private String createCellStyleKey(CellModel cellModel) {
        // Vertical justification and writing direction always enter the key; a null value is
        // appended as the text "null".
        StringBuilder sb = new StringBuilder();
        String vJustification = cellModel.verticalJustification;
        sb.append("verticalJustification=").append(vJustification).append(";");
        String wDirection = cellModel.writingDirection;
        sb.append("writingDirection=").append(wDirection).append(";");
        // fillColor must be non-null, and an empty array means no fill, so the fill is left out of
        // the key.
        if (0<cellModel.fillColor.length) {
            sb.append("fillColor=").append(Arrays.toString(cellModel.fillColor)).append(";");
            sb.append("fillTint=").append(cellModel.fillTint).append(";");
        }
        // Each block here mirrors a condition in createCellStyle. The stroke type, color and tint
        // enter only when the weight is above zero, and the color and tint only when the array is
        // non-empty, so details the style ignores don't split the cache. The weight itself is left
        // out because every drawn border is THIN.
        if (0d<cellModel.topEdgeStrokeWeight) {
            sb.append("topEdgeStrokeType=").append(cellModel.topEdgeStrokeType).append(";");
            if (0<cellModel.topEdgeStrokeColor.length) {
                sb.append("topEdgeStrokeColor=").append(Arrays.toString(cellModel.topEdgeStrokeColor)).append(";");
                sb.append("topEdgeStrokeTint=").append(cellModel.topEdgeStrokeTint).append(";");
            }
        }
        if (0d<cellModel.bottomEdgeStrokeWeight) {
            sb.append("bottomEdgeStrokeType=").append(cellModel.bottomEdgeStrokeType).append(";");
            if (0<cellModel.bottomEdgeStrokeColor.length) {
                sb.append("bottomEdgeStrokeColor=").append(Arrays.toString(cellModel.bottomEdgeStrokeColor)).append(";");
                sb.append("bottomEdgeStrokeTint=").append(cellModel.bottomEdgeStrokeTint).append(";");
            }
        }
        if (0d<cellModel.leftEdgeStrokeWeight) {
            sb.append("leftEdgeStrokeType=").append(cellModel.leftEdgeStrokeType).append(";");
            if (0<cellModel.leftEdgeStrokeColor.length) {
                sb.append("leftEdgeStrokeColor=").append(Arrays.toString(cellModel.leftEdgeStrokeColor)).append(";");
                sb.append("leftEdgeStrokeTint=").append(cellModel.leftEdgeStrokeTint).append(";");
            }
        }
        if (0d<cellModel.rightEdgeStrokeWeight) {
            sb.append("rightEdgeStrokeType=").append(cellModel.rightEdgeStrokeType).append(";");
            if (0<cellModel.rightEdgeStrokeColor.length) {
                sb.append("rightEdgeStrokeColor=").append(Arrays.toString(cellModel.rightEdgeStrokeColor)).append(";");
                sb.append("rightEdgeStrokeTint=").append(cellModel.rightEdgeStrokeTint).append(";");
            }
        }
        if (!cellModel.isParagraphEmpty()) {
            ParagraphModel para = cellModel.paragraphs.get(0);
            String justification = para.justification;
            // Justification is reduced to the four alignments createCellStyle can set, so values
            // that map to the same alignment share a key. A value containing none of the three
            // words counts as LEFT.
            if (justification.contains("CENTER")) {
                sb.append("justification=CENTER;");
            }
            else if (justification.contains("RIGHT")) {
                sb.append("justification=RIGHT;");
            }
            else if (justification.contains("FULL")) {
                sb.append("justification=FULL;");
            }
            else {
                sb.append("justification=LEFT;");
            }

            if (!para.texts.isEmpty()) {
                // Only the first run of the first paragraph is keyed, because it alone shapes the
                // cell font; later runs get their own fonts in createRichText.
                CharacterStyleRangeModel text = para.texts.get(0);

                sb.append("pointsize=").append(text.pointsize).append(";");
                if (text.underline) {
                    sb.append("underline=true;");
                }
                if (text.position.equals("SUPERSCRIPT")) {
                    sb.append("position=SUPERSCRIPT;");
                }
                else if (text.position.equals("SUBSCRIPT")) {
                    sb.append("position=SUBSCRIPT;");
                }
                if (text.strike) {
                    sb.append("strike=true;");
                }
                if (0<text.color.length) {
                    sb.append("textColor=").append(Arrays.toString(text.color)).append(";");
                    sb.append("textTint=").append(text.tint).append(";");
                }
            }
        }
        return sb.toString();
    }

    /**
     * セルスタイルを作成します。
     * @param wb       ワークブック
     * @param cellModel セルのデータモデル
     * @return セルスタイル
     */
    private CellStyle createCellStyle(Workbook wb, CellModel cellModel) {
        // Each call adds a new style, and possibly a font, to the workbook; create calls it once
        // per distinct key.
        XSSFCellStyle cellStyle = (XSSFCellStyle) wb.createCellStyle();
        cellStyle.setWrapText(true);

        String vJustification = cellModel.verticalJustification;
        // Values other than the three listed fall to TOP, and a null value makes the string switch
        // throw a NullPointerException.
        switch (vJustification) {
            case "CENTER_ALIGN":
                cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                break;
            case "BOTTOM_ALIGN":
                cellStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
                break;
            case "JUSTIFY_ALIGN":
                cellStyle.setVerticalAlignment(VerticalAlignment.JUSTIFY);
                break;
            default:
                cellStyle.setVerticalAlignment(VerticalAlignment.TOP);
                break;
        }
        String wDirection = cellModel.writingDirection;
        if (wDirection.equals("VERTICAL")) {
            // 255 is the spreadsheet rotation value for stacked vertical text, and it is used when
            // the writing direction is VERTICAL.
            cellStyle.setRotation((short) 255);
        }
        if (0<cellModel.fillColor.length) {
            // The fill needs a solid pattern for the foreground color to show.
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyle.setFillForegroundColor(createXlsColor(cellModel.fillColor, cellModel.fillTint));
        }

        if (0d<cellModel.topEdgeStrokeWeight) {
            // Any positive stroke weight becomes a thin border, whatever the stroke type. An empty
            // color array keeps the default border color.
            cellStyle.setBorderTop(BorderStyle.THIN);
            if (0<cellModel.topEdgeStrokeColor.length) {
                cellStyle.setTopBorderColor(createXlsColor(cellModel.topEdgeStrokeColor, cellModel.topEdgeStrokeTint));
            }
        }
        if (0d<cellModel.bottomEdgeStrokeWeight) {
            cellStyle.setBorderBottom(BorderStyle.THIN);
            if (0<cellModel.bottomEdgeStrokeColor.length) {
                cellStyle.setBottomBorderColor(createXlsColor(cellModel.bottomEdgeStrokeColor, cellModel.bottomEdgeStrokeTint));
            }
        }
        if (0d<cellModel.leftEdgeStrokeWeight) {
            cellStyle.setBorderLeft(BorderStyle.THIN);
            if (0<cellModel.leftEdgeStrokeColor.length) {
                cellStyle.setLeftBorderColor(createXlsColor(cellModel.leftEdgeStrokeColor, cellModel.leftEdgeStrokeTint));
            }
        }
        if (0d<cellModel.rightEdgeStrokeWeight) {
            cellStyle.setBorderRight(BorderStyle.THIN);
            if (0<cellModel.rightEdgeStrokeColor.length) {
                cellStyle.setRightBorderColor(createXlsColor(cellModel.rightEdgeStrokeColor, cellModel.rightEdgeStrokeTint));
            }
        }

        // パラグラフ
        if (!cellModel.isParagraphEmpty()) {
            DataFormat dataFormat = wb.createDataFormat();
            cellStyle.setDataFormat(dataFormat.getFormat("text"));

            ParagraphModel para = cellModel.paragraphs.get(0);
            String justification = para.justification;
            // The checks run in the same order as in createCellStyleKey, so the key's
            // justification part always matches the alignment set here.
            if (justification.contains("CENTER")) {
                cellStyle.setAlignment(HorizontalAlignment.CENTER);
            }
            else if (justification.contains("RIGHT")) {
                cellStyle.setAlignment(HorizontalAlignment.RIGHT);
            }
            else if (justification.contains("FULL")) {
                cellStyle.setAlignment(HorizontalAlignment.JUSTIFY);
            }
            else {
                cellStyle.setAlignment(HorizontalAlignment.LEFT);
            }

            if (!para.texts.isEmpty()) {
                CharacterStyleRangeModel text = para.texts.get(0);
                // This font serves the first run, which createRichText appends without a font of
                // its own.
                XSSFFont font = (XSSFFont) wb.createFont();
                font.setFontName("游ゴシック");
                font.setFontHeightInPoints((short) text.pointsize);
                if (text.underline) {
                    font.setUnderline(FontUnderline.SINGLE);
                }
                if (text.position.equals("SUPERSCRIPT")) {
                    font.setTypeOffset(Font.SS_SUPER);
                }
                else if (text.position.equals("SUBSCRIPT")) {
                    font.setTypeOffset(Font.SS_SUB);
                }
                if (text.strike) {
                    font.setStrikeout(true);
                }
                if (0<text.color.length) {
                    font.setColor(createXlsColor(text.color, text.tint));
                }

                cellStyle.setFont(font);
            }
        }

        return cellStyle;
    }

    /**
     * 指定のCMYKカラー値から、Excelの色（Apache POIのXSSFColor）を取得します。
     * @param cmyk CMYKカラー値
     * @return    Excelの色
     */
    private XSSFColor createXlsColor(int[] cmyk, double tint) {
        // ColorConverter turns the CMYK array and the tint into an AWT color. Its channels, 0 to
        // 255, are cast to bytes, so 200 becomes -56, which read as an unsigned byte still means
        // 200.
        Color fillColor = ColorConverter.cmykToRgbColor(cmyk, tint);
        // A fresh XSSFColor is made on each call, so color objects are not shared between fonts or
        // styles.
        XSSFColor xlsColor = new XSSFColor(new DefaultIndexedColorMap());
        byte[] rgb = new byte[3];
        rgb[0] = (byte)fillColor.getRed();
        rgb[1] = (byte)fillColor.getGreen();
        rgb[2] = (byte)fillColor.getBlue();
        xlsColor.setRGB(rgb);
        return xlsColor;
    }
}
