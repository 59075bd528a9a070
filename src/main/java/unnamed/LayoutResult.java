/*
 * Positions computed by LayoutMetrics.buildLayout for the matches grid: per group the header top
 * (-1 without header) and first row top, per card its left, top, width and height, and the total
 * content height.
 */
package unnamed;

public final class LayoutResult {
    public final int[] rowTops;
    public final int[] headerTops;
    public final int[][] lefts;
    public final int[][] positions;
    public final int[][] widths;
    public final int[][] spans;
    public final int totalHeight;

    public LayoutResult(int[] rowTops, int[] headerTops, int[][] lefts, int[][] positions, int[][] widths, int[][] spans, int totalHeight) {
        this.rowTops = rowTops;
        this.headerTops = headerTops;
        this.lefts = lefts;
        this.positions = positions;
        this.widths = widths;
        this.spans = spans;
        this.totalHeight = totalHeight;
    }
}
