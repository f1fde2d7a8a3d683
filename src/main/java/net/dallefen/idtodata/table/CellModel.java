/*
 * Holds one table cell as read from JSON: its position name, its span, its alignment, four edge
 * strokes, its fill and its paragraphs.
 */
package net.dallefen.idtodata.table;

import java.util.ArrayList;
import java.util.List;

public class CellModel {
    /**
     * XlsxTable reads this as the column and the row joined by a colon, such as "3:5".
     */
    public String name;
    public int rowSpan;
    public int columnSpan;
    public String verticalJustification;
    public String writingDirection;
    public String topEdgeStrokeType;
    /**
     * A weight above zero makes XlsxTable draw this edge.
     */
    public double topEdgeStrokeWeight;
    /**
     * Colors are CMYK arrays, and an empty array means no color is applied.
     */
    public int[] topEdgeStrokeColor;
    public double topEdgeStrokeTint;
    public String bottomEdgeStrokeType;
    public double bottomEdgeStrokeWeight;
    public int[] bottomEdgeStrokeColor;
    public double bottomEdgeStrokeTint;
    public String leftEdgeStrokeType;
    public double leftEdgeStrokeWeight;
    public int[] leftEdgeStrokeColor;
    public double leftEdgeStrokeTint;
    public String rightEdgeStrokeType;
    public double rightEdgeStrokeWeight;
    public int[] rightEdgeStrokeColor;
    public double rightEdgeStrokeTint;
    public int[] fillColor;
    public double fillTint;
    public List<ParagraphModel> paragraphs = new ArrayList<>();

    public boolean isParagraphEmpty() {
        return paragraphs.isEmpty();
    }
    /**
     * Joins the paragraph texts with no separator, so paragraphs "ab" and "cd" give "abcd".
     */
    public String getContents() {
        StringBuilder sb = new StringBuilder();
        for (ParagraphModel para : paragraphs) {
            sb.append(para.getContents());
        }
        return sb.toString();
    }
}
