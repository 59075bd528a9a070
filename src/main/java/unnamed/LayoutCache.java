/*
 * Vertical layout of a standings table as ScheduleView builds it: per group the section title top
 * (-1 without title) and column header top, the top of every row, the legend top (-1 without
 * legend), the total height and the height of one row.
 */
package unnamed;

public final class LayoutCache {
    public final int[] sectionTops;
    public final int[] headerTops;
    public final int[][] rowTops;
    public final int footerTop;
    public final int totalHeight;
    public final int cellHeight;

    public LayoutCache(int[] sectionTops, int[] headerTops, int[][] rowTops, int footerTop, int totalHeight, int cellHeight) {
        this.sectionTops = sectionTops;
        this.headerTops = headerTops;
        this.rowTops = rowTops;
        this.footerTop = footerTop;
        this.totalHeight = totalHeight;
        this.cellHeight = cellHeight;
    }
}
