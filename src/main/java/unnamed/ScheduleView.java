/*
 * Draws and scrolls a grouped standings table: each group gets an optional title, a column header
 * and one row per Match with position, logo, name and stat columns, followed by a wrapped legend
 * of the competitions found. bindSchedule is the entry point. It ellipsizes names, wraps the
 * legend and builds a LayoutCache of vertical positions in content coordinates, which onDraw, the
 * tap hit test and every scroll clamp then read. scrollOffset is the shared state: drags, flings,
 * scrollToItem and resizes all clamp it with LayoutMetrics2.remainingCount, and onDraw shifts the
 * canvas by it. The host StandingsWidget supplies metrics, fling limits and the click bridge, and
 * gets scheduleDelayedScroll calls once scrolling settles.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ScheduleView extends View {
    public final StandingsWidget host;
    public final OverScroller scroller;
    public final LayerDrawable selectorDrawable;
    /**
     * Matches whose key is here get the marker text or dot after the name and the faintest row
     * tint. bindSchedule swaps the whole set and compares it with equals, so callers must pass a
     * new or changed set to trigger a rebuild.
     */
    public Set favoriteKeys = Collections.emptySet();
    /**
     * Matches whose key is here get a bold name and a stronger row tint. Their names are also
     * measured in bold in bindSchedule, so the stored widths match what onDraw paints.
     */
    public Set selectedKeys = Collections.emptySet();
    /**
     * Vertical scroll in content pixels, where 0 shows the top. Every writer clamps it to
     * LayoutMetrics2.remainingCount for the current viewport, the same bound a fling uses as its
     * maximum Y.
     */
    public int scrollOffset;
    public ContentItem schedule;
    public LayoutCache layout;
    /**
     * Highlighted cell as {group index, item index}, or null. onDraw paints it with the selector,
     * and bindSchedule re-aims the scroll at it.
     */
    public int[] selection;
    /**
     * Together with startScrollY this anchors a drag: the new offset is startScrollY minus how far
     * the finger has moved from downY.
     */
    public float downY;
    public int startScrollY;
    public VelocityTracker velocityTracker;
    public boolean dragging;
    /**
     * Per group and item, the ellipsized name and its rounded pixel width, both rebuilt by
     * bindSchedule. onDraw places the marker or dot that many pixels after the name's start.
     */
    public String[][] truncatedNames = new String[0][];
    public int[][] nameWidths = new int[0][];
    public List footerItems = new ArrayList();
    /**
     * One {row index, x offset from innerPadding} pair per legend entry, parallel to footerItems.
     */
    public int[][] footerPositions = new int[0][];
    /**
     * Both caches are cleared on reset and whenever a schedule with a different key is bound;
     * onDraw only reads bitmapCache, by logoKey.
     */
    public final HashMap bitmapCache = new HashMap();
    public final HashSet loadedKeys = new HashSet();
    /**
     * Chosen by compactMode in the same way as the stat arrays in onDraw, so the caption at each
     * index sits over the stat at that index.
     */
    public final String[] headerLabels;
    /**
     * Flag 1 is ANTI_ALIAS_FLAG. namePaint's typeface is toggled per row and is always put back to
     * DEFAULT afterwards.
     */
    public final TextPaint namePaint = new TextPaint(1);
    public final TextPaint timePaint = new TextPaint(1);
    public final TextPaint boldCenterPaint = new TextPaint(1);
    public final TextPaint rightPaint = new TextPaint(1);
    public final TextPaint headerPaint = new TextPaint(1);
    public final TextPaint labelPaint = new TextPaint(1);
    public final TextPaint highlightPaint = new TextPaint(1);
    public final TextPaint footerPaint = new TextPaint(1);
    public final Paint fillPaint = new Paint(1);
    /**
     * Flag 3 also sets FILTER_BITMAP_FLAG, so scaled logos are smoothed.
     */
    public final Paint bitmapPaint = new Paint(3);
    /**
     * Scratch rectangle reused for every rounded shape and bitmap in onDraw, so nothing is
     * allocated per row.
     */
    public final RectF rect = new RectF();

    public ScheduleView(StandingsWidget host, Context context) {
        super(context);
        this.host = host;
        this.selectorDrawable = MediaUtils2.makeBorderDrawable(host.dimens.dp(10), host.dimens.dp(3));
        // Makes sure the framework calls onDraw for this plain View.
        this.setWillNotDraw(false);
        this.scroller = new OverScroller(context);
        LayoutMetrics2 metrics = host.settings;
        // Name, position and stat paints share the scaled overview size and differ only in weight
        // and alignment per column.
        float txt = metrics.scaleDp(metrics.overviewTextSize);
        this.namePaint.setTextSize(txt);
        this.timePaint.setTextSize(txt);
        this.timePaint.setTextAlign(Paint.Align.CENTER);
        this.boldCenterPaint.setTextSize(txt);
        this.boldCenterPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.boldCenterPaint.setTextAlign(Paint.Align.CENTER);
        this.rightPaint.setTextSize(txt);
        this.rightPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.rightPaint.setTextAlign(Paint.Align.RIGHT);
        float cap = metrics.scaleDp(metrics.captionTextSize);
        this.headerPaint.setTextSize(cap);
        this.headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.labelPaint.setTextSize(metrics.scaleDp(metrics.sectionTextSize));
        this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.highlightPaint.setTextSize(cap);
        this.highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.highlightPaint.setColor(-42417);
        this.footerPaint.setTextSize(metrics.scaleDp(metrics.metaTextSize));
        this.footerPaint.setColor(-4933440);
        this.headerLabels = metrics.compactMode ? LayoutMetrics2.CODES : LayoutMetrics2.SHORT_CODES;
    }

    /**
     * Returns the baseline that vertically centers text on centerY. Ascent is negative and descent
     * positive, so with ascent -20 and descent 5 the baseline is centerY + 7.5.
     */
    public static float centerTextY(float centerY, Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return centerY - (fm.descent + fm.ascent) / 2.0F;
    }

    /**
     * Before the first layout, getHeight is 0, so the height is estimated from host metrics and
     * floored at 0. This keeps the clamps in bindSchedule meaningful before the view is measured.
     */
    public final int viewportHeight() {
        LayoutMetrics2 metrics = this.host.settings;
        return this.getHeight() > 0 ? this.getHeight() : Math.max(0, metrics.contentWidth - metrics.headerHeight - metrics.itemHeight - metrics.cardGap);
    }

    /**
     * Does nothing unless the schedule instance or either key set differs. Otherwise it
     * re-measures every name, re-wraps the legend, rebuilds the layout, clamps the scroll and
     * redraws.
     */
    public final void bindSchedule(ContentItem schedule, Set favoriteKeys, Set selectedKeys) {
        if (schedule != this.schedule || !favoriteKeys.equals(this.favoriteKeys) || !selectedKeys.equals(this.selectedKeys)) {
            // True when switching to or from null, or to a schedule with another key. Only then
            // are the scroll position and image caches reset, so refreshing the same schedule
            // keeps the user's place.
            boolean changed = this.schedule == null || schedule == null || !schedule.key.equals(this.schedule.key);
            this.schedule = schedule;
            this.favoriteKeys = favoriteKeys;
            this.selectedKeys = selectedKeys;
            // Without a schedule, the null layout makes onDraw paint nothing and onTouchEvent
            // ignore touches.
            if (schedule == null) {
                this.layout = null;
                this.invalidate();
            } else {
                List groups = schedule.items;
                int groupCount = groups.size();
                this.truncatedNames = new String[groupCount][];
                this.nameWidths = new int[groupCount][];
                int[] itemCounts = new int[groupCount];
                boolean[] hasHeaders = new boolean[groupCount];
                // The marker width is measured once. onDraw repeats the same width test, so the
                // space reserved here and what is drawn there always agree.
                float liveW = this.highlightPaint.measureText("  ● joga hoje");

                for(int gi = 0; gi < groupCount; ++gi) {
                    List items = ((NamedGroup)groups.get(gi)).items;
                    itemCounts[gi] = items.size();
                    hasHeaders[gi] = !((NamedGroup)groups.get(gi)).name.isEmpty();
                    this.truncatedNames[gi] = new String[items.size()];
                    this.nameWidths[gi] = new int[items.size()];

                    for(int ii = 0; ii < items.size(); ++ii) {
                        Match item = (Match)items.get(ii);
                        boolean selected = selectedKeys.contains(item.id);
                        boolean playingToday = favoriteKeys.contains(item.id);
                        // Selected rows are measured in bold, because onDraw draws them bold and a
                        // regular-weight measurement would be too narrow.
                        this.namePaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        // The name column minus 6 px of padding. It is reduced further by the
                        // marker only when the column still leaves more than 70 px for the name.
                        // Otherwise onDraw draws a small dot, which is not reserved.
                        float avail = (float)this.host.settings.columnWidth - this.host.settings.toPx(6);
                        // Leave room for the "plays today" marker when the column is wide enough
                        if (playingToday && (float)this.host.settings.columnWidth - liveW > (float)this.host.settings.toPx(70)) {
                            avail -= liveW;
                        }

                        // The floor of 1 keeps the ellipsize width positive when the column is
                        // narrower than its padding.
                        this.truncatedNames[gi][ii] = TextUtils.ellipsize(item.name, this.namePaint, Math.max(1.0F, avail), TextUtils.TruncateAt.END).toString();
                        this.nameWidths[gi][ii] = Math.round(this.namePaint.measureText(this.truncatedNames[gi][ii]));
                    }
                }

                // The loop above can leave namePaint bold, so it is reset before anything else
                // uses it.
                this.namePaint.setTypeface(Typeface.DEFAULT);
                HashSet uniqueComps = TeamNameUtils.stopWords;
                // Insertion order and set semantics give one legend entry per distinct non-empty
                // competition, in the order first met.
                LinkedHashSet comps = new LinkedHashSet();
                Iterator groupIterator = groups.iterator();

                while(groupIterator.hasNext()) {
                    NamedGroup g = (NamedGroup)groupIterator.next();
                    Iterator itemIterator = g.items.iterator();

                    while(itemIterator.hasNext()) {
                        Match m = (Match)itemIterator.next();
                        if (!m.zone.isEmpty()) {
                            comps.add(m.zone);
                        }
                    }
                }

                this.footerItems = Collections.unmodifiableList(new ArrayList(comps));
                this.footerPositions = new int[this.footerItems.size()][2];
                LayoutMetrics2 metrics = this.host.settings;
                // Legend rows may use the content width minus padding on both sides.
                int footerWidth = metrics.gridAvailable - 2 * metrics.innerPadding;
                int itemPad = metrics.toPx(10);
                int gap = metrics.toPx(18);
                int footerRows = 0;
                int rowWidth = 0;

                // Legend entries wrap into rows of {row, x offset}
                for(int fi = 0; fi < this.footerItems.size(); ++fi) {
                    // Entry width is the swatch slot (itemPad), 6 px of spacing and the text. The
                    // swatch onDraw draws is also 10 px, matching itemPad.
                    int width = itemPad + metrics.toPx(6) + Math.round(this.footerPaint.measureText((String)this.footerItems.get(fi)));
                    // Example with footerWidth 300, gap 18 and widths 120, 150, 100: the first
                    // goes to row 0 at x 0, the second to row 0 at x 138, and the third would
                    // reach 406, so it starts row 1 at x 0. The rowWidth > 0 test puts an
                    // over-wide entry alone on its row, never leaving an empty one.
                    if (rowWidth > 0 && rowWidth + width > footerWidth) {
                        ++footerRows;
                        rowWidth = 0;
                    }

                    this.footerPositions[fi][0] = footerRows;
                    this.footerPositions[fi][1] = rowWidth;
                    rowWidth += width + gap;
                }

                // footerRows counts wraps, so the row count is one more, or zero with no entries.
                int footerRowCount = this.footerItems.isEmpty() ? 0 : footerRows + 1;
                int[] groupOffsets = new int[groupCount];
                int[] groupHeights = new int[groupCount];
                int[][] positions = new int[groupCount][];
                int cur = 0;

                // Each group: optional section title, column header, then its rows
                for(int gi = 0; gi < groupCount; ++gi) {
                    if (gi > 0) {
                        // iconSize pixels separate consecutive groups; none goes above the first.
                        cur += metrics.iconSize;
                    }

                    if (gi < groupCount && hasHeaders[gi]) {
                        groupOffsets[gi] = cur;
                        cur += metrics.bannerHeight;
                    } else {
                        // -1 marks a group without a title; onDraw skips negative title tops.
                        groupOffsets[gi] = -1;
                    }

                    groupHeights[gi] = cur;
                    cur += metrics.labelHeight;
                    positions[gi] = new int[Math.max(0, itemCounts[gi])];

                    for(int i = 0; i < positions[gi].length; ++i) {
                        // Every row is cellMinWidth tall, so row i of the group starts i rows
                        // below the header's bottom.
                        positions[gi][i] = cur + i * metrics.cellMinWidth;
                    }

                    cur += positions[gi].length * metrics.cellMinWidth;
                }

                int footerOffset = -1;
                // The legend is placed iconSize below the last group, with buttonHeight per row.
                if (footerRowCount > 0 && groupCount > 0) {
                    footerOffset = cur + metrics.iconSize;
                    cur = footerOffset + metrics.buttonHeight * footerRowCount;
                }

                // iconGap pads the bottom; an empty schedule has zero height.
                int totalHeight = groupCount == 0 ? 0 : cur + metrics.iconGap;

                this.layout = new LayoutCache(groupOffsets, groupHeights, positions, footerOffset, totalHeight, metrics.cellMinWidth);
                // Runs after the layout exists, so a reset offset is still clamped below.
                if (changed) {
                    this.scrollOffset = 0;
                    this.bitmapCache.clear();
                    this.loadedKeys.clear();
                }

                // The scroll is kept inside the new content, which may be shorter than before.
                this.scrollOffset = MediaUtils2.clamp(this.scrollOffset, LayoutMetrics2.remainingCount(this.layout, this.viewportHeight()));
                if (this.selection != null) {
                    // With a selection, layoutCell recomputes the offset from the selected cell
                    // and viewport height, the same call scrollToItem uses to scroll to an item.
                    this.scrollOffset = this.host.settings.layoutCell(this.layout, this.scrollOffset, this.selection[0], this.selection[1], this.viewportHeight());
                }

                this.invalidate();
                // The host is notified after 80 ms, shorter than the 120 ms used once a scroll
                // ends.
                StandingsWidget.postDelayedScroll(this.host, 80L);
            }
        }

    }

    @Override
    public final void computeScroll() {
        // Drives both the animated scrollToItem and flings. Each frame takes the scroller's Y
        // clamped to the content and requests another frame, and the host is told 120 ms after the
        // animation finishes.
        if (this.scroller.computeScrollOffset()) {
            this.scrollOffset = MediaUtils2.clamp(this.scroller.getCurrY(), LayoutMetrics2.remainingCount(this.layout, this.viewportHeight()));
            this.postInvalidateOnAnimation();
            if (this.scroller.isFinished()) {
                StandingsWidget.postDelayedScroll(this.host, 120L);
            }
        }

    }

    /**
     * Returns the Match at {group, item}, or null for a null position, a missing schedule or
     * either index out of range.
     */
    public final Match itemAt(int[] pos) {
        if (this.schedule != null && pos != null && pos[0] >= 0 && pos[0] < this.schedule.items.size()) {
            List items = ((NamedGroup)this.schedule.items.get(pos[0])).items;
            return pos[1] >= 0 && pos[1] < items.size() ? (Match)items.get(pos[1]) : null;
        } else {
            return null;
        }
    }

    /**
     * Item count per group in schedule order; an empty array when nothing is bound.
     */
    public final int[] groupCounts() {
        if (this.schedule == null) {
            return new int[0];
        } else {
            int[] out = new int[this.schedule.items.size()];

            for(int i = 0; i < out.length; ++i) {
                out[i] = ((NamedGroup)this.schedule.items.get(i)).items.size();
            }

            return out;
        }
    }

    /**
     * Stopping leaves scrollOffset wherever the last computeScroll frame put it.
     */
    public final void stopScrolling() {
        if (!this.scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }

    }

    /**
     * Asks layoutCell for the offset that shows the cell and does nothing if it equals the current
     * offset. It then either jumps and notifies the host, or animates over 140 ms through
     * computeScroll.
     */
    public final void scrollToItem(int[] position, boolean animate) {
        if (this.layout != null && position != null) {
            int target = this.host.settings.layoutCell(this.layout, this.scrollOffset, position[0], position[1], this.viewportHeight());
            if (target != this.scrollOffset) {
                this.stopScrolling();
                if (!animate) {
                    this.scrollOffset = target;
                    this.invalidate();
                    StandingsWidget.postDelayedScroll(this.host, 120L);
                } else {
                    this.scroller.startScroll(0, this.scrollOffset, 0, target - this.scrollOffset, 140);
                    this.postInvalidateOnAnimation();
                }
            }

        }
    }

    /**
     * Clears the schedule too, so the next bindSchedule counts as changed and starts at the top.
     */
    public final void reset() {
        this.stopScrolling();
        this.scrollOffset = 0;
        this.selection = null;
        this.schedule = null;
        this.layout = null;
        this.bitmapCache.clear();
        this.loadedKeys.clear();
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Works on local copies so one frame uses a single layout and schedule even if
        // bindSchedule replaces them.
        LayoutCache lay = this.layout;
        ContentItem sch = this.schedule;
        if (lay != null && sch != null) {
            int height = this.getHeight();
            int width = this.getWidth();
            LayoutMetrics2 metrics = this.host.settings;
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            // From here on everything is drawn in content coordinates. A band is visible when it
            // ends below scrollOffset and starts above scrollOffset + height.
            canvas.translate(0.0F, (float)(-this.scrollOffset));

            for(int gi = 0; gi < lay.headerTops.length; ++gi) {
                int labelTop = lay.sectionTops[gi];
                int headerTop = lay.headerTops[gi];
                // A negative labelTop means the group has no title.
                if (labelTop >= 0 && labelTop + metrics.bannerHeight > this.scrollOffset && labelTop < this.scrollOffset + height) {
                    this.labelPaint.setColor(-1117450);
                    // The title baseline is centered at 55% of the banner, slightly below its
                    // middle.
                    canvas.drawText(((NamedGroup)sch.items.get(gi)).name, (float)metrics.innerPadding, centerTextY((float)labelTop + (float)metrics.bannerHeight * 0.55F, this.labelPaint), this.labelPaint);
                }

                if (headerTop + metrics.labelHeight > this.scrollOffset && headerTop < this.scrollOffset + height) {
                    float cy = (float)headerTop + (float)metrics.labelHeight / 2.0F;
                    this.headerPaint.setColor(-7367524);
                    this.headerPaint.setTextAlign(Paint.Align.RIGHT);
                    // The "#" header is right-aligned 6 px before the end of the position column,
                    // the same x the row numbers use.
                    canvas.drawText("#", (float)(metrics.innerPadding + metrics.roomPadding - metrics.toPx(6)), centerTextY(cy, this.headerPaint), this.headerPaint);
                    this.headerPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText("Time", (float)(metrics.innerPadding + metrics.roomPadding + metrics.badgeMaxWidth + metrics.compactGap), centerTextY(cy, this.headerPaint), this.headerPaint);
                    this.headerPaint.setTextAlign(Paint.Align.CENTER);

                    for(int y = 0; y < this.headerLabels.length; ++y) {
                        // Each caption is centered in a roomWidth-wide column that starts
                        // after the name column, matching statsLeft below.
                        canvas.drawText(this.headerLabels[y], (float)(metrics.innerPadding + metrics.roomPadding + metrics.badgeMaxWidth + metrics.compactGap + metrics.columnWidth + y * metrics.roomWidth) + (float)metrics.roomWidth / 2.0F, centerTextY(cy, this.headerPaint), this.headerPaint);
                    }

                    this.fillPaint.setColor(-13617859);
                    // A rule of at least 1 px along the header's bottom edge.
                    canvas.drawRect((float)metrics.innerPadding, (float)(headerTop + metrics.labelHeight - Math.max(1, metrics.toPx(1))), (float)(width - metrics.innerPadding), (float)(headerTop + metrics.labelHeight), this.fillPaint);
                }
            }

            int top = this.scrollOffset;
            // Only rows overlapping the viewport are drawn.
            ArrayList visible = LayoutMetrics2.findVisibleCells(lay, top, top + height);

            for(int vi = 0, count = visible.size(); vi < count; ++vi) {
                int[] cellPos = (int[])visible.get(vi);
                int gi = cellPos[0];
                int ii = cellPos[1];
                Match item = (Match)((NamedGroup)sch.items.get(gi)).items.get(ii);
                float cellTop = (float)lay.rowTops[gi][ii];
                float cellCenterY = cellTop + (float)metrics.cellMinWidth / 2.0F;
                boolean isSelected = this.selection != null && this.selection[0] == gi && this.selection[1] == ii;
                boolean rowSelected = this.selectedKeys.contains(item.id);
                boolean rowFavorite = this.favoriteKeys.contains(item.id);
                int left = metrics.toPx(4);
                int right = width - metrics.toPx(4);
                int rowHeight = metrics.cellMinWidth;
                // The row background is inset 4 px at the sides and 1 px at top and bottom, so
                // adjacent tints stay apart.
                this.rect.set((float)left, cellTop + (float)metrics.toPx(1), (float)right, (float)rowHeight + cellTop - (float)metrics.toPx(1));
                if (isSelected || rowSelected || rowFavorite) {
                    // Precedence is cursor selection, then selectedKeys, then favoriteKeys.
                    this.fillPaint.setColor(isSelected ? -14276304 : (rowSelected ? 704643071 : 318767103));
                    canvas.drawRoundRect(this.rect, (float)metrics.toPx(8), (float)metrics.toPx(8), this.fillPaint);
                }

                int pad = metrics.innerPadding;
                // No divider under the last row of a group or under the cursor row.
                if (!isSelected && ii + 1 < lay.rowTops[gi].length) {
                    this.fillPaint.setColor(352321535);
                    canvas.drawRect((float)pad, cellTop + (float)rowHeight - (float)Math.max(1, metrics.toPx(1)), (float)(width - pad), cellTop + (float)rowHeight, this.fillPaint);
                }

                if (!item.zone.isEmpty()) {
                    this.fillPaint.setColor(TeamNameUtils.colorForCompetition(item.zone));
                    // The competition bar spans 62% of the row height, so a 50 px row gets a bar
                    // from 15.5 px above to 15.5 px below center.
                    float halfBar = (float)rowHeight * 0.62F / 2.0F;
                    this.rect.set((float)pad, cellCenterY - halfBar, (float)(pad + metrics.rowGap), halfBar + cellCenterY);
                    canvas.drawRoundRect(this.rect, (float)metrics.rowGap / 2.0F, (float)metrics.rowGap / 2.0F, this.fillPaint);
                }

                this.rightPaint.setColor(-1117450);
                // The position number is right-aligned 6 px before the end of the position column.
                canvas.drawText(String.valueOf(item.position), (float)(pad + metrics.roomPadding - metrics.toPx(6)), centerTextY(cellCenterY, this.rightPaint), this.rightPaint);
                float startX = (float)(pad + metrics.roomPadding);
                if (metrics.badgeMaxWidth > 0) {
                    // Logos appear only when the metrics reserve a logo column. A missing or
                    // uncached logo gets a placeholder circle of the same size.
                    Bitmap logo = !item.badge.isEmpty() ? (Bitmap)this.bitmapCache.get(item.badge) : null;
                    if (logo != null) {
                        float size = (float)metrics.badgeMaxWidth;
                        // Fits the bitmap into a badgeMaxWidth square, keeping its aspect ratio. With
                        // badgeMaxWidth 32 and a 64×32 logo, the scale is 0.5 and the logo is drawn
                        // 32×16, centered.
                        float scale = Math.min(size / (float)logo.getWidth(), size / (float)logo.getHeight());
                        float drawW = (float)logo.getWidth() * scale;
                        float halfH = (float)logo.getHeight() * scale / 2.0F;
                        this.rect.set((size - drawW) / 2.0F + startX, cellCenterY - halfH, (size + drawW) / 2.0F + startX, cellCenterY + halfH);
                        canvas.drawBitmap(logo, null, this.rect, this.bitmapPaint);
                    } else {
                        this.fillPaint.setColor(352321535);
                        float radius = (float)metrics.badgeMaxWidth / 2.0F;
                        canvas.drawCircle(radius + startX, cellCenterY, radius, this.fillPaint);
                    }

                    startX += (float)(metrics.badgeMaxWidth + metrics.compactGap);
                }

                // Guards against names measured for a different item count than the schedule now
                // has.
                if (gi < this.truncatedNames.length && ii < this.truncatedNames[gi].length) {
                    this.namePaint.setTypeface(rowSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    this.namePaint.setColor(-1117450);
                    canvas.drawText(this.truncatedNames[gi][ii], startX, centerTextY(cellCenterY, this.namePaint), this.namePaint);
                    this.namePaint.setTypeface(Typeface.DEFAULT);
                    float liveW = this.highlightPaint.measureText("  ● joga hoje");
                    // Same width test as bindSchedule. Wide columns get the marker text right
                    // after the name; narrow ones get a 3 px dot 8 px after it.
                    if (rowFavorite && (float)metrics.columnWidth - liveW > (float)metrics.toPx(70)) {
                        canvas.drawText("  ● joga hoje", startX + (float)this.nameWidths[gi][ii], centerTextY(cellCenterY, this.highlightPaint), this.highlightPaint);
                    } else if (rowFavorite) {
                        this.fillPaint.setColor(-42417);
                        canvas.drawCircle(startX + (float)this.nameWidths[gi][ii] + (float)metrics.toPx(8), cellCenterY, (float)metrics.toPx(3), this.fillPaint);
                    }
                }

                int[] stats;
                if (metrics.compactMode) {
                    // Compact mode shows eight stats, otherwise three. The first and last are
                    // points and goal difference in both cases.
                    stats = new int[]{item.points, item.played, item.wins, item.draws, item.losses, item.goalsFor, item.goalsAgainst, item.goalDiff};
                } else {
                    stats = new int[]{item.points, item.played, item.goalDiff};
                }

                int statsLeft = pad + metrics.roomPadding + metrics.badgeMaxWidth + metrics.compactGap + metrics.columnWidth;

                for(int ti = 0; ti < stats.length; ++ti) {
                    boolean isScore = ti == 0;
                    boolean isResult = ti == stats.length - 1;
                    TextPaint tp = isScore ? this.boldCenterPaint : this.timePaint;
                    tp.setColor(isScore ? -1117450 : -1644308);
                    String txt;
                    if (isResult) {
                        // Last column shows an explicit sign for positive values
                        int value = stats[ti];
                        // For example 5 becomes "+5", while 0 stays "0" and -3 stays "-3".
                        txt = value > 0 ? Strings.appendInt("+", value) : String.valueOf(value);
                    } else {
                        txt = String.valueOf(stats[ti]);
                    }

                    canvas.drawText(txt, (float)(statsLeft + ti * metrics.roomWidth) + (float)metrics.roomWidth / 2.0F, centerTextY(cellCenterY, tp), tp);
                }

                if (isSelected) {
                    // The selector border is drawn last so it sits over the row's content.
                    this.selectorDrawable.setBounds(left, Math.round(cellTop), right, Math.round(cellTop + (float)rowHeight));
                    this.selectorDrawable.draw(canvas);
                }
            }

            // Row count comes from the last entry's row index plus one. Only the legend's bottom
            // edge is tested, since it is the last content.
            if (lay.footerTop >= 0 && lay.footerTop + metrics.buttonHeight * (this.footerPositions.length == 0 ? 1 : this.footerPositions[this.footerPositions.length - 1][0] + 1) > this.scrollOffset) {
                int y = metrics.toPx(10);

                for(int x = 0; x < this.footerItems.size(); ++x) {
                    float fx = (float)(metrics.innerPadding + this.footerPositions[x][1]);
                    float fy = (float)lay.footerTop + (float)(this.footerPositions[x][0] * metrics.buttonHeight) + (float)metrics.buttonHeight / 2.0F;
                    this.fillPaint.setColor(TeamNameUtils.colorForCompetition((String)this.footerItems.get(x)));
                    // A 10 px rounded swatch centered on the row, with the name 6 px to its right.
                    this.rect.set(fx, fy - (float)y / 2.0F, fx + (float)y, fy + (float)y / 2.0F);
                    canvas.drawRoundRect(this.rect, (float)metrics.toPx(3), (float)metrics.toPx(3), this.fillPaint);
                    canvas.drawText((String)this.footerItems.get(x), fx + (float)y + (float)metrics.toPx(6), centerTextY(fy, this.footerPaint), this.footerPaint);
                }
            }

            // Undoes the clip and scroll translation set at the start.
            canvas.restore();
        }

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.layout != null) {
            // A new height changes how far the content can scroll, so the offset is clamped
            // against the new h.
            this.scrollOffset = MediaUtils2.clamp(this.scrollOffset, LayoutMetrics2.remainingCount(this.layout, h));
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // With no layout, touches are not consumed.
        if (this.layout == null) {
            return false;
        } else {
            switch (e.getActionMasked()) {
                // ACTION_DOWN stops any fling and records the anchor. Returning true is needed to
                // receive the rest of the gesture.
                case 0:
                    this.stopScrolling();
                    this.downY = e.getY();
                    this.startScrollY = this.scrollOffset;
                    this.dragging = false;
                    // A single tracker is reused across gestures and released on up or cancel.
                    if (this.velocityTracker == null) {
                        this.velocityTracker = VelocityTracker.obtain();
                    } else {
                        this.velocityTracker.clear();
                    }

                    this.velocityTracker.addMovement(e);
                    return true;
                // ACTION_UP ends the gesture as a fling, a settle or a tap.
                case 1:
                    if (this.velocityTracker != null) {
                        this.velocityTracker.addMovement(e);
                    }

                    if (this.dragging && this.velocityTracker != null) {
                        this.velocityTracker.computeCurrentVelocity(1000, (float)this.host.maxFlingVelocity);
                        // Velocity is in pixels per second, capped at the host maximum, and
                        // negated because the offset grows when the finger moves up.
                        int velocityY = Math.round(-this.velocityTracker.getYVelocity());
                        if (Math.abs(velocityY) > this.host.minFlingVelocity) {
                            // The fling is bounded from 0 to the same maximum used by the drag
                            // clamp.
                            this.scroller.fling(0, this.scrollOffset, 0, velocityY, 0, 0, 0, LayoutMetrics2.remainingCount(this.layout, this.viewportHeight()));
                            this.postInvalidateOnAnimation();
                        } else {
                            StandingsWidget.postDelayedScroll(this.host, 120L);
                        }
                    } else if (!this.dragging && this.host.bridge != null && this.schedule != null) {
                        // Tap: report the first row under the finger
                        int py = Math.round(e.getY()) + this.scrollOffset;
                        // Converts the tap to content Y and asks for cells in the zero-height band
                        // at that point.
                        ArrayList visible = LayoutMetrics2.findVisibleCells(this.layout, py, py);
                        int i = 0;

                        for(int n = visible.size(); i < n; ++i) {
                            int[] pos = (int[])visible.get(i);
                            Match item = this.itemAt(pos);
                            if (item != null) {
                                // Reports the first row found, together with the host's
                                // selectedKey.
                                this.host.bridge.openTeamFromSchedule(this.host.selectedKey, item);
                                break;
                            }
                        }
                    }

                    this.dragging = false;
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }

                    return true;
                case 2:
                    if (this.velocityTracker != null) {
                        this.velocityTracker.addMovement(e);
                    }

                    // A drag starts only after the finger passes touchSlop; until then a release
                    // counts as a tap.
                    if (this.dragging || !(Math.abs(e.getY() - this.downY) < (float)this.host.touchSlop)) {
                        if (!this.dragging) {
                            this.dragging = true;
                            // Re-anchoring here avoids a jump by the slop distance when dragging
                            // begins.
                            this.downY = e.getY();
                            this.startScrollY = this.scrollOffset;
                            if (this.getParent() != null) {
                                // Keeps parents from taking the gesture once this view is
                                // scrolling.
                                this.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }

                        // Moving the finger down by 30 px from an anchor offset of 100 gives 70,
                        // clamped to the scroll range.
                        this.scrollOffset = MediaUtils2.clamp(this.startScrollY - Math.round(e.getY() - this.downY), LayoutMetrics2.remainingCount(this.layout, this.viewportHeight()));
                        this.invalidate();
                        return true;
                    }

                    return true;
                // Cancel and every other action end the drag and release the tracker without a
                // fling or a tap.
                default:
                    this.dragging = false;
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }

                    return true;
            }
        }
    }
}
