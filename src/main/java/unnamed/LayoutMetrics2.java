/*
 * Computes, once in the constructor, a fixed snapshot of pixel sizes, text sizes, paddings and
 * grid widths from a LayoutMetrics source, and places a focused cell within a horizontal grid.
 * Plain dimensions go through toPx, which applies density only. Text-driven sizes go through
 * fontSizeFor, which also applies scale and a 1.17 factor, so a larger font scale grows them.
 * Every value is final, so later changes to the source are not seen. layoutCell and
 * findVisibleCells read a LayoutCache of cell offsets and use cellMinWidth and toPx from this
 * snapshot.
 */
package unnamed;

import java.util.ArrayList;

public final class LayoutMetrics2 {
    public final float density;
    public final float scale;
    public final int startOffset;
    /**
     * Static code lists; every entry of SHORT_CODES also appears in CODES.
     */
    public static final String[] CODES =
        {"P","J","V","E","D","GP","GC","SG"};
    public static final String[] SHORT_CODES =
        {"P","J","SG"};
    public final boolean useCompactRows;
    public final boolean isWide;
    public final int contentWidth;

    public LayoutMetrics2(LayoutMetrics source) {
        isWide = source.isLarge;
        density = source.density;
        scale = source.scale;
        useCompactRows = source.useCompactRows;
        // Remaining vertical space, never below 0: the source height minus totalHeight and
        // badgeBlockHeight, e.g. 1080 - 900 - 100 = 80, while 1080 - 1000 - 100 gives 0.
        contentWidth = Math.max(0, source.height - source.totalHeight - source.badgeBlockHeight);
        int width = source.width;
        // The sidebar shows whenever the layout is wide, or when it is not narrow and the width in
        // dp is at least 600; e.g. 1920 px at density 2 is 960 dp, so it shows.
        showSidebar = isWide || (!source.isNarrow && width / density >= 600f);
        // Text sizes are in dp and are converted later; wide layouts get 1 or 2 dp more, and the
        // poster text also drops from 18 to 16 in compact rows.
        titleTextSize = isWide ? 15 : 14; subtitleTextSize = isWide ? 13 : 12; tagTextSize = 14;
        posterTextSize = isWide ? 22 : (useCompactRows ? 16 : 18); bodyTextSize = isWide ? 13 : 12; overviewTextSize = isWide ? 15 : 14;
        captionTextSize = isWide ? 12 : 11; sectionTextSize = isWide ? 16 : 15; metaTextSize = isWide ? 13 : 12; heroTextSize = isWide ? 17 : 15;

        startOffset = source.startOffset;
        int panelGap = toPx(isWide ? 24 : 16);
        // The sidebar takes 27% of the width inside both start margins, clamped to 190..300 dp;
        // e.g. density 1, width 1280, startOffset 40: (1280 - 80) * 0.27 = 324, clamped to 300. It
        // is 0 when there is no sidebar.
        sidebarWidth = showSidebar
                ? Math.max(toPx(190), Math.min(toPx(300), Math.round((width - startOffset * 2) * 0.27f)))
                : 0;
        gridStart = showSidebar ? startOffset + sidebarWidth + panelGap : startOffset;
        // startOffset is subtracted again here as the right margin; continuing the example (not
        // wide, gap 16): gridStart = 40 + 300 + 16 = 356, gridAvailable = 1280 - 40 - 356 = 884.
        gridAvailable = width - startOffset - gridStart;
        innerPadding = toPx(isWide ? 16 : 12);
        smallPadding = toPx(14);
        tinyPadding = toPx(isWide ? 8 : 6);

        // Each height and width takes the larger of a fixed dp minimum and a size built from the
        // scaled font, so big font scales cannot clip text.
        cardWidth = Math.max(toPx(isWide ? 40 : 44), Math.round(fontSizeFor(titleTextSize) + toPx(14)));
        cardHeight = Math.round(fontSizeFor(subtitleTextSize) + toPx(isWide ? 18 : 14));
        rowHeight = Math.max(toPx(isWide ? 38 : 44), Math.round(fontSizeFor(14) + toPx(16)));
        gridGap = toPx(16);
        // A header row is reserved only when there is no sidebar.
        headerHeight = showSidebar ? 0 : toPx(12) + rowHeight;

        // Compact rows hold one line sized by the larger of the two fonts, times 1.16 line
        // spacing, plus 6 dp above and below. Regular rows stack both lines and add innerPadding
        // plus 14 dp.
        itemHeight = useCompactRows
                ? Math.round(Math.max(fontSizeFor(posterTextSize), fontSizeFor(bodyTextSize)) * 1.16f) + toPx(6) + toPx(6)
                : innerPadding + Math.round((fontSizeFor(posterTextSize) + fontSizeFor(bodyTextSize)) * 1.16f) + toPx(4) + toPx(10);

        labelHeight = Math.round(fontSizeFor(captionTextSize) + toPx(10));
        cellMinWidth = useCompactRows
                ? Math.max(toPx(30), Math.round(fontSizeFor(overviewTextSize) + toPx(8)))
                : Math.max(toPx(isWide ? 34 : 36), Math.round(fontSizeFor(overviewTextSize) + toPx(12)));

        bannerHeight = Math.round(fontSizeFor(sectionTextSize) + toPx(14));
        iconSize = toPx(isWide ? 18 : 14);
        buttonHeight = Math.round(fontSizeFor(metaTextSize) + toPx(10));
        iconGap = toPx(8);
        cardGap = toPx(isWide ? 24 : 10);

        rowGap = toPx(4);
        // The room sizes use the scaled size without the 1.17 font factor; at density 1 and scale
        // 1, 14 dp gives roomPadding = 10 + 17 + 4 = 31 and roomWidth = 8 + 26 = 34.
        float overviewScaled = scaleDp(overviewTextSize);
        roomPadding = toPx(10) + Math.round(1.24f * overviewScaled) + rowGap;
        roomWidth = toPx(8) + Math.round(overviewScaled * 1.86f);

        int badgeWidth = Math.round(fontSizeFor(overviewTextSize) * 1.1f);
        int cGap = toPx(8);
        // Worked example (density 1, scale 1, not wide, gridAvailable 884): usable = 884 - 24 - 31
        // = 829, badgeWidth = 18, remaining = 829 - 18 - 8 = 803. 803 - 8 * 34 = 531 is at least
        // 140, so compactMode is true and the column gets 531.
        int usable = gridAvailable - innerPadding * 2 - roomPadding;
        int remaining = usable - badgeWidth - cGap;
        compactMode = remaining - 8 * roomWidth >= toPx(140);
        int available = remaining - (compactMode ? 8 : 3) * roomWidth;
        // Sem espaço suficiente: a badge e o seu espaçamento deixam de ser reservados.
        if (available < toPx(80)) {
            // Recomputed from usable, so the badge width and its gap go back to the column.
            available = usable - (compactMode ? 8 : 3) * roomWidth;
            cGap = 0;
            badgeWidth = 0;
        }
        badgeMaxWidth = badgeWidth;
        compactGap = cGap;
        // Floored at 1, so the column width stays positive even when the rooms use up all the
        // space.
        columnWidth = Math.max(1, available);
    }

    /**
     * Unrounded pixels: dp * density * scale; e.g. 14 dp at density 2 and scale 1.1 is 30.8.
     */
    public final float scaleDp(int dp) {
        return (dp * density) * scale;
    }

    /**
     * Rounded pixels from density alone; the user scale is not applied here.
     */
    public final int toPx(int dp) {
        return Math.round(dp * density);
    }

    /**
     * scaleDp times 1.17; 14 dp at density 2 and scale 1.1 gives 30.8 * 1.17 = 36.036.
     */
    public final float fontSizeFor(int baseDp) {
        return scaleDp(baseDp) * 1.17f;
    }

    public static int remainingCount(LayoutCache cache, int selection) {
        // The total width minus the given amount, never below 0; a null cache gives 0.
        return cache == null ? 0 : Math.max(0, cache.totalHeight - selection);
    }

    /** Células de {@code cache} cujo espaço aparece entre {@code start} e {@code end}. */
    public static ArrayList<int[]> findVisibleCells(LayoutCache cache, int start, int end) {
        // Matches are {row, column} pairs in row-major order; a null cache returns the empty list.
        ArrayList<int[]> found = new ArrayList<>();
        if (cache == null) {
            return found;
        }
        for (int row = 0; row < cache.headerTops.length; row++) {
            for (int column = 0; column < cache.rowTops[row].length; column++) {
                int left = cache.rowTops[row][column];
                // The left test adds cache.cellHeight to the cell offset, while the right test
                // compares the raw offset with end.
                if (cache.cellHeight + left > start && left <= end) {
                    found.add(new int[]{row, column});
                }
            }
        }
        return found;
    }

    /** Calcula o deslocamento para a célula em foco a partir dos limites dela na grade. */
    public final int layoutCell(LayoutCache cache, int focusSelection, int row, int column, int availableWidth) {
        // How far the grid can scroll for this viewport width; every return path hands this on as
        // the upper bound.
        int remaining = remainingCount(cache, availableWidth);
        // A null cache or an out-of-range row or column skips the cell bounds, and focusSelection
        // is only clamped against remaining.
        if (cache == null || row < 0 || row >= cache.headerTops.length
                || column < 0 || column >= cache.rowTops[row].length) {
            return MediaUtils2.clamp(focusSelection, remaining);
        }
        int leftGap = cache.rowTops[row][column];
        // A cell is treated as cellMinWidth wide, starting at its stored offset.
        int rightGap = leftGap + cellMinWidth;
        if (column == 0) {
            // The first column's span reaches back to its row's lead; rowLeads wins when it is
            // non-negative, otherwise rowBase. In the first row it reaches back to 0, so the start
            // of the grid comes into view.
            leftGap = row == 0 ? 0 : (cache.sectionTops[row] >= 0 ? cache.sectionTops[row] : cache.headerTops[row]);
        }
        // Only the very last cell of the last row extends to the full grid width, so scrolling to
        // it reaches the end.
        int totalWidth = row == cache.headerTops.length - 1 && column == cache.rowTops[row].length - 1
                ? cache.totalHeight
                : rightGap;
        if (totalWidth - leftGap > availableWidth) {
            // When the span is wider than the viewport, its left edge moves right so the cell's
            // right edge still fits; e.g. leftGap 0, rightGap 500, width 400 gives leftGap =
            // max(0, 100) = 100.
            leftGap = Math.max(leftGap, rightGap - availableWidth);
        }
        // The final offset comes from MediaUtils2.computeFocusOffset, with a 2 dp margin and
        // remaining as the bound.
        return MediaUtils2.computeFocusOffset(focusSelection, leftGap, totalWidth,
                availableWidth, toPx(2), remaining);
    }

    public final boolean showSidebar;
    public final int titleTextSize;
    public final int subtitleTextSize;
    public final int tagTextSize;
    public final int posterTextSize;
    public final int bodyTextSize;
    public final int overviewTextSize;
    public final int captionTextSize;
    public final int sectionTextSize;
    public final int metaTextSize;
    public final int heroTextSize;
    public final int sidebarWidth;
    public final int gridStart;
    public final int gridAvailable;
    public final int innerPadding;
    public final int smallPadding;
    public final int tinyPadding;
    public final int cardWidth;
    public final int cardHeight;
    public final int rowHeight;
    public final int gridGap;
    public final int headerHeight;
    public final int itemHeight;
    public final int labelHeight;
    public final int cellMinWidth;
    public final int bannerHeight;
    public final int iconSize;
    public final int buttonHeight;
    public final int iconGap;
    public final int cardGap;
    public final int rowGap;
    public final int roomPadding;
    public final int roomWidth;
    /**
     * True when eight room slots still leave at least 140 dp for the column; otherwise only three
     * slots are reserved.
     */
    public final boolean compactMode;
    /**
     * 0 when the badge was dropped for lack of space, and compactGap is then 0 as well.
     */
    public final int badgeMaxWidth;
    public final int compactGap;
    public final int columnWidth;
}
