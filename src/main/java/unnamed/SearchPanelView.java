/*
 * Shows one catalogue category as a full-screen panel with a header, optional language chips, a
 * search input and a grid of posters. Items are sorted by the shared sortOrder into filteredItems.
 * applyFilter then narrows them by query and by selected section into visibleItems, and
 * updateViews binds a fixed pool of poster cells to that list starting at row pageIndex. Touch
 * input goes through beginDrag, startDragIfMoved and onTouchEvent, which move scrollTarget and may
 * start an OverScroller fling. Remote-style navigation instead moves focusMode and the focused
 * indices, and updateViews turns those into highlights and accessibility announcements.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchPanelView extends FrameLayout {
    /**
     * Order matters: indices 0 to 35 are letters and digits, and 36 to 38 are the three action
     * keys. The constructor lays them out six per row and makes keys from index 36 on wider, and
     * focusedKey indexes this array.
     */
    public static final String[] KEYS = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "espaço", "apagar", "limpar"
    };
    /**
     * Enforced twice: by a LengthFilter on the phone EditText and by the length check in
     * appendQuery.
     */
    private static final int MAX_QUERY_LENGTH = 40;

    public final InicioActionHandler listener;
    public final boolean isLarge;
    public final CoverCache imageLoader;
    /**
     * Unfiltered source list whose elements are cast to FilterState everywhere; only filteredItems
     * is rebuilt from it.
     */
    public final List items;
    public final List sections;
    /**
     * Parallel to sections: chip i shows section i, and updateViews reads both lists with the same
     * index.
     */
    public final ArrayList sectionViews = new ArrayList();
    /**
     * Parallel to KEYS, filled in the same loop, so key view i shows KEYS[i].
     */
    public final ArrayList keyViews = new ArrayList();
    /**
     * Fixed pool of cells rebuilt only by layoutPosters; updateViews rebinds these cells rather
     * than creating new ones.
     */
    public final ArrayList posterCells = new ArrayList();
    public final int viewWidth;
    public final int viewHeight;
    public final ScreenLayout metrics;
    public final int padding;
    public final int posterWidth;
    public final int posterHeight;
    /**
     * Horizontal distance from one column start to the next: poster width plus gap.
     */
    public final int posterStepX;
    /**
     * Vertical step of one grid row: poster height plus room for the title. Here a "page" is one
     * row, so pageIndex counts rows.
     */
    public final int pageHeight;
    public final int contentTop;
    /**
     * True from the start on non-TV screens and switched on by beginDrag at the first touch
     * anywhere. While true, focus highlights are hidden and rows follow scrollTarget instead of
     * focusedIndex.
     */
    public boolean scrollEnabled;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final OverScroller scroller;
    public final FrameLayout gridContainer;
    public final LinearLayout keyboardLayout;
    public final TextView queryField;
    public final TextView searchButton;
    public final TextView sortButton;
    public final TextView emptyLabel;
    public final TextView countLabel;
    public final boolean adultSection;
    /**
     * The sortOrder value that filteredItems was sorted with; applyFilter compares the two to
     * decide whether a re-sort is needed.
     */
    public int cachedSortOrder = -1;
    public ArrayList filteredItems;
    public List visibleItems;
    public HorizontalScrollView sectionScroll;
    public int columns;
    /**
     * First row shown by the pool: cell 0 displays visibleItems[pageIndex * columns].
     */
    public int pageIndex;
    public int focusedIndex;
    public int selectedSectionIndex;
    public int focusedKey;
    public String query = "";
    public boolean searchVisible;
    public boolean flinging;
    public boolean dragging;
    public float downX;
    public float downY;
    public int startScrollY;
    /**
     * Total scroll offset in pixels. It splits into a whole row index (pageIndex) and a leftover
     * offset applied with gridContainer.setScrollY.
     */
    public int scrollTarget;
    /**
     * Row index at the last rebind. onTouchEvent compares against it to choose between a full
     * rebind and a cheap container shift.
     */
    public int lastPage = -1;
    public VelocityTracker velocityTracker;
    /**
     * When set, draw and dispatchDraw return early, so neither the background nor the children are
     * painted.
     */
    public boolean suppressDraw;
    /**
     * Posted with postOnAnimation when a fling starts, and removed again by stopFling.
     */
    public final ScrollAnimationRunnable flingRunnable = new ScrollAnimationRunnable(this, 1);

    // 0 = search button, 1 = keyboard, 2 = poster grid, 3 = sort button, 4 = section chips
    public int focusMode = 2;
    /**
     * Chip that has remote focus in mode 4; it is separate from selectedSectionIndex, the chip
     * whose filter is applied.
     */
    public int focusedCategoryIndex;

    /**
     * Static, so a sort choice made in one panel carries over to the next one built. updateViews
     * treats values outside 0 to 3 as 0 when choosing the label.
     */
    public static int sortOrder = 0; // Compartilhado entre instâncias

    public SearchPanelView(InicioActivity activity, String title, List items, boolean isLarge, InicioActionHandler listener) {
        super(activity);
        this.listener = listener;
        this.isLarge = isLarge;
        // Only the first item's sortedKeys is checked. items must be non-null here because isEmpty
        // is called before any null check.
        this.adultSection = "Adultos".equals(title)
                || (!items.isEmpty() && ((FilterState) items.get(0)).sortedKeys.contains("Adultos"));
        this.imageLoader = CoverCache.getInstance(activity);
        this.items = items;
        // Tagging the result with cachedSortOrder lets applyFilter skip re-sorting until the
        // shared order changes.
        this.filteredItems = PlaylistUtils2.sortChannels(items, sortOrder);
        this.cachedSortOrder = sortOrder;
        // Chips are offered only for these three titles. Even then buildLanguageSections returns
        // an empty list when no language reaches 12 items, and the panel then has no chip row.
        this.sections = (("Novelas".equals(title) || "Turcas e Mexicanas".equals(title) || "Coleções".equals(title)) && items != null && !items.isEmpty())
                ? buildLanguageSections(items, title)
                : Collections.emptyList();
        // No query or section filter is applied yet; section 0, when present, is "Todas", which
        // matches everything anyway.
        this.visibleItems = new ArrayList(filteredItems);
        this.metrics = TvDisplayUtils.computeScreenLayout(activity);
        this.viewWidth = metrics.screenWidth;
        this.viewHeight = metrics.screenHeight;
        this.posterWidth = isLarge ? metrics.gridCardWidth : metrics.rowCardWidth;
        this.posterHeight = isLarge ? metrics.gridCardHeight : metrics.rowCardHeight;
        this.posterStepX = posterWidth + (isLarge ? metrics.gridGap : metrics.rowGap);
        this.pageHeight = posterHeight + (isLarge ? dp(38) : dp(36));
        // On TV the side padding is 5% of the screen width, for example 96 px on a 1920 px screen.
        this.padding = metrics.isTv() ? Math.round(viewWidth * 0.05f) : metrics.horizontalPadding;
        int baseTop = isLarge ? (metrics.isTv() ? dp(102) : metrics.sectionPadding) : (metrics.isTv() ? dp(112) : metrics.sectionPadding);
        // Mede a altura de um chip com um rótulo de exemplo.
        int chipHeight;
        if (sections.isEmpty()) {
            chipHeight = 0;
        } else {
            TextView probe = createChipView();
            probe.setText("Todas  29.720");
            int sp = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            probe.measure(sp, sp);
            // The extra 10dp matches the top padding of the chip row built below, and the result
            // is never under 46dp.
            chipHeight = Math.max(dp(46), probe.getMeasuredHeight() + dp(10));
        }
        // Keyboard and grid are both placed from this offset, with the grid 8dp lower, so the
        // header must fit above it.
        this.contentTop = baseTop + chipHeight;
        this.scrollEnabled = !metrics.isTv();
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.scroller = new OverScroller(activity);
        setBackgroundColor(0xFF0E1013);
        setClickable(true);
        setClipChildren(false);

        TextView categoryLabel = createTextView(26, 0xFFEEF2F6, true);
        categoryLabel.setText(title);
        categoryLabel.setSingleLine(true);
        countLabel = createTextView(15, 0xFFB4B8C0, false);
        countLabel.setPadding(dp(14), 0, 0, dp(3));
        this.sortButton = createTextView(15, 0xFFEEF2F6, true);
        this.searchButton = createTextView(15, 0xFFEEF2F6, true);
        // On TV the query is typed with the on-screen keyboard, so a plain TextView is enough and
        // updateViews writes the query into it. Phones get a real EditText wired back to this
        // panel through its text and editor-action handlers.
        if (metrics.isTv()) {
            queryField = createTextView(15, 0xFFEEF2F6, false);
        } else {
            EditText input = new EditText(activity);
            input.setTextSize(15.0f);
            input.setTextColor(0xFFEEF2F6);
            input.setHintTextColor(0xFFB4B8C0);
            input.setHint("Nome…");
            input.setSingleLine(true);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_QUERY_LENGTH)});
            input.setBackground(roundedBackground(0xFF171A1F, 18));
            // With state saving off, the field is not refilled by view-state restoration and
            // starts from the panel's own query.
            input.setSaveEnabled(false);
            input.addTextChangedListener(new SwitchingTextWatcher(SearchPanelView.this, 0));
            input.setOnEditorActionListener(new EditorActionHandler(SearchPanelView.this, 0));
            queryField = input;
        }

        LinearLayout headerColumn = new LinearLayout(activity);
        headerColumn.setOrientation(LinearLayout.VERTICAL);
        headerColumn.setPadding(padding, metrics.tabletPortrait ? dp(12) : dp(isLarge ? 18 : 24), padding, 0);

        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.setGravity(metrics.tabletPortrait ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
        // Only touch screens get a back arrow, and the title is shrunk and ellipsized there to
        // leave room for it.
        if (!metrics.isTv()) {
            TextView backButton = createTextView(30, 0xFFEEF2F6, true);
            backButton.setText("‹");
            backButton.setPadding(0, 0, dp(14), 0);
            backButton.setOnClickListener(new ClickHandler2(SearchPanelView.this, 2));
            backButton.setFocusable(false);
            titleRow.addView(backButton);
            categoryLabel.setEllipsize(TextUtils.TruncateAt.END);
            categoryLabel.setTextSize(22.0f);
        }
        // On phones weight 1 lets the title take the leftover width so the ellipsis can apply; on
        // TV it keeps its natural width.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                metrics.isTv() ? 0.0f : 1.0f
        );
        titleRow.addView(categoryLabel, titleParams);
        titleRow.addView(countLabel);
        headerColumn.addView(titleRow);

        // On tablet portrait the buttons share the title row; everywhere else they sit on their
        // own row below it.
        LinearLayout actionsRow = metrics.tabletPortrait ? titleRow : new LinearLayout(activity);
        if (!metrics.tabletPortrait) {
            actionsRow.setPadding(0, dp(10), 0, 0);
        }
        searchButton.setText(IconText.withIcon(activity, "ic_busca", metrics.isTv() ? "Pesquisar nesta categoria" : "Pesquisar"));
        searchButton.setSingleLine(true);
        sortButton.setSingleLine(true);
        searchButton.setPadding(dp(16), dp(6), dp(16), dp(6));
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.leftMargin = metrics.tabletPortrait ? dp(16) : 0;
        actionsRow.addView(searchButton, searchParams);
        sortButton.setPadding(dp(16), dp(6), dp(16), dp(6));
        LinearLayout.LayoutParams sortParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortParams.leftMargin = dp(12);
        actionsRow.addView(sortButton, sortParams);
        queryField.setPadding(dp(16), dp(6), dp(16), dp(6));
        // On phones width 0 with weight 1 makes the input fill whatever the row has left after the
        // buttons.
        LinearLayout.LayoutParams queryParams = new LinearLayout.LayoutParams(
                metrics.isTv() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                metrics.isTv() ? 0.0f : 1.0f
        );
        queryParams.leftMargin = dp(12);
        actionsRow.addView(queryField, queryParams);
        if (!metrics.tabletPortrait) {
            headerColumn.addView(actionsRow);
        }

        // One chip per section, each clicking back with its section index. Chips are not focusable
        // because highlighting comes from focusMode and focusedCategoryIndex.
        if (!sections.isEmpty()) {
            LinearLayout sectionsRow = new LinearLayout(activity);
            sectionsRow.setPadding(0, dp(10), 0, 0);
            for (int index = 0; index < sections.size(); index++) {
                TextView sectionView = createChipView();
                sectionView.setOnClickListener(new ChannelClickListener(SearchPanelView.this, index, 1));
                sectionView.setFocusable(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                if (index > 0) {
                    params.leftMargin = dp(10);
                }
                sectionsRow.addView(sectionView, params);
                sectionViews.add(sectionView);
            }
            sectionScroll = new HorizontalScrollView(activity);
            sectionScroll.setHorizontalScrollBarEnabled(false);
            sectionScroll.setClipToPadding(false);
            sectionScroll.addView(sectionsRow);
            headerColumn.addView(sectionScroll, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
        addView(headerColumn, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        keyboardLayout = new LinearLayout(activity);
        keyboardLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts null, but index 0 always satisfies the row test, so a row exists before the first
        // key is added.
        ViewGroup keyCursor = null;
        for (int index = 0; index < KEYS.length; index++) {
            // Six keys per row; the three action keys share the last row.
            if (index % 6 == 0 || index == 36) {
                keyCursor = new LinearLayout(activity);
                keyboardLayout.addView(keyCursor);
            }
            TextView key = createTextView(15, 0xFFEEF2F6, true);
            key.setText(KEYS[index]);
            key.setGravity(Gravity.CENTER);
            // Action keys are 96dp wide against 46dp for single characters, so the last row is
            // three wide keys.
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(index >= 36 ? dp(96) : dp(46), dp(28));
            keyParams.setMargins(0, 0, dp(4), dp(4));
            keyCursor.addView(key, keyParams);
            keyViews.add(key);
        }
        LayoutParams keyboardParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardParams.leftMargin = padding;
        // Keyboard sits at contentTop on the left; it stays hidden until updateViews shows it for
        // TV search.
        keyboardParams.topMargin = contentTop;
        keyboardLayout.setVisibility(View.GONE);
        addView(keyboardLayout, keyboardParams);

        gridContainer = new FrameLayout(activity);
        // Unclipped so a focused poster scaled up by its highlight can draw past its cell.
        gridContainer.setClipChildren(false);
        gridContainer.setClipToPadding(false);
        LayoutParams gridParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridParams.topMargin = contentTop + dp(8);
        if (metrics.isTv()) {
            addView(gridContainer, gridParams);
        } else {
            // On phones the grid is wrapped in a default clipping FrameLayout, so scrolled cells
            // are clipped at the grid's top edge rather than over the header.
            FrameLayout gridClipper = new FrameLayout(activity);
            gridClipper.addView(gridContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(gridClipper, gridParams);
        }

        emptyLabel = createTextView(17, 0xFFB4B8C0, false);
        emptyLabel.setVisibility(View.GONE);
        addView(emptyLabel, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));

        // Must run before updateViews, which reads columns and binds posterCells.
        layoutPosters();
        updateViews();
        TvDisplayUtils.setClickListenerNotFocusable(searchButton, new ClickHandler2(SearchPanelView.this, 0));
        TvDisplayUtils.setClickListenerNotFocusable(sortButton, new ClickHandler2(SearchPanelView.this, 1));
        // Fades the whole panel in over 200 ms.
        setAlpha(0.0f);
        animate().alpha(1.0f).setDuration(200L).start();
    }

    /**
     * Used both for the measuring probe and for the real chips, so the reserved height matches
     * what is drawn.
     */
    public final TextView createChipView() {
        TextView chip = createTextView(15, 0xFFEEF2F6, true);
        chip.setSingleLine(true);
        chip.setPadding(dp(16), dp(6), dp(16), dp(6));
        return chip;
    }

    /**
     * Counts entries per language (per country for "Coleções") in first-seen order, skipping empty
     * values. Languages with at least 12 entries become sections and the rest go to
     * ignoredLanguages. The result is "Todas" (empty key, matches all), then the sorted groups,
     * then "Outras" (null key) for whatever remains. Example: 30 items with 20 "pt", 5 "es" and 5
     * empty give Todas 30, pt 20 and Outras 10, with ignoredLanguages holding "es".
     */
    private List buildLanguageSections(List items, String title) {
        LinkedHashMap counts = new LinkedHashMap();
        for (Object entryObject : items) {
            FilterState entry = (FilterState) entryObject;
            String language = "Coleções".equals(title) ? entry.country : entry.language;
            if (language == null) language = "";
            if (!language.isEmpty()) {
                Integer count = (Integer) counts.get(language);
                counts.put(language, count == null ? 1 : count + 1);
            }
        }
        ArrayList groups = new ArrayList();
        HashSet ignoredLanguages = new HashSet();
        for (Object entryObject : counts.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            if (((Integer) entry.getValue()).intValue() >= 12) groups.add(entry);
            else ignoredLanguages.add(entry.getKey());
        }
        // If no language reaches 12 entries, no chips are shown at all, not even "Todas".
        if (groups.isEmpty()) {
            return Collections.emptyList();
        }
        Collections.sort(groups, new SortComparator2(11));
        List result = new ArrayList();
        result.add(new Section2("Todas", items.size(), "", title, ignoredLanguages));
        int grouped = 0;
        for (int index = 0; index < groups.size(); index++) {
            Map.Entry entry = (Map.Entry) groups.get(index);
            result.add(new Section2((String) entry.getKey(), ((Integer) entry.getValue()).intValue(), (String) entry.getKey(), title, ignoredLanguages));
            grouped += ((Integer) entry.getValue()).intValue();
        }
        // Counts everything not in a kept group, including items with no language; "Outras" is
        // added only when this is positive.
        int other = items.size() - grouped;
        if (other > 0) {
            result.add(new Section2("Outras", other, null, title, ignoredLanguages));
        }
        return result;
    }

    /**
     * Builds enough cells for the visible rows and places them; it discards the previous cells, so
     * updateViews must run afterwards to bind them.
     */
    public final void layoutPosters() {
        // While the TV keyboard is open, the grid starts to its right: padding plus 300dp plus
        // 24dp.
        int left = searchVisible && metrics.isTv()
                ? padding + dp(300) + dp(24)
                : padding;
        int stride = posterStepX - posterWidth;
        int right = viewWidth - padding;
        // The stride is added because the last column needs no trailing gap. Example: width 1920,
        // padding 96, poster 200, gap 20 give (1728 + 20) / 220 = 7 columns. Never fewer than 3.
        columns = Math.max(3, (right - left + stride) / posterStepX);
        if (!searchVisible || !metrics.isTv()) {
            // Otherwise the grid is centred. In the example 7 columns span 7 * 220 - 20 = 1520 px,
            // so left is (1920 - 1520) / 2 = 200.
            left = (viewWidth - (columns * posterStepX - stride)) / 2;
        }
        // Two extra rows cover the partly shown row at the top while scrolled by the leftover
        // offset and the partly shown row at the bottom. Example: (1080 - 300) / 330 = 2, plus 2
        // gives 4 rows.
        int rows = ((viewHeight - contentTop) / pageHeight) + 2;
        gridContainer.removeAllViews();
        posterCells.clear();
        for (int index = 0; index < columns * rows; index++) {
            PosterCardView poster = new PosterCardView(this, getContext());
            // The listener gets the cell's position in the pool, not the item's index in
            // visibleItems.
            poster.setOnClickListener(new ChannelClickListener(SearchPanelView.this, index, 0));
            poster.setFocusable(false);
            // Each cell is 30dp taller than the poster so the title fits below the image.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(posterWidth, posterHeight + dp(30));
            params.leftMargin = left + (index % columns) * posterStepX;
            params.topMargin = (index / columns) * pageHeight;
            gridContainer.addView(poster, params);
            posterCells.add(poster);
        }
    }

    public final TextView createTextView(int textSize, int color, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    public final GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = Strings.createColorDrawable(color);
        drawable.setCornerRadius(dp(radius));
        return drawable;
    }

    /**
     * Rounds to whole pixels; for example at density 2.0, dp(46) is 92.
     */
    public final int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (suppressDraw) return;
        super.dispatchDraw(canvas);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (suppressDraw) return;
        LogoHelper.drawBackground(this, canvas);
        super.draw(canvas);
    }

    /**
     * A down event starts tracking. It is intercepted only if a fling was running, so a touch that
     * stops the fling does not also click a poster. flinging is read first because beginDrag
     * clears it. Moves are intercepted once a vertical drag is detected, taking the gesture from
     * the child poster.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean stillFlinging = flinging;
            beginDrag(event);
            return stillFlinging;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragging || startDragIfMoved(event)) {
                return true;
            }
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
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                if (dragging || startDragIfMoved(event)) {
                    // The finger's travel since the drag began is subtracted from the starting
                    // offset and clamped against maxScroll, so dragging up scrolls further down
                    // the list.
                    scrollTarget = MediaUtils2.clamp(startScrollY - Math.round(event.getY() - downY), maxScroll());
                    // Crossing into another row needs a full rebind, because cells must show
                    // different items. Within the same row only the container's leftover offset
                    // changes.
                    if (MediaUtils2.safeDivide(scrollTarget, pageHeight) != lastPage) {
                        updateViews();
                    } else {
                        gridContainer.setScrollY(MediaUtils2.safeRemainder(scrollTarget, pageHeight));
                    }
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                if (dragging && velocityTracker != null) {
                    // Velocity is in px per second, capped at the maximum. It is negated because
                    // an upward finger movement must increase the scroll offset.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = Math.round(-velocityTracker.getYVelocity());
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The fling runs only vertically, from the current offset, within 0 to
                        // maxScroll, and only above the platform's minimum fling speed.
                        scroller.fling(0, scrollTarget, 0, velocity, 0, 0, 0, maxScroll());
                        flinging = true;
                        postOnAnimation(flingRunnable);
                    }
                }
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            } else {
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            return true;
        }
        beginDrag(event);
        return true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the scroller and removes the posted runnable so no fling frame runs after the view
        // leaves the window.
        stopFling();
        super.onDetachedFromWindow();
    }

    public final int maxScroll() {
        // Rows rounded up, for example 25 items in 7 columns give 4 rows; with no columns yet it
        // is 0.
        int rows = columns <= 0 ? 0 : (visibleItems.size() + columns - 1) / columns;
        int dragExtent = dp(24);
        int visibleExtent = viewHeight - contentTop - dp(8);
        return MediaUtils2.scrollExtent(0, rows, pageHeight, dragExtent, visibleExtent);
    }

    /**
     * Re-sorts only when the shared sortOrder changed since filteredItems was built. It then
     * applies the text search and the selected section, and always returns to the top with focus
     * on the first item.
     */
    public final void applyFilter() {
        if (cachedSortOrder != sortOrder || filteredItems == null) {
            filteredItems = PlaylistUtils2.sortChannels(items, sortOrder);
            cachedSortOrder = sortOrder;
        }
        ArrayList base = filteredItems;
        // The trimmed query is normalized with TitleParser before matching; an empty result means
        // no text filter.
        String filter = query == null ? "" : TitleParser.normalizeTitle(query.trim());
        visibleItems = filter.isEmpty() ? new ArrayList(base) : searchMatchingItems(base, filter);
        if (!sections.isEmpty()) {
            // selectedSectionIndex must be a valid index into sections whenever chips exist.
            visibleItems = filterBySection(visibleItems, (Section2) sections.get(selectedSectionIndex));
        }
        pageIndex = 0;
        focusedIndex = 0;
        scrollTarget = 0;
        updateViews();
    }

    /**
     * An empty group key ("Todas") returns the input unchanged. A null key ("Outras") keeps
     * entries with no language or with a language below the 12-entry threshold. Any other key
     * needs an exact match. Country is used for "Coleções" to mirror buildLanguageSections, so
     * chip counts agree with the filtered list.
     */
    private List filterBySection(List source, Section2 section) {
        if (section == null) return source;
        String language = section.groupKey;
        if (language != null && language.isEmpty()) return source;
        ArrayList result = new ArrayList();
        for (Object entryObject : source) {
            FilterState entry = (FilterState) entryObject;
            String entryLanguage = "Coleções".equals(section.category) ? entry.country : entry.language;
            if (entryLanguage == null) entryLanguage = "";
            boolean matches;
            if (language == null) {
                matches = entryLanguage.isEmpty() || section.minorGroups.contains(entryLanguage);
            } else {
                matches = language.equals(entryLanguage);
            }
            if (matches) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Keeps entries whose genre field contains the filter. genre is used as stored, so it must
     * already be in the same normalized form as the filter. For filters of 3 or more characters
     * once spaces are removed, a second test compares both sides with spaces stripped, so spacing
     * differences still match.
     */
    private ArrayList searchMatchingItems(List items, String filter) {
        ArrayList result = new ArrayList();
        String compactFilter = CatalogBuilder.removeSpaces(filter);
        int size = items.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                break;
            }
            FilterState entry = (FilterState) items.get(index);
            boolean matches = entry.genre.contains(filter)
                    || (compactFilter.length() >= 3 && CatalogBuilder.removeSpaces(entry.genre).contains(compactFilter));
            if (matches) {
                result.add(entry);
            }
            index++;
        }
        return result;
    }

    public final void updateViews() {
        int count = visibleItems.size();
        int total = sections.isEmpty() ? items.size() : ((Section2) sections.get(selectedSectionIndex)).count;
        // Without a query this shows "N títulos"; with one, "N de M", where M is the selected
        // section's count or all items. pt-BR grouping turns 29720 into "29.720".
        countLabel.setText(String.format(new Locale("pt", "BR"), query.isEmpty() ? "%,d títulos" : "%,d de %,d", count, total));
        // Focus highlights appear only in remote mode; once scrollEnabled is set by a touch they
        // are all drawn unfocused.
        boolean active = focusMode == 0 && !scrollEnabled;
        if (metrics.isTv()) {
            // The TV field shows the query in curly quotes with a bar glyph as a cursor, or
            // nothing when it is empty.
            queryField.setText(query.isEmpty() ? "" : "“" + query + "▏”");
        }
        queryField.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
        searchButton.setBackground(active ? MediaUtils2.makeTheme(getContext(), dp(18)) : roundedBackground(0xFF1F2329, 18));
        searchButton.setTextColor(0xFFEEF2F6);
        boolean sortActive = focusMode == 3 && !scrollEnabled;
        // sortOptions must have at least 4 entries, since the index is limited to 0 to 3.
        sortButton.setText(IconText.withTrailingIcon(getContext(), (metrics.isTv() ? "Ordenar: " : "Ordem: ") + PlaylistUtils2.sortOptions[sortOrder < 0 || sortOrder >= 4 ? 0 : sortOrder], "ic_seta"));
        // On phones the sort button is hidden while the search field is open.
        sortButton.setVisibility(searchVisible && !metrics.isTv() ? View.GONE : View.VISIBLE); // Esconde no celular quando a busca está ativa
        sortButton.setBackground(sortActive ? MediaUtils2.makeTheme(getContext(), dp(18)) : roundedBackground(0xFF1F2329, 18));
        sortButton.setTextColor(0xFFEEF2F6);

        for (int index = 0; index < sectionViews.size(); index++) {
            Section2 section = (Section2) sections.get(index);
            boolean current = index == selectedSectionIndex;
            boolean category = focusMode == 4 && index == focusedCategoryIndex && !scrollEnabled;
            String formattedCount = String.format(new Locale("pt", "BR"), "%,d", section.count);
            SpannableString label = new SpannableString(section.label + "  " + formattedCount);
            int accent = (current && !category) ? 0xFF4B4E57 : 0xFFB4B8C0;
            // Only the count is recoloured; the span begins after the label and the two separating
            // spaces.
            label.setSpan(new ForegroundColorSpan(accent), section.label.length() + 2, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView chip = (TextView) sectionViews.get(index);
            chip.setText(label);
            chip.setBackground(category
                    ? MediaUtils2.makeTheme(getContext(), dp(18))
                    : roundedBackground(current ? 0xFFF2F3F5 : 0xFF1F2329, 18));
            // The selected chip gets a light background with dark text unless it also has focus,
            // in which case the focus theme wins.
            chip.setTextColor((current && !category) ? 0xFF16171B : 0xFFEEF2F6);
            if (category) {
                if (sectionScroll != null) {
                    // Posted so it runs after the chip's pending layout, with the chip passed
                    // along.
                    sectionScroll.post(new CallbackRunnable3(10, SearchPanelView.this, chip));
                }
            }
        }

        keyboardLayout.setVisibility(searchVisible && metrics.isTv() ? View.VISIBLE : View.GONE);
        for (int index = 0; index < keyViews.size(); index++) {
            boolean focused = focusMode == 1 && index == focusedKey && !scrollEnabled;
            TextView key = (TextView) keyViews.get(index);
            key.setBackground(focused ? MediaUtils2.makeTheme(getContext(), dp(8)) : roundedBackground(0xFF1F2329, 8));
            key.setTextColor(0xFFEEF2F6);
        }
        emptyLabel.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        // The text is refreshed even while hidden, so it is already correct when the list becomes
        // empty.
        emptyLabel.setText("Nada com “" + query + "” nesta categoria.");

        // In touch mode the row and leftover offset come from scrollTarget, clamped again because
        // filtering may have shortened the list.
        if (scrollEnabled) {
            scrollTarget = MediaUtils2.clamp(scrollTarget, maxScroll());
            pageIndex = MediaUtils2.safeDivide(scrollTarget, pageHeight);
            gridContainer.setScrollY(MediaUtils2.safeRemainder(scrollTarget, pageHeight));
        } else {
            // With the remote, the focused row is kept as the second visible row where possible.
            // Example: 7 columns with focusedIndex 30 is row 4, so pageIndex becomes 3; focus in
            // row 0 gives pageIndex 0.
            int focusedRow = columns <= 0 ? 0 : focusedIndex / columns;
            if (focusedRow < pageIndex + 1) {
                pageIndex = Math.max(0, focusedRow - 1);
            }
            if (focusedRow > pageIndex + 1) {
                pageIndex = focusedRow - 1;
            }
        }

        // Recorded so onTouchEvent can tell when a drag crosses into another row.
        lastPage = pageIndex;
        for (int cellIndex = 0; cellIndex < posterCells.size(); cellIndex++) {
            // Cell i always shows item pageIndex * columns + i. Cells past the end are made
            // INVISIBLE rather than GONE so the grid positions stay fixed.
            int entryIndex = pageIndex * columns + cellIndex;
            PosterCardView cell = (PosterCardView) posterCells.get(cellIndex);
            if (entryIndex < count) {
                cell.setVisibility(View.VISIBLE);
                FilterState entry = (FilterState) visibleItems.get(entryIndex);
                // When a cell is given a different entry, its load flag and titleText are reset so
                // state from the previous entry is not reused.
                if (!PlaylistUtils2.sameChannel(cell.channel, entry)) {
                    cell.loadRequested = false;
                    cell.titleText = "";
                }
                cell.channel = entry;
                cell.titleView.setText(entry.name);
                String imageUrl = PlaylistUtils2.posterUrl(entry.sortKey, "w342");
                cell.overlayText.setText(entry.name);
                // The image is rebound when the cell has no drawable, or when the URL changed and
                // titleText does not hold the cell's current URL. Otherwise the existing image is
                // kept across rebinds.
                if (cell.poster.getDrawable() == null
                        || (!imageUrl.equals(cell.imageUrl)
                        && (cell.titleText.isEmpty() || !cell.titleText.equals(cell.imageUrl)))) {
                    cell.imageUrl = imageUrl;
                    cell.bindImage(imageUrl);
                }
                // The focused poster is scaled to 1.08 and moved to the front so its enlarged
                // frame overlaps its neighbours instead of being covered.
                boolean focused = !scrollEnabled && focusMode == 2 && entryIndex == focusedIndex;
                MediaUtils2.setFocusHighlight(cell.imageFrame, cell, focused, cell.border, 1.08f, cell.panel.dp(10));
                cell.titleView.setTextColor(focused ? 0xFFEEF2F6 : 0xFFB4B8C0);
                cell.titleView.setTypeface(focused ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                if (focused) {
                    cell.bringToFront();
                }
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }

        // Prefetch the posters of the next two rows.
        int preloadStart = pageIndex * columns + posterCells.size();
        // Starts just past the last pooled cell and covers at most two rows, stopping at the end
        // of the list. Example: pageIndex 3, 7 columns and 28 cells prefetch entries 49 to 62.
        for (int entryIndex = preloadStart; entryIndex < Math.min(count, preloadStart + columns * 2); entryIndex++) {
            String imageUrl = PlaylistUtils2.posterUrl(((FilterState) visibleItems.get(entryIndex)).sortKey, "w342");
            imageLoader.prefetch(posterWidth, posterHeight, imageUrl);
        }
        // Announces whatever has focus; the bounds checks avoid reading past lists that a new
        // filter has just shortened.
        if (focusMode == 0) {
            PlaylistUtils2.announceAccessibility(this, "Pesquisar nesta categoria");
        } else if (focusMode == 3) {
            int order = sortOrder < 0 || sortOrder >= 4 ? 0 : sortOrder;
            PlaylistUtils2.announceAccessibility(this, "Ordenar por " + PlaylistUtils2.sortOptions[order]);
        } else if (focusMode == 4 && focusedCategoryIndex < sections.size()) {
            PlaylistUtils2.announceAccessibility(this, "Mostrar " + ((Section2) sections.get(focusedCategoryIndex)).label + ", " + ((Section2) sections.get(focusedCategoryIndex)).count + " títulos");
        } else if (focusMode == 1 && focusedKey < KEYS.length) {
            PlaylistUtils2.announceAccessibility(this, KEYS[focusedKey]);
        } else if (focusMode == 2 && focusedIndex < visibleItems.size()) {
            PlaylistUtils2.announceAccessibility(this, AppUtil.describeItem((FilterState) visibleItems.get(focusedIndex), false, false, 0, ""));
        }
    }

    public final boolean startDragIfMoved(MotionEvent event) {
        // Only axis result 2 starts a drag here; any other result leaves the gesture to children.
        int axis = MediaUtils2.dominantAxis(event.getX() - downX, event.getY() - downY, touchSlop);
        if (axis == 2) {
            dragging = true;
            // downY is reset to the current point so the slop distance already travelled does not
            // make the content jump.
            downY = event.getY();
            startScrollY = scrollTarget;
            if (getParent() != null) {
                // Stops ancestors from taking over the vertical drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (queryField.hasFocus()) {
                hideKeyboard();
            }
            return true;
        }
        return false;
    }

    /**
     * On the first touch with a remote-driven panel, scroll mode is turned on and the current row
     * is converted to pixels, so the content does not jump. Any fling is stopped and the new down
     * point becomes the drag origin.
     */
    public final void beginDrag(MotionEvent event) {
        if (!scrollEnabled) {
            scrollEnabled = true;
            scrollTarget = pageIndex * pageHeight;
            updateViews();
        }
        stopFling();
        downX = event.getX();
        downY = event.getY();
        startScrollY = scrollTarget;
        dragging = false;
        // One tracker is reused across gestures and released on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    public final void stopFling() {
        flinging = false;
        scroller.forceFinished(true);
        removeCallbacks(flingRunnable);
    }

    public final void hideKeyboard() {
        // Nothing to hide on TV, where the query field is a plain TextView.
        if (metrics.isTv()) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        queryField.clearFocus();
    }

    /**
     * The length check happens before appending, so a 39-character query still accepts one more
     * value. Every accepted append re-runs applyFilter, which returns the grid to the top.
     */
    public final void appendQuery(String value) {
        if (query.length() < MAX_QUERY_LENGTH) {
            query += value;
            applyFilter();
        }
    }
}
