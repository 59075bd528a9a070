/*
 * Builds a vertically scrolling menu of rows (pages) that a D-pad or touch can drive, painted over
 * a dark background. Subclass code fills it through addBackHeader, addHeader, addRow, addPage and
 * addItem: each addPage call registers a row in pages, and each addItem call adds an item to that
 * row's items list. selectedIndex picks the row and each row's own focusIndex picks the item in
 * it. handleKey and onInterceptTouchEvent switch between key mode, where refreshVisuals highlights
 * the selected item and scrollToSelected brings it into view, and touch mode, where nothing is
 * highlighted. saveState and restoreState carry the selected row key and item index across
 * rebuilds, and selectPage clamps both indexes before redrawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// Base dos menus navegáveis por D-pad e por toque: cabeçalhos, linhas de itens roláveis e
// realce do item selecionado. O conteúdo fica num scroller vertical.
public abstract class FocusMenuView extends FrameLayout {

    public final PlaybackCallbacks backListener;
    public final CatalogManager callbacks;
    public final ScreenLayout config;
    public final CoverCache theme;
    public final boolean rtl;
    public final LinearLayout content;
    /**
     * Posted by scheduleRefresh with a 60 ms delay. Because any queued copy is removed before it
     * is posted again, a burst of calls gives a single run.
     */
    public final VisibilityCheckTask refreshTask = new VisibilityCheckTask(this, 1);
    public final FocusScrollView scroller;

    /**
     * Border drawable shared by every plain-frame item; refreshVisuals hands it to
     * MediaUtils2.setFocusHighlight for the selected one.
     */
    public final LayerDrawable selectionBackground;

    /**
     * Rows in the order addPage registered them. selectedIndex indexes this list, and addItem
     * reads a row's position here when it wires the click.
     */
    public final ArrayList pages = new ArrayList<>();
    public final int horizontalPadding;

    public final Rect bounds = new Rect();

    /**
     * True while touch drives the menu; refreshVisuals then treats nothing as selected and
     * scrollToSelected does nothing. It becomes true on any touch-down and false on the first
     * navigation key.
     */
    public boolean touchMode;
    public final int maxTextWidth;
    public final int tileSize;

    public final int verticalSpacing;
    public final int itemSpacing;
    public boolean pending;
    /**
     * Index into pages of the row holding the selection. It starts at 0 and is only clamped by
     * selectPage, so every reader checks it against pages.size() first.
     */
    public int selectedIndex;

    public FocusMenuView(Context context, CatalogManager callbacks, PlaybackCallbacks backListener) {
        super(context);
        this.callbacks = callbacks;
        this.backListener = backListener;

        this.config = TvDisplayUtils.computeScreenLayout(context);
        this.theme = CoverCache.getInstance(context);
        this.rtl = PlaylistUtils2.isLightMode(context);

        this.horizontalPadding = config.horizontalPadding;
        this.verticalSpacing = config.posterWidth;
        this.itemSpacing = config.posterHeight;
        this.maxTextWidth = config.screenWidth;
        this.tileSize = config.screenHeight;

        // TV layouts start in key mode with the highlight showing; every other layout starts in
        // touch mode.
        this.touchMode = !config.isTv();

        this.selectionBackground = MediaUtils2.makeBorderDrawable(dpToPx(6),
                dpToPx(2) + 1);

        setBackgroundColor(0xFF0E1013);
        setClickable(true);
        setFocusable(false);

        this.scroller = new FocusScrollView(this, context, 0);
        scroller.setFocusable(false);

        // The scroller and every item are kept out of Android focus handling; selection lives only
        // in selectedIndex and focusIndex and is drawn by refreshVisuals.
        scroller.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        scroller.setVerticalScrollBarEnabled(false);
        scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroller.setFillViewport(true);
        scroller.setClipChildren(false);

        this.content = new LinearLayout(context);

        content.setOrientation(LinearLayout.VERTICAL);
        content.setClipChildren(false);
        content.setPadding(0, 0, 0, dpToPx(48));

        // The content column fills the width and wraps its height; setFillViewport still stretches
        // it to at least the viewport height.
        scroller.addView(content, new FrameLayout.LayoutParams(-1, -2));
        addView(scroller, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Walks the view tree depth-first and calls execute() on every Task it meets. The children of
     * a Task are not visited, because that branch returns right after executing it.
     */
    public static void clearViews(View view) {
        if (view instanceof Task) {
            ((Task) view).execute();
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                clearViews(group.getChildAt(i));
        }
    }

    // Deslocamento horizontal (px) dos itens que ficam depois do item ativo numa linha de cartões.
    public static int indentOf(DelayedViewAction item) {
        // Only type 1 items push later items aside. The offset is the width times about 0.15 for a
        // ScaledFrameLayout and about 0.06 otherwise, rounded up. For example, a 200 px poster
        // gives ceil(29.999996) = 30 px, and a view not yet laid out gives 0.
        if (item.id != 1)
            return 0;
        View view = item.view;
        return (int) (view instanceof ScaledFrameLayout
                ? Math.ceil(view.getWidth() * 0.14999998f)
                : Math.ceil(view.getWidth() * 0.059999943f));
    }

    public static GradientDrawable roundedBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public final void scheduleRefresh() {
        // Removing before posting keeps at most one refreshTask queued, so each call within the 60
        // ms restarts the delay instead of stacking runs.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 60L);
    }

    public final void addBackHeader(String backLabel, String title) {
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        int topPad = dpToPx(config.isTv() ? 22 : 12);
        header.setPadding(horizontalPadding, topPad, horizontalPadding,
                dpToPx(8));

        TextView backButton = createTextView(16f, 0xFFB4B8C0, false);
        // A null or empty label falls back to the fixed back text; any other label gets the same
        // chevron prefix.
        backButton.setText(backLabel == null || backLabel.isEmpty()
                ? "\u2039 Voltar" // "‹ Voltar"
                : "\u2039 " + backLabel);
        backButton.setSingleLine(true);
        backButton.setEllipsize(android.text.TextUtils.TruncateAt.END);
        backButton.setPadding(dpToPx(4), dpToPx(4), dpToPx(12), dpToPx(4));
        // The back button is capped at 40% of maxTextWidth so that the title, which takes the
        // remaining weight, keeps room before it ellipsizes.
        backButton.setMaxWidth(Math.round(maxTextWidth * 0.4f));
        backButton.setOnClickListener(new ClickHandler3(this, 1));
        backButton.setFocusable(false);
        header.addView(backButton);

        if (title != null && !title.isEmpty()) {
            TextView titleView = createTextView(
                    config.isTv() ? 22f : 18f, 0xFFEEF2F6, true);
            titleView.setText(title);
            titleView.setSingleLine(true);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            // A zero width with weight 1 gives the title whatever space the back button leaves.
            // The header goes straight into content and is never added to pages, so it can be
            // tapped but not reached with the D-pad.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0,
                    -2, 1f);
            titleParams.leftMargin = dpToPx(8);
            header.addView(titleView, titleParams);
        }
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                -1, -2);
        content.addView(header, headerParams);
    }

    /**
     * Appends an item to the row and attaches a click listener that carries the row's current
     * position in pages and the new item's index. The row must already be registered through
     * addPage, or indexOf gives -1 and the listener receives -1. The item is made non-focusable
     * because key selection comes only from focusIndex.
     */
    public final DelayedViewAction addItem(SlotHolder row, View target, int base, String label,
                                           Runnable action) {
        DelayedViewAction item = new DelayedViewAction(target, base, label, action);
        ArrayList items = row.items;
        items.add(item);
        int pageIndex = pages.indexOf(row);
        int itemIndex = items.size() - 1;

        target.setOnClickListener(new SelectClickListener(this, pageIndex, row,
                itemIndex, action));
        target.setFocusable(false);
        return item;
    }

    public final void shiftSelection(int delta, boolean animateScroll) {
        // Moves the focus left or right within the selected row only. A move past either end is
        // ignored and does not wrap: for example, focusIndex 0 with delta -1 gives -1, which is
        // out of bounds, so nothing changes.
        boolean pageAvailable = selectedIndex >= 0 && selectedIndex < pages.size();
        if (!pageAvailable)
            return;

        SlotHolder row = (SlotHolder) pages.get(selectedIndex);
        int nextIndex = row.position + delta;
        boolean inBounds = nextIndex >= 0 && nextIndex < row.items.size();
        if (!inBounds)
            return;

        // focusIndex is updated before the redraw and the scroll so that both act on the new item.
        row.position = nextIndex;
        refreshVisuals();
        scrollToSelected(animateScroll);
    }

    @Override
    public final void draw(Canvas canvas) {
        // LogoHelper paints the background before super.draw, so the menu's children are drawn on
        // top of it.
        LogoHelper.drawBackground(this, canvas);
        super.draw(canvas);
    }

    public void onLayoutChanged() {
    }

    public final TextView createLabel(CharSequence text) {
        TextView label = createTextView(config.isTv() ? 17f : 15f, 0xFFEEF2F6, true);
        label.setText(text);
        label.setSingleLine(true);
        label.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        return label;
    }

    public void onAttachedPage() {
    }

    public Object[] getItems() {
        return null;
    }

    /**
     * Converts dp to pixels with the current display metrics and rounds to the nearest pixel; for
     * example, 6 dp at density 2.0 gives 12 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Wraps a horizontal row in a ScrollWatcherView and appends it to content. Clipping is turned
     * off on both views so items zoomed or shifted by refreshVisuals can draw past the row's
     * bounds.
     */
    public final ScrollWatcherView addRow(LinearLayout parentRow, int rowHeight, int contentInsetX) {
        Context context = getContext();
        ScrollWatcherView scroller = new ScrollWatcherView(this, context);
        scroller.setFocusable(false);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroller.setClipChildren(false);
        scroller.setClipToPadding(false);

        parentRow.setOrientation(LinearLayout.HORIZONTAL);
        parentRow.setClipChildren(false);
        parentRow.setClipToPadding(false);

        int topPad = dpToPx(10);
        int bottomPad = dpToPx(14) + Math.max(0, contentInsetX);
        parentRow.setPadding(horizontalPadding, topPad, horizontalPadding,
                bottomPad);
        scroller.addView(parentRow, new FrameLayout.LayoutParams(-2, -2));

        // The viewport is rowHeight plus 24 dp, which matches the 10 dp top and 14 dp bottom
        // padding, plus the non-negative inset, so the padded row fits exactly. For example, 300
        // px with an inset of 20 at density 2 gives 300 + 48 + 20 = 368. A rowHeight of 0 or less
        // makes the viewport wrap its content.
        int viewportHeight = rowHeight > 0
                ? rowHeight + dpToPx(24) + Math.max(0, contentInsetX)
                : -2;
        LinearLayout.LayoutParams viewportParams = new LinearLayout.LayoutParams(-1,
                viewportHeight);
        content.addView(scroller, viewportParams);
        return scroller;
    }

    /**
     * Registers a row at the end of pages; this position is the index addItem wires into clicks,
     * so call this before adding the row's items.
     */
    public final SlotHolder addPage(ViewGroup recyclerView, ScrollWatcherView rail) {
        SlotHolder page = new SlotHolder(recyclerView, rail);
        pages.add(page);
        return page;
    }

    /**
     * Returns the selected row's key and its focusIndex as text, or null when no valid row is
     * selected. restoreState reads the same two-element layout.
     */
    public final String[] saveState() {
        int pageIndex = selectedIndex;
        int pageCount = pages.size();
        boolean pageSelected = pageIndex >= 0 && pageIndex < pageCount;
        return !pageSelected ? null : new String[]{
                ((SlotHolder) pages.get(selectedIndex)).label,
                String.valueOf(((SlotHolder) pages.get(selectedIndex)).position)};
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN. Any touch-down switches to touch mode and clears the highlight,
        // and interception is still left to the normal FrameLayout logic.
        boolean touchStarted = event.getActionMasked() == 0;
        if (touchStarted && !touchMode) {
            touchMode = true;
            refreshVisuals();
        }

        return super.onInterceptTouchEvent(event);
    }

    public final void scrollToSelected(boolean animated) {
        // Does nothing in touch mode or when there is no valid row.
        if (touchMode)
            return;

        boolean pageAvailable = selectedIndex >= 0 && selectedIndex < pages.size();
        if (!pageAvailable)
            return;

        SlotHolder page = (SlotHolder) pages.get(selectedIndex);
        UiUpdateTask scroll = new UiUpdateTask(this, page, animated, 0);
        View content = this.content;

        // If content is laid out and has a height, the scroll is posted to run after the current
        // message. Otherwise it waits for a pre-draw pass so that positions are measured first.
        boolean needsLayout = content.isLayoutRequested() || content.getHeight() <= 0;
        if (!needsLayout) {
            post(scroll);
            return;
        }

        // Espera o layout terminar antes de rolar até a seleção.
        ViewTreeObserver observer = content.getViewTreeObserver();
        observer.addOnPreDrawListener(new PreDrawListener(this, scroll));
    }

    public final void addHeader(String left, String right) {
        TextView header = createTextView(18f, 0xFFEEF2F6, true);
        // The left text keeps the bold 18 sp style. A non-empty right part follows after three
        // spaces, and its spans cover only that appended range (headerStart to the end), making it
        // grey at 75% size. Like the back header, this text is not a page and cannot be selected.
        SpannableStringBuilder builder = new SpannableStringBuilder(left);
        if (right != null && !right.isEmpty()) {
            int headerStart = builder.length();
            builder.append("   ").append(right);
            builder.setSpan(new ForegroundColorSpan(0xFFB4B8C0),
                    headerStart, builder.length(), 0);
            builder.setSpan(new RelativeSizeSpan(0.75f),
                    headerStart, builder.length(), 0);
            builder.setSpan(new StyleSpan(Typeface.NORMAL),
                    headerStart, builder.length(), 0);
        }

        header.setText(builder);
        header.setSingleLine(true);
        header.setPadding(horizontalPadding, dpToPx(18), horizontalPadding, dpToPx(8));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1,
                -2);

        content.addView(header, headerParams);
    }

    /**
     * Recomputes the look of every item in every row from touchMode, selectedIndex and each row's
     * focusIndex, then shifts the carousel items. It is called after each selection change and
     * redraws all rows, not only the changed ones.
     */
    public void refreshVisuals() {
        for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
            SlotHolder page = (SlotHolder) pages.get(pageIndex);

            for (int itemIndex = 0; itemIndex < page.items.size(); itemIndex++) {
                DelayedViewAction item = (DelayedViewAction) page.items.get(itemIndex);
                boolean pageSelected = !touchMode && pageIndex == selectedIndex;
                boolean selected = pageSelected && itemIndex == page.position;

                boolean firstCard = itemIndex == 0;
                TvDisplayUtils.setMarqueeSelected(item.view, selected);

                View target = item.view;
                int base = item.id;
                // Type 2 items are text actions. When selected they get a rounded background from
                // makeTheme, built once per item and reused, plus bright bold text; otherwise they
                // have no background and grey regular text.
                if (base == 2) {
                    TextView actionView = (TextView) target;
                    if (selected) {
                        if (item.callback == null)
                            item.callback = MediaUtils2.makeTheme(getContext(),
                                    dpToPx(16));

                        actionView.setBackground(item.callback);
                    } else {
                        actionView.setBackground(null);
                    }

                    int actionTextColor = selected ? 0xFFEEF2F6
                            : 0xFFB4B8C0;
                    actionView.setTextColor(actionTextColor);
                    actionView.setTypeface(selected ? Typeface.DEFAULT_BOLD
                            : Typeface.DEFAULT);
                } else if (base == 0) {
                    TextView cardTitleView = (TextView) target;
                    if (selected) {
                        if (item.callback == null)
                            item.callback = MediaUtils2.makeTheme(getContext(),
                                    dpToPx(22));

                        cardTitleView.setBackground(item.callback);
                    } else {
                        int cardState = item.attempts;
                        int cardBackgroundColor = cardState == 1
                                ? 0xFFF3F5F8
                                : (cardState == 2
                                ? 0xFF58C980
                                : 0xFF1F2329);

                        cardTitleView.setBackground(
                                roundedBackground(cardBackgroundColor, dpToPx(22)));
                    }

                    int cardTextColor;
                    if (selected) {
                        cardTextColor = 0xFFEEF2F6;
                    } else {
                        int cardState = item.attempts;
                        cardTextColor = cardState == 1
                                ? 0xFF0E1013
                                : (cardState == 2 ? 0xFF06331A
                                : 0xFFEEF2F6);
                    }

                    cardTitleView.setTextColor(cardTextColor);
                    // A selected card grows by about 5 dp on each side, or on one side for the
                    // first card, and the growth is capped at 5%. For example, at density 2 with a
                    // width of 400 px: a later card gives 1 + min(0.05, 20/400) = 1.05, and the
                    // first card gives 1 + 10/400 = 1.025. A card not yet measured stays at 1.
                    float zoom = 1f;
                    if (selected) {
                        int cardWidth = cardTitleView.getWidth();
                        float density = getResources().getDisplayMetrics().density;
                        if (cardWidth > 0)
                            zoom = 1f + Math.min(0.05f,
                                    (5f * density) * (firstCard ? 1f : 2f) / cardWidth);
                    }

                    // Sem largura medida ainda: refaz o realce depois do layout.
                    boolean needsDeferredWidthCheck = selected && cardTitleView.getWidth() == 0
                            && cardTitleView.getVisibility() == View.VISIBLE && !cardTitleView.isLaidOut();
                    if (needsDeferredWidthCheck)
                        cardTitleView.post(new VisibilityCheckTask(this, 0));

                    // The first card scales from its left edge so that it grows only to the right;
                    // the others scale from their centre.
                    cardTitleView.setPivotX(
                            firstCard ? 0f : cardTitleView.getWidth() / 2f);
                    cardTitleView.setPivotY(cardTitleView.getHeight() / 2f);
                    // A new 140 ms animation starts only while the current scale differs from the
                    // target, so repeated refreshes leave a settled card alone.
                    if (cardTitleView.getScaleX() != zoom)
                        cardTitleView.animate().scaleX(zoom).scaleY(zoom).setDuration(140)
                                .start();
                } else if (base == 1) {
                    if (target instanceof ScaledFrameLayout) {
                        MediaCardView poster = ((ScaledFrameLayout) target).card;
                        MediaUtils2.setFocusHighlight(poster, poster, selected,
                                poster.background, 1.15f,
                                poster.dpToPx(10));
                    } else if (target instanceof FrameLayout) {
                        target.setPivotX(0);
                        target.setPivotY(target.getHeight() / 2f);
                        MediaUtils2.setFocusHighlight((FrameLayout) target, target, selected,
                                selectionBackground, 1.06f, dpToPx(10));
                    }
                } else if (target instanceof FrameLayout) {
                    MediaUtils2.setFocusHighlight((FrameLayout) target, target, selected,
                            selectionBackground, 1f, dpToPx(6));
                }

                // Only the selected item's label is announced for accessibility.
                if (selected)
                    PlaylistUtils2.announceAccessibility(target, item.tag);
            }

            // Nas linhas de cartões, os itens após o item em foco deslizam para a direita.
            boolean pageFocused = !touchMode && pageIndex == selectedIndex;
            int focusedColumn = pageFocused ? page.position : -1;
            ViewGroup carousel = page.owner;
            // Rows without a carousel skip the shifting pass entirely.
            if (carousel == null)
                continue;

            boolean hasFocusedItem = focusedColumn >= 0 && focusedColumn < page.items.size();
            int focusedIndent = hasFocusedItem
                    ? indentOf((DelayedViewAction) page.items.get(focusedColumn)) : 0;
            for (int itemIndex = 0; itemIndex < page.items.size(); itemIndex++) {
                DelayedViewAction item = (DelayedViewAction) page.items.get(itemIndex);
                View probe = item.view;
                // Climbs from each item to the ancestor that sits directly under the carousel's
                // first child, so the whole wrapper around the item moves as one. Items that are
                // not under that root are skipped.
                View wrapperRoot = carousel.getChildCount() > 0 ? carousel.getChildAt(0) : null;
                while (probe != null && probe.getParent() != wrapperRoot)
                    probe = probe.getParent() instanceof View
                            ? (View) probe.getParent()
                            : null;

                if (probe == null)
                    continue;

                // For example, with focus on column 2 and an indent of 30 px, columns 3 onward
                // move to x = 30 and columns 0 to 2 return to 0. When the row is not focused,
                // every item returns to 0.
                boolean itemAfterFocus = focusedColumn >= 0 && itemIndex > focusedColumn;
                float targetX = itemAfterFocus ? focusedIndent : 0f;
                // When rtl is true, positions jump at once; otherwise they animate over 140 ms.
                // Any running animation is cancelled first so an older target cannot finish over
                // the new one.
                boolean snap = this.rtl;
                if (probe.getTranslationX() != targetX) {
                    probe.animate().cancel();
                    if (snap)
                        probe.setTranslationX(targetX);
                    else
                        probe.animate().translationX(targetX).setDuration(140).start();
                }

                // Dentro do cartão, os filhos abaixo do pôster descem quando ele está em foco.
                View itemRoot = item.view;
                // Runs only when the wrapper is a separate group around a ScaledFrameLayout. For
                // the focused column, the offset is ceil(height × about 0.138); for example, a 300
                // px poster gives ceil(41.399994) = 42 px. Every other column gets 0.
                if (probe != itemRoot && probe instanceof ViewGroup && itemRoot instanceof ScaledFrameLayout) {
                    float titleYOffset = itemIndex == focusedColumn
                            ? (int) Math.ceil(itemRoot.getHeight() * 0.13799998f)
                            : 0f;
                    ViewGroup cardRoot = (ViewGroup) probe;
                    boolean afterCardInRow = false;
                    for (int childIndex = 0; childIndex < cardRoot.getChildCount(); childIndex++) {
                        View child = cardRoot.getChildAt(childIndex);
                        if (afterCardInRow && child.getTranslationY() != titleYOffset) {
                            child.animate().cancel();
                            if (snap)
                                child.setTranslationY(titleYOffset);
                            else
                                child.animate().translationY(titleYOffset).setDuration(140).start();
                        }

                        // The flag flips only after the poster has been passed, so the poster and
                        // the siblings before it never move.
                        if (child == itemRoot)
                            afterCardInRow = true;
                    }
                }
            }
        }
    }

    public final void selectPage(int pageIndex) {
        // Clamps the row index and every row's focusIndex into range. With no rows, min gives -1
        // and max lifts it to 0. A row with no items also gets focusIndex 0, which the later
        // bounds checks treat as having no item.
        selectedIndex = Math.max(0, Math.min(pageIndex, pages.size() - 1));
        for (SlotHolder page : (ArrayList<SlotHolder>) this.pages)
            page.position = Math.max(0, Math.min(page.position, page.items.size() - 1));

        refreshVisuals();
        scrollToSelected(true);
        // After the immediate redraw and scroll, one more delayed refresh is queued through
        // refreshTask.
        scheduleRefresh();
    }

    public void onPageChanged(int pageIndex) {
    }

    /**
     * Returns true for keys it consumes. Only ACTION_DOWN moves or activates anything. BACK is
     * reported as handled on up as well, and any other up event returns whether the key is a
     * navigation key.
     */
    public boolean handleKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean navKey = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;

        boolean ownedKey = navKey;
        int action = event.getAction();
        boolean keyDown = action == KeyEvent.ACTION_DOWN;
        if (keyDown) {
            boolean isRepeat = event.getRepeatCount() > 0;
            // A primeira tecla de navegação após o toque só reativa o realce.
            if (touchMode && navKey) {
                touchMode = false;
                refreshVisuals();
                scrollToSelected(true);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A held BACK key calls backListener only once, on the first down event.
                if (!isRepeat)
                    backListener.onEvent(this);
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // !isRepeat is passed on as the animate flag, so scrolling animates only for
                    // single presses and jumps for auto-repeated presses of a held key.
                    shiftSelection(-1, !isRepeat);
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    shiftSelection(1, !isRepeat);
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    moveSelection(-1, !isRepeat);
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    moveSelection(1, !isRepeat);
                    return true;

                default:
                    // Enter runs the focused item's action once per press and ignores repeats. A
                    // missing row, an out-of-range focus or a null action is consumed without any
                    // effect.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (isRepeat)
                            return true;

                        boolean availableSelection = selectedIndex >= 0 && selectedIndex < pages.size();
                        if (!availableSelection)
                            return true;

                        SlotHolder page = (SlotHolder) pages.get(selectedIndex);
                        boolean availableAction = page.position >= 0 && page.position < page.items.size()
                                && ((DelayedViewAction) page.items.get(page.position)).action != null;
                        if (!availableAction)
                            return true;

                        ((DelayedViewAction) page.items.get(page.position)).action.run();
                        return true;
                    }

                    // Every other key is reported as not handled and left to the caller.
                    ownedKey = false;
                    break;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownedKey = true;
        }

        return ownedKey;
    }

    public final TextView createTextView(float textSize, int color, boolean isHeader) {
        TextView view = new TextView(getContext());
        // setTextSize(float) takes scaled pixels (sp). Break strategy and hyphenation are applied
        // through PlatformCompat only from API 23.
        view.setTextSize(textSize);
        view.setTextColor(color);
        if (isHeader)
            view.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= 23) {
            PlatformCompat.disableBreakStrategy(view);
            PlatformCompat.disableHyphenation(view);
        }
        return view;
    }

    public final void moveSelection(int delta, boolean animateScroll) {
        // Moves the selection one row up or down. Above the first row it only scrolls the content
        // to the top and keeps the current selection.
        int targetIndex = selectedIndex + delta;
        FocusScrollView scroller = this.scroller;

        boolean movingAbovePalette = targetIndex < 0;
        if (movingAbovePalette) {
            PlaylistUtils2.scrollVerticalTo(scroller, 0, animateScroll);
            return;
        }

        // Abaixo da última linha: rola meia tela sem mudar a seleção.
        if (targetIndex >= pages.size()) {
            // For example, with content 3000 px tall, a 1000 px scroller and scrollY 1800, the
            // target is min(2000, 2300) = 2000, which is the bottom limit.
            int maxY = Math.max(0, content.getHeight()
                    - scroller.getHeight());

            int scrollY = scroller.getScrollY();
            PlaylistUtils2.scrollVerticalTo(scroller,
                    Math.min(maxY, scrollY + scroller.getHeight() / 2), animateScroll);
            return;
        }

        // The source row is missing when selectedIndex is past the last row, in which case the
        // target row keeps its own focusIndex.
        boolean hasSourceRow = selectedIndex < pages.size();
        SlotHolder source = hasSourceRow ? (SlotHolder) pages.get(selectedIndex) : null;
        SlotHolder target = (SlotHolder) pages.get(targetIndex);

        // Em linhas sem carrossel, escolhe o item cujo centro fica mais próximo do item atual.
        boolean hasPrimaryRow = source != null && target.owner == null;
        // A target with a single item keeps its focusIndex, and so does a source whose focusIndex
        // is past the end of its items.
        boolean hasSelectableItems = target.items.size() > 1;
        boolean primaryRowAvailable = hasPrimaryRow && hasSelectableItems && source.position < source.items.size();
        if (primaryRowAvailable) {
            View sourceItem = ((DelayedViewAction) source.items.get(source.position)).view;

            // Screen positions are compared, so the horizontal scroll of either row is taken into
            // account. For example, with a source centre at 500 and candidates centred at 300 and
            // 650, the distances are 200 and 150, so index 1 wins. Ties keep the earlier item,
            // because only a strictly smaller distance replaces the best.
            int[] location = new int[2];
            sourceItem.getLocationOnScreen(location);
            int sourceX = location[0];
            int sourceCenter = sourceX + sourceItem.getWidth() / 2;

            int bestIndex = target.position;
            int bestDistance = Integer.MAX_VALUE;
            for (int itemIndex = 0; itemIndex < target.items.size(); itemIndex++) {
                View candidate = ((DelayedViewAction) target.items.get(itemIndex)).view;
                int[] candidateLocation = new int[2];
                candidate.getLocationOnScreen(candidateLocation);
                int candidateX = candidateLocation[0];

                int candidateCenter = candidateX + candidate.getWidth() / 2;
                int distance = Math.abs(candidateCenter - sourceCenter);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex = itemIndex;
                }
            }

            target.position = bestIndex;
        }

        // The row index changes before the redraw and the scroll so that both use the new row.
        selectedIndex = targetIndex;
        refreshVisuals();
        scrollToSelected(animateScroll);
    }

    /**
     * Finds the row whose key equals the saved key and applies the saved focusIndex, which
     * selectPage then clamps to that row's items. A null state or an unmatched key selects the
     * first row. Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    public final void restoreState(String[] state) {
        int pageIndex = 0;
        boolean hasState = state != null;
        if (hasState) {
            for (int i = 0; i < pages.size(); i++) {
                boolean matches = ((SlotHolder) pages.get(i)).label.equals(state[0]);
                if (matches) {
                    pageIndex = i;
                    ((SlotHolder) pages.get(i)).position = Integer.parseInt(state[1]);
                    break;
                }
            }
        }

        selectPage(pageIndex);
    }

    /**
     * Redraws at once and then again through refreshTask 60 ms later.
     */
    public void refreshLayout() {
        refreshVisuals();
        scheduleRefresh();
    }
}
