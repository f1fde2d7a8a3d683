/*
 * Holds one column width, and copy returns a separate instance carrying the same width.
 */
package net.dallefen.idtodata.table;

public class ColumnModel {
    private double columnWidth;

    public double getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(double columnWidth) {
        this.columnWidth = columnWidth;
    }

    public ColumnModel copy() {
        ColumnModel col = new ColumnModel();
        col.setColumnWidth(this.columnWidth);
        return col;
    }
}
