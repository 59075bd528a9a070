/*
 * Derives the sizes, text sizes and spacing for a screen of grouped card rows from one
 * ScreenLayout and a font scale, then places grouped items on a vertical page. The constructor
 * fills the final fields in dependency order: columns and gutter first, then margins and column
 * width, then label width estimates, and finally the heights of the header block and badges.
 * buildLayout reads these fields to produce a LayoutResult. scrollOffset and itemBounds then turn
 * that result into scroll positions. A static block measures the longest sample status label so
 * the header sizing can reserve room for it.
 */
package unnamed;

import java.util.ArrayList;

public final class LayoutMetrics {
    /**
     * Length in characters of the longest sample status label. The static block sets it once, and
     * the constructor multiplies it by a per-character factor to estimate label width in pixels.
     */
    public static final int maxLabelLength;

    public final boolean isLarge;
    public final boolean isNarrow;
    public final int width;
    public final int height;
    public final float density;
    public final float scale;
    public final boolean useCompactRows;
    public final int columnCount;
    public final int gutter;
    public final int smallTextSize;
    public final int bodyTextSize;
    public final int captionTextSize;
    public final int largeTextSize;
    public final int tagTextSize;
    public final int subtitleTextSize;
    public final int titleTextSize;
    public final int metaTextSize;
    public final int ratingTextSize;
    public final int badgeTextSize;
    public final int horizontalPadding;
    public final int innerPadding;
    public final int cardMinHeight;
    public final int cardSpacing;
    public final int cardPadding;
    public final int spacing;
    public final int cardWidth;
    public final int thumbSpacing;
    public final int thumbPadding;
    public final int thumbMargin;
    /**
     * Horizontal shift that centres a card of cardWidth inside a 44 dp slot on non-large screens.
     * It is always 0 on large screens.
     */
    public final int leftOffset;
    public final int labelTop;
    public final int labelSpacing;
    public final int labelBottom;
    public final int iconSize;
    public final int topPadding;
    public final int startOffset;
    /**
     * Despite the name, this holds the width of one column, not a vertical gap. buildLayout uses
     * it as each item's width, and rowGap plus gutter as the distance between columns.
     */
    public final int rowGap;
    /**
     * True only on compact screens where the title and the longest label fit side by side on one
     * line.
     */
    public final boolean hasExtraRow;
    public final int extraWidth;
    /**
     * Either 1 or 2 lines reserved for the label under the title.
     */
    public final int lineCount;
    public final int footerStart;
    public final int footerEnd;
    public final int totalHeight;
    public final int badgeSpacing;
    public final int badgeWidth;
    public final int badgeTop;
    public final int badgeBottom;
    public final int badgeBlockHeight;
    public final int badgeLabelTop;
    public final int groupGap;
    public final int bottomPadding;

    static {
        // Longest status text that can appear in a row label.
        SearchFilter filter = new SearchFilter();
        filter.updatedAt = "2026-11-23T02:58:00.000Z";
        long reference = DateParser.parseMillis("2026-11-23T20:00:00.000Z");
        ArrayList list = new ArrayList<>();
        // Builds sample status texts from buildUpdateStatus with several option combinations and
        // reference times, adds two fixed messages, and keeps the largest length. The result
        // therefore follows whatever text buildUpdateStatus produces.
        list.add((String) PlaylistUtils2.buildUpdateStatus(new ChannelNoticeOption(filter, true, true), reference, -10800000).second);
        int longest = 0;
        list.add((String) PlaylistUtils2.buildUpdateStatus(new ChannelNoticeOption(filter, false, true), reference, -10800000).second);
        list.add((String) PlaylistUtils2.buildUpdateStatus(new ChannelNoticeOption(filter, false, false),
                DateParser.parseMillis("2026-11-23T03:05:00.000Z"), -10800000).second);
        list.add((String) PlaylistUtils2.buildUpdateStatus(new ChannelNoticeOption(null, true, false), reference, -10800000).second);
        list.add("Este canal saiu das suas listas.");
        list.add("Estes canais sa\u00edram das suas listas.");
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object text = list.get(index);
            index++;
            longest = Math.max(longest, ((String) text).length());
        }
        maxLabelLength = longest;
    }

    public LayoutMetrics(ScreenLayout layout, float fontScale) {
        boolean large = layout.isTv();
        this.isLarge = large;
        boolean narrow = layout.landscape;
        this.isNarrow = narrow;
        this.width = layout.screenWidth;
        this.height = layout.screenHeight;
        this.density = layout.density;
        // Clamps the font scale: a value of zero or below becomes 1.0 and anything above 2.0
        // becomes 2.0. For example, 0 gives 1.0, 2.5 gives 2.0, and 1.3 is kept.
        this.scale = fontScale <= 0.0F ? 1.0F : Math.min(2.0F, fontScale);
        float widthPx = this.width;
        float widthDp = widthPx / this.density;
        // Compact rows apply only when neither isLarge nor isNarrow holds and the height is under
        // 450 dp.
        boolean compact = !large && !narrow && this.height / this.density < 450.0F;
        this.useCompactRows = compact;
        // For example, 1280 px at density 2 is 640 dp, which gives 2 columns, while 1000 px at
        // density 2 is 500 dp, which gives 1. A narrow layout always gets one column.
        this.columnCount = !narrow && widthDp >= 600.0F ? 2 : 1;
        this.gutter = layout.dp(large ? 22 : this.columnCount > 1 ? 18 : 12);
        this.smallTextSize = large ? 14 : 12;
        this.bodyTextSize = large ? 18 : 15;
        this.captionTextSize = large ? 20 : 17;
        this.largeTextSize = large ? 24 : 20;
        this.tagTextSize = large ? 14 : 13;
        this.subtitleTextSize = large ? 18 : 16;
        this.titleTextSize = large ? 26 : compact ? 19 : 21;
        this.metaTextSize = large ? 14 : 12;
        this.ratingTextSize = large ? 16 : 14;
        this.badgeTextSize = large ? 17 : 15;
        this.horizontalPadding = layout.dp(large ? 16 : 12);
        this.innerPadding = layout.dp(14);
        // At density 2 and scale 1, dpToPx(15) is 30 px, and 30 times 1.2 gives 36. The minimum
        // card height is the larger of that and 24 dp (30 dp on large screens).
        this.cardMinHeight = Math.max(layout.dp(large ? 30 : 24), Math.round(dpToPx(this.bodyTextSize) * 1.2F));
        this.cardSpacing = layout.dp(10);
        this.cardPadding = layout.dp(large ? 10 : 8);
        this.spacing = layout.dp(6);
        Math.round(dpToPx(this.largeTextSize) * 1.25F);
        // Starts at 36 dp (34 dp on large screens) but grows with the scaled tag text plus 14 dp,
        // so larger font scales widen the card.
        this.cardWidth = Math.max(layout.dp(large ? 34 : 36), Math.round(scaledSp(this.tagTextSize) + layout.dp(14)));
        this.thumbSpacing = layout.dp(14);
        this.thumbPadding = layout.dp(8);
        this.thumbMargin = layout.dp(6);
        // Adding 1 before halving rounds the centring offset up. For a slot of 88 px and a card of
        // 80 px, (88 - 80 + 1) / 2 gives 4. max keeps it at 0 when the card is wider than the
        // slot.
        this.leftOffset = large ? 0 : Math.max(0, (layout.dp(44) - this.cardWidth + 1) / 2);
        this.labelTop = Math.round(scaledSp(this.smallTextSize) + layout.dp(6));
        this.labelSpacing = layout.dp(8);
        this.labelBottom = layout.dp(7);
        this.iconSize = layout.dp(large ? 9 : 8);
        layout.dp(large ? 14 : 13);
        int margin;
        // On large screens the side margin is 5 percent of the width, for example 96 px at 1920
        // px. Elsewhere it comes from the layout's horizontalPadding.
        if (large) {
            margin = Math.round(0.05F * widthPx);
        } else {
            margin = layout.horizontalPadding;
        }
        int gutters = (this.columnCount - 1) * this.gutter;
        // Adds roughly 3 percent of one column's width, halved and rounded up, to the top padding.
        // Example: an inner width of 1684 px split into 2 columns is 842; 842 times about 0.03 is
        // 25.26, halved is 12.63, and the ceiling is 13.
        int extra = (int) Math.ceil((this.width - margin * 2 - gutters) / this.columnCount * 0.029999971F / 2.0F);
        this.topPadding = layout.dp(large ? 8 : 6) + extra;
        // The side inset is never smaller than either the margin or topPadding.
        this.startOffset = Math.max(margin, this.topPadding);
        int contentWidth = this.width - this.startOffset * 2;
        // Example: width 1280 and startOffset 40 give contentWidth 1200. With two columns and a 36
        // px gutter, (1200 - 36) / 2 gives 582. Integer division drops any remainder.
        this.rowGap = (contentWidth - gutters) / this.columnCount;
        // Estimates text width: each label character is taken as 0.56 of the meta text's pixel
        // size. The title gets a budget of 12 characters at 0.62. For example, a 40-character
        // label counts as 22.4 text sizes wide.
        float labelChars = maxLabelLength * 0.56F;
        float labelWidth = dpToPx(this.metaTextSize) * labelChars;
        float titleWidth = dpToPx(this.titleTextSize) * (12 * 0.62F);
        // Side by side is chosen only on compact screens when contentWidth holds the title, a 16
        // dp gap and the label.
        boolean sideBySide = compact && contentWidth >= titleWidth + layout.dp(16) + labelWidth;
        this.hasExtraRow = sideBySide;
        // Reserves 56 dp (40 dp on smaller screens) only when not compact, and only if the label
        // still fits after that width plus a 16 dp gap; otherwise the value is 0.
        this.extraWidth = !compact && !(contentWidth - layout.dp(large ? 56 : 40) - layout.dp(16) < labelWidth)
                ? layout.dp(large ? 56 : 40) : 0;
        // Uses 2 label lines when the layout is not side by side and the label does not fit in the
        // width left after extraWidth and its gap; otherwise uses 1.
        this.lineCount = !sideBySide
                && !(contentWidth - (this.extraWidth > 0 ? layout.dp(16) + this.extraWidth : 0) >= labelWidth) ? 2 : 1;
        float textHeight;
        if (sideBySide) {
            textHeight = scaledSp(this.titleTextSize);
        } else {
            float titleHeight = scaledSp(this.titleTextSize);
            textHeight = scaledSp(this.metaTextSize) * this.lineCount + titleHeight;
        }
        // Uses a line height factor of 1.16 and rounds up. Stacked text also gets 2 dp of extra
        // room.
        int textBlock = (int) Math.ceil(textHeight * 1.16F) + (sideBySide ? 0 : layout.dp(2));
        this.footerStart = layout.dp(large ? 26 : compact ? 8 : 14);
        this.footerEnd = layout.dp(large ? 6 : 4);
        // The block height is the larger of extraWidth and the text block, plus the space before
        // and after the footer.
        this.totalHeight = Math.max(this.extraWidth, textBlock) + this.footerStart + this.footerEnd;
        this.badgeSpacing = layout.dp(20);
        this.badgeWidth = Math.max(layout.dp(40), Math.round(scaledSp(this.ratingTextSize) + layout.dp(16)));
        this.badgeTop = layout.dp(large ? 14 : compact ? 6 : 10);
        this.badgeBottom = layout.dp(large ? 6 : 4);
        // The badge block stacks the top space, a square of badgeWidth, and the bottom space.
        this.badgeBlockHeight = this.badgeTop + this.badgeWidth + this.badgeBottom;
        this.badgeLabelTop = Math.round(scaledSp(this.subtitleTextSize) + layout.dp(10));
        this.groupGap = layout.dp(large ? 22 : 18);
        this.bottomPadding = layout.dp(large ? 36 : 24);
    }

    /**
     * Returns the largest scroll position, never negative, and 0 for a null layout. A total height
     * of 3000 with a viewport of 1080 gives 1920; a total of 800 gives 0.
     */
    public static int scrollOffset(LayoutResult layout, int viewport) {
        if (layout == null) {
            return 0;
        }
        return Math.max(0, layout.totalHeight - viewport);
    }

    public final float scaledSp(int size) {
        // For example, size 10 at density 2 and scale 1 gives 20 px, times 1.17 is 23.4.
        return dpToPx(size) * 1.17F;
    }

    /**
     * itemHeights[g] holds one height per item in group g. headers[g] marks groups with a header;
     * a null, short or false entry means no header for that group.
     */
    public final LayoutResult buildLayout(int[][] itemHeights, boolean[] headers) {
        int length = itemHeights.length;
        int[] rowTops = new int[length];
        int[] headerTops = new int[length];
        int[][] lefts = new int[length][];
        int[][] positions = new int[length][];
        int[][] widths = new int[length][];
        int[][] spans = new int[length][];
        int y;
        // y is the running vertical cursor. top keeps the starting padding.
        int top = y = this.topPadding;
        for (int group = 0; group < length; group++) {
            if (group > 0) {
                y += this.groupGap;
            }
            // -1 means the group has no header; itemBounds then falls back to rowTops.
            headerTops[group] = -1;
            int labelHeight = this.badgeLabelTop;
            if (headers != null && group < headers.length && headers[group]) {
                headerTops[group] = y;
                y += labelHeight;
            }
            // The row label starts at rowTops and takes badgeLabelTop, the same height a header
            // takes.
            rowTops[group] = y;
            y += labelHeight;
            int count = itemHeights[group].length;
            lefts[group] = new int[count];
            positions[group] = new int[count];
            widths[group] = new int[count];
            spans[group] = new int[count];
            int end;
            // Items are placed in lines of columnCount. With 2 columns and heights {100, 140, 80},
            // the first line sits at y with height 140. The second line sits at y + 140 + gutter
            // with height 80 and holds a single item.
            for (int start = 0; start < count; start = end) {
                end = this.columnCount + start;
                int lineHeight = 0;
                for (int item = start; item < Math.min(count, end); item++) {
                    // Heights below 1 count as 1, so every line moves y forward.
                    lineHeight = Math.max(lineHeight, Math.max(1, itemHeights[group][item]));
                }
                int gap = this.gutter;
                if (start > 0) {
                    y += gap;
                }
                for (int item = start; item < Math.min(count, end); item++) {
                    int columnWidth = this.rowGap;
                    // left = startOffset + column × (rowGap + gutter). With 582 and 36, column 1
                    // starts at startOffset + 618.
                    lefts[group][item] = (columnWidth + gap) * (item - start) + this.startOffset;
                    positions[group][item] = y;
                    widths[group][item] = columnWidth;
                    spans[group][item] = lineHeight;
                }
                y += lineHeight;
            }
        }
        return new LayoutResult(rowTops, headerTops, lefts, positions, widths, spans,
                length == 0 ? 0 : this.bottomPadding + y);
    }

    /**
     * Returns the scroll position that brings one item into view with topPadding as margin, using
     * DimensionUtil.scrollToReveal. Invalid input or a missing layout only clamps current to the
     * maximum scroll.
     */
    public final int itemBounds(LayoutResult layout, int current, int group, int index, int viewport, int maxHeight) {
        if (layout != null && group >= 0) {
            int[] rowTops = layout.rowTops;
            if (group < rowTops.length && index >= 0) {
                int[] tops = layout.positions[group];
                if (index < tops.length) {
                    int start;
                    // Items in a group's first line try to bring the header, or the row label when
                    // there is no header, into view as well.
                    if (index < this.columnCount) {
                        start = layout.headerTops[group];
                        if (start < 0) {
                            start = rowTops[group];
                        }
                    } else {
                        start = tops[index];
                    }
                    int itemTop = tops[index];
                    int itemHeight = layout.spans[group][index];
                    int end = itemTop + itemHeight;
                    int padding = this.topPadding;
                    // When the header plus the item and padding exceeds the viewport, the header
                    // is dropped and the range starts at the item.
                    if (padding * 2 + (end - start) > viewport) {
                        start = itemTop;
                    }
                    // If the range is still too tall and maxHeight is positive, the item height is
                    // capped at maxHeight. Then start moves down so the range fills the viewport
                    // minus the padding. Example: viewport 1000, padding 20, item top 500, height
                    // 1200, maxHeight 1100 gives end 1600 and start max(500, 1600 - 960), which is
                    // 640.
                    if (padding * 2 + (end - start) > viewport && maxHeight > 0) {
                        end = Math.min(itemHeight, maxHeight) + itemTop;
                        if (padding * 2 + (end - start) > viewport) {
                            start = Math.max(start, end - (viewport - padding * 2));
                        }
                    }
                    return DimensionUtil.scrollToReveal(current, start, end, viewport, this.topPadding,
                            scrollOffset(layout, viewport));
                }
            }
        }
        return UiMath.clampScroll(current, scrollOffset(layout, viewport));
    }

    public final float dpToPx(int size) {
        // For example, size 12 at density 2 and scale 1.5 gives 36 px.
        return size * this.density * this.scale;
    }

    /**
     * Horizontal position of the card at index in a strip. The base is horizontalPadding + start +
     * 2 × cardPadding + spacing + 2 × inset; each index adds cardWidth + thumbMargin. With 24, 0,
     * 16, 12 and inset 0 the base is 68. Index 2 with card width 72 and margin 12 gives 68 + 168,
     * which is 236.
     */
    public final int itemOffset(int start, int inset, int index) {
        int left = this.horizontalPadding + start;
        int padding = this.cardPadding;
        int offset = inset * 2 + (left + padding) + this.spacing + padding;
        return (this.cardWidth + this.thumbMargin) * index + offset;
    }
}
