/*
 * Shows one filtered movie list as a full-screen grid that scrolls vertically, with a back button,
 * a title and, for some search options, three sort choices. Items arrive in pages from the catalog
 * manager and are deduplicated by source key. A fixed pool of cards, sized to the screen plus two
 * rows, re-binds its rows whenever the scroll offset crosses a row boundary. Drags and flings
 * change one integer, scrollOffset, which applyScroll and layoutCells split into a first row and a
 * pixel offset within that row. Getting near the end of the loaded items requests the next page,
 * never past page 20 or the known last page, and a sort change resets all list state.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class MovieGridView extends FrameLayout {
    /**
     * Maps a sort index to the code put in the list URL: index 0, 1 and 2 follow the order of the
     * labels Popularidade, Nota and Mais novos.
     */
    public static final int[] SORT_CODES = new int[] {1, 2, 3};

    public final CatalogManager movieApi;
    public final CoverCache appSession;
    public final PlayerUiListener selectionListener;
    public final ScreenLayout displayInfo;
    public final boolean animationsDisabled;
    public final ArrayList<ResultItem> items = new ArrayList<ResultItem>();
    /**
     * Holds a key of "s" or "f" plus the source id for every item added, so an item repeated on a
     * later page is dropped; setSortOrder clears it together with items.
     */
    public final HashSet<String> seenKeys = new HashSet<String>();
    public final int cellWidth;
    public final int cellHeight;
    public final int cellGap;
    public final int columnCount;
    public final int gridLeftMargin;
    public final int topPadding;
    public final int scrollPadding;
    public final int rowSpacing;
    /**
     * Vertical distance between the tops of two rows; all row and offset arithmetic divides by it.
     */
    public final int rowStride;
    public final ScrollAnimationRunnable flingAction = new ScrollAnimationRunnable(this, 0);
    public final OverScroller scroller;
    public final ResizeFrameLayout scrollContainer;
    public final FrameLayout gridContainer;
    public final ArrayList<MediaCardView> cells = new ArrayList<MediaCardView>();
    /**
     * For each pool cell, the index into items it currently shows, or -1 when the cell is hidden.
     */
    public int[] cellItemIndex = new int[0];
    public final ArrayList<TextView> sortViews = new ArrayList<TextView>();
    public final ListUpdateTask updateAction = new ListUpdateTask(this, 0);
    /**
     * Registered in the cover cache's callback list only while the view is attached.
     */
    public final ListUpdateTask scrollListener = new ListUpdateTask(this, 1);
    /**
     * Posted 200 ms after layoutCells re-binds cells; any earlier pending post is removed first,
     * so fast scrolling leaves only one post queued.
     */
    public final ListUpdateTask settleAction = new ListUpdateTask(this, 2);
    public final ListEntry2 searchOptions;
    public final TextView emptyText;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    /**
     * The highlight state last applied to each cell, so setFocusHighlight runs only for cells
     * whose state changes.
     */
    public boolean[] cellSelected = new boolean[0];
    /**
     * Starts false only on TV. The first touch sets it, which turns off the card highlight and the
     * tentative sort pill and lets scrolling trigger page loads.
     */
    public boolean interacted;
    public int selectedPosition;
    public int sortIndex;
    public int requestedSort;
    /**
     * LAYOUT_FIRST_SHOWN allows the card highlight on selectedPosition; LAYOUT_FIRST_DRAW allows
     * the tentative sort pill instead.
     */
    public int layoutMode = LAYOUT_FIRST_SHOWN;
    /**
     * Passed with the page number to every fetch callback and incremented on each sort change, so
     * fetches made before and after a change carry different values.
     */
    public int loadGeneration;
    public int rowCount;
    public int nextPage;
    public int lastPage;
    public boolean loading;
    public boolean exhausted;
    /**
     * Pixels scrolled from the top of the content, kept within 0 to maxScroll() by the clamp
     * calls.
     */
    public int scrollOffset;
    public int dragStartOffset;
    public boolean dragging;
    public float touchDownX;
    public float touchDownY;
    public VelocityTracker velocityTracker;
    public boolean flinging;
    /**
     * -1 makes the next layoutCells count as a re-bind, whatever the current row and item count.
     */
    public int lastFirstRow = -1;
    public int lastItemCount = -1;

    private static final int LAYOUT_FIRST_SHOWN = 1;
    private static final int LAYOUT_FIRST_DRAW = 0;

    public MovieGridView(Context context, CatalogManager api, ListEntry2 options,
            String filterName, List<ResultItem> initialItems, int totalPages, PlayerUiListener selectionListener) {
        super(context);
        this.movieApi = api;
        this.searchOptions = options;
        this.selectionListener = selectionListener;
        this.appSession = CoverCache.getInstance(context);
        this.displayInfo = TvDisplayUtils.computeScreenLayout(context);
        this.animationsDisabled = PlaylistUtils2.isLightMode(context);
        this.interacted = !displayInfo.isTv();

        cellWidth = displayInfo.rowCardWidth;
        cellHeight = displayInfo.rowCardHeight;
        cellGap = displayInfo.rowGap;
        // On TV the side padding is 5% of the screen width, for example 96 px on a 1920 px screen.
        int horizontalPadding = displayInfo.isTv() ? Math.round(displayInfo.screenWidth * 0.05f) : displayInfo.horizontalPadding;
        // Adding one gap to the usable width allows for n cells having only n-1 gaps. For example,
        // width 1920, padding 96, cell 200 and gap 20 give (1920-192+20)/220 = 7 columns, and
        // never fewer than 2.
        columnCount = Math.max(2, (displayInfo.screenWidth - horizontalPadding * 2 + cellGap) / (cellWidth + cellGap));
        // Centers the grid, but never closer to the edge than the padding. With the numbers above,
        // (1920-1400-120)/2 = 200 beats 96, so the margin is 200.
        gridLeftMargin = Math.max(horizontalPadding, (displayInfo.screenWidth - cellWidth * columnCount - cellGap * (columnCount - 1)) / 2);
        topPadding = dp(14);
        scrollPadding = dp(28);
        rowSpacing = dp(18);
        rowStride = cellHeight + rowSpacing;

        ViewConfiguration touchConfig = ViewConfiguration.get(context);
        touchSlop = touchConfig.getScaledTouchSlop();
        minFlingVelocity = touchConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = touchConfig.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);

        setBackgroundColor(0xFF0E1013);
        setClickable(true);
        setFocusable(false);

        LinearLayout rootColumn = new LinearLayout(context);
        rootColumn.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        boolean headerVertical = displayInfo.landscape;
        header.setOrientation(headerVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        header.setGravity(headerVertical ? Gravity.START : Gravity.CENTER_VERTICAL);
        // The header uses the same side padding as the grid, so the title lines up with the cards.
        header.setPadding(horizontalPadding, dp(displayInfo.isTv() ? 22 : 12), horizontalPadding, dp(6));

        LinearLayout navRow = new LinearLayout(context);
        navRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView backButton = createLabel(16, 0xFFB4B8C0, false);
        backButton.setText("‹ Descobrir");
        backButton.setPadding(dp(4), dp(4), dp(12), dp(4));
        backButton.setOnClickListener(new ClickAction2(this, selectionListener, 0));
        backButton.setFocusable(false);
        navRow.addView(backButton);

        TextView title = createLabel(displayInfo.isTv() ? 24 : 20, 0xFFEEF2F6, true);
        title.setText(filterName);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(headerVertical ? 0 : -2, -2,
                headerVertical ? 1f : 0f);
        titleParams.leftMargin = dp(8);
        navRow.addView(title, titleParams);
        header.addView(navRow, new LinearLayout.LayoutParams(headerVertical ? -1 : 0, -2,
                headerVertical ? 0f : 1f));

        // The sort row is built only when options.kindIsFive is set; otherwise sortViews stays
        // empty and updateSortLabels does nothing.
        if (options.kindIsFive) {
            LinearLayout sortRow = new LinearLayout(context);
            sortRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView sortLabel = createLabel(14, 0xFFB4B8C0, false);
            sortLabel.setText("Ordem:");
            sortRow.addView(sortLabel);
            List<String> sortNames = Arrays.asList("Popularidade", "Nota", "Mais novos");
            for (int i = 0; i < sortNames.size(); i++) {
                TextView sortOption = createLabel(14, 0xFFB4B8C0, false);
                sortOption.setText(sortNames.get(i));
                sortOption.setPadding(dp(12), dp(4), dp(12), dp(4));
                sortOption.setOnClickListener(new TrackClickListener(this, i, 0));
                sortOption.setFocusable(false);
                LinearLayout.LayoutParams sortParams = new LinearLayout.LayoutParams(-2, -2);
                sortParams.leftMargin = dp(8);
                sortRow.addView(sortOption, sortParams);
                sortViews.add(sortOption);
            }
            LinearLayout.LayoutParams sortRowParams = new LinearLayout.LayoutParams(-2, -2);
            if (displayInfo.landscape) {
                sortRowParams.topMargin = dp(8);
            }
            header.addView(sortRow, sortRowParams);
        }
        rootColumn.addView(header, new LinearLayout.LayoutParams(-1, -2));

        scrollContainer = new ResizeFrameLayout(this, context);
        gridContainer = new FrameLayout(context);
        gridContainer.setClipChildren(false);
        gridContainer.setClipToPadding(false);
        scrollContainer.addView(gridContainer, new FrameLayout.LayoutParams(-1, -1));
        rootColumn.addView(scrollContainer, new LinearLayout.LayoutParams(-1, 0, 1f));
        addView(rootColumn, new FrameLayout.LayoutParams(-1, -1));

        emptyText = createLabel(18, 0xFFB4B8C0, false);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("Carregando…");
        addView(emptyText, new FrameLayout.LayoutParams(-1, -1));

        // The header is measured at full screen width before layout, because the pool size below
        // depends on how much height it leaves.
        header.measure(MeasureSpec.makeMeasureSpec(displayInfo.screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int availableRowHeight = displayInfo.screenHeight - header.getMeasuredHeight();
        // Pool rows are the rows that fit below the header plus two, which covers partial rows at
        // the top and bottom. For example, 1080-150-28 = 902 px with a stride of 330 gives 2+2 = 4
        // rows, and never fewer than 2.
        setRowCount(rowStride <= 0 ? 2 : Math.max(2, Math.max(0, availableRowHeight - topPadding) / rowStride + 2));

        if (initialItems != null) {
            for (ResultItem item : initialItems) addItem(item);
        }
        // Initial items count as page 1 already loaded; without them nextPage stays 0 until a
        // fetch result arrives. lastPage is never below nextPage.
        nextPage = initialItems != null ? 1 : 0;
        lastPage = Math.max(nextPage, totalPages);
        layoutCells();
        if (items.isEmpty()) {
            // With nothing to show, the "Carregando…" text stays visible while page 1 is fetched.
            loadPage(1);
        } else {
            emptyText.setVisibility(GONE);
        }
        // Fetch the next page right away while the first one fills less than six rows.
        int size = items.size();
        // For example, with 7 columns, a lastPage of at least 2 and fewer than 42 initial items,
        // page 2 is requested at once.
        if (size > 0 && nextPage > 0 && nextPage < Math.max(0, Math.min(lastPage, 20))
                && size < Math.max(1, columnCount) * 6) {
            loadPage(nextPage + 1);
        }
        updateSortLabels();
    }

    /**
     * Discards every card and builds a new pool of rowCount × columnCount cards. Each card's
     * horizontal position is fixed by its column through leftMargin; its vertical position is set
     * later by translationY in layoutCells. Resetting cellSelected to length 0 makes
     * updateCellSelection reallocate it, and resetting lastFirstRow forces a re-bind on the next
     * layout.
     */
    public final void setRowCount(int newRowCount) {
        gridContainer.removeAllViews();
        cells.clear();
        cellSelected = new boolean[0];
        rowCount = newRowCount;
        cellItemIndex = new int[rowCount * columnCount];
        for (int i = 0; i < cellItemIndex.length; i++) {
            MediaCardView card = new MediaCardView(getContext());
            card.imageWidth = cellWidth;
            card.imageHeight = cellHeight;
            card.setPivotX(cellWidth / 2f);
            card.setPivotY(cellHeight / 2f);
            if (displayInfo.isTv()) card.setLayerType(LAYER_TYPE_HARDWARE, null);
            card.setOnClickListener(new TrackClickListener(this, i, 1));
            card.setFocusable(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
            params.leftMargin = gridLeftMargin + (i % columnCount) * (cellWidth + cellGap);
            card.setVisibility(INVISIBLE);
            gridContainer.addView(card, params);
            cells.add(card);
            cellItemIndex[i] = -1;
        }
        lastFirstRow = -1;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        appSession.callbacks.add(scrollListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        appSession.callbacks.remove(scrollListener);
        // The fling stops on detach, so no posted fling frame runs after the view leaves the
        // window.
        stopFling();
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean wasFlinging = flinging;
            beginTouch(event);
            return wasFlinging;
        }
        if (velocityTracker != null) velocityTracker.addMovement(event);
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragging || checkDrag(event)) return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                if (dragging || checkDrag(event)) {
                    // The new offset is the drag-start offset minus the finger's movement: a
                    // finger moving 50 px up from offset 300 gives 350, clamped to maxScroll().
                    scrollOffset = MediaUtils2.clamp(dragStartOffset - Math.round(event.getY() - touchDownY), maxScroll());
                    applyScroll();
                    return true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                if (dragging && velocityTracker != null) {
                    // Velocity in px/s, capped at the platform maximum. It is negated because a
                    // finger moving up, which has negative Y velocity, must increase the offset.
                    // The fling is confined to 0 to maxScroll() and advanced frame by frame
                    // through flingAction.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = Math.round(-velocityTracker.getYVelocity());
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, velocityY, 0, 0, 0, maxScroll());
                        flinging = true;
                        postOnAnimation(flingAction);
                    }
                }
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            // CANCEL and any other action end the drag without a fling.
            default:
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
        }
    }

    public final void beginTouch(MotionEvent event) {
        // The first touch on TV leaves the no-interaction state, so the card highlight and the
        // tentative sort pill are redrawn as off.
        if (!interacted) {
            interacted = true;
            updateCellSelection();
            updateSortLabels();
        }
        // Any new touch freezes a running fling, and the drag is measured from the offset where it
        // stopped.
        stopFling();
        touchDownX = event.getX();
        touchDownY = event.getY();
        dragStartOffset = scrollOffset;
        dragging = false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        else velocityTracker.clear();
        velocityTracker.addMovement(event);
    }

    public final boolean checkDrag(MotionEvent event) {
        // A drag starts only when MediaUtils2.dominantAxis returns 2 for the movement since
        // touch-down, with touchSlop as its threshold. The anchor then moves to the current point,
        // so scrolling starts here without a jump equal to the slop.
        if (MediaUtils2.dominantAxis(event.getX() - touchDownX, event.getY() - touchDownY, touchSlop) != 2) return false;
        dragging = true;
        touchDownY = event.getY();
        dragStartOffset = scrollOffset;
        // The parent is asked not to intercept the rest of this gesture.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public final void stopFling() {
        flinging = false;
        scroller.forceFinished(true);
        removeCallbacks(flingAction);
    }

    public final int maxScroll() {
        // The row count is the ceiling of items/columns, for example 23 items in 5 columns give 5
        // rows. The bottom padding is scrollPadding minus rowSpacing, because the last row's
        // stride already includes one rowSpacing.
        return MediaUtils2.scrollExtent(topPadding, (items.size() + columnCount - 1) / columnCount,
                rowStride, scrollPadding - rowSpacing, scrollContainer.getHeight());
    }

    public final void applyScroll() {
        // Crossing into a new first row means pool rows must be re-bound, so a full layoutCells
        // runs; otherwise only the container's scrollY changes by the pixel remainder within the
        // row.
        int firstRow = MediaUtils2.safeDivide(scrollOffset, rowStride);
        if (firstRow != lastFirstRow) {
            layoutCells();
            return;
        }
        gridContainer.setScrollY(MediaUtils2.safeRemainder(scrollOffset, rowStride));
        maybeLoadOnScroll();
    }

    public final void layoutCells() {
        if (cells.isEmpty()) return;
        // The offset is clamped again here, because the item count or viewport height may have
        // shrunk since the last scroll.
        scrollOffset = MediaUtils2.clamp(scrollOffset, maxScroll());
        int firstRow = MediaUtils2.safeDivide(scrollOffset, rowStride);
        int scrollY = MediaUtils2.safeRemainder(scrollOffset, rowStride);
        gridContainer.setScrollY(scrollY);
        boolean recycled = firstRow != lastFirstRow || items.size() != lastItemCount;
        lastFirstRow = firstRow;
        int totalItems = items.size();
        lastItemCount = totalItems;
        // Every card is bound with the catalog generation current at this layout.
        int currentGeneration = CatalogManager.generation();
        // The pool holds rowCount rows of cells; each visible row reuses the pool row at row mod rowCount.
        for (int rowOffset = rowCount - 1; rowOffset >= 0; rowOffset--) {
            int row = firstRow + rowOffset;
            for (int column = 0; column < columnCount; column++) {
                // For example, with 4 pool rows, 5 columns and firstRow 6, offset 0 shows row 6 in
                // pool row 6 mod 4 = 2, which is cells 10 to 14 showing items 30 to 34.
                int cellPos = AppUtil.positiveMod(row, rowCount) * columnCount + column;
                int itemIndex = row * columnCount + column;
                MediaCardView cell = cells.get(cellPos);
                // Cells are placed at their row's position in the viewport; the pixel offset
                // within a row comes from the container's scrollY.
                cell.setTranslationY(topPadding + rowOffset * rowStride);
                if (itemIndex < totalItems) {
                    cell.bind(items.get(itemIndex), currentGeneration, false, false);
                    cell.setVisibility(VISIBLE);
                    cellItemIndex[cellPos] = itemIndex;
                } else {
                    cell.setVisibility(INVISIBLE);
                    cellItemIndex[cellPos] = -1;
                }
            }
        }
        updateCellSelection();
        if (recycled) {
            removeCallbacks(settleAction);
            if (!animationsDisabled) postDelayed(settleAction, 200L);
        }
        maybeLoadOnScroll();
    }

    public final void maybeLoadOnScroll() {
        if (!interacted || exhausted) return;
        // Long arithmetic keeps the sum from overflowing. For example, viewport 900, offset 1000
        // and topPadding 28 give a bottom of 1872; with stride 330 the last visible row is
        // 1871/330 = 5.
        long visibleBottom = (long) scrollContainer.getHeight() + scrollOffset - topPadding;
        int lastVisibleRow = rowStride > 0 && visibleBottom > 0
                ? (int) ((visibleBottom - 1L) / rowStride)
                : -1;
        int size = items.size();
        if (size > 0 && lastVisibleRow >= 0 && columnCount > 0) {
            long lastVisibleIndex = Math.min((long) size, (long) (lastVisibleRow + 1) * columnCount);
            // For example, with 5 columns and 38 items, rows 0 to 5 reach index 30, and 30 ≥
            // 38-10, so the next page is checked.
            if (lastVisibleIndex >= size - (long) columnCount * 2L) {
                maybeLoadNextPage(items.size() - 1);
            }
        }
    }

    public final void loadPage(int page) {
        int sort = SORT_CODES[sortIndex];
        String url = MovieFormatter.buildListUrl(searchOptions, page, sort);
        // A null URL means these options have no list; the empty message appears only if nothing
        // has been loaded yet.
        if (url == null) {
            if (items.isEmpty()) {
                emptyText.setText("Nada por aqui ainda.");
                emptyText.setVisibility(VISIBLE);
            }
            return;
        }
        // This check comes after the URL check, so the empty message can still appear while a
        // fetch is in flight or the list is exhausted. loading stays true until something resets
        // it; setSortOrder does.
        if (loading || exhausted) return;
        loading = true;
        movieApi.fetchCached(url, new ApiCallbackAdapter(searchOptions.enabled, 15),
                new RowUpdateCallback(this, loadGeneration, page, 2));
    }

    public final void addItem(ResultItem item) {
        if (item == null) return;
        // The secure flag is part of the key, so the same id from a secure source and from a
        // non-secure source counts as two items. Null items and repeated keys are ignored.
        String key = (item.source.secure ? "s" : "f") + item.source.id;
        if (seenKeys.add(key)) items.add(item);
    }

    public final void maybeLoadNextPage(int lastVisibleIndex) {
        // No request is made until at least one page is loaded (nextPage > 0), and none at or past
        // min(lastPage, 20).
        if (items.size() <= 0
                || nextPage <= 0
                || nextPage >= Math.max(0, Math.min(lastPage, 20))) {
            return;
        }
        // A request is made when the index is within the last two rows, for example at index 30 or
        // higher with 40 items and 5 columns.
        if (lastVisibleIndex >= items.size() - Math.max(1, columnCount) * 2) {
            loadPage(nextPage + 1);
        }
    }

    public final void selectItem(int index) {
        if (index < 0 || index >= items.size()) return;
        // The grid scrolls only when the selection moves to another row; within a row, only the
        // highlight changes.
        boolean rowChanged = index / columnCount != selectedPosition / columnCount;
        selectedPosition = index;
        if (rowChanged) {
            // The target row is placed one row below the top, for example index 23 with 5 columns
            // is row 4 and scrolls to 3 × rowStride. The product is computed as a long and capped
            // at Integer.MAX_VALUE before clamping.
            int targetRow = Math.max(0, index / columnCount - 1);
            scrollOffset = MediaUtils2.clamp((int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, targetRow) * Math.max(0, rowStride)), maxScroll());
            layoutCells();
        } else {
            updateCellSelection();
        }
        PlaylistUtils2.announceAccessibility(this,
                items.get(selectedPosition).source.label + (items.get(selectedPosition).hasItem() ? ", nas suas listas" : ""));
        maybeLoadNextPage(index);
    }

    public final void setSortOrder(int newSortIndex) {
        // Choosing the current sort again is ignored unless the list is empty, in which case page
        // 1 is requested again.
        if (newSortIndex == sortIndex && !items.isEmpty()) return;
        sortIndex = newSortIndex;
        requestedSort = newSortIndex;
        loadGeneration++;
        // Clearing loading lets page 1 for the new sort start even while an older fetch is
        // pending. With nextPage and lastPage at 0, further pages are blocked until a result
        // arrives.
        loading = false;
        items.clear();
        seenKeys.clear();
        nextPage = 0;
        lastPage = 0;
        selectedPosition = 0;
        stopFling();
        scrollOffset = 0;
        // With items empty, this hides every card and clamps the offset to the top.
        layoutCells();
        emptyText.setText("Carregando…");
        emptyText.setVisibility(VISIBLE);
        updateSortLabels();
        loadPage(1);
    }

    public final void updateSortLabels() {
        for (int i = 0; i < sortViews.size(); i++) {
            TextView sortView = sortViews.get(i);
            // The tentative style applies only before any interaction and under LAYOUT_FIRST_DRAW,
            // to the requestedSort option. It uses a ProgressPillDrawable and is announced; the
            // active option gets a solid pill. Both are drawn in bold white.
            boolean tentative = !interacted && layoutMode == LAYOUT_FIRST_DRAW && i == requestedSort;
            boolean active = i == sortIndex;
            sortView.setTextColor(tentative || active ? 0xFFEEF2F6 : 0xFFB4B8C0);
            sortView.setTypeface(tentative || active ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            Drawable background;
            if (tentative) {
                background = new ProgressPillDrawable(dp(14), ColorPalettes.SELECTED_COLOR, 0xFF5E636D, 0f, 0f, 0);
            } else {
                GradientDrawable pill = new GradientDrawable();
                pill.setColor(active ? ColorPalettes.FOCUSED_TEXT_COLOR : 0xFF171A1F);
                pill.setCornerRadius(dp(14));
                background = pill;
            }
            sortView.setBackground(background);
            if (tentative) PlaylistUtils2.announceAccessibility(sortView, "Ordem " + sortView.getText());
        }
    }

    public final void updateCellSelection() {
        if (cellSelected.length != cells.size()) cellSelected = new boolean[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            // The highlight applies only before any interaction and under LAYOUT_FIRST_SHOWN, to
            // the pool cell currently showing selectedPosition. Highlighted cards are scaled 1.08
            // with a 10 dp value passed to setFocusHighlight.
            boolean cellSelectedNow = !interacted && layoutMode == LAYOUT_FIRST_SHOWN
                    && cellItemIndex[i] >= 0 && cellItemIndex[i] == selectedPosition;
            if (cellSelectedNow != cellSelected[i]) {
                cellSelected[i] = cellSelectedNow;
                MediaCardView cardView = cells.get(i);
                MediaUtils2.setFocusHighlight(cardView, cardView, cellSelectedNow, cardView.background, 1.08f, cardView.dpToPx(10));
            }
        }
    }

    public final int dp(int value) { return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics())); }

    public final TextView createLabel(int sizeSp, int textColor, boolean isBold) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp);
        view.setTextColor(textColor);
        if (isBold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    /**
     * Replaces items with what movieApi.filterAvailable returns for their sources, then lays out
     * again, which clamps the scroll offset if the list got shorter.
     */
    public final void refreshItems() {
        ArrayList<ChannelSource> sources = new ArrayList<ChannelSource>();
        for (ResultItem item : items) sources.add(item.source);
        ArrayList<ResultItem> filtered = movieApi.filterAvailable(sources);
        items.clear();
        items.addAll(filtered);
        layoutCells();
    }
}
