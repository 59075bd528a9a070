/*
 * Pixel sizes of the episodes overlay: left margin, season list width, the details column margins,
 * the episode still width and its 16:9 height, and whether the layout is compact (narrow list).
 */
package unnamed;

public final class LayoutSizes {
    public final int leftMargin;
    public final int listWidth;
    public final int detailsLeftMargin;
    public final int detailsRightMargin;
    public final int posterWidth;
    public final int posterHeight;
    public final boolean compact;

    public LayoutSizes(int leftMargin, int listWidth, int detailsLeftMargin, int detailsRightMargin, int posterWidth, boolean compact) {
        this.leftMargin = leftMargin;
        this.listWidth = listWidth;
        this.detailsLeftMargin = detailsLeftMargin;
        this.detailsRightMargin = detailsRightMargin;
        this.posterWidth = posterWidth;
        this.posterHeight = posterWidth * 9 / 16;
        this.compact = compact;
    }

    public static int scaled(int dp, float density) {
        return Math.round(dp * density);
    }
}
