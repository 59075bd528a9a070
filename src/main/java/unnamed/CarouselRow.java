/*
 * Builds and refreshes one horizontal row of the discover screen: a title line above a fixed pool
 * of media cards that are reused as the row scrolls. The constructor creates the pool once, with
 * the pool size taken from the owning DiscoverView, and bind is called again for each new data set
 * or focus position. bind maps every pooled card to one item near the current position and moves
 * it into place. It rebinds content and the focus highlight only when the SlotStore reports a
 * change, then prefetches posters for items just past the pool.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class CarouselRow extends LinearLayout
{

    // One row: a header plus a horizontal run of recycled media cards.
    public final DiscoverView view;

    /**
     * Remembers, per pooled card slot, what was last bound and which scale and focus were last
     * applied, so bind can skip work that has not changed.
     */
    public final SlotStore tracker;
    public final TextView titleView;
    public final FrameLayout cardContainer;
    public final MediaCardView[] cards;
    /**
     * Item index the row was last bound at; set only by bind.
     */
    public int position;
    public GroupHolder rowData;
    public int selectedIndex;
    /**
     * Created on the first bind that shows the "view all" suffix, then reused for later binds.
     */
    public FocusDrawable backgroundDrawable;
    public int pendingIndex;

    public CarouselRow(DiscoverView view, Context context) {
        super(context);
        this.view = view;
        // The pool size comes from view.barHeight; bind uses the same array length as the modulus
        // for mapping slots to items.
        this.cards = new MediaCardView[view.barHeight];
        this.tracker = new SlotStore(this.cards.length);
        this.selectedIndex = -1;
        this.pendingIndex = -1;
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        // Clicks on the title are handled, but the title is never focusable, so keyboard or remote
        // focus stays on the row logic in bind.
        this.titleView = view.createTextView(18, -1117450, true);
        this.titleView.setSingleLine(true);
        this.titleView.setPadding(view.toPx(12), view.toPx(2), view.toPx(12), view.toPx(2));
        ViewGroup.MarginLayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        // The left margin subtracts the title's own 12dp padding, so the text itself lines up with
        // the side gutter where the first card starts.
        titleParams.leftMargin = view.sideGutter - view.toPx(12);
        titleParams.bottomMargin = view.toPx(12);
        addView(this.titleView, titleParams);
        View.OnClickListener titleClick = new ClickHandler3(this, 2);
        this.titleView.setOnClickListener(titleClick);
        this.titleView.setFocusable(false);
        // Clipping is off here and on the row so that cards scaled up by the focus highlight can
        // draw past their bounds.
        this.cardContainer = new FrameLayout(context);
        this.cardContainer.setClipChildren(false);
        ItemClickListener2 itemClick;
        for (int i = 0; i < this.cards.length; i++) {
            this.cards[i] = new MediaCardView(context);
            this.cards[i].imageWidth = view.cellWidth;
            this.cards[i].imageHeight = view.gridWidth;
            this.cards[i].setPivotX(0.0f);
            // A pivot at the left edge and 8% of the height makes scaled cards grow right and
            // down, away from the title; bind resets this whenever a card's size changes.
            this.cards[i].setPivotY((float) view.gridWidth * 0.08f);
            if (!view.reduceMotion) {
                this.cards[i].setLayerType(2, null);
            }
            itemClick = new ItemClickListener2(this, i, 3);
            TvDisplayUtils.setClickListenerNotFocusable(this.cards[i], itemClick);
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(view.cellWidth, view.gridWidth);
            this.cardContainer.addView(this.cards[i], cardParams);
            // Initial layout places card i at gutter + i * rowSize; bind recomputes these offsets
            // from the bound position.
            this.cards[i].setTranslationX((float)(view.sideGutter + i * view.rowSize));
        }
        // Width adds one full step (the larger of the normal and hero step) beyond the visible
        // width, so a card shifted past the right edge stays inside the container.
        ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(
                view.cardWidth + Math.max(view.rowSize, view.scrollRange),
                view.gridWidth + view.tabBarHeight);
        addView(this.cardContainer, rowParams);
    }

    /**
     * Rebinds the row for the item at pos; rowFocused says whether this row holds focus. Hero rows
     * (data.hasSubset()) use the subset list with larger thumb and backdrop sizes and the
     * scrollRange step; other rows use data.tracks with cellWidth, gridWidth and rowSize.
     */
    public final void bind(GroupHolder data, int pos, boolean rowFocused) {
        this.rowData = data;
        this.position = pos;
        DiscoverView v = this.view;
        // The "view all" suffix and its background appear only when this row is focused and the
        // row header has focus.
        boolean showViewAll = rowFocused && v.rowHeaderFocused;
        String label = data.groupInfo.label;
        String text;
        if (showViewAll) {
            text = label.concat("     Ver todos ›");
        } else {
            text = label;
        }
        CharSequence titleText;
        // In grid layout a locked track always gets a suffix, colored from the end of the label
        // onwards by the span below, whatever the focus state.
        if (v.useGridLayout && data.groupInfo.locked) {
            String viewAll = label.concat("   Ver todos ›");
            float textWidth = this.titleView.getPaint().measureText(viewAll);
            float paddingPx = (float) v.toPx(24);
            float maxWidth = (float)(v.cardWidth - v.sideGutter);
            // Fall back to a bare arrow when the full label does not fit the row.
            if (textWidth + paddingPx > maxWidth) {
                viewAll = label.concat("  ›");
            }
            SpannableString spannable = new SpannableString(viewAll);
            spannable.setSpan(new ForegroundColorSpan(-1117450), label.length(), viewAll.length(), 0);
            titleText = spannable;
        } else {
            titleText = text;
        }
        // Setting identical text would still trigger a new layout of the title, so text is
        // replaced only when it differs.
        if (!TextUtils.equals(titleText, this.titleView.getText())) {
            this.titleView.setText(titleText);
        }
        int titleColor;
        if (rowFocused) {
            titleColor = -1117450;
        } else {
            titleColor = -4933440;
        }
        this.titleView.setTextColor(titleColor);
        if (showViewAll && this.backgroundDrawable == null) {
            getContext();
            float cornerDp = v.toPx(14);
            this.backgroundDrawable = new FocusDrawable(cornerDp, ColorPalettes.SELECTED_COLOR, -10591379, 0.0f, 0.0f, 0);
        }
        Drawable background;
        if (showViewAll) {
            background = this.backgroundDrawable;
        } else {
            background = null;
        }
        this.titleView.setBackground(background);
        boolean isHero = data.hasSubset();
        int itemWidth;
        if (isHero) {
            itemWidth = v.thumbWidth;
        } else {
            itemWidth = v.cellWidth;
        }
        int itemHeight;
        if (isHero) {
            itemHeight = v.backdropHeight;
        } else {
            itemHeight = v.gridWidth;
        }
        int rowStepPx;
        if (isHero) {
            rowStepPx = v.scrollRange;
        } else {
            rowStepPx = v.rowSize;
        }
        boolean paused = v.rowHeaderFocused;
        boolean grid = v.useGridLayout;
        boolean animationsEnabled = !v.reduceMotion;
        // Jump mode applies while focus is on a card, not the header, in non-grid layout with
        // animations on and pos inside the data. It enlarges the focused card further and opens a
        // gap after it.
        boolean jumpMode = rowFocused && !paused && !grid && animationsEnabled && pos < data.size();
        int jumpGap;
        // The gap matches the extra width of the enlarged card, e.g. a 160px card gets round(160 *
        // 0.15) = 24px.
        if (jumpMode) {
            int width = itemWidth;
            if (isHero) {
                jumpGap = Math.round(width * 0.06f);
            } else {
                jumpGap = Math.round(width * 0.14999998f);
            }
        } else {
            jumpGap = 0;
        }
        float activeScale;
        if (jumpMode) {
            if (isHero) {
                activeScale = 1.06f;
            } else {
                activeScale = 1.15f;
            }
        } else if (isHero) {
            activeScale = 1.04f;
        } else {
            activeScale = 1.08f;
        }
        int gen = CatalogManager.generation();
        MediaCardView[] poolCards = this.cards;
        int poolSize = poolCards.length;
        // The focused item sits in the slot equal to pos modulo the pool size; e.g. pool 5, pos 7
        // gives slot 2.
        int activeSlot = AppUtil.positiveMod(pos, poolSize);
        boolean showJumpHighlight = rowFocused && !paused && pos < data.size();
        boolean isSeasonRow = data.groupInfo.kind == 3;
        boolean isSubsetRow = data.groupInfo.kind == 2;
        for (int k = 0; k < poolSize; k++) {
            // Each pooled card shows the item whose index matches its slot modulo the pool size.
            int itemIndex;
            if (poolSize > 0) {
                // Example with pool 5 and pos 7: slot 0 gets offset 3, so item 10 and delta 3;
                // slot 2 gets offset 0, so item 7. The pool therefore always covers items pos to
                // pos + poolSize - 1.
                int offset = AppUtil.positiveMod(k - pos, poolSize);
                itemIndex = pos + offset;
            } else {
                itemIndex = pos;
            }
            int delta = itemIndex - pos;
            MediaCardView card = poolCards[k];
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card.getLayoutParams();
            // Layout parameters are updated only when the size class changes (hero versus normal),
            // which avoids a new layout on every scroll step.
            if (lp.width != itemWidth || lp.height != itemHeight) {
                lp.width = itemWidth;
                lp.height = itemHeight;
                card.setLayoutParams(lp);
                card.imageWidth = itemWidth;
                card.imageHeight = itemHeight;
                card.setPivotX(0.0f);
                card.setPivotY((float) itemHeight * 0.08f);
            }
            int extraGap;
            // Only cards after the focused one are pushed right, leaving room for the enlarged
            // focused card.
            if (delta > 0) {
                extraGap = jumpGap;
            } else {
                extraGap = 0;
            }
            // Example: gutter 48, step 200, gap 24, delta 2 gives 48 + 400 + 24 = 472.
            int targetX = v.sideGutter + delta * rowStepPx + extraGap;
            float currentX = card.getTranslationX();
            float targetXf = (float) targetX;
            if (currentX != targetXf) {
                card.setTranslationX(targetXf);
            }
            if (itemIndex < data.size()) {
                card.setVisibility(0);
                if (isHero) {
                    List<ListEntry2> subset = data.adaptiveTrackIndices;
                    ListEntry2 subsetItem = subset.get(itemIndex);
                    // Hero cards are reset to a text tile only when the slot's binding changed and
                    // the card holds a different entry; the reset clears the old poster and picks
                    // a gradient from the item index, e.g. item 12 uses placeholderColors[3].
                    if (tracker.updateEntry(k, itemIndex, subsetItem, false, false, 0)) {
                        ListEntry2 entry = subset.get(itemIndex);
                        if (entry != card.boundKey) {
                            card.boundKey = entry;
                            card.posterBitmap = null;
                            card.currentImageUrl = "";
                            card.posterView.setImageBitmap(null);
                            card.posterView.clearColorFilter();
                            int[] palette = MediaCardView.placeholderColors[Math.abs(itemIndex) % 9];
                            GradientDrawable background2 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, palette);
                            background2.setCornerRadius((float) card.dpToPx(6));
                            card.setBackground(background2);
                            card.titleView.setVisibility(0);
                            card.titleView.setText(entry.label);
                            card.titleView.setTextSize(17.0f);
                            card.titleView.setGravity(8388691);
                            card.titleView.setPadding(card.dpToPx(12), card.dpToPx(8), card.dpToPx(10), card.dpToPx(10));
                            card.subtitleBadge.setVisibility(8);
                            card.counterView.setVisibility(8);
                            card.ratingView.setVisibility(8);
                        }
                    }
                    // Covers and posters are loaded only for cards whose left edge starts within
                    // cardWidth, so cards positioned off screen do not start image work.
                    if (targetX < v.cardWidth) {
                        v.loadGenreCover(card, subset.get(itemIndex));
                    }
                } else {
                    ResultItem resultSourceItem = (ResultItem) data.tracks.get(itemIndex);
                    Object boundItem;
                    boundItem = resultSourceItem;
                    if (tracker.updateEntry(k, itemIndex, boundItem, isSeasonRow, isSubsetRow, gen)) {
                        card.bind((ResultItem) data.tracks.get(itemIndex), gen, data.groupInfo.kind == 3, data.groupInfo.kind == 2);
                    } else if (targetX < v.cardWidth) {
                        card.refreshPoster();
                    }
                }
            } else if (data.isAdaptiveGroup && delta < Math.max(1, (v.cardWidth - v.sideGutter) / rowStepPx)) {
                // Slots past the loaded items but still on screen show a placeholder.
                card.setVisibility(0);
                // A shared object is bound as the placeholder key, so repeated binds with
                // placeholders do not clear the card again.
                Object placeholderBound = DiscoverView.LOCK;
                if (tracker.updateEntry(k, -1, placeholderBound, false, false, 0)) {
                    card.clear();
                }
            } else {
                // Other unused slots are hidden but keep their space, and their tracker entry is
                // reset so a later real item is always rebound.
                card.setVisibility(4);
                tracker.updateEntry(k, -1, null, false, false, 0);
            }
            boolean itemFocused = showJumpHighlight && k == activeSlot;
            // The highlight is reapplied only when the slot's scale or focus state changed since
            // the last bind.
            if (tracker.updateFloat(activeScale, k, itemFocused)) {
                int dp10 = card.dpToPx(10);
                MediaUtils2.setFocusHighlight(card, card, itemFocused, card.background, activeScale, dp10);
            }
        }
        if (!isHero) {
            // Prefetch posters for the next few items beyond the card pool.
            int preloadEnd = Math.min(data.size(), pos + poolCards.length + 6);
            for (int p = pos + poolCards.length; p < preloadEnd; p++) {
                String prefetchUrl = PlaylistUtils2.posterUrl(((ResultItem) data.tracks.get(p)).source.posterPath, "w342");
                v.imageLoader.prefetch(itemWidth, itemHeight, prefetchUrl);
            }
        }
    }

}
