/*
 * Carries one row's sizing: an auto-grow flag, a fixed height and height limits, with getters,
 * setters and a copy.
 */
package net.dallefen.idtodata.table;

public class RowModel {
    private boolean autoGrow;
    private double singleRowHeight;
    private double minRowHeight;
    private double maxRowHeight;

    /**
     * New rows start auto-growing with limits of 3 and 566.929, and singleRowHeight stays 0 until
     * it is set.
     */
    public RowModel() {
        autoGrow = true;  // 自動拡張
        minRowHeight = 3 ;
        maxRowHeight = 566.929;
    }

    public boolean isAutoGrow() {
        return autoGrow;
    }

    public void setAutoGrow(boolean autoGrow) {
        this.autoGrow = autoGrow;
    }

    public double getSingleRowHeight() {
        return singleRowHeight;
    }

    public void setSingleRowHeight(double singleRowHeight) {
        this.singleRowHeight = singleRowHeight;
    }

    public double getMinRowHeight() {
        return minRowHeight;
    }

    public void setMinRowHeight(double minRowHeight) {
        this.minRowHeight = minRowHeight;
    }

    public double getMaxRowHeight() {
        return maxRowHeight;
    }

    public void setMaxRowHeight(double maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }

    /**
     * The copy goes through the constructor and then overwrites all four fields. It therefore
     * keeps the source values rather than the defaults, and it can be changed without affecting
     * the source.
     */
    public RowModel copy() {
        RowModel row = new RowModel();
        row.setAutoGrow(this.autoGrow);
        row.setSingleRowHeight(this.singleRowHeight);
        row.setMinRowHeight(this.minRowHeight);
        row.setMaxRowHeight(this.maxRowHeight);
        return row;
    }
}
