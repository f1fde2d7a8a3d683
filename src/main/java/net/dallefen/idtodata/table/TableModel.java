/*
 * Holds a whole table read from JSON: rows holds the row heights, cols the column widths and cells
 * the cell models, and the counts are the array lengths.
 */
package net.dallefen.idtodata.table;

import java.util.ArrayList;
import java.util.List;

public class TableModel {
    public double[] rows;
    public double[] cols;
    public List<CellModel> cells = new ArrayList<>();

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return cols.length;
    }

    public static void main(String[] args) {
    }
}
