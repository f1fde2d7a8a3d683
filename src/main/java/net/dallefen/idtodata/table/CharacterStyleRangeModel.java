/*
 * Holds one run of text with its size, underline, position, strike, color, tint and contents.
 */
package net.dallefen.idtodata.table;

public class CharacterStyleRangeModel {
    public double pointsize;
    public boolean underline;
    public String position;
    public boolean strike;
    public int[] color;
    public double tint;
    public String contents;
}
