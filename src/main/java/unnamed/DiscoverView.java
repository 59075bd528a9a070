/*
 * Builds and runs the Discover screen. It has a hero area with the focused title's backdrop and
 * details, a tab bar, and a stack of horizontally scrolling rows of movie or series cards. A
 * search mode uses an on-screen keyboard on TV and a text field elsewhere. rebuildRows turns the
 * current tab or query into GroupHolder rows from lists held in cardCache, and prefetchVisible and
 * prefetchCard request missing lists through the repository. The same recycled CarouselRow cells
 * serve two layouts: a key-driven one placed by selectedIndex and scrollPositions (card indexes),
 * and a touch free-scroll one placed by scrollOffsetHolder and seekOffsets (pixels).
 * beginFreeScroll and switchToGrid convert between them. Keys and touches go first to the top
 * overlay, then to the detail grid, then to the screen itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tela Descobrir: trilhos de filmes e séries, busca e rolagem livre por toque. */
public final class DiscoverView extends FrameLayout {
    /**
     * uiMode values. UI_TABS puts key focus on the tab bar (or, on touch devices in search, on the
     * text field). UI_ROWS puts it on a card row, and UI_SEARCH on the TV on-screen keyboard.
     */
    private static final int UI_TABS = 0;
    private static final int UI_ROWS = 1;
    private static final int UI_SEARCH = 2;

    /**
     * touchMode values. beginDrag locks a drag to one axis, and it keeps that axis until ACTION_UP
     * or ACTION_CANCEL resets it to DRAG_AXIS_NONE.
     */
    private static final int DRAG_AXIS_NONE = 0;
    private static final int DRAG_AXIS_HORIZONTAL = 1;
    private static final int DRAG_AXIS_VERTICAL = 2;

    /**
     * Labels in keyboardIndex order. Indexes 0–35 are letters and digits laid out six per row.
     * Indexes 36–38 are the wide action keys, which pressKey handles by label instead of appending
     * them to the query.
     */
    public static final String[] keyboardKeys = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
            "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "espaço", "apagar", "limpar"};
    public static final Object LOCK = new Object();

    /**
     * Index into rows of the key-focused row. rebuildRows clamps it to 0 even when rows is empty,
     * so code must still check rows before indexing with it.
     */
    public int selectedIndex;
    public int keyboardIndex;
    public boolean destroyed;
    /**
     * Vertical free-scroll offset in pixels, clamped against scrollLimit. Besides moving the rows,
     * updateScrollPosition also uses it to pull the hero up and to fade in the tab bar background.
     */
    public int scrollOffsetHolder;
    /**
     * Incremented by updateCells in free-scroll mode. A cell whose pendingIndex differs from it is
     * rebound even when its row and card position are unchanged, which forces visible cells to
     * pick up new data.
     */
    public int layoutVersion;
    public VelocityTracker velocityTracker;
    public float touchDownX;
    public float touchDownY;
    public int startScrollOffset;
    public int startScrollX;
    /**
     * Track name of the row under the finger at touch-down. It is null when the touch began over
     * the tab area or below the last row, and beginDrag then refuses horizontal drags.
     */
    public String touchCardKey;
    /**
     * Track name of the row a horizontal fling is moving. It is null for a vertical fling.
     */
    public String flingCardKey;
    public boolean flinging;
    public MovieGridView detailView;
    public ArrayList movieGenres;
    public ArrayList seriesGenres;
    /**
     * Arguments of the open detail grid, in the same four-slot layout the constructor reads back
     * from viewState.primary: track, entries, start position and title override.
     */
    public Object[] pendingDetailArgs;
    public ResultItem pendingCard;
    public boolean pendingCardActive;
    public String query = "";
    public List tabItems = Collections.EMPTY_LIST;
    public final ArrayList rows = new ArrayList();
    /**
     * Loaded card lists keyed by cardKey. An empty list means the list came back with no cards,
     * and rebuildRows then drops single-list rows instead of showing a loading placeholder.
     */
    public final HashMap cardCache = new HashMap();
    /**
     * Keyed by cardKey; openRow reads it as the detail grid's start position for rows whose raw
     * track kind is 1.
     */
    public final HashMap savedIndexes = new HashMap();
    /**
     * cardKeys treated as having no list; prefetchCard adds one when no URL can be built.
     * rebuildRows shows no loading row for these keys, and syncFavorites removes or re-requests
     * them to retry.
     */
    public final HashSet unavailableKeys = new HashSet();
    /**
     * Card index per track name for the key-driven layout. seekOffsets holds pixel offsets per
     * track name for free scroll. beginFreeScroll and switchToGrid convert one map into the other,
     * and searching or changing tab clears both.
     */
    public final HashMap scrollPositions = new HashMap();
    public int uiMode = UI_TABS;
    public int tabIndex = 0;
    public final TextView[] tabViews = new TextView[3];
    public final ArrayList keyViews = new ArrayList();
    public final ViewUpdateTask relayoutRunnable = new ViewUpdateTask(this, 3);
    /**
     * cardKeys with a list request issued. prefetchCard returns early while a key is here, so it
     * never starts two requests for the same key.
     */
    public final HashSet pendingKeys = new HashSet();
    public long lastInteraction = SystemClock.elapsedRealtime();
    public final ViewTickRunnable hintRunnable = new ViewTickRunnable(this, 0);
    public final ViewUpdateTask clearRunnable = new ViewUpdateTask(this, 4);
    public final ArrayList overlays = new ArrayList();
    public final PlayerUiListener listener = new PlayerUiListener(this);
    /**
     * Its target is the card view that last took the focus zoom; focusCurrentCell reads it and
     * replaces it.
     */
    public final TaskWrapper focusHolder = new TaskWrapper(4, false);
    public final ViewUpdateTask refreshRunnable = new ViewUpdateTask(this, 5);
    public final ViewUpdateTask updateRunnable = new ViewUpdateTask(this, 6);
    public final ViewUpdateTask focusRunnable = new ViewUpdateTask(this, 7);
    /**
     * Sign of the last horizontal key move, stored by moveSelection.
     */
    public int direction = 1;
    public final ViewUpdateTask idleRunnable = new ViewUpdateTask(this, 8);
    /**
     * Genre cover URLs in memory, keyed by "s:" or "f:" plus the genre. An empty string records
     * that the genre has no cover, so loadGenreCover stops without a request.
     */
    public final HashMap genreIconCache = new HashMap();
    /**
     * Genre cache keys whose list request loadBackdropFor has already started; it is checked
     * before each request.
     */
    public final HashSet pendingGenreKeys = new HashSet();
    public final HashMap genreCache = new HashMap();
    public final HashSet pendingDetailKeys = new HashSet();
    public String lastBackdropUrl = "";
    /**
     * Horizontal pixel offset of each row in free-scroll mode, keyed by track name and clamped
     * against rowScrollLimit when written and read.
     */
    public final HashMap seekOffsets = new HashMap();
    public int touchMode = DRAG_AXIS_NONE;
    public final ViewTickRunnable flingRunnable = new ViewTickRunnable(this, 1);
    public final ViewUpdateTask attachListener = new ViewUpdateTask(this, 1);
    public final CatalogManager repository;
    public final InicioActionHandler navigator;
    public final CoverCache imageLoader;
    public final ScreenLayout layoutMetrics;
    public final boolean reduceMotion;
    public final int cardWidth;
    public final int screenHeight;
    public final int posterHeight;
    public final int cellWidth;
    public final int gridWidth;
    public final int rowSize;
    public final int sideGutter;
    public final int tabBarHeight;
    public final int rowStep;
    public final int topInset;
    public final int barHeight;
    public final int backdropHeight;
    public final int thumbWidth;
    public final int scrollRange;
    /**
     * Recycled row views. In both layouts row N is drawn by cells[N mod cells.length], so the
     * array must cover every row that can be on screen at once.
     */
    public final CarouselRow[] cells;
    /**
     * How many cells updateCells may show from the selected row downward in the key-driven layout;
     * cells past this count stay invisible.
     */
    public final int visibleCells;
    /**
     * True selects the touch free-scroll path through updateScrollPosition, and false the
     * key-driven path. It starts true off TV. beginFreeScroll sets it on touch-down, and
     * switchToGrid clears it on a navigation key.
     */
    public boolean useGridLayout;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final OverScroller scroller;
    public final FrameLayout rootFrame;
    public final View backdropView;
    public final CropImageView backdropImage;
    public final View leftShade;
    public final View bottomShade;
    public final View topShade;
    public final LinearLayout headerColumn;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView infoView;
    public final TextView castView;
    public final LinearLayout searchPanel;
    public final TextView searchHint;
    public final LinearLayout keyboardContainer;
    public EditText searchField;
    public final LinearLayout tabContainer;
    public final TextView discoverLabel;
    public final ChildOrderLayout gridContainer;
    public final TextView emptyMessage;
    public final TextView hintBar;
    public boolean seriesTab;
    public boolean searchMode;
    /**
     * True when key focus is on the selected row's header instead of its cards. Only rows whose
     * track.locked is set take it, and Enter there opens the whole row through openRow.
     */
    public boolean rowHeaderFocused;

    /**
     * Reads every size from the computed screen layout once and builds the view tree in drawing
     * order. It then restores tab, query, search mode, detail grid and overlay stack from
     * viewState when one is given.
     */
    public DiscoverView(Context context, CatalogManager repo, InicioActionHandler nav, ViewState viewState) {
        super(context);
        repository = repo;
        navigator = nav;
        imageLoader = CoverCache.getInstance(context);
        layoutMetrics = TvDisplayUtils.computeScreenLayout(context);
        reduceMotion = PlaylistUtils2.isLightMode(context);
        cardWidth = layoutMetrics.screenWidth;
        screenHeight = layoutMetrics.screenHeight;
        posterHeight = layoutMetrics.heroHeight;
        cellWidth = layoutMetrics.posterWidth;
        gridWidth = layoutMetrics.posterHeight;
        rowSize = layoutMetrics.posterRowStep;
        sideGutter = layoutMetrics.horizontalPadding;
        int minX = toPx(16);
        float density = getResources().getDisplayMetrics().density;
        // Tab bar height scales with gridWidth, with a floor of 16dp. Example: density 2 and
        // gridWidth 300 give ceil(8 + 6 + 41.4) = 56px, which beats the 32px floor.
        int desired = (int) Math.ceil(density * 4.0F + (3.0F * density + gridWidth * 0.13799998F));
        tabBarHeight = Math.max(minX, desired);
        // Each row slot is the layout's rowHeight plus whatever tabBarHeight adds beyond 16dp.
        // With tabBarHeight 56px at density 2 and rowHeight 240, rowStep is 56 - 32 + 240 = 264.
        rowStep = tabBarHeight - toPx(16) + layoutMetrics.rowHeight;
        int tabBarTop = tabBarHeight - toPx(16);
        // The grid's top inset is detailsTop shifted up by that same extra, so the rows keep their
        // place relative to the details area.
        topInset = layoutMetrics.detailsTop - tabBarTop;
        barHeight = layoutMetrics.columnCount;
        backdropHeight = Math.round(gridWidth * 0.62f);
        thumbWidth = Math.round(backdropHeight * 1.9f);
        // Genre thumbnails are wider than posters, so their card spacing keeps the poster gap but
        // swaps in thumbWidth. Example: gridWidth 300 gives backdropHeight 186 and thumbWidth 353.
        // With rowSize 220 and cellWidth 200, scrollRange = 20 + 353 = 373.
        scrollRange = rowSize - cellWidth + thumbWidth;
        int visible = layoutMetrics.rowCount;
        boolean fillScreen = layoutMetrics.isTv();
        // On TV there are enough cells to cover the screen plus one extra. Example: screenHeight
        // 1080 and rowStep 300 give (1080 + 299) / 300 + 1 = 5, unless rowCount is larger.
        int overscan = fillScreen ? Math.max(visible, (screenHeight + rowStep - 1) / rowStep + 1) : visible;
        cells = new CarouselRow[overscan];
        // Off TV every cell may be shown; on TV only rowCount cells are, even when more exist.
        visibleCells = !layoutMetrics.isTv() ? overscan : visible;
        useGridLayout = !layoutMetrics.isTv();
        ViewConfiguration android = ViewConfiguration.get(context);
        touchSlop = android.getScaledTouchSlop();
        minFlingVelocity = android.getScaledMinimumFlingVelocity();
        maxFlingVelocity = android.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        // closeSearch restores this same background value, while enterSearch replaces it during
        // search.
        setBackgroundColor(-15855597);
        setClickable(true);
        setFocusable(false);
        setClipChildren(false);
        rootFrame = new FrameLayout(context);
        if (layoutMetrics.isTv()) {
            rootFrame.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        addView(rootFrame, new LayoutParams(LayoutParams.MATCH_PARENT, posterHeight, Gravity.TOP));
        backdropView = new View(context);
        int backdropWidth = layoutMetrics.contentWidth;
        rootFrame.addView(backdropView, new LayoutParams(backdropWidth, posterHeight, Gravity.END | Gravity.TOP));
        backdropImage = new CropImageView(context);
        backdropImage.setCropToPadding(true);
        rootFrame.addView(backdropImage, new LayoutParams(backdropWidth, posterHeight, Gravity.END | Gravity.TOP));
        leftShade = new View(context);
        leftShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-15855597, ColorPalettes.withAlpha(-15855597, 179), ColorPalettes.withAlpha(-15855597, 0), ColorPalettes.withAlpha(-15855597, 0)}));
        rootFrame.addView(leftShade, new LayoutParams(backdropWidth, posterHeight, Gravity.END | Gravity.TOP));
        // Landscape drops the left gradient over the backdrop.
        if (layoutMetrics.landscape) {
            leftShade.setVisibility(GONE);
        }
        bottomShade = new View(context);
        bottomShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalettes.withAlpha(-15855597, 0), -15855597}));
        float bottomRatio = layoutMetrics.landscape ? 0.55f : 0.35f;
        LayoutParams bottomShadeParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(posterHeight * bottomRatio));
        // The bottom gradient covers the lower 55% (landscape) or 35% (portrait) of the hero.
        // Example: a 600px portrait hero gets a 210px gradient starting at 390px, so it ends
        // exactly at the hero's bottom edge.
        bottomShadeParams.topMargin = posterHeight - Math.round(posterHeight * bottomRatio);
        rootFrame.addView(bottomShade, bottomShadeParams);
        // Compact mode hides the whole hero frame; closeSearch checks the same flag before showing
        // it again.
        if (layoutMetrics.compactMode) {
            rootFrame.setVisibility(GONE);
        }
        topShade = new View(context);
        topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalettes.withAlpha(-15855597, 204), ColorPalettes.withAlpha(-15855597, 0)}));
        addView(topShade, new LayoutParams(LayoutParams.MATCH_PARENT, toPx(layoutMetrics.landscape ? 130 : 90)));
        headerColumn = new LinearLayout(context);
        headerColumn.setOrientation(LinearLayout.VERTICAL);
        titleView = createTextView(layoutMetrics.titleTextSize, -1117450, true);
        TvDisplayUtils.limitLines(titleView, 2);
        titleView.setShadowLayer(8f, 0f, 0f, -1442840576);
        subtitleView = createTextView(16, -4933440, false);
        subtitleView.setPadding(0, toPx(2), 0, 0);
        TvDisplayUtils.limitLines(subtitleView, 2);
        infoView = createTextView(13, -1117450, false);
        infoView.setPadding(0, toPx(8), 0, 0);
        AppUtil.applyLineSpacing(infoView);
        TvDisplayUtils.limitLines(infoView, 2);
        castView = createTextView(15, -1117450, false);
        TvDisplayUtils.limitLines(castView, 3);
        castView.setPadding(0, toPx(8), 0, 0);
        // Break strategy and hyphenation are switched off on all four hero texts, only from API 23
        // on.
        if (Build.VERSION.SDK_INT >= 23) {
            TextView[] heroTexts = new TextView[]{titleView, subtitleView, infoView, castView};
            for (TextView heroText : heroTexts) {
                PlatformCompat.disableBreakStrategy(heroText);
                PlatformCompat.disableHyphenation(heroText);
            }
        }
        headerColumn.addView(titleView);
        headerColumn.addView(subtitleView);
        headerColumn.addView(infoView);
        headerColumn.addView(castView);
        LayoutParams heroParams;
        // In landscape the text column fills the hero's height and sits at its bottom. In portrait
        // it wraps its content below the header, with an extra 8dp off TV.
        if (layoutMetrics.landscape) {
            heroParams = new LayoutParams(layoutMetrics.contentInnerWidth, posterHeight);
            headerColumn.setGravity(Gravity.BOTTOM);
            headerColumn.setPadding(0, 0, 0, toPx(12));
        } else {
            heroParams = new LayoutParams(layoutMetrics.contentInnerWidth, LayoutParams.WRAP_CONTENT);
            heroParams.topMargin = layoutMetrics.headerHeight + (layoutMetrics.isTv() ? 0 : toPx(8));
        }
        heroParams.leftMargin = sideGutter;
        addView(headerColumn, heroParams);
        if (layoutMetrics.compactMode) {
            headerColumn.setVisibility(GONE);
        }
        if (!layoutMetrics.landscape) {
            headerColumn.getViewTreeObserver().addOnPreDrawListener(new LayoutPreDrawListener(this, 1));
        }
        TvDisplayUtils.setClickListenerNotFocusable(headerColumn, new ActionClickListener(this, 0));
        TvDisplayUtils.setClickListenerNotFocusable(backdropImage, new ActionClickListener(this, 1));
        searchPanel = new LinearLayout(context);
        searchPanel.setOrientation(LinearLayout.VERTICAL);
        searchHint = createTextView(18, -1117450, true);
        searchHint.setPadding(toPx(12), toPx(4), toPx(12), toPx(4));
        searchHint.setBackground(roundedBackground(-15263201, toPx(10)));
        keyboardContainer = new LinearLayout(context);
        keyboardContainer.setOrientation(LinearLayout.VERTICAL);
        keyboardContainer.setPadding(0, toPx(8), 0, 0);
        LinearLayout keyRow = null;
        for (int ki = 0; ki < keyboardKeys.length; ki++) {
            // Seis letras/números por linha; as três teclas de ação ficam juntas na última.
            if ((ki < 36 && ki % 6 == 0) || ki == 36) {
                keyRow = new LinearLayout(context);
                keyboardContainer.addView(keyRow);
            }
            TextView key = createTextView(15, -1117450, true);
            key.setText(keyboardKeys[ki]);
            key.setGravity(Gravity.CENTER);
            // Action keys are 96dp wide and character keys 46dp, so with the 4dp right margin the
            // three-key last row spans 3×100 = 300dp, the same as a six-key row at 6×50.
            int keyWidth = toPx(ki >= 36 ? 96 : 46);
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(keyWidth, toPx(26));
            keyParams.setMargins(0, 0, toPx(4), toPx(4));
            key.setOnClickListener(new SelectionClickListener(this, ki, 0));
            key.setFocusable(false);
            keyRow.addView(key, keyParams);
            keyViews.add(key);
        }
        LayoutParams searchPanelParams;
        // TV builds no EditText. searchHint shows the typed query, and searchField stays null,
        // which hideKeyboard, focusSearchField and handleKey all check.
        if (layoutMetrics.isTv()) {
            int typePanelWidth = toPx(296);
            searchPanel.addView(searchHint, new LinearLayout.LayoutParams(typePanelWidth, LayoutParams.WRAP_CONTENT));
            searchPanel.addView(keyboardContainer);
            searchPanelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            searchPanelParams.leftMargin = sideGutter;
            searchPanelParams.topMargin = getHeaderHeight();
        } else {
            searchField = new EditText(context);
            searchField.setSingleLine(true);
            searchField.setInputType(InputType.TYPE_CLASS_TEXT);
            searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            searchField.setHint("Nome do filme ou série");
            searchField.setHintTextColor(-4933440);
            searchField.setTextColor(-1117450);
            searchField.setTextSize(17f);
            // The 40-character limit matches the cap in appendKey, so typed and on-screen keyboard
            // queries share one length limit.
            searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            searchField.setPadding(toPx(14), toPx(10), toPx(14), toPx(10));
            searchField.setBackground(roundedBackground(-15263201, toPx(10)));
            // With state saving off, the field's text comes only from the query restored out of
            // viewState.
            searchField.setSaveEnabled(false);
            searchField.addTextChangedListener(new SwitchingTextWatcher(this, 1));
            searchField.setOnEditorActionListener(new EditorActionHandler(this, 3));
            searchPanel.addView(searchField, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            searchPanel.setPadding(sideGutter, toPx(6), sideGutter, toPx(8));
            searchPanel.setBackgroundColor(-16777216);
            searchPanelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            searchPanelParams.topMargin = getHeaderHeight();
        }
        searchPanel.setVisibility(GONE);
        addView(searchPanel, searchPanelParams);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.VERTICAL);
        tabContainer.setPadding(sideGutter, toPx(10), sideGutter, toPx(layoutMetrics.isTv() ? 0 : 8));
        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setGravity(Gravity.CENTER_VERTICAL);
        tabRow.addView(LogoHelper.createLogoView(context, layoutMetrics.isTv() ? layoutMetrics.dp(38) : layoutMetrics.sideMargin() - layoutMetrics.dp(18)));
        discoverLabel = createTextView(layoutMetrics.isTv() ? 22 : 18, -1117450, true);
        discoverLabel.setText("Descobrir");
        discoverLabel.setSingleLine(true);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = layoutMetrics.cardSpacing(true);
        tabRow.addView(discoverLabel, labelParams);
        String[] tabNames = new String[]{"Filmes", "Séries", "Buscar filme ou série…"};
        for (int ti = 0; ti < tabViews.length; ti++) {
            // The movie and series tabs use 14sp only when layoutMetrics.deviceType is 3; the
            // search tab is always 16sp.
            boolean noSpinPad = ti == 2 || layoutMetrics.deviceType != 3;
            TextView tab = createTextView(noSpinPad ? 16 : 14, -4933440, false);
            tab.setSingleLine(true);
            tab.setText(tabNames[ti]);
            if (ti == 2) {
                tab.setPadding(toPx(14), toPx(5), toPx(14), toPx(5));
            } else {
                tab.setPadding(layoutMetrics.gridSpacing(), toPx(4), layoutMetrics.gridSpacing(), toPx(4));
            }
            tab.setOnClickListener(new SelectionClickListener(this, ti, 1));
            tab.setFocusable(false);
            tabViews[ti] = tab;
        }
        LinearLayout.LayoutParams moviesTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams seriesTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moviesTabParams.leftMargin = layoutMetrics.cardSpacing(true);
        seriesTabParams.leftMargin = layoutMetrics.cardSpacing(false);
        tabRow.addView(tabViews[0], moviesTabParams);
        tabRow.addView(tabViews[1], seriesTabParams);
        // In landscape the search tab gets its own line under the logo and tabs. In portrait a
        // weighted spacer pushes it to the right end of the same row.
        if (layoutMetrics.landscape) {
            tabContainer.addView(tabRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams searchTabParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            searchTabParams.topMargin = toPx(8);
            tabContainer.addView(tabViews[2], searchTabParams);
        } else {
            View spacer = new View(context);
            tabRow.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
            LinearLayout.LayoutParams searchTabRowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            searchTabRowParams.leftMargin = toPx(12);
            tabRow.addView(tabViews[2], searchTabRowParams);
            tabContainer.addView(tabRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        tabViews[2].setMinWidth(layoutMetrics.landscape ? 0 : toPx(220));
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        gridContainer = new ChildOrderLayout(this, context);
        gridContainer.setOrientation(LinearLayout.VERTICAL);
        gridContainer.setClipChildren(false);
        gridContainer.setClipToPadding(false);
        // Cells are stacked in a vertical LinearLayout, each rowStep tall, so cell i's own layout
        // slot starts at i×rowStep. The translations in updateCells and updateScrollPosition
        // subtract that slot.
        for (int ci = 0; ci < cells.length; ci++) {
            cells[ci] = new CarouselRow(this, context);
            gridContainer.addView(cells[ci], new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowStep));
        }
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridParams.topMargin = topInset;
        addView(gridContainer, gridParams);
        // Off TV the rows scroll under the top shade, search panel and tab bar, so those are
        // raised above gridContainer.
        if (!layoutMetrics.isTv()) {
            topShade.bringToFront();
            searchPanel.bringToFront();
            tabContainer.bringToFront();
        }
        emptyMessage = createTextView(18, -4933440, false);
        emptyMessage.setGravity(Gravity.CENTER);
        emptyMessage.setPadding(sideGutter, 0, sideGutter, 0);
        emptyMessage.setVisibility(GONE);
        addView(emptyMessage, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(screenHeight * 0.4f), Gravity.BOTTOM));
        hintBar = createTextView(16, -15265270, true);
        hintBar.setBackground(roundedBackground(-1529542, toPx(22)));
        hintBar.setPadding(toPx(18), toPx(8), toPx(18), toPx(8));
        hintBar.setVisibility(GONE);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = toPx(24);
        addView(hintBar, hintParams);
        // Restores the series tab, the query and search mode first, because layoutCells and
        // rebuildRows below both depend on them.
        if (viewState != null) {
            seriesTab = viewState.loaded;
            query = viewState.text != null ? viewState.text : "";
            if (searchField != null) {
                searchField.setText(query);
            }
            if (viewState.active) {
                searchMode = true;
                // Off TV a restored search starts in UI_TABS, where the text field rather than the
                // keyboard is the entry point.
                uiMode = layoutMetrics.isTv() ? UI_SEARCH : UI_TABS;
            }
        }
        // Lays out cells and builds rows with prefetch before choosing the focus mode, because the
        // key-driven mode needs to know whether any row exists.
        layoutCells();
        rebuildRows(true);
        if (searchMode) {
            enterSearch(false);
        } else if (!useGridLayout) {
            uiMode = rows.isEmpty() ? UI_TABS : UI_ROWS;
            rowHeaderFocused = false;
        }
        updateTabs();
        updateCells(0);
        scheduleScroll();
        // Starts hintRunnable after ten seconds; releaseResources removes it.
        postDelayed(hintRunnable, 10_000);
        if (viewState != null) {
            Object[] detail = (Object[]) viewState.primary;
            if (detail != null) {
                // Reopens the detail grid from the same four-slot array that showDetail stores in
                // pendingDetailArgs.
                showDetail((ListEntry2) detail[0], (List) detail[1], (Integer) detail[2], (String) detail[3]);
                MovieGridView grid = detailView;
                if (grid != null) {
                    int sortOrder = viewState.kind;
                    // A restored sort order is applied only when the grid allows sorting and the
                    // value is 1 or 2.
                    if (grid.searchOptions.kindIsFive && sortOrder > 0 && sortOrder < 3) {
                        grid.setSortOrder(sortOrder);
                    }
                }
            }
            // Restores overlays in list order, so the last entry ends on top. Each page starts
            // with a kind string followed by that kind's arguments.
            ArrayList overlayStack = (ArrayList) viewState.items;
            for (Object entryObj : overlayStack) {
                Object[] page = (Object[]) entryObj;
                String kind = (String) page[0];
                FocusMenuView overlay = null;
                switch (kind) {
                    case "eps":
                    case "info": {
                        ChannelSource show = (ChannelSource) page[1];
                        Object result = repository.peekCached(MediaParser2.buildDetailsUrl(show.id, show.series));
                        // Info and episode pages need details already in the repository cache.
                        // When they are missing, the constructor returns here, and later pages are
                        // not restored.
                        if (!(result instanceof PairHolder)) {
                            return;
                        }
                        PairHolder show2 = (PairHolder) result;
                        if (page[0].equals("info")) {
                            overlay = new TitleInfoView(getContext(), repository, listener, show, show2, (Boolean) page[2]);
                            break;
                        } else {
                            overlay = new SeasonsView(getContext(), repository, listener, show, show2, (Integer) page[2]);
                            break;
                        }
                    }
                    case "pessoa":
                        overlay = new MessageCard(getContext(), repository, listener, (Integer) page[1], (String) page[2]);
                        break;
                    case "ficha":
                        overlay = new MovieDetailView(getContext(), repository, listener, (ChannelSource) page[1]);
                        break;
                }
                // An unrecognised page kind also ends the restoration at this point.
                if (overlay == null) {
                    return;
                }
                pushOverlay(overlay);
            }
        }
    }

    /**
     * Keys that count as D-pad navigation: the four directions, centre and Enter. When
     * useGridLayout is set, these switch back to the key-driven layout.
     */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Builds the cardCache key for a track. Example: a series list named "emalta" gives
     * "s:emalta", and a raw kind 6 track with tag "x" and name "buscaf" gives "b:x:buscaf". The
     * merged-row lookup in rebuildRows builds its "s:"/"f:" keys by hand, so the two forms must
     * stay in step.
     */
    public static String cardKey(ListEntry2 track) {
        int trackKind = track.kind;
        String trackName = track.name;
        if (trackKind == 6) {
            return "b:" + track.tag + ":" + trackName;
        } else {
            return Strings.appendTwoAndString(new StringBuilder(), track.enabled ? "s:" : "f:", trackName);
        }
    }

    public static GradientDrawable roundedBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Returns the first row whose track name equals name, or null; track names act as keys in
     * scrollPositions, seekOffsets and the touch fields.
     */
    public final GroupHolder findRow(String name) {
        if (name == null) return null;
        int total = rows.size();
        for (int ri = 0; ri < total; ri++) {
            GroupHolder row = (GroupHolder) rows.get(ri);
            if (row.groupInfo.name.equals(name)) return row;
        }
        return null;
    }

    /**
     * Horizontal scroll limit of one row, based on its card count. Genre rows use thumbnail
     * spacing (scrollRange and thumbWidth), and other rows use poster spacing (rowSize and
     * cellWidth).
     */
    public final int rowScrollLimit(GroupHolder row) {
        int spacing = row.hasSubset() ? scrollRange : rowSize;
        int cardWidth = row.hasSubset() ? thumbWidth : cellWidth;
        return MediaUtils2.scrollOffsetSize(row.size(), spacing, spacing - cardWidth, sideGutter, this.cardWidth);
    }

    /**
     * Vertical free-scroll limit, from the top offset, the row count, rowStep, a 16dp bottom pad
     * and the screen height.
     */
    public final int scrollLimit() {
        int topPad = getTopOffset();
        int totalRows = rows.size();
        int step = rowStep;
        int padBottom = toPx(16);
        int height = screenHeight;
        return MediaUtils2.scrollExtent(topPad, totalRows, step, padBottom, height);
    }

    /**
     * Moves key focus to the TV on-screen keyboard and redraws the key highlight and the rows
     * without focus.
     */
    public final void enterKeyboardMode() {
        uiMode = UI_SEARCH;
        rowHeaderFocused = false;
        updateSearchHint();
        updateCells(0);
    }

    /**
     * Rebuilds rows from scratch for the current mode. In search, the normalised query yields two
     * search tabs. Otherwise the movie or series tab yields its fixed sections. Each section
     * becomes a row according to what is cached, and the previous selection is kept by track name.
     * It also sets the empty-screen message and, when preload is true, prefetches the lists in
     * view.
     */
    public final void rebuildRows(boolean preload) {
        // The selected row's name is read before rows is cleared, so selection can follow the same
        // row after sections appear or disappear.
        String previousSelection = selectedIndex < rows.size() ? ((GroupHolder) rows.get(selectedIndex)).groupInfo.name : null;
        List tabs;
        if (searchMode) {
            String normalized = query == null ? "" : TitleParser.normalizeTitle(query);
            // A query must have at least two code points after normalisation, and searchKey must
            // accept it. Example: "a" gives no tabs, and the message becomes "Digite ao menos 2
            // letras.".
            if (normalized.codePointCount(0, normalized.length()) >= 2 && MediaParser2.buildSearchUrl(normalized, false) != null) {
                ArrayList searchTabs = new ArrayList();
                searchTabs.add(new ListEntry2("buscaf", "Filmes", 6, false, null, true, 0, normalized));
                searchTabs.add(new ListEntry2("buscas", "Séries", 6, true, null, true, 0, normalized));
                tabs = searchTabs;
            } else {
                tabs = Collections.EMPTY_LIST;
            }
        } else {
            ArrayList sections = new ArrayList();
            if (!seriesTab) {
                List released = Arrays.asList(new String[]{"cinemas", "embreve", "emalta"});
                sections.add(new ListEntry2("japode", "Lançamentos que você já pode assistir", 2, false, released, true, 0, null));
                sections.add(new ListEntry2("avisos", "Seus avisos", 3, false, null, true, 0, null));
                sections.add(new ListEntry2("generos", "Navegar por gênero", 4, false, null, false, 0, null));
                sections.add(MovieFormatter.newSection("cinemas", "Em cartaz nos cinemas", false));
                sections.add(MovieFormatter.newSection("embreve", "Em breve nos cinemas", false));
                sections.add(MovieFormatter.newSection("emalta", "Em alta esta semana", false));
                sections.add(MovieFormatter.newSection("bemavaliados", "Mais bem avaliados", false));
            } else {
                List released = Arrays.asList(new String[]{"hoje", "noar", "emalta"});
                sections.add(new ListEntry2("japode", "Já pode assistir", 2, true, released, true, 0, null));
                sections.add(new ListEntry2("avisos", "Seus avisos", 3, true, null, true, 0, null));
                sections.add(new ListEntry2("generos", "Navegar por gênero", 4, true, null, false, 0, null));
                sections.add(MovieFormatter.newSection("hoje", "Episódios novos hoje", true));
                sections.add(MovieFormatter.newSection("noar", "No ar esta semana", true));
                sections.add(MovieFormatter.newSection("emalta", "Em alta", true));
                sections.add(MovieFormatter.newSection("bemavaliados", "Mais bem avaliadas", true));
            }
            tabs = sections;
        }
        tabItems = tabs;
        rows.clear();
        for (Object tabObj : tabItems) {
            ListEntry2 tab = (ListEntry2) tabObj;
            int tabKind = Strings.toZeroBased(tab.kind);
            boolean descending = tab.enabled;
            // This branch merges the source lists named in tab.items into one row. A source counts
            // as pending while it is neither cached nor marked unavailable.
            if (tabKind == 1) {
                boolean pending = false;
                ArrayList categories = new ArrayList();
                for (Object nameObj : tab.items) {
                    String title = (String) nameObj;
                    List category = (List) cardCache.get((descending ? "s:" : "f:") + title);
                    if (category == null && !unavailableKeys.contains((descending ? "s:" : "f:") + title)) {
                        pending = true;
                    }
                    categories.add(category);
                }
                ArrayList merged = new ArrayList();
                HashSet seenIds = new HashSet();
                HashSet seenItems = new HashSet();
                // Junta as categorias em ordem, sem repetir título nem capa, até 60 cartões.
                merge:
                for (Object categoryObj : categories) {
                    List category = (List) categoryObj;
                    if (category == null) {
                        continue;
                    }
                    for (Object resultObj : category) {
                        ResultItem result = (ResultItem) resultObj;
                        if (merged.size() >= 60) break merge;
                        if (result == null || result.item == null) continue;
                        String id = (result.source.series ? "s" : "f") + result.source.id;
                        if (seenIds.add(id) && seenItems.add(result.item)) merged.add(result);
                    }
                }
                // The row appears if it has cards or if some source may still arrive. With no
                // cards yet it is flagged as loading. Example: all three sources unavailable and
                // none cached means no row at all.
                if (!merged.isEmpty() || pending) {
                    boolean loading = merged.isEmpty();
                    rows.add(new GroupHolder(tab, merged, null, loading));
                }
            } else if (tabKind == 2) {
                ArrayList records = repository.getProbeCache().snapshot();
                ArrayList all = new ArrayList();
                for (Object recordObj : records) {
                    ItemState record = (ItemState) recordObj;
                    // Alerts are kept when their enabled flag matches this tab's series flag and
                    // their title is not empty; with none left, no row is added.
                    if (record.enabled == descending && !record.title.isEmpty()) {
                        all.add(TagTranslations.fromRecord(record));
                    }
                }
                if (!all.isEmpty()) {
                    ArrayList rowItems = repository.toResults(all);
                    rows.add(new GroupHolder(tab, rowItems, null, false));
                }
            } else if (tabKind == 3) {
                // The genre lists are built once per kind and reused on every rebuild; the row
                // carries them as its subset with no cards.
                ArrayList genres;
                if (descending) {
                    if (seriesGenres == null) {
                        seriesGenres = MovieFormatter.genreItems(true);
                    }
                    genres = seriesGenres;
                } else {
                    if (movieGenres == null) {
                        movieGenres = MovieFormatter.genreItems(false);
                    }
                    genres = movieGenres;
                }
                rows.add(new GroupHolder(tab, Collections.EMPTY_LIST, genres, false));
            } else {
                String cacheKey = cardKey(tab);
                List cachedEntry = (List) cardCache.get(cacheKey);
                // A single list has three outcomes. Cached with cards gives a normal row. Not
                // cached and not unavailable gives a loading row. Cached empty or unavailable
                // gives no row.
                if (cachedEntry != null && !cachedEntry.isEmpty()) {
                    rows.add(new GroupHolder(tab, cachedEntry, null, false));
                } else if (cachedEntry == null && !unavailableKeys.contains(cacheKey)) {
                    rows.add(new GroupHolder(tab, Collections.EMPTY_LIST, null, true));
                }
            }
        }
        if (previousSelection != null) {
            for (int ri = 0; ri < rows.size(); ri++) {
                if (((GroupHolder) rows.get(ri)).groupInfo.name.equals(previousSelection)) {
                    selectedIndex = ri;
                    break;
                }
            }
        }
        // With rows empty this computes max(0, min(i, -1)) = 0, so selectedIndex is never
        // negative.
        selectedIndex = Math.max(0, Math.min(selectedIndex, rows.size() - 1));
        // When the last row disappears under focus, focus moves to the keyboard in TV search and
        // to the tabs otherwise.
        if (rows.isEmpty() && uiMode == UI_ROWS) {
            uiMode = searchMode && layoutMetrics.isTv() ? UI_SEARCH : UI_TABS;
        }
        String msg;
        // Search without valid tabs asks for input. An empty search result names the query, and an
        // empty browse tab offers a retry, worded for touch or for the OK key.
        if (searchMode && tabItems.isEmpty()) {
            msg = query.trim().isEmpty() ? "Digite o nome de um filme ou série." : "Digite ao menos 2 letras.";
        } else if (!rows.isEmpty()) {
            msg = "";
        } else if (searchMode) {
            msg = "Nada encontrado com “" + query.trim() + "”.";
        } else {
            msg = useGridLayout ? "Não foi possível carregar agora. Toque na aba para tentar de novo." : "Não foi possível carregar agora. OK na aba tenta de novo.";
        }
        emptyMessage.setText(msg);
        emptyMessage.setVisibility(msg.isEmpty() ? GONE : VISIBLE);

        if (preload) {
            prefetchVisible();
        }
    }

    /**
     * No-op on TV. The posted task runs on a later message-loop turn, after the field has taken
     * focus.
     */
    public final void focusSearchField() {
        if (searchField == null) return;
        searchField.requestFocus();
        searchField.post(new ViewUpdateTask(this, 2));
    }

    /**
     * Stops any fling and its frame callback. Clearing flinging also means the next touch-down is
     * not intercepted as a fling stop.
     */
    public final void cancelScroll() {
        flinging = false;
        if (scroller != null) scroller.forceFinished(true);
        removeCallbacks(flingRunnable);
    }

    /**
     * Requests the first page of a track's list unless it is already cached or requested. A track
     * with no URL is marked unavailable straight away. The callback receives the start time,
     * whether the response was already in the repository cache, the key and the rebuild flag.
     */
    public final void prefetchCard(ListEntry2 track, boolean rebuild) {
        String cacheKey = cardKey(track);
        if (cardCache.containsKey(cacheKey)) return;
        if (!pendingKeys.add(cacheKey)) return;

        String queryUrl = MovieFormatter.buildListUrl(track, 1, 1);
        if (queryUrl == null) {
            unavailableKeys.add(cacheKey);
            pendingKeys.remove(cacheKey);
            return;
        }

        long loadStartMs = SystemClock.elapsedRealtime();
        boolean freshInCache = repository.peekCached(queryUrl) != null;
        Boolean group = track.enabled;
        DiscoveryCallback callback = new DiscoveryCallback(this, track, loadStartMs, freshInCache, cacheKey, rebuild);
        repository.fetchCached(queryUrl, new ApiCallbackAdapter(group, 15), callback);
    }

    /**
     * Starts the list request for a genre cover at most once per cache key; pendingGenreKeys is
     * the guard, and tracks without a URL are skipped.
     */
    public final void loadBackdropFor(ListEntry2 row, String cacheKey) {
        String queryUrl = MovieFormatter.buildListUrl(row, 1, 1);
        if (queryUrl == null || !pendingGenreKeys.add(cacheKey)) return;
        Boolean group = row.enabled;
        GenreLoader callback = new GenreLoader(this, cacheKey, row, queryUrl);
        repository.fetchCached(queryUrl, new ApiCallbackAdapter(group, 15), callback);
    }

    /**
     * Prefetches lists for the rows in view plus a margin. In free scroll the first row comes from
     * the scroll offset, and the count is rows needed to fill the screen plus one. Example: screen
     * 1920, top 400, scroll 100, step 300 give (1920 - 300 + 299) / 300 + 1 = 7. In the key-driven
     * layout it starts at the selected row and adds two.
     */
    public final void prefetchVisible() {
        if (tabItems.isEmpty()) return;
        int firstVisible;
        int visibleCount;
        if (useGridLayout) {
            firstVisible = MediaUtils2.stepsBetween(scrollOffsetHolder, getTopOffset(), rowStep);
            visibleCount = Math.max(1, (screenHeight - Math.max(0, getTopOffset() - scrollOffsetHolder) + rowStep - 1) / rowStep) + 1;
        } else {
            firstVisible = selectedIndex;
            visibleCount = Math.max(1, (screenHeight - getTopOffset() + rowStep - 1) / rowStep) + 2;
        }
        // Rows can skip tabs (dropped lists), so the first visible row is mapped back to its
        // position in tabItems. A position past the rows gives tabItems.size(), so nothing is
        // prefetched, and an indexOf of -1 is clamped to 0.
        int firstTab = firstVisible < rows.size() ? tabItems.indexOf(((GroupHolder) rows.get(firstVisible)).groupInfo) : tabItems.size();
        List tabs = tabItems;
        int start = Math.max(0, firstTab);
        // Nomes das listas que aparecem na janela visível, incluindo as que compõem trilhos mistos.
        ArrayList pending = new ArrayList();
        if (tabs != null && visibleCount > 0) {
            int last = visibleCount + start;
            // The bound is inclusive, so visibleCount + 1 tabs are checked. Raw kind 2 tabs add
            // the names of their component lists, and raw kind 1 tabs add their own name.
            for (int ti = Math.max(0, start); ti <= last && ti < tabs.size(); ti++) {
                ListEntry2 tab = (ListEntry2) tabs.get(ti);
                int kind = tab.kind;
                if (kind == 2) {
                    for (Object nameObj : tab.items) {
                        if (!pending.contains(nameObj)) {
                            pending.add(nameObj);
                        }
                    }
                } else if (kind == 1) {
                    if (!pending.contains(tab.name)) {
                        pending.add(tab.name);
                    }
                }
            }
        }
        for (Object pendingObj : pending) {
            String name = (String) pendingObj;
            ListEntry2 match = null;
            // Each collected name is prefetched only when a tab of that name exists in tabItems;
            // component names with no matching tab are skipped.
            for (Object tabObj : tabItems) {
                ListEntry2 candidate = (ListEntry2) tabObj;
                if (candidate.name.equals(name)) {
                    match = candidate;
                    break;
                }
            }
            if (match != null) {
                prefetchCard(match, false);
            }
        }
        // In search every tab is prefetched, since there are only the two search tabs.
        if (searchMode) {
            for (Object t : tabItems) prefetchCard((ListEntry2) t, false);
        }
    }

    /**
     * Shows a backdrop, fading it in over 260 ms unless animation is off or reduceMotion is set. A
     * null bitmap clears the image but leaves the side gradient as it was.
     */
    public final void setBackdrop(Bitmap bitmap, boolean animate) {
        backdropImage.setImageBitmap(bitmap);
        backdropImage.animate().cancel();
        if (animate && !reduceMotion) {
            backdropImage.setAlpha(0f);
            backdropImage.animate().alpha(1f).setDuration(260).start();
        } else {
            backdropImage.setAlpha(1f);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // Cor média da imagem para o degradê por trás dela.
            Bitmap swatch = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int tint = swatch.getPixel(0, 0);
            // The gradient runs from the screen background colour to the backdrop's tint at alpha
            // 85 of 255.
            GradientDrawable fade = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-15855597, Color.argb(85, Color.red(tint), Color.green(tint), Color.blue(tint))});
            backdropView.setBackground(fade);
        }
    }

    /**
     * Shows the backdrop for a card. An empty URL clears it. The same URL with an image already
     * showing is skipped. A cached bitmap is set without animation, and anything else loads
     * asynchronously with the URL handed to both callbacks.
     */
    public final void loadPoster(ResultItem card) {
        String url = posterUrl(card);
        if (url.isEmpty()) {
            clearBackdrop();
            return;
        }
        if (url.equals(lastBackdropUrl) && backdropImage.getDrawable() != null) {
            return;
        }
        // lastBackdropUrl changes before the request starts. Repeated calls for the same card
        // while it loads therefore return early, as long as the old image is still set.
        lastBackdropUrl = url;
        int posterWidth = layoutMetrics.contentWidth;
        Bitmap cached = imageLoader.getCached(posterWidth, url);
        if (cached != null) {
            setBackdrop(cached, false);
            return;
        }

        BitmapLoadCallback onLoaded = new BitmapLoadCallback(this, url, 0);
        ImageLoadError onError = new ImageLoadError(this, url, 0);
        imageLoader.load(url, layoutMetrics.contentWidth, posterHeight, onLoaded, onError);
    }

    /**
     * Fills the hero texts from the card and, when loaded, its details. The subtitle joins year,
     * type, runtime or season count and certification with " · ". The info line is a run of chips:
     * classification, rating, schedule badges, next episode and an in-lists mark. The body shows
     * the overview.
     */
    public final void updateHero(ResultItem card, PairHolder details) {
        ChannelSource source = card.source;
        int today = CatalogManager.currentDay();
        int runtime = details == null ? 0 : details.first.stats.duration;
        int seasonCount = details == null ? 0 : details.second.seasons.size();
        // A series counts as airing only when its details status is exactly "Em exibição"; the
        // year then gets the dash appended through joinNumber.
        boolean airing = details != null && source.series && "Em exibição".equals(details.second.status);
        titleView.setText(source.title);
        int year = source.year();
        boolean series = source.series;
        String certification = MovieFormatter.certification(series, source.ratings, 2);
        ArrayList parts = new ArrayList();
        if (year > 0) {
            parts.add(series && airing ? Strings.concatIntAndString(year, "–") : String.valueOf(year));
        }
        parts.add(series ? "Série" : "Filme");
        if (!series && runtime > 0) {
            parts.add(MovieFormatter.formatRuntime(runtime));
        }
        if (series && seasonCount > 0) {
            // One season reads "1 temporada", and more are joined with " temporadas". Example: an
            // airing series from 2019 with 3 seasons joins the year with its dash, "Série", the
            // season text and any certification.
            parts.add(seasonCount == 1 ? "1 temporada" : Strings.concatIntAndString(seasonCount, " temporadas"));
        }
        if (certification != null && !certification.isEmpty()) {
            parts.add(certification);
        }
        String subtitle = PlaylistUtils2.join(" · ", parts);
        // The subtitle is set only when its text changed, so refreshing the same card does not
        // reset the view's text.
        if (!subtitle.contentEquals(subtitleView.getText())) {
            subtitleView.setText(subtitle);
        }
        float density = getResources().getDisplayMetrics().density;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String nextText = "";
        String classification = details == null ? "" : details.first.stats.classification;
        if (classification != null && !classification.isEmpty()) {
            AppUtil.appendRatingBadge(builder, classification, density);
        }
        String rating = MovieFormatter.formatRating(source.voteCount, source.voteAverage);
        if (!rating.isEmpty()) {
            AppUtil.appendBadge(builder, "★ ".concat(rating), -1724240622, -534630, -1276597958, true, density);
        }
        if (details != null) {
            ArrayList badges = MovieFormatter.releaseMessages(today, details.second.releaseDate);
            for (Object badgeObj : badges) {
                String badge = (String) badgeObj;
                int[] colors = ColorPalettes.getCategoryColors(badge);
                AppUtil.appendBadge(builder, badge, colors[0], colors[1], colors[2], false, density);
            }
            if (layoutMetrics.isTv()) {
                nextText = MovieFormatter.nextEpisodeLabel(details.second.nextEpisode, today);
            } else {
                // Off TV the next-episode chip is built here. Example: season 2, episode 5 airing
                // the day after today gives "Próximo: T2:E5 · amanhã", and a later date gets
                // formatDayMonth's text instead.
                EpisodeInfo next = details.second.nextEpisode;
                if (next != null && next.episode > 0) {
                    nextText = "Próximo: T" + Math.max(0, next.season) + ":E" + next.episode;
                    int airDay = MovieFormatter.daysUntil(next.airDate);
                    // An unparseable air date (Integer.MIN_VALUE) or a past one leaves the chip
                    // without a day suffix.
                    if (airDay != Integer.MIN_VALUE && airDay >= today) {
                        if (airDay == today) {
                            nextText = Strings.concatStrings(nextText, " · hoje");
                        } else if (airDay == ++today) {
                            nextText = Strings.concatStrings(nextText, " · amanhã");
                        } else {
                            nextText = Strings.newBuilder(nextText, " · ").append(MovieFormatter.formatDayMonth(next.airDate)).toString();
                        }
                    }
                }
            }
            if (!nextText.isEmpty()) {
                int[] colors = ColorPalettes.getCategoryColors(nextText);
                AppUtil.appendBadge(builder, nextText, colors[0], colors[1], colors[2], false, density);
            }
        }
        if (card.hasItem()) {
            AppUtil.appendBadge(builder, "✓ Nas listas", 861456768, -10958464, -1286026880, true, density);
        }
        infoView.setText(builder);
        infoView.setVisibility(builder.length() > 0 ? VISIBLE : GONE);
        String overview;
        // The details overview is preferred when it is not empty; otherwise the card's own
        // overview is used, and an empty result hides the view.
        if (details != null && !details.first.overview.isEmpty()) {
            overview = details.first.overview;
        } else {
            overview = source.overview;
        }
        castView.setText(overview);
        castView.setVisibility(overview.isEmpty() ? GONE : VISIBLE);
        // In portrait the title and subtitle are put back to two lines if anything else changed
        // their limit.
        if (!layoutMetrics.landscape) {
            if (titleView.getMaxLines() != 2) {
                TvDisplayUtils.limitLines(titleView, 2);
            }
            if (subtitleView.getMaxLines() != 2) {
                TvDisplayUtils.limitLines(subtitleView, 2);
            }
        }
    }

    /**
     * Resetting lastBackdropUrl makes the next loadPoster for the same URL load it again instead
     * of returning early.
     */
    public final void clearBackdrop() {
        lastBackdropUrl = "";
        backdropImage.animate().cancel();
        backdropImage.setImageBitmap(null);
        backdropView.setBackground(null);
    }

    /**
     * Marks the view destroyed and stops every posted task and animation it owns or started. That
     * covers the fling, the detail grid's actions, each overlay's refresh task and its own
     * debounced runnables. Overlays are flagged pending so their callbacks can tell they were
     * released.
     */
    public final void releaseResources() {
        destroyed = true;
        cancelScroll();
        hideKeyboard();
        MovieGridView grid = detailView;
        if (grid != null) {
            grid.exhausted = true;
            grid.removeCallbacks(grid.settleAction);
            grid.stopFling();
            Runnable update = grid.updateAction;
            grid.removeCallbacks(update);
            grid.scrollContainer.removeCallbacks(update);
        }
        for (Object overlay : overlays) {
            FocusMenuView overlayView = (FocusMenuView) overlay;
            overlayView.pending = true;
            overlayView.removeCallbacks(overlayView.refreshTask);
        }
        for (Runnable runnable : new Runnable[]{updateRunnable, focusRunnable, refreshRunnable, clearRunnable, relayoutRunnable, hintRunnable, idleRunnable}) {
            removeCallbacks(runnable);
        }
    }

    /**
     * Routes a key. The top overlay takes it first, then the detail grid, then the search text
     * field, and finally the screen's own tab, row and keyboard handling. It returns true when the
     * key was used.
     */
    public final boolean handleKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (!overlays.isEmpty()) {
            return ((FocusMenuView) Strings.fromEnd(overlays, 1)).handleKey(event);
        }
        MovieGridView detail = detailView;
        if (detail != null) {
            int dk = event.getKeyCode();
            boolean ddpad = dk == KeyEvent.KEYCODE_DPAD_LEFT || dk == KeyEvent.KEYCODE_DPAD_RIGHT
                    || dk == KeyEvent.KEYCODE_DPAD_UP || dk == KeyEvent.KEYCODE_DPAD_DOWN
                    || dk == KeyEvent.KEYCODE_DPAD_CENTER || dk == KeyEvent.KEYCODE_ENTER;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                boolean d = event.getRepeatCount() > 0;
                ArrayList items = detail.items;
                int columnCount = detail.columnCount;
                // After the grid was scrolled by touch, the first D-pad key only moves the
                // selection to a visible item and is consumed.
                if (detail.interacted && ddpad) {
                    // Depois de rolar por toque, a primeira tecla só devolve a seleção a um item visível.
                    detail.stopFling();
                    detail.interacted = false;
                    int scrollY = detail.scrollOffset;
                    int gridTop = detail.topPadding;
                    int rowHeight = detail.rowStride;
                    int firstVisibleRow;
                    if (rowHeight <= 0) {
                        firstVisibleRow = 0;
                    } else {
                        // The first visible row is the first one below the header's hidden part.
                        // Example: scrollY 1000, gridTop 100, header 50, row height 300 give
                        // hidden 850 and row 850 / 300 + 1 = 3. Longs keep the subtraction from
                        // overflowing.
                        long hidden = (long) scrollY - gridTop - detail.scrollPadding;
                        if (hidden < 0L) {
                            firstVisibleRow = 0;
                        } else {
                            firstVisibleRow = (int) (hidden / rowHeight + 1L);
                        }
                    }
                    int lastVisibleRow = -1;
                    // The last visible row comes from the container's bottom edge. Example: height
                    // 1080 with the numbers above gives (1980 - 1) / 300 = 6.
                    long visibleBottom = (long) detail.scrollContainer.getHeight() + scrollY - gridTop;
                    if (rowHeight > 0 && visibleBottom > 0L) {
                        lastVisibleRow = (int) ((visibleBottom - 1L) / rowHeight);
                    }
                    int current = detail.selectedPosition;
                    int total = items.size();
                    int selection = 0;
                    // The old selection is kept if its row is between those two rows; otherwise
                    // the first item of the first visible row is taken, clamped to the item count.
                    if (total > 0 && columnCount > 0) {
                        int currentRow = current / columnCount;
                        if (current >= 0 && current < total && currentRow >= firstVisibleRow && currentRow <= lastVisibleRow) {
                            selection = current;
                        } else {
                            selection = Math.max(0, Math.min(total - 1, firstVisibleRow * columnCount));
                        }
                    }
                    detail.selectedPosition = selection;
                    detail.updateCellSelection();
                    detail.updateSortLabels();
                    return true;
                }
                int itemCount = items.size();
                PlayerUiListener selectionListener = detail.selectionListener;
                switch (dk) {
                    case KeyEvent.KEYCODE_BACK:
                        if (d) return true;
                        selectionListener.onDismissPanel();
                        return true;
                    // Layout mode 0 is the sort bar. Up from the top grid row enters it when sort
                    // views exist, starting the choice at the applied sort.
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        if (detail.layoutMode == 0) return true;
                        int sel = detail.selectedPosition;
                        if (sel >= columnCount) {
                            detail.selectItem(sel - columnCount);
                        } else if (!detail.sortViews.isEmpty()) {
                            detail.layoutMode = 0;
                            detail.requestedSort = detail.sortIndex;
                            detail.updateSortLabels();
                            detail.updateCellSelection();
                        }
                        return true;
                    }
                    // Down steps one grid row. Example with 10 items in 4 columns: 5 goes to 9.
                    // From 7, whose row is above the partial last row, it goes to 9. From 9 it
                    // asks maybeLoadNextPage.
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        if (detail.layoutMode == 0) {
                            if (itemCount > 0) {
                                detail.layoutMode = 1;
                                detail.updateSortLabels();
                                detail.updateCellSelection();
                            }
                        } else {
                            int sel = detail.selectedPosition;
                            if (sel + columnCount < itemCount) {
                                detail.selectItem(sel + columnCount);
                            } else if (sel / columnCount < (itemCount - 1) / columnCount) {
                                detail.selectItem(itemCount - 1);
                            } else {
                                detail.maybeLoadNextPage(sel);
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (detail.layoutMode == 0) {
                            if (detail.requestedSort > 0) {
                                detail.requestedSort--;
                            }
                            detail.updateSortLabels();
                            return true;
                        }
                        int selection = detail.selectedPosition;
                        // Left and right stay within the grid row, and right also stops at the
                        // last item.
                        if (selection % columnCount > 0) detail.selectItem(selection - 1);
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (detail.layoutMode == 0) {
                            if (detail.requestedSort < detail.sortViews.size() - 1) {
                                detail.requestedSort++;
                            }
                            detail.updateSortLabels();
                            return true;
                        }
                        int sel = detail.selectedPosition;
                        if (sel % columnCount < columnCount - 1 && sel + 1 < itemCount) detail.selectItem(sel + 1);
                        return true;
                    }
                    // Enter applies the highlighted sort in the sort bar, and opens a detail
                    // overlay for the selected card in the grid.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER: {
                        if (d) return true;
                        if (detail.layoutMode == 0) {
                            detail.setSortOrder(detail.requestedSort);
                            return true;
                        }
                        int pos = detail.selectedPosition;
                        if (pos >= 0 && pos < itemCount) {
                            ResultItem card = (ResultItem) items.get(pos);
                            DiscoverView owner = selectionListener.view;
                            if (card == null) {
                                return true;
                            }
                            owner.hideKeyboard();
                            ChannelSource source = card.source;
                            if (source != null && !owner.destroyed) {
                                owner.pushOverlay(new MovieDetailView(owner.getContext(), owner.repository, owner.listener, source));
                                return true;
                            }
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
            // Key-up and other non-down events of navigation and Back are consumed so they don't
            // reach views behind the grid.
            return ddpad || dk == KeyEvent.KEYCODE_BACK;
        }
        // While the text field has focus only Down is taken, and only when rows exist; it moves
        // focus to the first row. Other keys go to the field, and Back falls through.
        if (searchField != null && searchField.hasFocus() && keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && !rows.isEmpty()) {
                hideKeyboard();
                if (useGridLayout) switchToGrid();
                uiMode = UI_ROWS;
                selectedIndex = 0;
                rowHeaderFocused = ((GroupHolder) rows.get(0)).groupInfo.locked;
                updateCells(0);
                scheduleScroll();
                return true;
            }
            return false;
        }
        boolean navigation = isNavigationKey(keyCode);
        // A navigation key during free scroll switches back to the key-driven layout first.
        if (useGridLayout && navigation && event.getAction() == KeyEvent.ACTION_DOWN) switchToGrid();
        if (event.getAction() != KeyEvent.ACTION_DOWN) return navigation || keyCode == KeyEvent.KEYCODE_BACK;
        boolean repeat = event.getRepeatCount() > 0;
        if (uiMode == UI_SEARCH) {
            handleDpad(keyCode, repeat);
            return true;
        }
        // On TV in search, typing a letter jumps to the on-screen keyboard and enters it.
        if (searchMode && layoutMetrics.isTv() && keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            uiMode = UI_SEARCH;
            handleDpad(keyCode, repeat);
            return true;
        }
        // Off TV in search, the tab state stands for the text field. Enter focuses it, Down and
        // Back fall through, and navigation keys are consumed.
        if (uiMode == UI_TABS && searchMode && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && !repeat) focusSearchField();
            return isNavigationKey(keyCode);
        }
        // Back closes search first, then moves from rows to the tabs in the key-driven layout, and
        // only then leaves the screen through the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (repeat) return true;
            if (searchMode) {
                closeSearch();
                return true;
            } else if (!useGridLayout && uiMode != UI_TABS) {
                uiMode = UI_TABS;
                rowHeaderFocused = false;
                tabIndex = seriesTab ? 1 : 0;
                updateTabs();
                updateCells(0);
                return true;
            } else {
                InicioActivity activity = navigator.activity;
                activity.removeFiltersView();
                activity.showUpdatePanel();
                return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right move between the three tabs. In search the right move is blocked,
                // and pressing Enter applies the change.
                if (uiMode == UI_TABS) {
                    if (tabIndex > 0) {
                        tabIndex--;
                        updateTabs();
                    }
                    return true;
                }
                if (rowHeaderFocused) {
                    if (searchMode && layoutMetrics.isTv()) enterKeyboardMode();
                    return true;
                }
                moveSelection(-1, repeat);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (uiMode == UI_TABS) {
                    if (tabIndex < 2 && !searchMode) {
                        tabIndex++;
                        updateTabs();
                    }
                    return true;
                }
                if (rowHeaderFocused) return true;
                moveSelection(1, repeat);
                return true;
            // Up moves onto the selected row's header when it has one. From the first row it goes
            // to the keyboard (TV search), the text field (touch search) or the tabs.
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (uiMode == UI_TABS || rows.isEmpty()) return true;
                if (!rowHeaderFocused && ((GroupHolder) rows.get(selectedIndex)).groupInfo.locked) {
                    rowHeaderFocused = true;
                    updateCells(0);
                    scheduleScroll();
                    return true;
                }
                if (selectedIndex == 0) {
                    if (searchMode && layoutMetrics.isTv()) {
                        enterKeyboardMode();
                        return true;
                    }
                    if (searchMode) {
                        rowHeaderFocused = false;
                        uiMode = UI_TABS;
                        focusSearchField();
                        updateTabs();
                        updateCells(0);
                        return true;
                    }
                    uiMode = UI_TABS;
                    rowHeaderFocused = false;
                    tabIndex = seriesTab ? 1 : 0;
                    updateTabs();
                    updateCells(0);
                    return true;
                }
                rowHeaderFocused = false;
                selectedIndex--;
                // The rows slide in from one rowStep away unless the key is repeating, so a held
                // key moves without queued animations.
                updateCells(repeat ? 0 : -rowStep);
                scheduleScroll();
                prefetchVisible();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (uiMode == UI_TABS) {
                    if (searchMode && layoutMetrics.isTv()) {
                        enterKeyboardMode();
                        return true;
                    }
                    if (rows.isEmpty()) return true;
                    uiMode = UI_ROWS;
                    selectedIndex = 0;
                    rowHeaderFocused = ((GroupHolder) rows.get(0)).groupInfo.locked;
                    updateTabs();
                    updateCells(0);
                    scheduleScroll();
                    return true;
                }
                if (rowHeaderFocused) {
                    rowHeaderFocused = false;
                    updateCells(0);
                    scheduleScroll();
                    return true;
                }
                // Down from a header goes to the cards. From cards it goes to the next row,
                // landing on its header when that row has one.
                if (selectedIndex + 1 < rows.size()) {
                    rowHeaderFocused = ((GroupHolder) rows.get(selectedIndex + 1)).groupInfo.locked;
                    selectedIndex++;
                    updateCells(repeat ? 0 : rowStep);
                    scheduleScroll();
                    prefetchVisible();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (repeat) return true;
                if (uiMode == UI_TABS) {
                    selectTab(tabIndex);
                    return true;
                }
                if (rows.isEmpty() || selectedIndex >= rows.size()) return true;
                GroupHolder row = (GroupHolder) rows.get(selectedIndex);
                // Enter on a header opens the whole row. On a genre row it opens the selected
                // genre's grid, and on a card it opens the card's detail overlay.
                if (rowHeaderFocused) {
                    openRow(row);
                    return true;
                }
                if (row.size() == 0) return true;
                int pos = savedPosition(row);
                if (row.hasSubset()) {
                    showDetail((ListEntry2) row.adaptiveTrackIndices.get(pos), null, 0, null);
                    return true;
                }
                ResultItem card2 = (ResultItem) row.tracks.get(pos);
                if (card2 == null) return true;
                hideKeyboard();
                ChannelSource source = card2.source;
                if (source != null && !destroyed) {
                    pushOverlay(new MovieDetailView(getContext(), repository, listener, source));
                }
                return true;
        }
        return false;
    }

    /**
     * Handles a key on the TV on-screen keyboard. Digit and letter keys type directly, and Delete
     * removes the last character. The D-pad walks the 6-column grid and its three-key action row,
     * and right or down past the edge goes to the first result row.
     */
    public final void handleDpad(int keyCode, boolean repeat) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 through KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the
            // digit.
            appendKey(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            return;
        }
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // KEYCODE_A (29) + 68 = 'a'
            appendKey(String.valueOf((char) (keyCode + 68)));
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!query.isEmpty()) query = Strings.trimEnds(1, 0, query);
            scheduleKeyboardRefresh();
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!repeat) closeSearch();
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // In the character rows left stops at column 0; in the action row it stops at
                // index 36.
                if (keyboardIndex < 36 ? keyboardIndex % 6 > 0 : keyboardIndex > 36) keyboardIndex--;
                updateSearchHint();
                return;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right past the last column, or past index 38, moves to the first result row when
                // there is one.
                if (keyboardIndex < 36 ? keyboardIndex % 6 < 5 : keyboardIndex < 38) {
                    keyboardIndex++;
                    updateSearchHint();
                } else if (!rows.isEmpty()) {
                    moveToFirstRow();
                } else {
                    updateSearchHint();
                }
                return;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (keyboardIndex >= 36) {
                    // Up from the action row maps its three wide keys onto columns 0, 2 and 4 of
                    // the last character row: 36→30, 37→32, 38→34.
                    keyboardIndex = 30 + (keyboardIndex - 36) * 2;
                    updateSearchHint();
                } else {
                    if (keyboardIndex >= 6) keyboardIndex -= 6;
                    updateSearchHint();
                }
                return;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (keyboardIndex >= 36) {
                    if (!rows.isEmpty()) {
                        moveToFirstRow();
                    } else {
                        updateSearchHint();
                    }
                } else if (keyboardIndex + 6 < 36) {
                    keyboardIndex += 6;
                    updateSearchHint();
                } else {
                    // Down from the last character row pairs columns onto the wide keys: columns
                    // 0–1 go to 36, 2–3 to 37, 4–5 to 38.
                    keyboardIndex = 36 + (keyboardIndex % 6) / 2;
                    updateSearchHint();
                }
                return;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!repeat) pressKey();
        }
    }

    /**
     * Retries lists that were marked unavailable, for raw kinds 1, 5 and 6. With notifyImmediately
     * it drops them from unavailableKeys and evicts their URL from the response cache, then
     * rebuilds so they show as loading and get requested again. Otherwise it requests them
     * straight away with rebuild set.
     */
    public final void syncFavorites(boolean notifyImmediately) {
        lastInteraction = SystemClock.elapsedRealtime();
        if (notifyImmediately) {
            boolean refreshed = false;
            for (Object trackObj : tabItems) {
                ListEntry2 track = (ListEntry2) trackObj;
                if ((track.kind == 1 || track.kind == 5 || track.kind == 6) && unavailableKeys.remove(cardKey(track))) {
                    String queryUrl = MovieFormatter.buildListUrl(track, 1, 1);
                    if (queryUrl != null) {
                        ((LinkedHashMap) repository.responseCache.entries).remove(queryUrl);
                    }
                    refreshed = true;
                }
            }
            if (refreshed) {
                rebuildRows(true);
                updateCells(0);
                scheduleScroll();
            }
        } else {
            for (Object trackObj : tabItems) {
                ListEntry2 track = (ListEntry2) trackObj;
                if ((track.kind == 1 || track.kind == 5 || track.kind == 6) && unavailableKeys.contains(cardKey(track))) {
                    prefetchCard(track, true);
                }
            }
        }
    }

    /**
     * Top of the row area. Outside search it is topInset. In TV search it is the header height,
     * and in touch search the header plus 62dp for the field, e.g. 120 + 124 = 244px at density 2.
     */
    public final int getTopOffset() {
        if (!searchMode) {
            return topInset;
        } else if (layoutMetrics.isTv()) {
            return getHeaderHeight();
        } else {
            return getHeaderHeight() + toPx(62);
        }
    }

    /**
     * Opens a single detail grid over the screen. A second call while one is open is ignored. The
     * arguments are kept in pendingDetailArgs so the same grid can be restored. The title is the
     * track label plus " · Séries" or " · Filmes" unless an override is given.
     */
    public final void showDetail(ListEntry2 track, List entries, int startPosition, String queryOverride) {
        if (detailView != null) return;
        hideKeyboard();
        pendingDetailArgs = new Object[]{track, entries, startPosition, queryOverride};
        String title = queryOverride == null ? track.label + " · " + (track.enabled ? "Séries" : "Filmes") : queryOverride;
        detailView = new MovieGridView(getContext(), repository, track, title, entries, startPosition, new PlayerUiListener(this));
        addView(detailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The hint bar is raised again so it stays above the new grid; drawChild also keeps
        // drawing it.
        hintBar.bringToFront();
        detailView.post(new ViewUpdateTask(this, 0));
    }

    public final int getHeaderHeight() {
        return toPx(layoutMetrics.isTv() ? 56 : 60);
    }

    /**
     * Opens a row's full grid. Genre rows and empty rows are skipped, except raw kind 1 rows,
     * which may still be loading. Raw kind 1 rows start at their saved index, and others at 1. In
     * search the title names the query.
     */
    public final void openRow(GroupHolder row) {
        if (row.hasSubset() || (row.size() == 0 && row.groupInfo.kind != 1)) return;
        Integer saved = (Integer) savedIndexes.get(cardKey(row.groupInfo));
        int position = row.groupInfo.kind == 1 && saved != null ? saved : 1;
        String mode = searchMode ? "Descobrir · " + row.groupInfo.label + " com “" + query.trim() + "”" : null;
        showDetail(row.groupInfo, row.tracks, position, mode);
    }

    /**
     * Debounces the task in updateRunnable: every call pushes it 180 ms later, so fast key repeats
     * run it once.
     */
    public final void scheduleScroll() {
        ViewUpdateTask task = updateRunnable;
        removeCallbacks(task);
        postDelayed(task, 180);
    }

    /**
     * Moves the card focus within the selected row by delta and stores the new index by track
     * name. Going left past the first card in TV search returns to the keyboard, and other
     * out-of-range moves are ignored.
     */
    public final void moveSelection(int delta, boolean repeat) {
        if (rows.isEmpty()) return;
        GroupHolder row = (GroupHolder) rows.get(selectedIndex);
        int position = savedPosition(row) + delta;
        if (position < 0 && searchMode && layoutMetrics.isTv()) {
            enterKeyboardMode();
            return;
        }
        if (position < 0 || position >= row.size()) return;

        scrollPositions.put(row.groupInfo.name, position);
        direction = delta;
        CarouselRow cell = cells[AppUtil.positiveMod(selectedIndex, cells.length)];
        focusCurrentCell();
        cell.bind(row, position, true);
        if (!repeat) {
            // Without key repeat, the cards start one card spacing off in the move's direction and
            // slide back. Example: delta +1 with rowSize 220 starts them 220px right and eases to
            // 0 over 140 ms.
            int inset = delta * (row.hasSubset() ? scrollRange : rowSize);
            View stack = cell.cardContainer;
            stack.animate().cancel();
            stack.setTranslationX(inset);
            stack.animate().translationX(0f).setDuration(140).setInterpolator(new DecelerateInterpolator()).start();
        }
        scheduleScroll();
    }

    @Override
    public final void draw(Canvas canvas) {
        // The logo background is drawn under the children.
        LogoHelper.drawBackground(this, canvas);
        super.draw(canvas);
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Com uma tela por cima cobrindo tudo, só ela e o aviso são desenhados.
        View top = !overlays.isEmpty() ? (View) Strings.fromEnd(overlays, 1) : detailView;
        // getWidth() > 0 waits until the top view has been laid out; before that the screen
        // underneath keeps drawing, so no blank frame shows.
        if (top != null && child != top && child != hintBar && top.getWidth() > 0) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Acts on the highlighted key. The index is clamped into the key array. "apagar" removes the
     * last character, "limpar" empties the query, and "espaço" types a space.
     */
    public final void pressKey() {
        String key = keyboardKeys[Math.max(0, Math.min(keyboardIndex, keyboardKeys.length - 1))];
        if (key.equals("apagar")) {
            if (!query.isEmpty()) query = Strings.trimEnds(1, 0, query);
            scheduleKeyboardRefresh();
        } else if (key.equals("limpar")) {
            query = "";
            scheduleKeyboardRefresh();
        } else {
            appendKey(key.equals("espaço") ? " " : key);
        }
    }

    /**
     * In TV search the rows move 320dp right to leave room for the keyboard. In free scroll the
     * top margin is 0, because updateScrollPosition adds the top offset in each cell's
     * translation. Once the view has a size, the container is laid out at once with the new
     * margins.
     */
    public final void layoutCells() {
        FrameLayout.LayoutParams rowStackParams = (LayoutParams) gridContainer.getLayoutParams();
        rowStackParams.leftMargin = searchMode && layoutMetrics.isTv() ? toPx(320) : 0;
        rowStackParams.topMargin = !useGridLayout ? getTopOffset() : 0;
        gridContainer.setLayoutParams(rowStackParams);
        if (getWidth() > 0) {
            gridContainer.layout(rowStackParams.leftMargin, rowStackParams.topMargin, getWidth(), getHeight());
        }
    }

    /**
     * Uses the backdrop path when there is one, sized for the screen width and reduceMotion.
     * Otherwise it uses the poster path at "w780".
     */
    public final String posterUrl(ResultItem card) {
        boolean noBackdrop = card.source.backdropPath.isEmpty();
        ChannelSource source = card.source;
        return PlaylistUtils2.imageUrl(noBackdrop ? source.posterPath : source.backdropPath,
                source.backdropPath.isEmpty() ? "w780" : PlaylistUtils2.backdropSize(getResources().getDisplayMetrics().widthPixels, reduceMotion));
    }

    /**
     * Rebuilds every cached list through repository.toResults from its sources, so per-card state
     * such as list membership is recomputed. Then it redraws rows, the open grid and each overlay.
     * Overlays are walked over a copy, so the list may change during the calls.
     */
    public final void refreshCards() {
        for (Map.Entry entry : (Set<Map.Entry>) cardCache.entrySet()) {
            ArrayList sources = new ArrayList();
            for (Object cardObj : (List) entry.getValue()) {
                sources.add(((ResultItem) cardObj).source);
            }
            entry.setValue(repository.toResults(sources));
        }
        rebuildRows(false);
        updateCells(0);
        if (detailView != null) {
            detailView.refreshItems();
        }
        for (Object overlayObj : new ArrayList(overlays)) {
            ((FocusMenuView) overlayObj).onLayoutChanged();
        }
    }

    /**
     * The hint text updates at once, while the task in clearRunnable runs only 700 ms after the
     * last keystroke.
     */
    public final void scheduleKeyboardRefresh() {
        updateSearchHint();
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, 700);
    }

    /**
     * Any touch-down switches to free scroll, stops a running fling and starts a fresh velocity
     * track. It also records which row lies under the finger for a later horizontal drag.
     */
    public final void startTouch(MotionEvent event) {
        if (!useGridLayout) beginFreeScroll();
        cancelScroll();
        touchDownX = event.getX();
        touchDownY = event.getY();
        touchMode = DRAG_AXIS_NONE;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
        float touchY = event.getY();
        boolean onTabRow = rows.isEmpty() || touchY < (searchMode ? getTopOffset() : tabContainer.getHeight());
        String key = null;
        if (!onTabRow) {
            // The touch's y is turned into a content position. Example: y 900, scroll 600, top 400
            // and rowStep 300 give 1100 / 300 = row 3. Touches above the top offset give no row.
            int absoluteY = Math.round(touchY) + scrollOffsetHolder - getTopOffset();
            int rowIndex = absoluteY >= 0 ? absoluteY / rowStep : -1;
            if (rowIndex >= 0 && rowIndex < rows.size()) {
                key = ((GroupHolder) rows.get(rowIndex)).groupInfo.name;
            }
        }
        touchCardKey = key;
        startScrollOffset = scrollOffsetHolder;
    }

    /**
     * Starts a drag once MediaUtils2.dominantAxis reports an axis past the touch slop. The start
     * point is reset there so the content does not jump by the slop distance. The parent is told
     * not to intercept, and the soft keyboard is hidden.
     */
    public final boolean beginDrag(MotionEvent event) {
        int axis = MediaUtils2.dominantAxis(event.getX() - touchDownX, event.getY() - touchDownY, touchSlop);
        if (axis == DRAG_AXIS_NONE) return false;
        if (axis == DRAG_AXIS_HORIZONTAL && touchCardKey == null) return false;

        touchMode = axis;
        touchDownX = event.getX();
        touchDownY = event.getY();
        startScrollOffset = scrollOffsetHolder;
        if (axis == DRAG_AXIS_HORIZONTAL) {
            startScrollX = savedSeekOffset(touchCardKey);
        }
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (searchField != null && searchField.hasFocus()) hideKeyboard();
        return true;
    }

    /**
     * In free scroll this only bumps layoutVersion and repositions. In the key-driven layout the
     * selected row goes in the first slot and the following rows below it, each in its ring cell.
     * Only the first row gets focus, and only in UI_ROWS with no detail grid open.
     */
    public final void updateCells(int slide) {
        if (useGridLayout) {
            layoutVersion++;
            updateScrollPosition();
            return;
        }

        boolean hasFocus = uiMode == UI_ROWS && detailView == null;
        focusCurrentCell();
        int total = cells.length;

        for (int offset = 0; offset < total; offset++) {
            int rowIndex = selectedIndex + offset;
            CarouselRow cell = cells[AppUtil.positiveMod(rowIndex, total)];
            if (rowIndex >= rows.size() || offset >= visibleCells) {
                cell.setVisibility(INVISIBLE);
                continue;
            }

            // A cell sits at its own slot (cellIndex×rowStep), so this subtraction moves it to
            // offset×rowStep. Example: 5 cells, selected row 3. Row 3 uses cell 3 and moves by -3
            // steps to the top. Row 5 uses cell 0 and sits 2 steps down.
            float targetY = (rowIndex - selectedIndex - AppUtil.positiveMod(rowIndex, total)) * rowStep;
            if (cell.getTranslationY() != targetY) {
                cell.setTranslationY(targetY);
            }
            cell.setVisibility(VISIBLE);
            cell.bind((GroupHolder) rows.get(rowIndex), savedPosition((GroupHolder) rows.get(rowIndex)), offset == 0 && hasFocus);
        }

        gridContainer.invalidate();
        if (slide != 0) {
            gridContainer.animate().cancel();
            gridContainer.setTranslationY(slide);
            gridContainer.animate().translationY(0f).setDuration(160).setInterpolator(new DecelerateInterpolator()).start();
        }
        ViewUpdateTask task = refreshRunnable;
        removeCallbacks(task);
        // With reduceMotion the delayed refresh task is never posted.
        if (!reduceMotion) {
            postDelayed(task, 200);
        }
    }

    /**
     * Shows the query with a cursor glyph, or a grey prompt when it is empty. Only the highlighted
     * key gets the focus background, and only while in UI_SEARCH in the key-driven layout.
     */
    public final void updateSearchHint() {
        String text = query.isEmpty() ? "Digite o nome…" : Strings.appendTwoAndString(new StringBuilder(), query, "▏");
        searchHint.setText(text);
        searchHint.setTextColor(query.isEmpty() ? -4933440 : -1117450);
        for (int ki = 0; ki < keyViews.size(); ki++) {
            boolean focused = uiMode == UI_SEARCH && !useGridLayout && ki == keyboardIndex;
            ((TextView) keyViews.get(ki)).setBackground(focused ? UiMath.focusBackground(getContext(), toPx(8)) : roundedBackground(-14736599, toPx(8)));
            if (focused) {
                PlaylistUtils2.announceAccessibility((View) keyViews.get(ki), keyboardKeys[ki]);
            }
        }
    }

    /**
     * Places cells for free scroll. It clamps the offset, finds the first row in view, gives each
     * following row its ring cell, and rebinds only cells whose row, card position, layout version
     * or visibility changed. It also pulls the hero up and sets the tab bar's opacity from the
     * scroll.
     */
    public final void updateScrollPosition() {
        int topPad = getTopOffset();
        int cellCount = cells.length;
        scrollOffsetHolder = MediaUtils2.clamp(scrollOffsetHolder, scrollLimit());
        int stepSize = rowStep;
        int startRow = MediaUtils2.stepsBetween(scrollOffsetHolder, topPad, stepSize);
        // As células são recicladas em anel: a linha N sempre usa a célula N % cellCount.
        for (int rowIndex = startRow; rowIndex < startRow + cellCount; rowIndex++) {
            int cellIndex = rowIndex % cellCount;
            CarouselRow cell = cells[cellIndex];
            float step = stepSize;
            // Subtracting the cell's own slot leaves the row at rowIndex×step + top - scroll.
            // Example: step 300, top 400, scroll 700. Row 1 in cell 1 gets 300 + 400 - 700 - 300 =
            // -300, which puts it at y 0.
            cell.setTranslationY(rowIndex * step + topPad - scrollOffsetHolder - cellIndex * step);
            if (rowIndex >= rows.size()) {
                cell.setVisibility(INVISIBLE);
                cell.selectedIndex = -1;
                continue;
            }
            GroupHolder row = (GroupHolder) rows.get(rowIndex);
            int cardSpacing = row.hasSubset() ? scrollRange : rowSize;
            // The row's pixel offset splits into a card index and a remainder. Example: offset 500
            // with spacing 220 binds from card 2 and shifts the cards 60px left.
            int offset = MediaUtils2.clamp(savedSeekOffset(row.groupInfo.name), rowScrollLimit(row));
            int position = MediaUtils2.safeDivide(offset, cardSpacing);
            if (cell.selectedIndex != rowIndex || cell.position != position || cell.pendingIndex != layoutVersion || cell.getVisibility() != VISIBLE) {
                cell.setVisibility(VISIBLE);
                cell.bind(row, position, false);
                cell.selectedIndex = rowIndex;
                cell.pendingIndex = layoutVersion;
            }
            cell.cardContainer.setTranslationX(-MediaUtils2.safeRemainder(offset, cardSpacing));
        }
        // The hero and its texts rise with the scroll until they have moved 40dp past the hero's
        // height.
        float pull = -Math.min(scrollOffsetHolder, toPx(40) + posterHeight);
        rootFrame.setTranslationY(pull);
        headerColumn.setTranslationY(pull);
        // The tab bar background fades in linearly over 140dp of scroll, up to alpha 242, and
        // stays at 242 in search. Example: 280px at density 2 and a scroll of 140 give 121.
        int fade = searchMode ? 242 : (int) Math.min(242L, scrollOffsetHolder * 242L / Math.max(1, toPx(140)));
        int wash = fade << 24 | 0xe1013;
        tabContainer.setBackgroundColor(wash);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attachListener is registered with the image loader only while attached;
        // onDetachedFromWindow removes it again.
        imageLoader.callbacks.add(attachListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        imageLoader.callbacks.remove(attachListener);
        cancelScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Intercepts only when no grid or overlay is open. A touch-down that stops a running fling is
     * taken here, so children don't treat it as a tap. A move is taken once a drag axis is locked.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (detailView == null && overlays.isEmpty()) {
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                boolean wasFlinging = flinging;
                startTouch(event);
                return wasFlinging;
            }
            if (velocityTracker != null) velocityTracker.addMovement(event);
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                if (touchMode != DRAG_AXIS_NONE || beginDrag(event)) return true;
            } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
        }
        return false;
    }

    /**
     * With a grid or overlay open, every event is consumed here. A vertical drag moves the page,
     * and a horizontal drag moves only the touched row. On release a fast enough drag becomes a
     * fling in pixels per second, capped at the platform maximum.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (detailView != null || !overlays.isEmpty()) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                if (touchMode != DRAG_AXIS_NONE || beginDrag(event)) {
                    int span;
                    if (touchMode == DRAG_AXIS_VERTICAL) {
                        // The offset moves against the finger: dragging up 200px from a start of
                        // 600 gives 800, clamped to scrollLimit.
                        span = startScrollOffset - Math.round(event.getY() - touchDownY);
                        scrollOffsetHolder = MediaUtils2.clamp(span, scrollLimit());
                    } else if (touchMode == DRAG_AXIS_HORIZONTAL) {
                        GroupHolder row = findRow(touchCardKey);
                        if (row == null) return true;

                        span = startScrollX - Math.round(event.getX() - touchDownX);
                        seekOffsets.put(row.groupInfo.name, MediaUtils2.clamp(span, rowScrollLimit(row)));
                    }
                    updateScrollPosition();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) velocityTracker.addMovement(event);
                if (velocityTracker != null && touchMode != DRAG_AXIS_NONE) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity;
                    if (touchMode == DRAG_AXIS_VERTICAL) {
                        // Velocity is negated because content scrolls opposite to the finger;
                        // flings below the platform minimum are ignored.
                        velocity = Math.round(-velocityTracker.getYVelocity());
                        if (Math.abs(velocity) > minFlingVelocity) {
                            flingCardKey = null;
                            scroller.fling(0, scrollOffsetHolder, 0, velocity, 0, 0, 0, scrollLimit());
                            flinging = true;
                            removeCallbacks(flingRunnable);
                            postOnAnimation(flingRunnable);
                        }
                    } else {
                        GroupHolder row = findRow(touchCardKey);
                        velocity = Math.round(-velocityTracker.getXVelocity());
                        if (row != null && Math.abs(velocity) > minFlingVelocity) {
                            flingCardKey = row.groupInfo.name;
                            scroller.fling(savedSeekOffset(flingCardKey), 0, velocity, 0, 0, rowScrollLimit(row), 0, 0);
                            flinging = true;
                            removeCallbacks(flingRunnable);
                            postOnAnimation(flingRunnable);
                        }
                    }
                }
                // Prefetch runs after a vertical drag so rows that scrolled into view request
                // their lists.
                if (touchMode == DRAG_AXIS_VERTICAL) prefetchVisible();
                touchMode = DRAG_AXIS_NONE;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchMode = DRAG_AXIS_NONE;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
        }
        return true;
    }

    /**
     * Ignores input past 40 characters, matching the field's length filter.
     */
    public final void appendKey(String value) {
        if (query.length() >= 40) return;
        query = Strings.appendTwoAndString(new StringBuilder(), query, value);
        scheduleKeyboardRefresh();
    }

    public final int toPx(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * Adds an overlay on top and posts the same follow-up task showDetail uses. The dropped oldest
     * overlay is flagged pending and its refresh task removed, as releaseResources does.
     */
    public final void pushOverlay(FocusMenuView overlay) {
        hideKeyboard();
        // Mantém no máximo seis telas empilhadas; a mais antiga é descartada.
        if (overlays.size() >= 6) {
            FocusMenuView oldest = (FocusMenuView) overlays.remove(0);
            oldest.pending = true;
            oldest.removeCallbacks(oldest.refreshTask);
            removeView(oldest);
        }
        overlays.add(overlay);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintBar.bringToFront();
        invalidate();
        overlay.post(new ViewUpdateTask(this, 0));
    }

    /**
     * Enters search mode. The query is emptied only when coming from browsing with blankQuery, so
     * a restored query survives. Row positions and offsets reset. The hero and content tabs are
     * hidden. Focus goes to the keyboard on TV and to the text field elsewhere.
     */
    public final void enterSearch(boolean blankQuery) {
        if (blankQuery && !searchMode) {
            query = "";
            if (searchField != null) searchField.setText("");
        }
        searchMode = true;
        selectedIndex = 0;
        rowHeaderFocused = false;
        scrollPositions.clear();
        scrollOffsetHolder = 0;
        seekOffsets.clear();
        searchPanel.setVisibility(VISIBLE);
        rootFrame.setVisibility(GONE);
        headerColumn.setVisibility(GONE);
        topShade.setVisibility(GONE);
        setBackgroundColor(-16777216);
        discoverLabel.setText("Descobrir · Buscar");
        for (TextView tab : tabViews) tab.setVisibility(GONE);
        layoutCells();
        rebuildRows(true);
        if (layoutMetrics.isTv()) {
            uiMode = UI_SEARCH;
            updateSearchHint();
        } else {
            uiMode = UI_TABS;
            focusSearchField();
        }
        updateCells(0);
    }

    /**
     * Switches to free scroll, turning each row's card index into a pixel offset. Example: index 3
     * at rowSize 220 becomes 660. The page offset puts the selected row at the top. Cell row
     * markers are reset to -1, so updateScrollPosition rebinds every cell.
     */
    public final void beginFreeScroll() {
        useGridLayout = true;
        rowHeaderFocused = false;
        seekOffsets.clear();
        // Converte a posição de cada trilho (em cartões) para deslocamento em pixels.
        for (Map.Entry saved : (Set<Map.Entry>) scrollPositions.entrySet()) {
            GroupHolder row = findRow((String) saved.getKey());
            int spacing = row != null && row.hasSubset() ? scrollRange : rowSize;
            seekOffsets.put((String) saved.getKey(), ((Integer) saved.getValue()).intValue() * spacing);
        }
        scrollOffsetHolder = uiMode == UI_ROWS ? Math.max(0, selectedIndex) * rowStep : 0;
        for (CarouselRow cell : cells) {
            cell.cardContainer.animate().cancel();
            cell.selectedIndex = -1;
        }
        gridContainer.animate().cancel();
        gridContainer.setTranslationY(0f);
        layoutCells();
        updateTabs();
        updateCells(0);
        updateSearchHint();
    }

    /**
     * Switches back to key-driven focus. The row at the top of the scroll becomes selected. Each
     * pixel offset is rounded through roundToMultiple and divided by the card spacing to give a
     * card index. Free-scroll translations and the tab bar background are reset.
     */
    public final void switchToGrid() {
        cancelScroll();
        int selectedRow = MediaUtils2.stepsBetween(scrollOffsetHolder, getTopOffset(), rowStep);
        useGridLayout = false;
        selectedIndex = rows.isEmpty() ? 0 : Math.max(0, Math.min(selectedRow, rows.size() - 1));
        scrollPositions.clear();
        for (Map.Entry offset : (Set<Map.Entry>) seekOffsets.entrySet()) {
            GroupHolder row = findRow((String) offset.getKey());
            int spacing = row != null && row.hasSubset() ? scrollRange : rowSize;
            scrollPositions.put((String) offset.getKey(), MediaUtils2.roundToMultiple((Integer) offset.getValue(), spacing) / spacing);
        }
        seekOffsets.clear();
        scrollOffsetHolder = 0;
        for (CarouselRow cell : cells) {
            cell.setTranslationY(0f);
            cell.cardContainer.setTranslationX(0f);
            cell.selectedIndex = -1;
        }
        rootFrame.setTranslationY(0f);
        headerColumn.setTranslationY(0f);
        tabContainer.setBackground(null);
        uiMode = rows.isEmpty() ? (searchMode && layoutMetrics.isTv() ? UI_SEARCH : UI_TABS) : UI_ROWS;
        rowHeaderFocused = false;
        layoutCells();
        updateTabs();
        updateCells(0);
        scheduleScroll();
    }

    /**
     * Leaves search and rebuilds the browse rows. The hero comes back unless in compact mode.
     * Focus lands on the search tab (index 2) so Enter can reopen it.
     */
    public final void closeSearch() {
        hideKeyboard();
        searchMode = false;
        searchPanel.setVisibility(GONE);
        if (!layoutMetrics.compactMode) {
            rootFrame.setVisibility(VISIBLE);
            headerColumn.setVisibility(VISIBLE);
        }
        topShade.setVisibility(VISIBLE);
        setBackgroundColor(-15855597);
        discoverLabel.setText("Descobrir");
        for (TextView tab : tabViews) tab.setVisibility(VISIBLE);
        selectedIndex = 0;
        scrollPositions.clear();
        scrollOffsetHolder = 0;
        seekOffsets.clear();
        layoutCells();
        rebuildRows(true);
        uiMode = UI_TABS;
        tabIndex = 2;
        rowHeaderFocused = false;
        pendingCardActive = false;
        updateTabs();
        updateCells(0);
        scheduleScroll();
    }

    /**
     * Tab 2 opens a fresh search. Tapping the tab already shown retries its failed lists through
     * syncFavorites. Switching tabs, or leaving search, resets positions and the pending card,
     * then rebuilds. In the key-driven layout focus then moves to the first row.
     */
    public final void selectTab(int which) {
        if (which == 2) {
            enterSearch(true);
            return;
        }
        boolean series = which == 1;
        if (series == seriesTab && !searchMode) {
            syncFavorites(true);
        }
        if (series != seriesTab || searchMode) {
            seriesTab = series;
            if (searchMode) {
                searchMode = false;
                searchPanel.setVisibility(GONE);
            }
            selectedIndex = 0;
            scrollPositions.clear();
            scrollOffsetHolder = 0;
            seekOffsets.clear();
            pendingCard = null;
            pendingCardActive = false;
            rebuildRows(true);
        }
        if (!useGridLayout && !rows.isEmpty()) {
            uiMode = UI_ROWS;
            selectedIndex = 0;
            rowHeaderFocused = ((GroupHolder) rows.get(0)).groupInfo.locked;
        }
        updateTabs();
        updateCells(0);
        scheduleScroll();
    }

    /**
     * Only acts where a text field exists; on TV it returns at once.
     */
    public final void hideKeyboard() {
        if (searchField == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        searchField.clearFocus();
    }

    /**
     * Moves the focus zoom from the card that had it to the selected card, at the old card's
     * current scale so the zoom does not restart. Card views are picked by position modulo
     * barHeight. The old card's row is found by scanning every cell; when its tracker.settle call
     * returns true, its highlight is cleared.
     */
    public final void focusCurrentCell() {
        if (useGridLayout || rows.isEmpty() || selectedIndex >= rows.size()) {
            return;
        }
        CarouselRow activeCell = cells[AppUtil.positiveMod(selectedIndex, cells.length)];
        int cardIndex = AppUtil.positiveMod(savedPosition((GroupHolder) rows.get(selectedIndex)), barHeight);
        View focusedView = activeCell.cards[cardIndex];

        TaskWrapper holder = focusHolder;
        MediaCardView oldFocused = (MediaCardView) holder.target;
        holder.target = focusedView;
        MediaCardView staleFocus = oldFocused == null || focusedView == null || oldFocused == focusedView ? null : oldFocused;
        if (staleFocus != null) {
            // O zoom passa do cartão antigo para o novo sem reiniciar a animação.
            float focusScale = staleFocus.getScaleX();
            staleFocus.animate().cancel();
            focusedView.animate().cancel();
            focusedView.setScaleX(focusScale);
            focusedView.setScaleY(focusScale);
            staleFocus.setScaleX(1f);
            staleFocus.setScaleY(1f);
            search:
            for (CarouselRow staleCell : cells) {
                for (int viewIndex = 0; viewIndex < staleCell.cards.length; viewIndex++) {
                    if (staleCell.cards[viewIndex] == staleFocus) {
                        if (staleCell.tracker.updateFloat(1.0F, viewIndex, false)) {
                            MediaUtils2.setFocusHighlight(staleFocus, staleFocus, false, staleFocus.background, 1.0F, staleFocus.dpToPx(10));
                        }
                        break search;
                    }
                }
            }
            activeCell.tracker.visible[cardIndex] = false;
        }
    }

    /**
     * Finds a genre's cover URL. It checks memory, then a stored "<day>\tURL" entry that counts
     * only for the current day and only for a URL with the expected image prefix and size. Any
     * parse error there is ignored. A cover found in memory or storage is drawn from the bitmap
     * cache or loaded at thumbnail size. When none is found, loadBackdropFor requests the genre's
     * list.
     */
    public final void loadGenreCover(MediaCardView cell, ListEntry2 row) {
        String cacheKey = new StringBuilder().append(row.enabled ? "s:" : "f:").append(row.priority).toString();
        String backdrop = (String) genreIconCache.get(cacheKey);
        if (backdrop == null) {
            // Capa salva no dia: "<dia>\t<url>"; vazia quando o gênero não tem capa.
            try {
                String stored = getContext().getSharedPreferences("descobrir_generos", 0).getString(cacheKey, null);
                long currentTimeMillis = System.currentTimeMillis();
                if (stored != null) {
                    int tab = stored.indexOf('\t');
                    if (tab > 0) {
                        long storedDay = Long.parseLong(stored.substring(0, tab));
                        if (storedDay == MovieFormatter.dayIndex(currentTimeMillis)) {
                            String value = stored.substring(tab + 1);
                            if (value.isEmpty()) {
                                backdrop = "";
                            } else if (value.startsWith("https://image.tmdb.org/t/p/") && PlaylistUtils2.imageUrl(value, "w780").equals(value)) {
                                backdrop = value;
                            }
                        }
                    }
                }
            } catch (RuntimeException ignored) {
            }

            if (backdrop != null) {
                genreIconCache.put(cacheKey, backdrop);
            }
        }

        if (backdrop == null) {
            loadBackdropFor(row, cacheKey);
            return;
        }
        if (backdrop.isEmpty()) return;

        Bitmap bitmap = imageLoader.getCached(thumbWidth, backdrop);
        if (bitmap != null) {
            cell.applyPoster(bitmap, row);
            return;
        }
        CallbackAdapter callback = new CallbackAdapter(this, 5, cell, row);
        int width = thumbWidth;
        int height = backdropHeight;
        imageLoader.load(backdrop, width, height, callback, null);
    }

    /**
     * Requires rows to be non-empty; its callers check this before calling.
     */
    public final void moveToFirstRow() {
        uiMode = UI_ROWS;
        selectedIndex = 0;
        rowHeaderFocused = ((GroupHolder) rows.get(0)).groupInfo.locked;
        updateSearchHint();
        updateCells(0);
        scheduleScroll();
    }

    /**
     * A tab shows focus only in the key-driven layout, in UI_TABS with no grid open. Outside
     * search the movie or series tab matching seriesTab is marked active. The focused tab is
     * announced for accessibility.
     */
    public final void updateTabs() {
        for (int index = 0; index < tabViews.length; index++) {
            TextView tab = tabViews[index];
            boolean focused = !useGridLayout && uiMode == UI_TABS && index == tabIndex && detailView == null;
            boolean active = !searchMode && (index == 0 && !seriesTab || index == 1 && seriesTab);
            tab.setTextColor(!focused && !active ? -4933440 : -1117450);
            tab.setTypeface(!focused && !active ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            if (index == 2) {
                tab.setBackground(focused ? UiMath.focusBackground(getContext(), toPx(16)) : roundedBackground(-15263201, toPx(16)));
            } else {
                tab.setBackground(focused ? UiMath.focusBackground(getContext(), toPx(16))
                        : active ? roundedBackground(ColorPalettes.SELECTED_COLOR, toPx(16)) : null);
            }
            if (focused) {
                PlaylistUtils2.announceAccessibility(tab, index == 2 ? "Buscar filme ou série" : "Aba ".concat(index == 1 ? "Séries" : "Filmes"));
            }
        }
    }

    /**
     * Returns the saved card index clamped to the row. An empty row gives max(0, min(saved, -1)) =
     * 0, so the result is never negative.
     */
    public final int savedPosition(GroupHolder row) {
        Integer saved = (Integer) scrollPositions.get(row.groupInfo.name);
        return saved == null ? 0 : Math.max(0, Math.min(saved, row.size() - 1));
    }

    /**
     * Rows with no stored offset, or a null key, start at 0.
     */
    public final int savedSeekOffset(String cardKey) {
        Integer saved = cardKey == null ? null : (Integer) seekOffsets.get(cardKey);
        return saved != null ? saved : 0;
    }

    /**
     * Sizes are in sp, the unit TextView.setTextSize uses by default.
     */
    public final TextView createTextView(int size, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(size);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }
}
