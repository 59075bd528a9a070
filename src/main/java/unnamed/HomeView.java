/*
 * Builds and drives a home screen of horizontally scrolling title rows, with a hero area
 * (backdrop, poster, gradient shades, details panel), a tab bar, a search panel and toast/overlay
 * panels, all created once in the constructor. It runs in two navigation models: a focus layout
 * for D-pad keys, where the selected row is bound to the top row view and each row remembers an
 * item index in rowScrollPositions, and a touch layout (phoneLayout), where rows are positioned by
 * pixel offsets in rowPixelOffsets and a vertical rowScrollY. resetState and leaveTouchMode
 * convert between the two. Key and touch handlers mutate selectedRow, rowMode, onTabRow and the
 * scroll maps, then call layoutRows and updateHeader, which load posters through CoverCache and
 * title details through CatalogManager and cache merged metadata in metaCache. Delayed work is
 * posted as CarouselTask runnables that are always removed before being posted again, so each
 * fires at most once per burst of input.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class HomeView extends FrameLayout {
    public static volatile boolean sharedFlag;
    /**
     * Indexed by the tab number used everywhere in this class: 3 builds the favorites rows and 4
     * is the search tab. The value 5 has no label; onTabPressed turns it into a confirmation
     * dialog and reloadRows gives it no rows.
     */
    public static final String[] tabLabels = {"Início", "Filmes", "Séries", "Favoritos", "Buscar"};
    /**
     * The first 36 entries form a 6-column grid of single characters and entries 36 to 38 are the
     * three wide action keys. keyViews is filled in the same order, so keyCursor indexes both
     * arrays.
     */
    public static final String[] keyboardKeys = {
        "a", "b", "c", "d", "e", "f",
        "g", "h", "i", "j", "k", "l",
        "m", "n", "o", "p", "q", "r",
        "s", "t", "u", "v", "w", "x",
        "y", "z", "0", "1", "2", "3",
        "4", "5", "6", "7", "8", "9",
        "espaço", "apagar", "limpar"};
    /**
     * Position of focusedMovie within heroTitles, set by updateDots and read by buildDots to draw
     * the wide dot.
     */
    public int dotIndex;
    /**
     * Obtained on touch down and recycled on up or cancel, so it is null between gestures; every
     * use null-checks it.
     */
    public VelocityTracker velocityTracker;
    public FilterState fadeInTitle;
    /**
     * Reset by startDrag to the point where the drag was recognised, so later drag distances do
     * not include the touch slop.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * While true, draw and dispatchDraw paint nothing and isHeroActive reports false.
     */
    public boolean suppressDraw;
    /**
     * Row kept for rowPosterTask when updateHeader found no chosen poster URL for it.
     */
    public MediaSection pendingRow;
    /**
     * rowScrollY when the current gesture started; vertical drags subtract the finger distance
     * from it.
     */
    public int dragStartOffset;
    public int dragStartX;
    /**
     * Title of the row under the finger at touch down, or null when the touch started above the
     * rows, in the footer or past the last row; horizontal drags need it.
     */
    public String pressedRowTitle;
    public String pendingDescription;
    /**
     * Row being flung horizontally; it is set to null before every vertical fling or programmatic
     * scroll.
     */
    public String flingRowTitle;
    public boolean hasDescription;
    public boolean isFlinging;
    /**
     * Focused on-screen key, from 0 to 38, moved by the arrow keys in handleKey.
     */
    public int keyCursor;
    public boolean descriptionPending;
    /** Set by the backdrop task when the title has no list candidate to fetch items from. */
    public boolean noCandidates;
    /**
     * True while the on-screen keyboard, not the results, has focus on the search tab.
     */
    public boolean searchMode;
    /**
     * Title that the hero metadata fields (lastTag, lastTitle, lastSubtitle, lastNote,
     * durationMinutes and so on) describe; null when a row, a locked row or nothing is shown.
     */
    public FilterState detailChannel;
    public Object shownCatalog;
    public boolean ratingReady;
    /**
     * Non-null while the PIN overlay is shown; handleKey then forwards every key to it and
     * hasOverlay blocks touch handling.
     */
    public PinPadView pinPad;
    public int durationMinutes;
    public LinearLayout categoryMenu;
    /**
     * Rank of the source of lastTag: 1 when the rating is official, 3 when it came with full
     * details, 2 otherwise. A new certification replaces the stored one only when its rank is
     * strictly higher.
     */
    public int certificationLevel;
    public boolean detailsComplete;
    /**
     * True when focus is on a whole row rather than one of its items; OK then opens the row as a
     * category.
     */
    public boolean rowMode;
    /**
     * Highlighted entry in the category menu, which is also a row index into rows.
     */
    public int menuIndex;
    /**
     * Title whose poster is shown or being loaded; async results compare against it by identity
     * and are dropped once focus has moved on.
     */
    public FilterState focusedMovie;
    public boolean noteFromDetails;
    public boolean posterLoaded;
    public FilterState pendingBanner;
    public FilterState pendingPoster;
    public FilterState pendingCover;
    /**
     * Uptime at which loading of the focused title began; setPoster logs the elapsed time once and
     * zeroes it.
     */
    public long posterStartTime;
    /**
     * Last bitmap given to setPoster, reused to re-tint the backdrop after switching layouts.
     */
    public Bitmap backdropBitmap;
    /**
     * Title whose poster is currently in posterView; cleared when a row or nothing is shown.
     */
    public FilterState shownBanner;
    public ViewGroup categoryPanel;
    public String shownPosterUrl;
    /**
     * tab is the tab whose rows are shown; tabIndex is the tab highlighted while onTabRow, which
     * can differ from tab until OK is pressed.
     */
    public int tab;
    public int tabIndex;
    public FilterState longPressChannel;
    /**
     * Last color applied by applyColors; lets it skip rebuilding the gradients when the color has
     * not changed.
     */
    public int backgroundColor;
    /**
     * True while D-pad focus sits on the tab bar instead of the rows.
     */
    public boolean onTabRow;
    /**
     * The remove menu: actionPanel holds its items, overlayPanel is the view added to this layout
     * (the panel itself on TV, a dimmed container otherwise) and menuChannel is the title it acts
     * on.
     */
    public LinearLayout actionPanel;
    public ViewGroup overlayPanel;
    public FilterState menuChannel;
    public boolean menuWatched;
    /**
     * Bumped by layoutRows in the touch layout so updateRowPositions rebinds every row view even
     * when its row and first item are unchanged.
     */
    public int layoutVersion;
    /**
     * Option focused in the remove menu: 0 removes, 1 cancels.
     */
    public int optionIndex;
    /**
     * A single thread, so searches run one after another in submission order.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final TextView[] tabViews = new TextView[5];
    public final ArrayList<View> keyViews = new ArrayList<View>();
    public String query;
    /**
     * Starts as the shared empty list and is replaced, never modified in place, by reloadRows.
     */
    public List rows;
    /**
     * Focus-layout item index per row title; setTab clears it and leaveTouchMode rebuilds it from
     * pixel offsets.
     */
    public final HashMap<String, Integer> rowScrollPositions;
    /**
     * Maps each title key in the ranking rows to its 1-based position; when a title appears in
     * both ranking rows the later row's position wins.
     */
    public final HashMap<String, Integer> rowIndexes;
    public final CarouselTask scrollTask;
    public final CarouselTask backdropTask;
    public final CarouselTask imageListener;
    /**
     * Fingerprint of catalog, lists, progress, favorites, categories and lock state from the last
     * refreshIfChanged rebuild.
     */
    public String stateKey;
    /**
     * Every runSearch takes the next number and hands it to its SearchTask along with the query.
     */
    public final AtomicInteger queryCounter;
    public final CarouselTask rowsTask;
    /**
     * Filled lazily by refreshTabs, one pair per tab: the first array holds the focus background
     * and the second the rounded accent background of the current tab.
     */
    public final Drawable[] tabNormalBackgrounds;
    public final Drawable[] tabSelectedBackgrounds;
    public final CarouselTask dotsTask;
    public final CarouselTask rowPosterTask;
    /**
     * Chosen poster URL per title key, seeded in the constructor from saved preferences and
     * extended by showPlaceholder.
     */
    public final LruCache2 posterCache;
    public final CarouselTask clearBackdropTask;
    public final CarouselTask resetTask;
    /**
     * Signature of the last chip line built by updateMetaLine; an unchanged signature skips
     * rebuilding the spans.
     */
    public String lastHeaderKey;
    /**
     * The title's own rating string, the second rating candidate tried by updateMetaText.
     */
    public String description;
    /**
     * lastTitle holds the genre text, lastSubtitle the rating from full details, lastNote the
     * fallback rating, detailTags the tag chips and lastTag the certification, all for
     * detailChannel.
     */
    public String lastTitle;
    public String lastSubtitle;
    public String lastNote;
    public ArrayList detailTags;
    public String lastTag;
    /**
     * Serialized HeroMeta per title key, so details fetched earlier or prefetched for other titles
     * are shown at once when a title gets focus.
     */
    public final SizeLimitedLruMap metaCache;
    /**
     * Holds the note text shown in hintView; saveMeta stores it as the note field.
     */
    public String genreLabel;
    public final CarouselTask hidePosterTask;
    /**
     * -1 after moving left within a row and 1 after any other move.
     */
    public int direction;
    public final CarouselTask posterDelayTask;
    public final CarouselTask clearDetailsTask;
    public final CarouselTask detailsDelayTask;
    public final TrackingHub tracker;
    public final CarouselTask initialRemoveTask;
    /**
     * Touch-layout horizontal pixel scroll per row title; always clamped to the row's maxRowOffset
     * when read by updateRowPositions.
     */
    public final HashMap<String, Integer> rowPixelOffsets;
    /**
     * Set by startDrag once the finger passes the slop and reset to 0 on up or cancel.
     */
    public int dragMode;
    /**
     * Posted on the animation frame while isFlinging; stopFling removes it.
     */
    public final ScrollAnimationRunnable scrollRunnable;
    public final CatalogManager model;
    public final InicioActionHandler navigator;
    public final CoverCache imageLoader;
    public final ScreenLayout layoutConfig;
    public final int screenWidth;
    public final int screenHeight;
    public final int heroHeight;
    public final int posterWidth;
    public final int posterHeight;
    /**
     * Poster height widened to 16:9, for example a posterHeight of 180 gives round(180 * 16 / 9) =
     * 320.
     */
    public final int thumbWidth;
    public final int itemSpacing;
    public final int horizontalPadding;
    public final int rowHeight;
    public final int columnCount;
    /**
     * Fixed set of row views reused for whatever rows are visible; their count is set in the
     * constructor.
     */
    public final ContentRowView[] rowViews;
    /**
     * Number of row views the focus layout binds; extra views are only used by the touch layout's
     * ring.
     */
    public final int visibleRows;
    /**
     * Starts true off TV; resetState sets it on touch and leaveTouchMode clears it on a navigation
     * key.
     */
    public boolean phoneLayout;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    /**
     * Drives both vertical flings of rowScrollY and horizontal flings of one row's pixel offset.
     */
    public final OverScroller scroller;
    public final View backdropView;
    public final CropImageView posterView;
    public final View shadeView;
    public final View bottomShadeView;
    public final View bottomGradientView;
    public final LinearLayout detailsPanel;
    public final TextView titleView;
    public final TextView metaView;
    public final LinearLayout extraInfoRow;
    public final TextView subtitleView;
    public final TextView hintView;
    public final TextView detailsButton;
    public final LinearLayout dotsRow;
    public final LinearLayout searchPanel;
    public final TextView queryView;
    public final LinearLayout keyGrid;
    public final TextView searchHintView;
    public final EditText searchField;
    public final LinearLayout tabRow;
    public final LinearLayout footerRow;
    public final ViewGroup tabContainer;
    public final LinearLayout rowsLayout;
    /**
     * Top of the first row for non-search tabs, taken from the screen layout.
     */
    public int rowsTopOffset;
    public final TextView emptyView;
    public final TextView toastView;
    public final CarouselTask toastHider;
    /**
     * Rows marked isAdult stay locked, showing the PIN prompt instead of their items, until this
     * is true.
     */
    public boolean adultsUnlocked;
    /**
     * In the focus layout the selected row is bound to the first row view; in the touch layout it
     * only marks the row used for restore and for leaving touch mode.
     */
    public int selectedRow;
    /**
     * Vertical pixel scroll of the rows in the touch layout, kept within 0 and maxScrollY by
     * updateRowPositions.
     */
    public int rowScrollY;

    /**
     * Creates every child view in z order (hero, top gradient, details, search, tabs, rows, empty
     * text, footer, toast) and then restores the saved HomeState or opens the home tab. All fields
     * used by setTab and reloadRows must exist before the restore at the end, which is why it
     * comes last.
     */
    public HomeView(Context context, CatalogManager model, InicioActionHandler navigator, HomeState state) {
        super(context);
        String restoredQuery = "";
        query = "";
        rows = Collections.EMPTY_LIST;
        rowScrollPositions = new HashMap<>();
        rowIndexes = new HashMap<>();
        scrollTask = new CarouselTask(this, 14);
        backdropTask = new CarouselTask(this, 2);
        imageListener = new CarouselTask(this, 3);
        stateKey = "";
        queryCounter = new AtomicInteger();
        this.rowsTask = new CarouselTask(this, 4);
        tabNormalBackgrounds = new Drawable[5];
        tabSelectedBackgrounds = new Drawable[5];
        dotsTask = new CarouselTask(this, 5);
        rowPosterTask = new CarouselTask(this, 6);
        this.posterCache = new LruCache2(this);
        this.clearBackdropTask = new CarouselTask(this, 7);
        this.resetTask = new CarouselTask(this, 8);
        this.lastHeaderKey = "";
        this.description = "";
        this.lastTitle = "";
        this.lastSubtitle = "";
        this.lastNote = "";
        this.detailTags = new ArrayList();
        this.lastTag = "";
        this.metaCache = new SizeLimitedLruMap(0.75f, 64, 10, true);
        this.genreLabel = "";
        this.hidePosterTask = new CarouselTask(this, 9);
        this.direction = 1;
        this.posterDelayTask = new CarouselTask(this, 10);
        this.clearDetailsTask = new CarouselTask(this, 15);
        this.detailsDelayTask = new CarouselTask(this, 16);
        this.tracker = new TrackingHub();
        this.initialRemoveTask = new CarouselTask(this, 17);
        this.rowPixelOffsets = new HashMap<>();
        this.dragMode = 0;
        this.scrollRunnable = new ScrollAnimationRunnable(this, 3);
        this.model = model;
        this.navigator = navigator;
        this.imageLoader = CoverCache.getInstance(context);
        this.layoutConfig = TvDisplayUtils.computeScreenLayout(context);
        screenWidth = layoutConfig.screenWidth;
        int height = screenHeight = layoutConfig.screenHeight;
        heroHeight = layoutConfig.heroHeight;
        posterWidth = layoutConfig.posterWidth;
        posterHeight = layoutConfig.posterHeight;
        thumbWidth = Math.round(posterHeight * 16.0f / 9.0f);
        itemSpacing = layoutConfig.posterRowStep;
        horizontalPadding = layoutConfig.horizontalPadding;
        rowHeight = layoutConfig.rowHeight;
        columnCount = layoutConfig.columnCount;
        boolean tv = layoutConfig.isTv();
        int rowCount = layoutConfig.rowCount;
        int rowViewCount;
        // On TV the ring must cover the full height plus one partly visible row, for example
        // height 1080 and rowHeight 300 give ceil(1080 / 300) + 1 = 5 views, or rowCount if that
        // is larger.
        if (tv) {
            // Enough recycled rows to cover the whole screen height plus one
            rowViewCount = Math.max(rowCount, (height + rowHeight - 1) / rowHeight + 1);
        } else {
            rowViewCount = rowCount;
        }
        rowViews = new ContentRowView[rowViewCount];
        // Off TV every view takes part in the focus layout; on TV only rowCount rows are bound
        // there and the extra views stay hidden until touch layout uses them.
        visibleRows = !layoutConfig.isTv() ? rowViewCount : rowCount;
        phoneLayout = !layoutConfig.isTv();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        setBackgroundColor(-15855597);
        setClipChildren(false);
        // Saved poster choices are read from preferences before any view is built so the first
        // header already uses them.
        String saved = getContext().getSharedPreferences("destaque_escolhidos", 0).getString("v1", null);
        LinkedHashMap<String, String> recentCovers = new LinkedHashMap<String, String>();
        // The split limit of -1 keeps empty trailing pieces, which the two-part check then
        // discards along with entries missing a key or URL.
        if (saved != null && !saved.isEmpty()) {
            // Entries are separated by the record separator, key and URL by the unit separator
            String[] entries = saved.split("\u001e", -1);
            for (String entry : entries) {
                String[] parts = entry.split("\u001f", -1);
                if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                    recentCovers.put(parts[0], parts[1]);
                }
            }
            // The map keeps insertion order, so removing the first keys keeps the last 300; for
            // example 320 entries lose the first 20.
            if (recentCovers.size() > 300) {
                ArrayList keys = new ArrayList(recentCovers.keySet());
                for (int i5 = 0; i5 < keys.size() - 300; i5++) {
                    recentCovers.remove(keys.get(i5));
                }
            }
        }
        for (Map.Entry<String, String> entry : recentCovers.entrySet()) {
            posterCache.put(entry.getKey(), entry.getValue());
        }
        removeCallbacks(initialRemoveTask);
        FrameLayout heroContainer;
        // On TV the hero gets its own hardware-layered container pinned to the top; elsewhere its
        // views are added straight to this layout so they can scroll with the rows.
        if (layoutConfig.isTv()) {
            heroContainer = new FrameLayout(context);
            heroContainer.setLayerType(2, null);
            FrameLayout.LayoutParams heroParams = new FrameLayout.LayoutParams(-1, heroHeight, 48);
            addView(heroContainer, heroParams);
        } else {
            heroContainer = this;
        }
        backdropView = new View(context);
        // Backdrop, poster and left shade share the same size and top-end gravity so they overlap
        // exactly.
        heroContainer.addView(backdropView, new FrameLayout.LayoutParams(layoutConfig.contentWidth, heroHeight, 8388661));
        posterView = new CropImageView(context);
        posterView.setCropToPadding(true);
        heroContainer.addView(posterView, new FrameLayout.LayoutParams(layoutConfig.contentWidth, heroHeight, 8388661));
        shadeView = new View(context);
        shadeView.setBackground(
            new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                            -15855597, ColorPalettes.withAlpha(-15855597, 179),
                                    ColorPalettes.withAlpha(-15855597, 0),
                                    ColorPalettes.withAlpha(-15855597, 0)}));
        heroContainer.addView(shadeView, new FrameLayout.LayoutParams(layoutConfig.contentWidth, heroHeight, 8388661));
        if (layoutConfig.landscape) {
            shadeView.setVisibility(View.GONE);
        }
        bottomShadeView = new View(context);
        bottomShadeView.setBackground(
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                            ColorPalettes.withAlpha(-15855597, 0), -15855597}));
        // The bottom fade covers 55% of the hero in landscape and 35% otherwise; for example a 600
        // px hero in landscape gets a 330 px fade starting 270 px down.
        float fadeFraction = layoutConfig.landscape ? 0.55f : 0.35f;
        FrameLayout.LayoutParams bottomShadeParams = new FrameLayout.LayoutParams(-1, Math.round(heroHeight * fadeFraction));
        bottomShadeParams.topMargin = heroHeight - Math.round(heroHeight * fadeFraction);
        heroContainer.addView(bottomShadeView, bottomShadeParams);
        // Compact mode hides the whole hero; the views still exist so later calls on them need no
        // null checks.
        if (layoutConfig.compactMode) {
            backdropView.setVisibility(View.GONE);
            posterView.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
            bottomShadeView.setVisibility(View.GONE);
        }
        bottomGradientView = new View(context);
        bottomGradientView.setBackground(
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                            ColorPalettes.withAlpha(-15855597, 204),
                            ColorPalettes.withAlpha(-15855597, 0)}));
        // Gradient across the top 90 dp behind the tab bar, rebuilt in the current color by
        // applyColors.
        addView(bottomGradientView, new FrameLayout.LayoutParams(-1, dp(90)));
        detailsPanel = new LinearLayout(context);
        detailsPanel.setOrientation(1);
        titleView = makeTextView(layoutConfig.titleTextSize, -1117450, true);
        TvDisplayUtils.limitLines(titleView, 2);
        titleView.setShadowLayer(8.0f, 0.0f, 0.0f, -1442840576);
        metaView = makeTextView(16, -4933440, false);
        metaView.setPadding(0, dp(2), 0, 0);
        extraInfoRow = new LinearLayout(context);
        extraInfoRow.setPadding(0, dp(8), 0, 0);
        subtitleView = makeTextView(13, -1117450, false);
        subtitleView.setSingleLine(true);
        extraInfoRow.addView(subtitleView);
        hintView = makeTextView(15, -1117450, false);
        // Break strategy and hyphenation are only adjustable from API 23, so older devices keep
        // the defaults.
        if (Build.VERSION.SDK_INT >= 23) {
            TextView[] textViews = {titleView, metaView, subtitleView, hintView};
            for (TextView tv2 : textViews) {
                PlatformCompat.disableBreakStrategy(tv2);
                PlatformCompat.disableHyphenation(tv2);
            }
        }
        TvDisplayUtils.limitLines(hintView, layoutConfig.isTv() ? 4 : 3);
        hintView.setPadding(0, dp(8), 0, 0);
        detailsPanel.addView(titleView);
        detailsPanel.addView(metaView);
        detailsPanel.addView(extraInfoRow);
        detailsPanel.addView(hintView);
        // The details button exists only off TV; on TV the field is null and every use checks for
        // that.
        if (!layoutConfig.isTv()) {
            detailsButton = makeTextView(15, -15855597, true);
            detailsButton.setText("Ver detalhes");
            detailsButton.setPadding(dp(16), dp(7), dp(16), dp(7));
            detailsButton.setBackground(roundedBackground(-789000, dp(9)));
            detailsButton.setOnClickListener(new ActionClickListener2(this, 2));
            detailsButton.setFocusable(false);
            LinearLayout.LayoutParams detailsButtonParams = new LinearLayout.LayoutParams(-2, -2);
            detailsButtonParams.topMargin = dp(10);
            detailsPanel.addView(detailsButton, detailsButtonParams);
        } else {
            detailsButton = null;
        }
        dotsRow = new LinearLayout(context);
        dotsRow.setPadding(0, dp(14), 0, 0);
        dotsRow.setVisibility(View.GONE);
        detailsPanel.addView(dotsRow);
        FrameLayout.LayoutParams detailsParams;
        // In landscape the details panel fills the hero height with its text at the bottom;
        // otherwise it sits below the header, and its size is watched by a pre-draw listener.
        if (layoutConfig.landscape) {
            detailsParams = new FrameLayout.LayoutParams(layoutConfig.contentInnerWidth, heroHeight);
            detailsPanel.setGravity(80);
            detailsPanel.setPadding(0, 0, 0, dp(12));
        } else {
            detailsParams = new FrameLayout.LayoutParams(layoutConfig.contentInnerWidth, -2);
            detailsParams.topMargin = layoutConfig.headerHeight;
        }
        detailsParams.leftMargin = horizontalPadding;
        addView(detailsPanel, detailsParams);
        if (layoutConfig.compactMode) {
            detailsPanel.setVisibility(View.GONE);
        }
        if (!layoutConfig.landscape) {
            detailsPanel.getViewTreeObserver().addOnPreDrawListener(new LayoutPreDrawListener(this, 2));
        }
        TvDisplayUtils.setClickListenerNotFocusable(detailsPanel, new ActionClickListener2(this, 0));
        TvDisplayUtils.setClickListenerNotFocusable(posterView, new ActionClickListener2(this, 1));
        searchPanel = new LinearLayout(context);
        searchPanel.setOrientation(1);
        queryView = makeTextView(18, -1117450, true);
        queryView.setPadding(dp(12), dp(4), dp(12), dp(4));
        queryView.setBackground(roundedBackground(-15263201, 10));
        // The query display and key grid are only added on TV; off TV the EditText below replaces
        // them.
        if (layoutConfig.isTv()) {
            LinearLayout.LayoutParams queryParams = new LinearLayout.LayoutParams(dp(296), -2);
            searchPanel.addView(queryView, queryParams);
        }
        keyGrid = new LinearLayout(context);
        keyGrid.setOrientation(1);
        keyGrid.setPadding(0, dp(8), 0, 0);
        LinearLayout keyRow = null;
        // Keys 0 to 35 start a new row every sixth key, 46 dp wide, and key 36 starts the last row
        // of three 96 dp keys. The views are built on every device but the grid is only shown on
        // TV.
        for (int i = 0; i < keyboardKeys.length; i++) {
            // Six letter/digit keys per row, then one row with the three wide keys
            if ((i < 36 && i % 6 == 0) || i == 36) {
                keyRow = new LinearLayout(context);
                keyGrid.addView(keyRow);
            }
            TextView keyView = makeTextView(15, -1117450, true);
            keyView.setText(keyboardKeys[i]);
            keyView.setGravity(17);
            int keyWidth = dp(i >= 36 ? 96 : 46);
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(keyWidth, dp(26));
            keyParams.setMargins(0, 0, dp(4), dp(4));
            keyRow.addView(keyView, keyParams);
            keyViews.add(keyView);
        }
        if (layoutConfig.isTv()) {
            searchPanel.addView(keyGrid);
        }
        searchHintView = makeTextView(15, -1117450, false);
        TvDisplayUtils.limitLines(searchHintView, 4);
        searchHintView.setPadding(dp(4), dp(14), 0, 0);
        if (layoutConfig.isTv()) {
            LinearLayout.LayoutParams searchHintParams = new LinearLayout.LayoutParams(dp(296), -2);
            searchPanel.addView(searchHintView, searchHintParams);
            searchField = null;
        } else {
            // The 40-character filter matches the cap in appendQueryChar, and saving is disabled
            // because the query is restored from HomeState instead.
            searchField = new EditText(context);
            searchField.setSingleLine(true);
            searchField.setInputType(1);
            searchField.setImeOptions(301989891);
            searchField.setHint("Nome do filme ou série");
            searchField.setHintTextColor(-4933440);
            searchField.setTextColor(-1117450);
            searchField.setTextSize(17.0f);
            searchField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
            searchField.setPadding(dp(14), dp(10), dp(14), dp(10));
            searchField.setBackground(roundedBackground(-15263201, dp(5)));
            searchField.setSaveEnabled(false);
            searchField.addTextChangedListener(new SwitchingTextWatcher(this, 3));
            searchField.setOnEditorActionListener(new EditorActionHandler(this, 5));
            searchPanel.addView(searchField, new LinearLayout.LayoutParams(-1, -2));
        }
        FrameLayout.LayoutParams searchParams = new FrameLayout.LayoutParams(layoutConfig.isTv() ? -2 : -1, -2);
        if (layoutConfig.isTv()) {
            searchParams.leftMargin = horizontalPadding;
        } else {
            searchPanel.setPadding(horizontalPadding, dp(6), horizontalPadding, dp(8));
            searchPanel.setBackgroundColor(-15855597);
        }
        // On TV the panel sits 48 dp from the top beside the results; elsewhere it spans the width
        // under the side margin.
        searchParams.topMargin = layoutConfig.isTv() ? dp(48) : layoutConfig.sideMargin();
        searchPanel.setVisibility(View.GONE);
        addView(searchPanel, searchParams);
        tabRow = new LinearLayout(context);
        tabRow.setGravity(16);
        tabRow.setPadding(horizontalPadding, dp(10), horizontalPadding, layoutConfig.isTv() ? 0 : dp(8));
        ScreenLayout config = layoutConfig;
        // Icon at the start of the tab bar, sized from the layout.
        tabRow.addView(
            LogoHelper.createLogoView(context, config.isTv() ? config.dp(38) : config.sideMargin() - config.dp(18)));
        // In wide landscape the tab labels move to a bottom footer bar, and a weighted spacer
        // fills the tab bar after the icon.
        if (layoutConfig.wideLandscape) {
            footerRow = new LinearLayout(context);
            footerRow.setBackgroundColor(-15263201);
            tabRow.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1.0f));
        } else {
            footerRow = null;
        }
        // Each tab label is clickable with its index and not focusable, since key focus is tracked
        // through tabIndex instead.
        for (int i = 0; i < 5; i++) {
            TextView tabView = makeTextView(16, -4933440, false);
            tabView.setOnClickListener(new ActionClickListener3(this, i, 0));
            tabView.setFocusable(false);
            ScreenLayout config2 = layoutConfig;
            if (config2.wideLandscape && i != 5) {
                tabView.setTextSize(13.0f);
                tabView.setGravity(17);
                tabView.setSingleLine(true);
                footerRow.addView(tabView, new LinearLayout.LayoutParams(0, -1, 1.0f));
            } else {
                tabView.setTextSize(config2.deviceType == 3 ? 14.0f : 16.0f);
                tabView.setSingleLine(true);
                tabView.setPadding(layoutConfig.gridSpacing(), dp(4), layoutConfig.gridSpacing(), dp(4));
                LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(-2, -2);
                ScreenLayout config3 = layoutConfig;
                // Spacing depends on whether the tab is the first one; wide landscape uses no
                // margin because the footer gives every tab equal weight.
                tabParams.leftMargin = config3.wideLandscape ? 0 : config3.cardSpacing(i == 0);
                tabRow.addView(tabView, tabParams);
            }
            tabViews[i] = tabView;
        }
        // On a phone without wide landscape the tab bar scrolls sideways when it does not fit.
        if (!layoutConfig.isTv() && !layoutConfig.wideLandscape) {
            HorizontalScrollView tabScrollView = new HorizontalScrollView(context);
            tabScrollView.setHorizontalScrollBarEnabled(false);
            tabScrollView.addView(tabRow, new FrameLayout.LayoutParams(-2, -2));
            FrameLayout.LayoutParams tabScrollParams = new FrameLayout.LayoutParams(-1, -2);
            addView(tabScrollView, tabScrollParams);
            tabContainer = tabScrollView;
        } else {
            FrameLayout.LayoutParams tabRowParams = new FrameLayout.LayoutParams(-1, -2);
            addView(tabRow, tabRowParams);
            tabContainer = tabRow;
        }
        // Clipping is off so rows moved by translation and strip animations are not cut at the
        // layout edges.
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(1);
        rowsLayout.setClipChildren(false);
        rowsLayout.setClipToPadding(false);
        for (int i = 0; i < rowViews.length; i++) {
            rowViews[i] = new ContentRowView(this, context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, rowHeight);
            rowsLayout.addView(rowViews[i], rowParams);
        }
        FrameLayout.LayoutParams rowsParams = new FrameLayout.LayoutParams(-1, -1);
        rowsTopOffset = layoutConfig.detailsTop;
        rowsParams.topMargin = rowsTopOffset;
        addView(rowsLayout, rowsParams);
        // Off TV the rows scroll underneath these views, so they are raised above the rows.
        if (!layoutConfig.isTv()) {
            bottomGradientView.bringToFront();
            searchPanel.bringToFront();
            tabContainer.bringToFront();
        }
        emptyView = makeTextView(20, -4933440, false);
        emptyView.setGravity(17);
        // Fills 80% of the height from the bottom, kept above the footer by its height.
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(-1, Math.round(screenHeight * 0.8f), 80);
        emptyParams.bottomMargin = layoutConfig.sidebarWidth;
        addView(emptyView, emptyParams);
        if (footerRow != null) {
            LinearLayout footerLayoutView = footerRow;
            addView(footerLayoutView, new FrameLayout.LayoutParams(-1, layoutConfig.sidebarWidth, 80));
        }
        toastView = makeTextView(16, -15265270, true);
        toastView.setBackground(roundedBackground(-1529542, 22));
        toastView.setPadding(dp(18), dp(8), dp(18), dp(8));
        toastView.setVisibility(View.GONE);
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(-2, -2, 81);
        toastParams.bottomMargin = dp(24) + layoutConfig.sidebarWidth;
        addView(toastView, toastParams);
        toastHider = new CarouselTask(this, 1);
        // Restores query, tab and lock state; a saved tab of 5 becomes the home tab. setTab resets
        // the selection and reloads rows, so the selection and scroll positions are applied after
        // it.
        if (state != null) {
            adultsUnlocked = state.adultsUnlocked;
            String savedQuery = state.query;
            if (savedQuery != null) {
                restoredQuery = savedQuery;
            }
            query = restoredQuery;
            TextView field = searchField;
            if (field != null) {
                field.setText(restoredQuery);
            }
            int resumeTab = state.tab;
            setTab(resumeTab == 5 ? 0 : resumeTab);
            // Nothing is restored when the search tab was saved or when the tab has no rows yet.
            if (tab != 4 && !rows.isEmpty()) {
                selectedRow = Math.max(0, Math.min(state.selectedRow, rows.size() - 1));
                HashMap savedScrollPositions = (HashMap) state.scrollPositions;
                rowScrollPositions.putAll(savedScrollPositions);
                // In the touch layout item indexes become pixel offsets and the selected row is
                // scrolled to the side margin, for example selectedRow 3, rowHeight 300, rowsTop
                // 200 and side margin 40 give 3 * 300 + 200 - 40 = 1060.
                if (phoneLayout) {
                    for (Map.Entry entry2 : (Set<Map.Entry>) savedScrollPositions.entrySet()) {
                        rowPixelOffsets.put((String) entry2.getKey(), ((Integer) entry2.getValue()).intValue() * itemSpacing);
                    }
                    int offset;
                    if (selectedRow <= 0) {
                        offset = 0;
                    } else {
                        int top = rowsTop();
                        offset = Math.max(0, selectedRow * rowHeight + top - layoutConfig.sideMargin());
                    }
                    rowScrollY = offset;
                }
                layoutRows(0);
                updateHeader();
            }
            // Returning here skips the setTab(0) meant for a fresh start.
            return;
        }
        setTab(0);
    }

    /**
     * The radius passed in is doubled, so a value of 16 gives a 32 px corner radius; callers pass
     * either raw numbers or dp values.
     */
    public static GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = Strings.createColorDrawable(color);
        drawable.setCornerRadius(radius * 2);
        return drawable;
    }

    /**
     * Matches the D-pad left, right, up, down and center keys and Enter.
     */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20 || keyCode == 23 || keyCode == 66;
    }

    /**
     * Refreshes the hero or search hint for the current focus in three cases: the search tab, a
     * whole row in row mode, or a single item. The item case also reloads poster and details,
     * updates the dots and builds a spoken description.
     */
    public final void updateHeader() {
        if (tab == 4) {
            // While the keyboard has focus the hint stays as setSearchMode left it.
            if (searchMode) {
                return;
            }
            if (rowMode && selectedRow < rows.size()) {
                MediaSection section = (MediaSection) rows.get(selectedRow);
                String label = section.title;
                List channels = section.items;
                // The pt-BR grouping prints 1234 results as "1.234".
                searchHintView.setText(label + "\n" + String.format(new Locale("pt", "BR"), "%,d", Integer.valueOf(channels.size())) + " resultados · OK mostra todos");
                PlaylistUtils2.announceAccessibility(this, section.title + ", " + channels.size() + " resultados. OK mostra todos");
                return;
            }
            FilterState channel = getSelectedMovie();
            if (channel == null) {
                searchHintView.setText("");
                return;
            }
            SpannableStringBuilder headerText = new SpannableStringBuilder(channel.name);
            headerText.setSpan(new StyleSpan(1), 0, headerText.length(), 33);
            // Second line reads, for example, "2020  ·  Filme", or just the type when the year is
            // unknown.
            headerText.append('\n').append(channel.count > 0 ? Strings.appendIntAndString(channel.count, "  ·  ", new StringBuilder()) : "").append(channel.type == MediaType2.SERIE ? "Série" : "Filme");
            searchHintView.setText(headerText);
            PlaylistUtils2.announceAccessibility(this, AppUtil.describeItem(channel, false, false, 0, ""));
            return;
        }
        if (rowMode && !onTabRow && selectedRow < rows.size()) {
            MediaSection section = (MediaSection) rows.get(selectedRow);
            // Clearing the focused and shown titles makes poster callbacks for the previous item
            // fail their identity checks.
            focusedMovie = null;
            shownBanner = null;
            if (detailsButton != null) {
                detailsButton.setVisibility(View.GONE);
            }
            removeCallbacks(backdropTask);
            boolean locked = section.isAdult && !adultsUnlocked;
            titleView.setText(section.title);
            detailChannel = null;
            Locale locale = new Locale("pt", "BR");
            List channels = section.items;
            // Singular text for exactly one title, plural otherwise.
            String countText = String.format(locale, channels.size() == 1 ? "%,d título nesta categoria" : "%,d títulos nesta categoria", Integer.valueOf(channels.size()));
            metaView.setText(countText);
            updateMetaLine(null, null);
            String hintText = (locked ? "Aperte OK e digite a senha." : "Aperte OK para ver todos, com pesquisa só nesta categoria.");
            hintView.setText(hintText);
            hintView.setVisibility(View.VISIBLE);
            PlaylistUtils2.announceAccessibility(this,
                                                     "Categoria " + section.title + ", " + channels.size() + " títulos. OK mostra todos");

            // Scans the first 20 items for a chosen poster that differs from the item's own
            // poster; for example if item 0's chosen URL equals its default and item 1 has a
            // different one, item 1's is used.
            if (!locked && !channels.isEmpty()) {
                int limit = Math.min(channels.size(), 20);
                ArrayList existing = new ArrayList(limit);
                ArrayList fallbacks = new ArrayList(limit);
                for (int idx = 0; idx < limit; idx++) {
                    FilterState channel = (FilterState) channels.get(idx);
                    String key = ProgressStore.cacheKey(channel);
                    String stored = (String) posterCache.get(key);
                    existing.add(stored == null ? null : PlaylistUtils2.posterUrl(stored, imageSizeParam()));
                    fallbacks.add(PlaylistUtils2.posterUrl(channel.sortKey, imageSizeParam()));
                }
                // Prefer the first chosen poster that differs from the title's default one
                String candidate = "";
                for (int idx = 0; idx < existing.size(); idx++) {
                    String url = (String) existing.get(idx);
                    if (url == null || url.isEmpty() || (idx < fallbacks.size() && url.equals(fallbacks.get(idx)))) {
                        continue;
                    }
                    candidate = url;
                    break;
                }
                String rowPosterUrl = PlaylistUtils2.posterUrl(candidate, imageSizeParam());
                // Restarts the 4-second poster timer and cancels any earlier row poster task
                // before choosing how to load.
                posterLoaded = false;
                removeCallbacks(hidePosterTask);
                postDelayed(hidePosterTask, 4000L);
                removeCallbacks(rowPosterTask);
                if (!rowPosterUrl.isEmpty()) {
                    loadRowPoster(section, rowPosterUrl);
                    return;
                }
                // With no chosen poster the row is kept and the lookup is deferred by 250 ms.
                pendingRow = section;
                postDelayed(rowPosterTask, 250L);
                return;
            }
            // Locked or empty rows show no poster, only the plain background.
            posterView.setImageBitmap(null);
            applyColors();
            return;
        }
        // Item case: a locked row passes a null title so the hero shows the protected placeholder.
        boolean locked = isLocked();
        loadMovieDetails(locked ? null : getSelectedMovie(), locked);
        updateDots();
        // Spoken descriptions are only built when focus is on a valid row.
        if (onTabRow || rows.isEmpty() || selectedRow >= rows.size()) {
            return;
        }
        if (locked) {
            PlaylistUtils2.announceAccessibility(this, "Fileira trancada, precisa da senha");
            return;
        }
        FilterState channel = getSelectedMovie();
        if (channel == null) {
            return;
        }
        MediaSection section = (MediaSection) rows.get(selectedRow);
        // The ranking and continue-watching rows are recognised by their fixed titles.
        boolean isContinueRow = section.title.equals("Continuar assistindo");
        boolean isTopRow = section.title.equals("Top 10 nas suas listas");
        if (!isTopRow) {
            isTopRow = section.title.equals("Em alta hoje");
        }
        // Any source whose label contains "4K" marks the title as 4K.
        boolean show4K = false;
        ArrayList sources = channel.sources;
        for (int idx = 0; idx < sources.size(); idx++) {
            show4K |= ((Candidate) sources.get(idx)).quality.contains("4K");
        }
        CatalogManager model = this.model;
        DownloadProgress progressStore = null;
        if (isContinueRow) {
            progressStore = model.getProgressStore().getById(ProgressStore.cacheKey(channel));
        }
        boolean hot = false;
        // The trending check uses the larger of the title's popularity and its done count, and is
        // skipped for the ranking and continue rows.
        if (!isContinueRow && !isTopRow) {
            Integer doneValue = (Integer) model.doneCounts.get(ProgressStore.cacheKey(channel));
            hot = HomeSections.isWithinRankWindow(Math.max(channel.sortOrder, doneValue == null ? 0 : doneValue.intValue()), CatalogManager.generation(), section.title);
        }
        // Ranking rows announce a 1-based position, so the third item is spoken as rank 3.
        String announcement = AppUtil.describeEntry(channel, show4K, hot, isTopRow ? scrollIndexFor(section) + 1 : 0, progressStore != null ? progressStore.label : "");
        PlaylistUtils2.announceAccessibility(this, announcement);
    }

    /**
     * Appends to the query and searches again at once; input past 40 characters is ignored.
     */
    public final void appendQueryChar(String str) {
        if (query.length() >= 40) {
            return;
        }
        query = Strings.appendTwoAndString(new StringBuilder(), query, str);
        runSearch();
    }

    /**
     * Converts density-independent pixels to pixels and rounds, for example dp(16) is 32 at a
     * density of 2.0.
     */
    public final int dp(int value) {
        return Math.round(TypedValue.applyDimension(1, value, getResources().getDisplayMetrics()));
    }

    /**
     * Switches to the touch layout on the first touch: item indexes become pixel offsets (index 3
     * with itemSpacing 200 gives 600), the selected row becomes the vertical scroll, and running
     * animations are cancelled before the rows are repositioned.
     */
    public final void resetState() {
        phoneLayout = true;
        rowMode = false;
        longPressChannel = null;
        rowPixelOffsets.clear();
        for (Map.Entry<String, Integer> entry : rowScrollPositions.entrySet()) {
            rowPixelOffsets.put(entry.getKey(), entry.getValue().intValue() * itemSpacing);
        }
        rowScrollY = Math.max(0, selectedRow) * rowHeight;
        for (ContentRowView contentRowView : rowViews) {
            contentRowView.cardsContainer.animate().cancel();
            // A bound row of -1 forces updateRowPositions to rebind every view.
            contentRowView.selectedIndex = -1;
        }
        rowsLayout.animate().cancel();
        rowsLayout.setTranslationY(0.0f);
        // Margins must change first because the touch layout places rows by translation from a top
        // margin of 0.
        updateRowsMargins();
        layoutRows(0);
        refreshTabs();
        updateDots();
        if (backdropBitmap != null && posterView.getDrawable() != null) {
            applyBackdrop(backdropBitmap);
        }
    }

    /**
     * Handles activation of a tab. Pressing the already current Filmes or Séries tab with rows
     * opens the category menu instead of switching: on TV as a fixed panel, elsewhere inside a
     * dimmed scrollable panel whose dismiss task closes it.
     */
    public final void onTabPressed(int selectedTab) {
        if (selectedTab == 5) {
            navigator.activity.showUpdatePanel();
            return;
        }
        if (selectedTab == tab && (selectedTab == 1 || selectedTab == 2) && !rows.isEmpty()) {
            categoryMenu = new LinearLayout(getContext());
            categoryMenu.setOrientation(1);
            categoryMenu.setPadding(dp(16), dp(12), dp(16), dp(12));
            categoryMenu.setBackground(DimensionUtil.makeCardBackground(dp(14), dp(1)));
            // The touch layout always starts the menu at the first category.
            menuIndex = phoneLayout ? 0 : selectedRow;
            if (layoutConfig.isTv()) {
                FrameLayout.LayoutParams menuParams =
                    new FrameLayout.LayoutParams(dp(300), -2, 8388659);
                menuParams.leftMargin = dp(120) + horizontalPadding;
                menuParams.topMargin = dp(48);
                addView(categoryMenu, menuParams);
                categoryPanel = categoryMenu;
            } else {
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.addView(categoryMenu);
                categoryPanel = showPanel(scrollView,
                                          Math.min(dp(340), screenWidth - horizontalPadding * 2),
                                          new CarouselTask(this, 0));
            }
            buildCategoryMenu();
            return;
        }
        if (selectedTab != tab) {
            setTab(selectedTab);
        }
        // Entering the search tab moves focus off the tab bar, onto the keyboard on TV.
        if (tab == 4) {
            onTabRow = false;
            searchMode = layoutConfig.isTv();
            refreshTabs();
            updateSearchKeyboard();
            layoutRows(0);
            return;
        }
        if (rows.isEmpty()) {
            return;
        }
        onTabRow = false;
        // Row mode exists only in the focus layout, and only for tabs listed by isRowTab.
        rowMode = !phoneLayout && isRowTab();
        refreshTabs();
        layoutRows(0);
        if (rowMode) {
            scheduleScroll();
        }
    }

    /**
     * Shows the details' poster (pendingDescription) only when a title is focused, no chosen poster
     * is cached, a description exists and either it is pending or force is set; the title's own
     * poster URL is the fallback.
     */
    public final void maybeShowPending(boolean force) {
        if (focusedMovie == null) {
            return;
        }
        if (posterCache.containsKey(ProgressStore.cacheKey(focusedMovie))) {
            return;
        }
        if (!hasDescription) {
            return;
        }
        if (!descriptionPending && !force) {
            return;
        }
        String synopsis = pendingDescription != null && !pendingDescription.isEmpty() ? pendingDescription : focusedMovie.sortKey != null ? focusedMovie.sortKey : "";
        showPlaceholder(focusedMovie, synopsis);
    }

    /**
     * Opens the highlighted category when it exists and is not locked. Otherwise the touch layout
     * scrolls to that row over 350 ms and, for a locked row, shows the PIN pad, while the focus
     * layout makes it the selected row in item mode.
     */
    public final void openMenuCategory() {
        int index = menuIndex;
        closeCategoryMenu();
        MediaSection section;
        if (index < rows.size()) {
            section = (MediaSection) rows.get(index);
        } else {
            section = null;
        }
        if (section != null && (!section.isAdult || adultsUnlocked)) {
            String title = section.title;
            boolean grid = isGridCategory(title);
            InicioActivity activity = navigator.activity;
            activity.clearPendingViews();
            activity.showList(title, section.items, grid);
            return;
        }
        if (phoneLayout) {
            int top = rowsTop();
            // Target puts the row at the side margin, for example index 4, rowHeight 300, top 200
            // and margin 40 give 1360, clamped to maxScrollY.
            int target = UiMath.clampScroll(index * rowHeight + top - layoutConfig.sideMargin(), maxScrollY());
            stopFling();
            flingRowTitle = null;
            int start = rowScrollY;
            scroller.startScroll(0, start, 0, target - start, 350);
            isFlinging = true;
            removeCallbacks(scrollRunnable);
            postOnAnimation(scrollRunnable);
            if (section != null) {
                showPinPad();
            }
            return;
        }
        selectedRow = index;
        onTabRow = false;
        rowMode = false;
        refreshTabs();
        layoutRows(0);
        scheduleScroll();
    }

    /**
     * Only the touch search field uses the soft keyboard, so on TV this does nothing.
     */
    public final void hideKeyboard() {
        if (searchField == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService("input_method");
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        searchField.clearFocus();
    }

    /**
     * Reads the menu state first because closeActionPanel clears menuChannel. Option 0 removes the
     * title from progress or favorites; option 1 only closes the menu.
     */
    public final void confirmRemoval() {
        FilterState channel = menuChannel;
        boolean watched = menuWatched;
        int option = optionIndex;
        closeActionPanel();
        if (option == 0 && channel != null) {
            String key = ProgressStore.cacheKey(channel);
            if (watched) {
                ProgressStore store = model.getProgressStore();
                synchronized (store) {
                    // Removal runs under the store's lock, and every episode entry stored under
                    // the title key is removed too.
                    boolean removed = ((LinkedHashMap) store.primary).remove(key) != null;
                    // Episode progress is stored under "<key>#..."
                    Iterator iterator = ((LinkedHashMap) store.secondary).keySet().iterator();
                    while (iterator.hasNext()) {
                        if (((String) iterator.next()).startsWith(key + "#")) {
                            iterator.remove();
                            removed = true;
                        }
                    }
                    if (removed) {
                        // The version only moves when something was removed, and refreshIfChanged
                        // uses it in its fingerprint to rebuild the rows.
                        store.changeCount++;
                    }
                }
                // The progress is serialized on this thread and written to disk on the I/O
                // executor.
                String json = model.getProgressStore().toJson();
                WorkTask task = new WorkTask(model, 26, "progresso.json", json);
                model.ioExecutor.execute(task);
                showToast("Tirado dos assistidos: " + channel.name);
            } else {
                model.getFavorites().remove(key);
                model.saveFavorites();
                showToast("Tirado dos favoritos: " + channel.name);
            }
            // Favorites and progress versions are part of the fingerprint, so this rebuilds the
            // affected rows.
            refreshIfChanged();
        }
    }

    /**
     * Clearing both fields is what makes hasOverlay false again and returns keys to normal
     * handling.
     */
    public final void closeCategoryMenu() {
        ViewGroup panel = categoryPanel;
        if (panel != null) {
            removeView(panel);
        }
        categoryPanel = null;
        categoryMenu = null;
    }

    public final void closeActionPanel() {
        ViewGroup panel = overlayPanel;
        if (panel != null) {
            removeView(panel);
        }
        overlayPanel = null;
        actionPanel = null;
        menuChannel = null;
    }

    /**
     * Runs at most once per title shown, and only for the title currently in the hero.
     */
    public final void markDetailsComplete(FilterState channel) {
        if (channel != null && channel == detailChannel && !detailsComplete) {
            detailsComplete = true;
            ratingReady = true;
            saveMeta();
            updateMetaText();
        }
    }

    /**
     * Item at the selected row's remembered index; null when there are no rows, the selection is
     * out of range or the row is empty.
     */
    public final FilterState getSelectedMovie() {
        if (!rows.isEmpty() && selectedRow < rows.size()) {
            MediaSection section = (MediaSection) rows.get(selectedRow);
            if (section.items.isEmpty()) {
                return null;
            }
            return (FilterState) section.items.get(scrollIndexFor(section));
        }
        return null;
    }

    /**
     * Snapshots the hero metadata fields under the title key so loadMovieDetails can restore them
     * when the title gets focus again.
     */
    public final void saveMeta() {
        FilterState channel = detailChannel;
        if (channel == null) {
            return;
        }
        HeroMeta meta = new HeroMeta();
        meta.certification = lastTag;
        meta.certificationLevel = certificationLevel;
        meta.complete = detailsComplete;
        meta.duration = durationMinutes;
        meta.genres = lastTitle;
        meta.rating = lastSubtitle;
        meta.ratingReady = ratingReady;
        meta.fallbackRating = lastNote;
        meta.note = genreLabel;
        meta.noteFromDetails = noteFromDetails;
        String key = ProgressStore.cacheKey(channel);
        String serialized = meta.serialize();
        metaCache.put(key, serialized);
    }

    /**
     * Details for the title in the hero are applied live through applyDetails; details for any
     * other title are merged into its cached HeroMeta with the same rules, so they are ready when
     * it is focused.
     */
    public final void onDetailsLoaded(FilterState channel, ContentSummary details, boolean fromDetails, boolean complete) {
        if (channel != null && details != null) {
            if (channel == detailChannel) {
                applyDetails(channel, details, fromDetails);
                if (complete) {
                    markDetailsComplete(channel);
                }
            } else {
                String key = ProgressStore.cacheKey(channel);
                SizeLimitedLruMap cache = metaCache;
                HeroMeta meta = HeroMeta.parse((String) cache.get(key));
                MediaInfo2 info = details.stats;
                // Same ranking as applyDetails: the certification is replaced only by a non-empty
                // one with a strictly higher rank.
                String certification = info.classification;
                // Official ratings outrank those from details, which outrank the rest
                int level;
                if (!info.approximateRating) {
                    level = 1;
                } else if (fromDetails) {
                    level = 3;
                } else {
                    level = 2;
                }
                if (!certification.isEmpty() && level > meta.certificationLevel) {
                    meta.certification = certification;
                    meta.certificationLevel = level;
                }
                // A full-details result always sets the rating, even to empty, and marks it ready;
                // other results only fill the fallback when it is empty after normalizing.
                if (fromDetails) {
                    String rating = details.stats.note;
                    meta.rating = rating == null ? "" : rating;
                    meta.ratingReady = true;
                } else if (RatingInfo.normalize(meta.fallbackRating).isEmpty()) {
                    String rating = details.stats.note;
                    if (rating != null) {
                        meta.fallbackRating = rating;
                    }
                }
                // Genres and duration only fill empty or zero values, never overwrite them.
                if (meta.genres.isEmpty()) {
                    String genres = details.genre;
                    if (genres != null) {
                        meta.genres = genres;
                    }
                }
                if (meta.duration == 0) {
                    meta.duration = details.stats.duration;
                }
                // noteFromDetails changes only together with the note text.
                String note = AppUtil.chooseText(meta.note, meta.noteFromDetails, details.overview, fromDetails);
                if (!note.equals(meta.note)) {
                    meta.note = note;
                    meta.noteFromDetails = fromDetails;
                }
                if (complete) {
                    meta.complete = true;
                    meta.ratingReady = true;
                }
                cache.put(key, meta.serialize());
            }
        }
    }

    /**
     * Largest horizontal pixel offset of a row, from its item count, the item stride, the gap
     * between posters, the padding and the screen width.
     */
    public final int maxRowOffset(MediaSection section) {
        int size = section.items.size();
        int stride = itemSpacing;
        return UiMath.maxScroll(size, stride, stride - posterWidth, horizontalPadding, screenWidth);
    }

    /**
     * Largest vertical scroll, leaving 16 dp plus the footer height below the last row.
     */
    public final int maxScrollY() {
        int top = rowsTop();
        int size = rows.size();
        int bottom = dp(16) + layoutConfig.sidebarWidth;
        return DimensionUtil.maxScroll(top, size, rowHeight, bottom, screenHeight);
    }

    /**
     * Moves search focus between keyboard and results. Off TV, asking for the keyboard focuses the
     * text field and leaves searchMode false; otherwise the search panel replaces the details,
     * entering the keyboard clears the poster, and leaving it refreshes the header for the focused
     * result.
     */
    public final void setSearchMode(boolean keyboard) {
        if (keyboard && searchField != null) {
            searchMode = false;
            focusSearchField();
            return;
        }
        searchMode = keyboard;
        searchPanel.setVisibility(View.VISIBLE);
        detailsPanel.setVisibility(View.GONE);
        if (keyboard) {
            posterView.setImageBitmap(null);
            applyColors();
            focusedMovie = null;
            searchHintView.setText("");
        }
        updateSearchKeyboard();
        layoutRows(0);
        if (!keyboard) {
            updateHeader();
        }
    }

    /**
     * An empty URL clears the poster only if the title is still focused and nothing has loaded; a
     * cached bitmap is shown at once; otherwise an async load carries the title and URL so its
     * callbacks can check relevance.
     */
    public final void loadPoster(FilterState channel, String url) {
        if (url.isEmpty()) {
            if (focusedMovie == channel && !posterLoaded) {
                clearPoster();
            }
            return;
        }
        int width = layoutConfig.contentWidth;
        Bitmap bitmap = imageLoader.getCached(width, url);
        if (bitmap != null) {
            setPoster(bitmap, url);
            return;
        }
        CallbackAdapter onLoaded = new CallbackAdapter(this, url, 9, channel);
        DeferredTask2 onError = new DeferredTask2(this, 4, channel, url);
        imageLoader.load(url, width, heroHeight, onLoaded, onError);
    }

    /**
     * Fills the hero for a title, or the placeholder when the title is null or locked. Nothing is
     * redone when the same unlocked title is already showing a poster. Details are requested from
     * the first source, and the details, poster-timeout and backdrop tasks are restarted.
     */
    public final void loadMovieDetails(FilterState movie, boolean locked) {
        ImageView poster = posterView;
        if (movie != null && movie == focusedMovie && !locked && poster.getDrawable() != null) {
            return;
        }
        focusedMovie = movie;
        posterStartTime = SystemClock.uptimeMillis();
        View button = detailsButton;
        if (button != null) {
            button.setVisibility(movie != null && !locked ? View.VISIBLE : View.GONE);
        }
        CarouselTask backdrop = backdropTask;
        removeCallbacks(backdrop);
        removeCallbacks(clearBackdropTask);
        TextView hint = hintView;
        String subtitle = "";
        hint.setText("");
        hint.setVisibility(View.GONE);
        TextView title = titleView;
        CatalogManager model = this.model;
        if (!locked && movie != null) {
            title.setText(movie.name);
            genreLabel = "";
            noteFromDetails = false;
            String key = ProgressStore.cacheKey(movie);
            HeroMeta meta = HeroMeta.parse((String) metaCache.get(key));
            // The certification, its rank and completeness are only reset when the title changes,
            // so values gained for the current title survive a refresh.
            if (movie != detailChannel) {
                lastTag = meta.certification;
                certificationLevel = meta.certificationLevel;
                detailsComplete = meta.complete;
            }
            detailChannel = movie;
            description = movie.query;
            lastNote = meta.fallbackRating;
            lastSubtitle = meta.rating;
            ratingReady = meta.ratingReady;
            lastTitle = meta.genres;
            durationMinutes = meta.duration;
            // The note is shown only in the TV focus layout, though it is kept in genreLabel
            // everywhere.
            if (!meta.note.isEmpty()) {
                String note = genreLabel = meta.note;
                noteFromDetails = meta.noteFromDetails;
                if (!note.contentEquals(hint.getText())) {
                    hint.setText(meta.note);
                }
                hint.setVisibility(layoutConfig.isTv() && !phoneLayout ? View.VISIBLE : View.GONE);
            }
            ArrayList tags = new ArrayList<>();
            tags.addAll(MediaUtils3.buildLabels(movie, model.allSegmentIndexes()));
            detailTags = tags;
            updateMetaText();
            // Only the first resolved source is asked for details, and only when the catalog can
            // find it.
            ArrayList sources = MediaUtils3.sortCandidates(movie, null, model.allSegmentIndexes(), null, null);
            if (!sources.isEmpty()) {
                Candidate candidate = (Candidate) sources.get(0);
                MediaType2 type = movie.type;
                SessionCallback callback = new SessionCallback(this, movie, 0);
                ChannelEntry2 source = model.findList(candidate);
                if (source != null) {
                    TaskRunnable2 task = new TaskRunnable2(model, source, type, candidate, ProgressStore.cacheKey(movie), callback);
                    model.networkExecutor.execute(task);
                }
            }
            removeCallbacks(detailsDelayTask);
            postDelayed(detailsDelayTask, 500L);
            posterLoaded = false;
            removeCallbacks(hidePosterTask);
            postDelayed(hidePosterTask, 4000L);
            // A chosen poster URL is loaded now; without one the old bitmap is cleared. In both
            // cases the backdrop task runs 250 ms later.
            String url = (String) posterCache.get(ProgressStore.cacheKey(movie));
            if (url != null) {
                loadPoster(movie, url);
                postDelayed(backdrop, 250L);
                return;
            }
            poster.setImageBitmap(null);
            postDelayed(backdrop, 250L);
            return;
        }
        // Placeholder hero: the locked prompt, the favorites heading, or the app title with the
        // catalog size.
        detailChannel = null;
        boolean favoritesTab = !locked && tab == 3;
        title.setText(locked ? "Conteúdo protegido" : favoritesTab ? "Favoritos" : "CineApp");
        if (locked) {
            subtitle = phoneLayout ? "Toque e digite a senha" : "Aperte OK e digite a senha";
        } else if (!favoritesTab && !model.allTitles().isEmpty()) {
            subtitle = String.format(new Locale("pt", "BR"), "%,d filmes e séries", Integer.valueOf(model.allTitles().size()));
        }
        metaView.setText(subtitle);
        updateMetaLine(null, null);
        poster.setImageBitmap(null);
        applyColors();
    }

    /**
     * Rebuilds the chip line under the title: a certification badge, a star rating and up to N tag
     * chips, where N is 6 on TV and 5 off TV, or 4 when a rating is also shown. A signature such
     * as "12#8.1#Ação|Drama" avoids rebuilding identical spans.
     */
    public final void updateMetaLine(String rating, ArrayList tags) {
        String normalized = RatingInfo.normalize(rating);
        String tagKey;
        if (tags != null && !tags.isEmpty()) {
            tagKey = TextUtils.join("|", PlaylistUtils2.take(tags, layoutConfig.isTv() ? 6 : normalized.isEmpty() ? 5 : 4));
        } else {
            tagKey = "";
        }
        String badge;
        // The badge appears only for a hero title that has a certification, finished details or
        // the "Adultos" category.
        if (detailChannel == null || lastTag.isEmpty() && !detailsComplete && !detailChannel.sortedKeys.contains("Adultos")) {
            badge = "";
        } else {
            badge = AppUtil.resolveRating(detailChannel, lastTag);
        }
        String key = badge + "#" + normalized + "#" + tagKey;
        if (key.equals(lastHeaderKey)) {
            return;
        }
        lastHeaderKey = key;
        TextView view = subtitleView;
        // With nothing to show the line is hidden so it takes no space.
        if (badge.isEmpty() && normalized.isEmpty() && tagKey.isEmpty()) {
            view.setText("");
            view.setVisibility(View.GONE);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!badge.isEmpty()) {
            AppUtil.appendRatingBadge(builder, badge, density);
        }
        if (!normalized.isEmpty()) {
            AppUtil.appendBadge(builder, "★ ".concat(normalized), -1724240622, -534630, -1276597958, true, density);
        }
        if (!tagKey.isEmpty()) {
            for (String tag : tagKey.split("\\|")) {
                int[] colors = ColorPalettes.getCategoryColors(tag);
                AppUtil.appendBadge(builder, tag, colors[0], colors[1], colors[2], false, density);
            }
        }
        view.setText(builder);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The follow-up task is posted so it runs after the focus change has been handled.
     */
    public final void focusSearchField() {
        View field = searchField;
        if (field == null) {
            return;
        }
        field.requestFocus();
        searchField.post(new CarouselTask(this, 11));
    }

    /**
     * Chooses the empty-state text: search prompts on the search tab; a loading text while the
     * catalog is not loaded or is refreshing with no titles; otherwise hints about missing lists,
     * missing favorites or a generic empty message.
     */
    public final void showEmptyMessage() {
        emptyView.setVisibility(View.VISIBLE);
        if (tab == 4) {
            emptyView.setText(query.trim().isEmpty() ? "Digite o nome de um filme ou série."
                    : "Nada encontrado para \"" + query.trim() + "\".");
            return;
        }
        if (model.isLoaded() && (!model.refreshing || !model.allTitles().isEmpty())) {
            if (model.getLists().isEmpty()) {
                emptyView.setText("Nenhuma lista ainda. Na tela inicial, abra a engrenagem (Ajustes) → Minhas listas e adicione a sua.");
                return;
            }
            if (tab == 3) {
                emptyView.setText(new StringBuilder("Nenhum favorito ainda. Na página de um filme ou série, ")
                        .append(phoneLayout ? "toque em" : "aperte").append(" \"Favoritar\".").toString());
                return;
            }
            emptyView.setText("Nada por aqui ainda.");
            return;
        }
        emptyView.setText("Carregando os filmes e séries…");
    }

    /**
     * Resets selection, row mode, both scroll maps and any fling for the new tab, then rebuilds
     * rows. The catalog version is recorded so refreshIfChanged only rebuilds on later changes.
     * The search tab clears the hero and reruns a stored non-empty query.
     */
    public final void setTab(int tab) {
        this.tab = tab;
        tabIndex = tab;
        selectedRow = 0;
        rowMode = false;
        rowScrollPositions.clear();
        rowPixelOffsets.clear();
        rowScrollY = 0;
        stopFling();
        shownCatalog = model.catalogVersion;
        boolean search = tab == 4;
        searchPanel.setVisibility(search ? View.VISIBLE : View.GONE);
        detailsPanel.setVisibility(!search && !layoutConfig.compactMode ? View.VISIBLE : View.GONE);
        updateRowsMargins();
        if (search) {
            focusedMovie = null;
            removeCallbacks(backdropTask);
            removeCallbacks(clearBackdropTask);
            removeCallbacks(resetTask);
            posterView.setImageBitmap(null);
            applyColors();
            searchMode = layoutConfig.isTv();
            searchHintView.setText("");
            updateSearchKeyboard();
        }
        if (searchField != null && !search) {
            hideKeyboard();
        }
        // Leaving the search tab restores the normal colors if the search-tab color is still
        // applied.
        if (!search && backgroundColor == -16777216) {
            applyColors();
        }
        reloadRows(false);
        if (search && !query.trim().isEmpty()) {
            runSearch();
        }
        refreshTabs();
    }

    /**
     * Ignored while an overlay is open and on the search tab.
     */
    public final void openFocused() {
        if (!hasOverlay() && tab != 4) {
            hideKeyboard();
            FilterState movie = focusedMovie;
            if (movie != null) {
                navigator.activity.showPage(movie, false);
            }
        }
    }

    /**
     * On the search tab the query is added, for example "Filmes com “matrix”".
     */
    public final String sectionTitle(MediaSection section) {
        if (tab == 4) {
            return section.title + " com “" + query.trim() + "”";
        }
        return section.title;
    }

    /**
     * The menu removes from progress when the selected row is "Já assistidos" and from favorites
     * otherwise, with the remove option preselected. On TV it is centered directly; elsewhere it
     * is wrapped in a dimmed panel.
     */
    public final void showRemoveMenu(FilterState channel) {
        if (!rows.isEmpty() && selectedRow < rows.size()) {
            menuChannel = channel;
            menuWatched = ((MediaSection) rows.get(selectedRow)).title.equals("Já assistidos");
            optionIndex = 0;
            actionPanel = new LinearLayout(getContext());
            actionPanel.setOrientation(1);
            actionPanel.setPadding(dp(16), dp(12), dp(16), dp(12));
            actionPanel.setBackground(DimensionUtil.makeCardBackground(dp(14), dp(1)));
            if (layoutConfig.isTv()) {
                addView(actionPanel, new FrameLayout.LayoutParams(dp(320), -2, 17));
                overlayPanel = actionPanel;
            } else {
                LinearLayout panel = actionPanel;
                int width = dp(320);
                int padding = horizontalPadding * 2;
                overlayPanel = showPanel(panel, Math.min(width, screenWidth - padding), new CarouselTask(this, 12));
            }
            buildActionPanel();
        }
    }

    /**
     * Cancels the delayed poster and details tasks and forgets their pending titles, so a stale
     * title cannot be shown after focus moves.
     */
    public final void clearPending() {
        removeCallbacks(posterDelayTask);
        removeCallbacks(clearDetailsTask);
        pendingBanner = null;
        pendingCover = null;
        pendingPoster = null;
    }

    /**
     * Only tabs 1 to 3 are accepted, and nothing happens while the PIN pad or category menu is
     * open.
     */
    public final void selectTab(int tab) {
        if (pinPad == null && categoryMenu == null) {
            if (tab == 1 || tab == 2 || tab == 3) {
                if (tab != this.tab) {
                    setTab(tab);
                }
                tabIndex = tab;
                onTabRow = false;
                if (!rows.isEmpty()) {
                    rowMode = !phoneLayout && isRowTab();
                    refreshTabs();
                    layoutRows(0);
                    if (rowMode) {
                        scheduleScroll();
                    }
                } else {
                    refreshTabs();
                }
            }
        }
    }

    /**
     * Stops the scroller where it is and removes the pending animation frame, so no further scroll
     * steps run.
     */
    public final void stopFling() {
        isFlinging = false;
        OverScroller flingScroller = scroller;
        if (flingScroller != null) {
            flingScroller.forceFinished(true);
        }
        removeCallbacks(scrollRunnable);
    }

    /**
     * Dots show on the home tab when focus is on the tab bar or in the touch layout, with no
     * overlay open and the focused title among the first five hero titles. The 8-second dots task
     * is reposted after every update.
     */
    public final void updateDots() {
        CarouselTask task = dotsTask;
        removeCallbacks(task);
        List heroes = heroTitles();
        boolean showDots = tab == 0 && (onTabRow || phoneLayout) && pinPad == null && categoryMenu == null && !heroes.isEmpty();
        int index;
        if (showDots) {
            index = heroes.indexOf(focusedMovie);
        } else {
            index = -1;
        }
        if (index >= 0) {
            dotIndex = index;
            buildDots(heroes.size());
        }
        View dots = dotsRow;
        if (dots != null) {
            dots.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
        }
        if (showDots) {
            postDelayed(task, 8000L);
        }
    }

    public final void showPinPad() {
        addView(pinPad = new PinPadView(getContext(), new TaskWrapper(this, 14), null), new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Both drawing paths are skipped while suppressDraw is set.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (!suppressDraw) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (suppressDraw) {
            return;
        }
        // The overlay is drawn before the view's own drawing.
        LogoHelper.drawBackground(this, canvas);
        super.draw(canvas);
    }

    /**
     * Each call restarts the 180 ms delay, so a burst of key presses runs the scroll task once
     * after input pauses.
     */
    public final void scheduleScroll() {
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, 180L);
    }

    /**
     * A tab is focused when it is the highlighted tab on the tab bar in the focus layout, and
     * current when its rows are shown. The current Filmes or Séries tab gets a trailing icon,
     * since pressing it again opens the category menu.
     */
    public final void refreshTabs() {
        for (int i = 0; i < tabViews.length; i++) {
            TextView view = tabViews[i];
            boolean focused = !phoneLayout && onTabRow && i == tabIndex;
            boolean current = i == tab;
            view.setText(current && (i == 1 || i == 2) ? IconText.withIcon(getContext(), tabLabels[i], "ic_seta") : tabLabels[i]);
            if (focused) {
                PlaylistUtils2.announceAccessibility(view, "Aba " + tabLabels[i]);
            }
            view.setTextColor(!focused && !current ? -4933440 : -1117450);
            view.setTypeface(!current && !focused ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            // Backgrounds are created once per tab and reused on later calls.
            if (tabNormalBackgrounds[i] == null) {
                tabNormalBackgrounds[i] = UiMath.focusBackground(getContext(), dp(16));
                tabSelectedBackgrounds[i] = roundedBackground(ColorPalettes.SELECTED_COLOR, 16);
            }
            Drawable background;
            if (focused) {
                background = tabNormalBackgrounds[i];
            } else if (current && !layoutConfig.wideLandscape) {
                background = tabSelectedBackgrounds[i];
            } else {
                background = null;
            }
            // Setting the same background again is skipped.
            if (view.getBackground() != background) {
                view.setBackground(background);
            }
        }
        if (tab == 4) {
            updateSearchKeyboard();
        }
    }

    /**
     * Row posters loaded asynchronously are only applied when this still holds: no title focused,
     * row mode on, this exact row selected and not locked.
     */
    public final boolean isRowFocused(MediaSection section) {
        return focusedMovie == null && rowMode && !onTabRow && selectedRow < rows.size() && rows.get(selectedRow) == section && (!section.isAdult || adultsUnlocked);
    }

    public final void applyBackdrop(Bitmap bitmap) {
        if (layoutConfig.isTv() && !phoneLayout && !PlaylistUtils2.isLowMemoryDevice(getContext())) {
            PlaylistUtils2.isLowMemoryDevice(getContext());
        }
        applyColors();
        // Scaling to one pixel gives the poster's average color, which tints the right side of the
        // backdrop at alpha 85 over the base color.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Tint the backdrop with the poster's average color
            int pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
            int[] colors = {-15855597, Color.argb(85, Color.red(pixel), Color.green(pixel), Color.blue(pixel))};
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            backdropView.setBackground(drawable);
        }
    }

    /**
     * Moves the focus-layout item index by step within the selected row. Stepping left past the
     * first result returns to the keyboard on the search tab; other out-of-range steps are
     * ignored. The selected row is always bound to the first row view.
     */
    public final void moveInRow(int step, boolean repeat) {
        if (!rows.isEmpty()) {
            MediaSection section = (MediaSection) rows.get(selectedRow);
            int index = scrollIndexFor(section) + step;
            if (index < 0 && tab == 4 && !searchMode) {
                setSearchMode(true);
                return;
            }
            if (index >= 0 && index < section.items.size()) {
                rowScrollPositions.put(section.title, index);
                direction = step < 0 ? -1 : 1;
                clearPending();
                rowViews[0].bind(section, index, true);
                // A single press slides the strip from one item away back to 0 over 140 ms;
                // auto-repeat skips the slide so it keeps up with the keys.
                if (!repeat) {
                    ContentRowView row = rowViews[0];
                    int shift = itemSpacing * step;
                    View strip = row.cardsContainer;
                    strip.animate().cancel();
                    strip.setTranslationX(shift);
                    strip.animate().translationX(0.0F).setDuration(140L).setInterpolator(new DecelerateInterpolator())
                            .start();
                }
                scheduleScroll();
            }
        }
    }

    /**
     * Shows a loaded poster and tints the backdrop. The load time is logged once per focus change.
     * The delayed poster task is only scheduled when the shown title is still the selected one,
     * and the poster fades in only for the title marked in fadeInTitle.
     */
    public final void setPoster(Bitmap bitmap, String url) {
        if (!posterLoaded && posterStartTime > 0L && focusedMovie != null) {
            Strings.logAppendedLong(new StringBuilder("destaque: foto em "), SystemClock.uptimeMillis() - posterStartTime, " ms");
            posterStartTime = 0L;
        }
        posterLoaded = true;
        removeCallbacks(hidePosterTask);
        backdropBitmap = bitmap;
        shownPosterUrl = url;
        shownBanner = focusedMovie;
        CropImageView poster = posterView;
        poster.setImageBitmap(bitmap);
        if (focusedMovie != null && shownBanner == getSelectedMovie()) {
            removeCallbacks(posterDelayTask);
            postDelayed(posterDelayTask, 300L);
        }
        poster.animate().cancel();
        FilterState movie = focusedMovie;
        if (movie != null && movie == fadeInTitle) {
            poster.setAlpha(0.0F);
            poster.animate().alpha(1.0F).setDuration(260L).start();
        } else {
            poster.setAlpha(1.0F);
        }
        applyBackdrop(bitmap);
    }

    /**
     * Warms the image cache for a title that is not focused: a cached bitmap is only marked as
     * used, otherwise it is loaded with a callback that ignores the result.
     */
    public final void prefetchPoster(String key, String url) {
        ScreenLayout config = layoutConfig;
        int width = config.contentWidth;
        Bitmap bitmap = imageLoader.getCached(width, url);
        if (bitmap != null) {
            CoverCache.prepareBitmap(bitmap);
            return;
        }
        ErrorCode onLoaded = new ErrorCode(27);
        DeferredTask2 onError = new DeferredTask2(this, 5, url, key);
        imageLoader.load(url, config.contentWidth, heroHeight, onLoaded, onError);
    }

    /**
     * Draws count dots, the active one 18 dp wide and the others 6 dp.
     */
    public final void buildDots(int count) {
        ViewGroup group = dotsRow;
        if (group != null) {
            group.removeAllViews();
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                dot.setBackground(roundedBackground(i == dotIndex ? -1117450 : 1728053247, dp(3)));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i == dotIndex ? dp(18) : dp(6), dp(6));
                params.rightMargin = dp(6);
                group.addView(dot, params);
            }
        }
    }

    /**
     * On the TV search tab the rows start 320 dp from the left to leave room for the keyboard. The
     * focus layout offsets rows from the top, while the touch layout uses a top margin of 0
     * because updateRowPositions adds the offset by translation. A view that is already laid out
     * is relaid at once.
     */
    public final void updateRowsMargins() {
        boolean search = tab == 4;
        View rowsView = rowsLayout;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowsView.getLayoutParams();
        layoutParams.leftMargin = search && layoutConfig.isTv() ? dp(320) : 0;
        layoutParams.topMargin = !phoneLayout ? rowsTop() : 0;
        rowsView.setLayoutParams(layoutParams);
        if (getWidth() > 0) {
            rowsView.layout(layoutParams.leftMargin, layoutParams.topMargin, getWidth(), getHeight());
        }
    }

    /**
     * Builds the meta line, for example "2021  ·  Filme  ·  1 h 45 min  ·  Ação, Drama", and then
     * the chip line with the best available rating.
     */
    public final void updateMetaText() {
        FilterState movie = detailChannel;
        if (movie == null) {
            return;
        }
        int year = movie.count;
        boolean series = movie.type == MediaType2.SERIE;
        int duration = durationMinutes;
        String genres = lastTitle;
        ArrayList parts = new ArrayList<>();
        if (year > 0) {
            parts.add(String.valueOf(year));
        }
        parts.add(series ? "Série" : "Filme");
        String rating = "";
        String extraRating = RatingInfo.normalize("");
        if (!extraRating.isEmpty()) {
            parts.add("★ ".concat(extraRating));
        }
        // Duration shows only for films; 105 minutes gives 1 hour and "1 h 45 min", while 45
        // minutes gives "45 min".
        if (!series && duration > 0) {
            String length;
            if (duration <= 0) {
                length = "";
            } else {
                StringBuilder builder = new StringBuilder();
                int hours = duration / 60;
                length = builder.append(hours > 0 ? Strings.concatIntAndString(hours, " h ") : "").append(duration % 60).append(" min").toString();
            }
            parts.add(length);
        }
        String genreText;
        if (genres == null) {
            genreText = "";
        } else {
            genreText = GenreFormatter.format(genres);
        }
        // A genre text such as "Ação, Drama, Crime" is cut to "Ação, Drama".
        if (!genreText.isEmpty()) {
            // Show at most the first two entries
            String[] split = genreText.split(", ");
            parts.add(split.length > 2 ? split[0] + ", " + split[1] : genreText);
        }
        String text = PlaylistUtils2.join("  ·  ", parts);
        TextView meta = metaView;
        if (!text.contentEquals(meta.getText())) {
            meta.setText(text);
        }
        model.ensureTmdbSource();
        // Until the rating is ready no rating chip is shown; afterwards the details rating, the
        // title's own rating and the fallback are tried in that order.
        if (ratingReady) {
            String[] candidates = {lastSubtitle, description, lastNote};
            for (int i = 0; i < 3; i++) {
                String normalized = RatingInfo.normalize(candidates[i]);
                if (!normalized.isEmpty()) {
                    rating = normalized;
                    break;
                }
            }
        }
        updateMetaLine(rating, detailTags);
    }

    /**
     * Rebuilds the rows only when the catalog object or the fingerprint has changed, and always
     * reruns a non-empty query on the search tab. Open menus are closed first because their
     * indexes may not match the new rows.
     */
    public final void refreshIfChanged() {
        Object catalog = model.catalogVersion;
        StringBuilder builder = new StringBuilder().append(catalog.hashCode()).append("|").append(model.listsVersion).append("|");
        ProgressStore store = model.getProgressStore();
        int version;
        // Read under the same lock that confirmRemoval takes while changing the store.
        synchronized (store) {
            version = store.changeCount;
        }
        String key = builder.append(version).append("|").append(model.getFavorites().getModCount()).append("|").append(System.identityHashCode(model.currentCatalog()))
                .append("|").append(model.getCategoryMap().hashCode()).append("|").append(adultsUnlocked).toString();
        if (catalog != shownCatalog || !key.equals(stateKey) || tab == 4) {
            shownCatalog = catalog;
            stateKey = key;
            if (categoryMenu != null) {
                closeCategoryMenu();
            }
            if (actionPanel != null) {
                closeActionPanel();
            }
            if (tab != 4) {
                reloadRows(true);
                return;
            }
            if (!query.trim().isEmpty()) {
                runSearch();
            }
        }
    }

    /**
     * Loads the hero poster for a focused row; the error callback gets the section so failures can
     * be matched to the row.
     */
    public final void loadRowPoster(MediaSection section, String url) {
        if (!url.isEmpty() && isRowFocused(section)) {
            int width = layoutConfig.contentWidth;
            Bitmap bitmap = imageLoader.getCached(width, url);
            if (bitmap != null) {
                setPoster(bitmap, url);
                return;
            }
            CallbackAdapter onLoaded = new CallbackAdapter(this, url, 10, section);
            DeferredCall onError = new DeferredCall(7, this, section);
            imageLoader.load(url, width, heroHeight, onLoaded, onError);
        }
    }

    /**
     * A new toast replaces the text and restarts the 3.5-second hide timer.
     */
    public final void showToast(String text) {
        TextView view = toastView;
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        removeCallbacks(toastHider);
        postDelayed(toastHider, 3500L);
    }

    public final boolean isHeroActive() {
        return !phoneLayout && !onTabRow && !rowMode && !suppressDraw && layoutConfig.isTv() && tab != 4 && !rows.isEmpty() && selectedRow < rows.size() && !isLocked();
    }

    public final boolean hasOverlay() {
        return pinPad != null || categoryMenu != null || actionPanel != null;
    }

    /**
     * Remembered item index for a row, clamped to its last item; an empty row with a stored index
     * gives -1, so callers check for empty rows first.
     */
    public final int scrollIndexFor(MediaSection section) {
        Integer position = rowScrollPositions.get(section.title);
        if (position == null) {
            return 0;
        }
        return Math.min(position.intValue(), section.items.size() - 1);
    }

    /**
     * Each search gets a higher generation, and the search runs on the worker over all titles with
     * the current query and lock state.
     */
    public final void runSearch() {
        updateSearchKeyboard();
        int generation = queryCounter.incrementAndGet();
        String text = query;
        boolean unlocked = adultsUnlocked;
        List titles = model.allTitles();
        SearchTask task = new SearchTask(this, generation, titles, text, unlocked);
        worker.execute(task);
    }

    /**
     * Prefetches a title's poster and metadata. With a chosen poster URL cached, both go straight
     * out. Otherwise a PosterLookup tries full details from the first source, and if it has not
     * been marked handled afterwards, a search is also started with a 1.5-second timeout.
     */
    public final void prefetchDetails(FilterState channel) {
        String key = ProgressStore.cacheKey(channel);
        String url = (String) posterCache.get(key);
        if (url != null) {
            prefetchPoster(ProgressStore.cacheKey(channel), url);
            prefetchMeta(channel, new DetailsListener(this, channel, 0));
            return;
        }
        PosterLookup lookup = new PosterLookup(this, channel);
        CatalogManager model = this.model;
        ArrayList sources = MediaUtils3.sortCandidates(channel, null, model.allSegmentIndexes(), null, null);
        lookup.noSources = sources.isEmpty();
        model.ensureTmdbSource();
        lookup.handled = false;
        DetailsListener listener = new DetailsListener(this, channel, 1);
        if (!sources.isEmpty()) {
            Candidate candidate = (Candidate) sources.get(0);
            MediaType2 type = channel.type;
            LookupFailure failure = new LookupFailure(this, lookup, channel, 0);
            this.model.fetchItems(candidate, type, false, failure, listener);
        }
        if (!lookup.handled) {
            model.fetchPage(channel, 0, new LookupFailure(this, lookup, channel, 1), listener);
            postDelayed(lookup.timeout, 1500L);
        }
        lookup.finish(false);
    }

    /**
     * Rebuilds rows for the current tab. With keepRow the selected row is kept by title, so
     * inserted or removed rows do not move focus to a different one. Afterwards the scroll is
     * clamped, rows are laid out and the header refreshed.
     */
    public final void reloadRows(boolean keepRow) {
        String keptTitle;
        if (keepRow && !rows.isEmpty() && selectedRow < rows.size()) {
            keptTitle = ((MediaSection) rows.get(selectedRow)).title;
        } else {
            keptTitle = null;
        }
        int tab = this.tab;
        // The search tab keeps its current results on a refresh and starts empty otherwise, until
        // a search fills it.
        if (tab == 4) {
            if (!keepRow) {
                rows = Collections.EMPTY_LIST;
            }
        } else if (tab == 5) {
            rows = Collections.EMPTY_LIST;
        } else if (tab == 3) {
            // Favorites are split into a film row and a series row; unknown keys and "Adultos"
            // titles are skipped, and empty rows are left out.
            ArrayList movies = new ArrayList<>();
            ArrayList series = new ArrayList<>();
            CatalogManager model = this.model;
            ArrayList keys = model.getFavorites().snapshot();
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                FilterState item = model.findTitle((String) keys.get(i));
                if (item != null && !item.sortedKeys.contains("Adultos")) {
                    (item.type == MediaType2.FILME ? movies : series).add(item);
                }
            }
            ArrayList sections = new ArrayList<>();
            if (!movies.isEmpty()) {
                sections.add(new MediaSection("Filmes favoritos", movies, false));
            }
            if (!series.isEmpty()) {
                sections.add(new MediaSection("Séries favoritas", series, false));
            }
            rows = sections;
        } else {
            MenuSection kind;
            if (tab == 0) {
                kind = MenuSection.INICIO;
            } else if (tab == 1) {
                kind = MenuSection.FILMES;
            } else {
                kind = MenuSection.SERIES;
            }
            // The home tab filters its sections with argument 3 and, if nothing is left, filters
            // again with argument 1.
            if (tab == 0) {
                List sections = model.getSections(kind);
                Map categories = model.getCategoryMap();
                ArrayList filtered = HomeSections.buildHomeSections(sections, categories, 3);
                rows = filtered.isEmpty() ? HomeSections.buildHomeSections(sections, categories, 1) : filtered;
            } else {
                MediaType2 type = this.tab == 1 ? MediaType2.FILME : MediaType2.SERIE;
                ArrayList watched = new ArrayList<>();
                ProgressStore store = model.getProgressStore();
                ArrayList recent;
                synchronized (store) {
                    Collection values = ((LinkedHashMap) store.primary).values();
                    ArrayList sorted = new ArrayList<>(values);
                    // Progress entries are copied and sorted under the store's lock. At most 500
                    // are kept, and an entry counts only when past 30 seconds or finished.
                    Collections.sort(sorted, new SortComparator2(23));
                    recent = new ArrayList<>();
                    int size = sorted.size();
                    for (int i = 0; i < size; i++) {
                        DownloadProgress entry = (DownloadProgress) sorted.get(i);
                        if (recent.size() >= 500) {
                            break;
                        }
                        // Skip entries watched for less than 30 seconds unless finished
                        if (entry.downloaded < 30000L && !entry.finished()) {
                            continue;
                        }
                        recent.add(entry);
                    }
                }
                int size = recent.size();
                for (int i = 0; i < size; i++) {
                    DownloadProgress entry = (DownloadProgress) recent.get(i);
                    FilterState item = model.findTitle(entry.key);
                    // Only titles of the tab's type and outside "Adultos" go into the "Já
                    // assistidos" row, which comes first when it is not empty.
                    if (item != null && item.type == type && !item.sortedKeys.contains("Adultos")) {
                        watched.add(item);
                    }
                }
                List watchedSection = watched.isEmpty() ? Collections.EMPTY_LIST
                        : Collections.singletonList(new MediaSection("Já assistidos", watched, false));
                ArrayList sections = new ArrayList<>(watchedSection);
                sections.addAll(model.getSections(kind));
                rows = sections;
            }
        }
        // Positions are 1-based because i is incremented before being stored, so the third item
        // maps to 3.
        rowIndexes.clear();
        for (MediaSection section : (List<MediaSection>) rows) {
            if (!section.title.equals("Top 10 nas suas listas") && !section.title.equals("Em alta hoje")) {
                continue;
            }
            int i = 0;
            while (i < section.items.size()) {
                String key = ProgressStore.cacheKey((FilterState) section.items.get(i));
                i++;
                rowIndexes.put(key, i);
            }
        }
        // When several rows share the kept title, the last one wins.
        if (keptTitle != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (((MediaSection) rows.get(i)).title.equals(keptTitle)) {
                    selectedRow = i;
                }
            }
        }
        if (selectedRow >= rows.size()) {
            selectedRow = Math.max(0, rows.size() - 1);
        }
        rowScrollY = UiMath.clampScroll(rowScrollY, maxScrollY());
        layoutRows(0);
        if (rows.isEmpty()) {
            showEmptyMessage();
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A scroll task scheduled for the old rows is cancelled.
        removeCallbacks(scrollTask);
        updateHeader();
    }

    /**
     * Fetches details for a title whose cached metadata is incomplete or has no rating yet,
     * skipping locked adult titles. The state array is shared with the failure callbacks; when its
     * second flag is still false after the details request, a search-based lookup is started too.
     */
    public final void prefetchMeta(FilterState channel, ResultCallback receiver) {
        if (channel != null && (!channel.sortedKeys.contains("Adultos") || adultsUnlocked)) {
            HeroMeta meta = HeroMeta.parse((String) metaCache.get(ProgressStore.cacheKey(channel)));
            if (!meta.complete || !meta.ratingReady) {
                CatalogManager model = this.model;
                ArrayList sources = MediaUtils3.sortCandidates(channel, null, model.allSegmentIndexes(), null, null);
                boolean empty = sources.isEmpty();
                model.ensureTmdbSource();
                boolean[] state = {empty, false};
                if (!sources.isEmpty()) {
                    Candidate candidate = (Candidate) sources.get(0);
                    MediaType2 type = channel.type;
                    PrefetchFailure failure = new PrefetchFailure(this, state, channel, 0);
                    this.model.fetchItems(candidate, type, false, failure, receiver);
                }
                if (!state[1]) {
                    model.fetchPage(channel, 0, new PrefetchFailure(this, state, channel, 1), receiver);
                }
            }
        }
    }

    /**
     * Hero titles are the first five items of the first row titled "Em alta hoje", "Top 10 nas
     * suas listas" or "Lançamentos", as a view onto that row's list.
     */
    public final List heroTitles() {
        for (MediaSection section : (List<MediaSection>) rows) {
            String title = section.title;
            if (title.equals("Em alta hoje") || title.equals("Top 10 nas suas listas") || title.equals("Lançamentos")) {
                List items = section.items;
                return items.size() > 5 ? items.subList(0, 5) : items;
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Only one category on each of the two catalog tabs opens in grid layout.
     */
    public final boolean isGridCategory(String title) {
        return tab == 1 && title.equals("Drama") || tab == 2 && title.equals("Netflix");
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; removal on detach keeps the image loader from holding
        // this view.
        imageLoader.callbacks.add(imageListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        imageLoader.callbacks.remove(imageListener);
        // Stopping here removes the pending animation frame.
        stopFling();
        super.onDetachedFromWindow();
    }

    /**
     * Intercepts touches meant for child views only when needed: on down, only if a fling was
     * running, so that touch stops it; on move, once startDrag recognises a drag. Up or cancel
     * recycles the tracker. Nothing is intercepted while an overlay is open.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!hasOverlay()) {
            int action = event.getActionMasked();
            if (action == 0) {
                boolean flinging = isFlinging;
                onTouchDown(event);
                return flinging;
            }
            VelocityTracker tracker = velocityTracker;
            if (tracker != null) {
                tracker.addMovement(event);
            }
            if (action == 2) {
                if (dragMode != 0 || startDrag(event)) {
                    return true;
                }
            } else if (action == 1 || action == 3) {
                VelocityTracker finished = velocityTracker;
                if (finished != null) {
                    finished.recycle();
                    velocityTracker = null;
                }
            }
        }
        return false;
    }

    /**
     * Handles the gesture: move events update the scroll position, up starts a fling when the
     * release is fast enough, and every event is consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!hasOverlay()) {
            int action = event.getActionMasked();
            if (action == 0) {
                onTouchDown(event);
                return true;
            }
            if (action == 1) {
                VelocityTracker tracker = velocityTracker;
                if (tracker != null) {
                    tracker.addMovement(event);
                }
                VelocityTracker velocity = velocityTracker;
                if (velocity != null && dragMode != 0) {
                    velocity.computeCurrentVelocity(1000, maxFlingVelocity);
                    int mode = dragMode;
                    int minVelocity = minFlingVelocity;
                    if (mode == 2) {
                        // The velocity is negated because dragging upward, a negative velocity,
                        // must increase rowScrollY.
                        int speed = Math.round(-velocityTracker.getYVelocity());
                        if (Math.abs(speed) > minVelocity) {
                            flingRowTitle = null;
                            // Vertical fling between 0 and maxScrollY, with the row title cleared
                            // so the scroller drives rowScrollY.
                            scroller.fling(0, rowScrollY, 0, speed, 0, 0, 0, maxScrollY());
                            isFlinging = true;
                            removeCallbacks(scrollRunnable);
                            postOnAnimation(scrollRunnable);
                        }
                    } else {
                        String pressed = pressedRowTitle;
                        MediaSection section = null;
                        if (pressed != null) {
                            for (Object item : rows) {
                                MediaSection candidate = (MediaSection) item;
                                if (candidate.title.equals(pressed)) {
                                    section = candidate;
                                    break;
                                }
                            }
                        }
                        int speed = Math.round(-velocityTracker.getXVelocity());
                        // Horizontal fling of the pressed row from its current pixel offset,
                        // between 0 and its maxRowOffset.
                        if (section != null && Math.abs(speed) > minVelocity) {
                            scroller.fling(rowOffset(flingRowTitle = section.title), 0, speed, 0, 0, maxRowOffset(section), 0, 0);
                            isFlinging = true;
                            removeCallbacks(scrollRunnable);
                            postOnAnimation(scrollRunnable);
                        }
                    }
                }
                dragMode = 0;
                VelocityTracker finished = velocityTracker;
                if (finished != null) {
                    finished.recycle();
                    velocityTracker = null;
                }
            } else if (action == 2) {
                VelocityTracker tracker = velocityTracker;
                if (tracker != null) {
                    tracker.addMovement(event);
                }
                if (dragMode != 0 || startDrag(event)) {
                    int mode = dragMode;
                    if (mode == 2) {
                        // For example, with a start offset of 500 and the finger moved 120 px
                        // down, the scroll becomes 380, clamped to the allowed range.
                        rowScrollY = UiMath.clampScroll(dragStartOffset - Math.round(event.getY() - touchDownY), maxScrollY());
                    } else if (mode == 1) {
                        String pressed = pressedRowTitle;
                        MediaSection section = null;
                        if (pressed != null) {
                            for (Object item : rows) {
                                MediaSection candidate = (MediaSection) item;
                                if (candidate.title.equals(pressed)) {
                                    section = candidate;
                                    break;
                                }
                            }
                        }
                        if (section == null) {
                            return true;
                        }
                        // The row offset follows the finger the same way, clamped between 0 and
                        // the row's maxRowOffset.
                        rowPixelOffsets.put(section.title, UiMath.clampScroll(dragStartX - Math.round(event.getX() - touchDownX), maxRowOffset(section)));
                    }
                    updateRowPositions();
                    return true;
                }
            } else if (action == 3) {
                dragMode = 0;
                VelocityTracker tracker = velocityTracker;
                if (tracker != null) {
                    tracker.recycle();
                    velocityTracker = null;
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Starts a gesture; in the focus layout the first touch switches to the touch layout. The row
     * under the finger is found from y, for example y 700, rowScrollY 400 and rowsTop 300 give 800
     * / rowHeight 300 = row 2.
     */
    public final void onTouchDown(MotionEvent event) {
        if (!phoneLayout) {
            resetState();
        }
        stopFling();
        touchDownX = event.getX();
        touchDownY = event.getY();
        dragMode = 0;
        VelocityTracker tracker = velocityTracker;
        if (tracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            tracker.clear();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        String pressed = null;
        // Touches over the tab bar (or above the rows on the search tab) and over the footer hit
        // no row.
        if (!rows.isEmpty() && !(y < (tab == 4 ? rowsTop() : tabContainer.getHeight()))) {
            View footer = footerRow;
            if (footer == null || !(y >= footer.getTop())) {
                int offset = Math.round(y) + rowScrollY - rowsTop();
                if (offset >= 0) {
                    int row = offset / rowHeight;
                    if (row < rows.size()) {
                        pressed = ((MediaSection) rows.get(row)).title;
                    }
                }
            }
        }
        pressedRowTitle = pressed;
        dragStartOffset = rowScrollY;
    }

    /**
     * A null title or an unknown row reads as offset 0.
     */
    public final int rowOffset(String title) {
        Integer offset;
        if (title == null) {
            offset = null;
        } else {
            offset = rowPixelOffsets.get(title);
        }
        if (offset == null) {
            return 0;
        }
        return offset;
    }

    /**
     * Items to open for a row. Outside the home tab, "Novelas" is joined with the "Turcas e
     * Mexicanas" row, keeping order and skipping titles already present by identity. On the home
     * tab the full category from the category map is used, else the matching home section, else
     * the row itself.
     */
    public final List itemsForSection(MediaSection section) {
        // Outside the home tab, "Novelas" also lists the Turkish and Mexican ones
        if (tab != 0 && "Novelas".equals(section.title)) {
            for (MediaSection other : (List<MediaSection>) rows) {
                if (!"Turcas e Mexicanas".equals(other.title)) {
                    continue;
                }
                List items = section.items;
                ArrayList merged = new ArrayList<>(items);
                Set seen = Collections.newSetFromMap(new IdentityHashMap<>());
                seen.addAll(items);
                for (FilterState item : (List<FilterState>) other.items) {
                    if (seen.add(item)) {
                        merged.add(item);
                    }
                }
                return merged;
            }
        }
        if (tab != 0) {
            return section.items;
        }
        List list = (List) model.getCategoryMap().get(section.title);
        if (list != null && !list.isEmpty()) {
            return list;
        }
        for (MediaSection other : (List<MediaSection>) model.getSections(MenuSection.INICIO)) {
            if (other.title.equals(section.title)) {
                return other.items;
            }
        }
        return section.items;
    }

    /**
     * The size is in scaled pixels, the default unit of TextView.setTextSize.
     */
    public final TextView makeTextView(int size, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(size);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * Merges fetched details into the hero fields for the title on screen: certification by rank,
     * rating from full details or as fallback, genres and duration only when empty. The note is
     * updated through mergeNote, the fields are saved and the text lines rebuilt.
     */
    public final void applyDetails(FilterState channel, ContentSummary details, boolean fromDetails) {
        if (channel == detailChannel && details != null) {
            MediaInfo2 info = details.stats;
            String certification = info.classification;
            int level;
            if (!info.approximateRating) {
                level = 1;
            } else if (fromDetails) {
                level = 3;
            } else {
                level = 2;
            }
            if (!certification.isEmpty() && level > certificationLevel) {
                lastTag = certification;
                certificationLevel = level;
                saveMeta();
            }
            if (fromDetails) {
                String rating = details.stats.note;
                lastSubtitle = rating == null ? "" : rating;
                ratingReady = true;
            } else if (RatingInfo.normalize(lastNote).isEmpty()) {
                String rating = details.stats.note;
                if (rating != null) {
                    lastNote = rating;
                }
            }
            if (lastTitle.isEmpty() && details.genre != null) {
                lastTitle = details.genre;
            }
            if (durationMinutes == 0) {
                durationMinutes = details.stats.duration;
            }
            saveMeta();
            String note = AppUtil.chooseText(genreLabel, noteFromDetails, details.overview, fromDetails);
            if (!note.equals(genreLabel)) {
                noteFromDetails = fromDetails;
                genreLabel = note;
                TextView hint = hintView;
                if (!note.contentEquals(hint.getText())) {
                    hint.setText(note);
                }
                // The note shows only when non-empty and in the TV focus layout.
                hint.setVisibility(!note.isEmpty() && layoutConfig.isTv() && !phoneLayout ? View.VISIBLE : View.GONE);
            }
            updateMetaText();
        }
    }

    /**
     * Returns to the focus layout on the first navigation key. The first visible row becomes the
     * selected row, pixel offsets are snapped to item indexes, and every translation set by the
     * touch layout is reset to 0.
     */
    public final void leaveTouchMode() {
        stopFling();
        int firstRow = DimensionUtil.firstVisibleRow(rowScrollY, rowsTop(), rowHeight);
        phoneLayout = false;
        selectedRow = rows.isEmpty() ? 0 : Math.min(firstRow, rows.size() - 1);
        HashMap<String, Integer> positions = rowScrollPositions;
        positions.clear();
        for (Map.Entry<String, Integer> entry : rowPixelOffsets.entrySet()) {
            String key = entry.getKey();
            int offset = entry.getValue();
            int stride = itemSpacing;
            positions.put(key, DimensionUtil.snap(offset, stride) / stride);
        }
        rowPixelOffsets.clear();
        rowScrollY = 0;
        for (ContentRowView rowView : rowViews) {
            rowView.setTranslationY(0.0F);
            rowView.cardsContainer.setTranslationX(0.0F);
            // A bound row of -1 makes the next touch layout rebind from scratch.
            rowView.selectedIndex = -1;
        }
        View[] views = {backdropView, posterView, shadeView, bottomShadeView, detailsPanel};
        for (int i = 0; i < 5; i++) {
            views[i].setTranslationY(0.0F);
        }
        // updateRowPositions painted a scroll-dependent background on the tab bar, which the focus
        // layout does not use.
        tabContainer.setBackground(null);
        onTabRow = false;
        rowMode = false;
        updateRowsMargins();
        refreshTabs();
        layoutRows(0);
        scheduleScroll();
        if (backdropBitmap != null && posterView.getDrawable() != null) {
            applyBackdrop(backdropBitmap);
        }
    }

    /**
     * A resolved non-empty URL is stored as the title's chosen poster, so later focus reuses it,
     * and is loaded only if the title is still focused.
     */
    public final void showPlaceholder(FilterState channel, String url) {
        removeCallbacks(clearBackdropTask);
        String resolved = PlaylistUtils2.posterUrl(url, imageSizeParam());
        if (resolved.isEmpty()) {
            if (focusedMovie == channel && !posterLoaded) {
                clearPoster();
                return;
            }
        } else {
            String key = ProgressStore.cacheKey(channel);
            posterCache.put(key, resolved);
            if (focusedMovie == channel) {
                loadPoster(channel, resolved);
            }
        }
    }

    /**
     * Clears the backdrop tint and applies the tab's base color to the view and its three
     * gradients; the gradients are rebuilt only when the color changes.
     */
    public final void applyColors() {
        backdropView.setBackground(null);
        int color;
        if (tab == 4) {
            color = -16777216;
        } else {
            color = -15855597;
        }
        if (backgroundColor == color) {
            return;
        }
        backgroundColor = color;
        setBackgroundColor(color);
        bottomGradientView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ColorPalettes.withAlpha(color, 204), ColorPalettes.withAlpha(color, 0)}));
        shadeView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{color, ColorPalettes.withAlpha(color, 179), ColorPalettes.withAlpha(color, 0), ColorPalettes.withAlpha(color, 0)}));
        bottomShadeView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ColorPalettes.withAlpha(color, 0), color}));
    }

    /**
     * Starts a drag once the finger passes the slop. A horizontal drag also needs a row under the
     * finger.
     */
    public final boolean startDrag(MotionEvent event) {
        // 1 = horizontal drag within a row, 2 = vertical scroll of the rows
        int mode = UiMath.dragAxis(event.getX() - touchDownX, event.getY() - touchDownY, touchSlop);
        // The touch point is reset to the current position so the content does not jump by the
        // slop distance; the parent is told not to intercept, and the soft keyboard is closed.
        if (mode != 0 && (mode != 1 || pressedRowTitle != null)) {
            dragMode = mode;
            touchDownX = event.getX();
            touchDownY = event.getY();
            dragStartOffset = rowScrollY;
            if (mode == 1) {
                dragStartX = rowOffset(pressedRowTitle);
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            View field = searchField;
            if (field != null && field.hasFocus()) {
                hideKeyboard();
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the poster and tint and stops the timer that would hide it.
     */
    public final void clearPoster() {
        shownBanner = null;
        removeCallbacks(hidePosterTask);
        posterView.setImageBitmap(null);
        applyColors();
    }

    /**
     * Picks a row poster from two one-element holders filled by async lookups; done[0] ensures
     * only the first decision takes effect. A stored URL wins; an empty or finished stored result
     * falls back to the alternative; a null value before finishing waits for the next call; when
     * both end up empty the poster is cleared.
     */
    public final void onRowPosterCandidate(MediaSection section, String[] stored, String[] fallback, boolean[] done, boolean finished) {
        if (!done[0] && isRowFocused(section)) {
            String url = stored[0];
            String alternative = fallback[0];
            if (url == null || url.isEmpty()) {
                if (url != null || finished) {
                    if (alternative != null && !alternative.isEmpty()) {
                        url = alternative;
                    } else if (alternative != null || finished) {
                        url = "";
                    } else {
                        url = null;
                    }
                } else {
                    url = null;
                }
            }
            if (url != null) {
                done[0] = true;
                String resolved = PlaylistUtils2.posterUrl(url, imageSizeParam());
                if (resolved.isEmpty()) {
                    clearPoster();
                    return;
                }
                loadRowPoster(section, resolved);
            }
        }
    }

    /**
     * Image size parameter from the screen width and the low-memory state, appended to poster
     * URLs.
     */
    public final String imageSizeParam() {
        return PlaylistUtils2.posterWidth(getResources().getDisplayMetrics().widthPixels, PlaylistUtils2.isLowMemoryDevice(getContext()));
    }

    /**
     * In the touch layout this only bumps the version and repositions the rows. In the focus
     * layout view i shows row selectedRow + i, and only view 0 is highlighted, unless focus is on
     * the tab bar or the keyboard.
     */
    public final void layoutRows(int offset) {
        if (phoneLayout) {
            layoutVersion++;
            updateRowPositions();
            return;
        }
        boolean highlightFirst = !onTabRow && (tab != 4 || !searchMode);
        for (int i = 0; i < rowViews.length; i++) {
            int row = selectedRow + i;
            if (row < rows.size() && i < visibleRows) {
                rowViews[i].setVisibility(View.VISIBLE);
                rowViews[i].bind((MediaSection) rows.get(row), scrollIndexFor((MediaSection) rows.get(row)), i == 0 && highlightFirst);
            } else {
                rowViews[i].setVisibility(View.INVISIBLE);
            }
        }
        // A non-zero offset slides the rows from that offset back to 0 over 160 ms, for example
        // +rowHeight after moving down, so the new rows appear to rise into place.
        if (offset != 0) {
            View view = rowsLayout;
            view.animate().cancel();
            view.setTranslationY(offset);
            view.animate().translationY(0.0F).setDuration(160L).setInterpolator(new DecelerateInterpolator()).start();
        }
        // The rows task runs 200 ms after the last layout.
        removeCallbacks(rowsTask);
        postDelayed(rowsTask, 200L);
    }

    /**
     * Central key handler. Keys go to the PIN pad, then the category menu, then the remove menu,
     * then long-press handling, the search keyboard and normal navigation. While the touch search
     * field has focus, only Back enters this path, and Down moves into the results.
     */
    public final boolean handleKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        View field = searchField;
        if (field == null || !field.hasFocus() || keyCode == 4) {
            removeCallbacks(dotsTask);
            // Every key cancels the dots timer, and key up posts a follow-up task.
            if (event.getAction() == 1) {
                post(new CarouselTask(this, 13));
            }
            PinPadView pad = pinPad;
            if (pad != null) {
                pad.handleKey(event);
                return true;
            }
            // A navigation key in the touch layout switches to the focus layout, unless a menu is
            // open.
            if (phoneLayout && isNavigationKey(keyCode) && event.getAction() == 0 && categoryMenu == null && actionPanel == null) {
                leaveTouchMode();
            }
            if (categoryMenu != null) {
                // The menu handles key-down events only, and ignores auto-repeat of OK and Enter
                // so one held press does not open several categories.
                if (event.getAction() == 0
                        && (event.getRepeatCount() <= 0 || event.getKeyCode() != 23 && event.getKeyCode() != 66)) {
                    // The index is clamped first because the rows may have shrunk while the menu
                    // was open.
                    if (menuIndex >= rows.size()) {
                        menuIndex = Math.max(0, rows.size() - 1);
                    }
                    int menuKey = event.getKeyCode();
                    if (menuKey == 4) {
                        closeCategoryMenu();
                        return true;
                    }
                    if (menuKey == 23 || menuKey == 66) {
                        openMenuCategory();
                        return true;
                    }
                    if (menuKey == 19) {
                        menuIndex = Math.max(0, menuIndex - 1);
                    } else if (menuKey == 20) {
                        menuIndex = Math.min(rows.size() - 1, menuIndex + 1);
                    } else {
                        return true;
                    }
                    buildCategoryMenu();
                    return true;
                }
            } else if (actionPanel != null) {
                // The remove menu ignores all auto-repeat, so holding OK cannot confirm a removal
                // on its own.
                if (event.getAction() == 0 && event.getRepeatCount() <= 0) {
                    int panelKey = event.getKeyCode();
                    if (panelKey == 4) {
                        closeActionPanel();
                        return true;
                    }
                    if (panelKey == 23 || panelKey == 66) {
                        confirmRemoval();
                        return true;
                    }
                    if (panelKey == 19) {
                        optionIndex = 0;
                    } else if (panelKey == 20) {
                        optionIndex = 1;
                    } else {
                        return true;
                    }
                    buildActionPanel();
                    return true;
                }
            } else {
                int actionKey = event.getKeyCode();
                InicioActionHandler navigator = this.navigator;
                // This branch handles everything except OK or Enter while a title is held for long
                // press.
                if (actionKey != 23 && actionKey != 66 || longPressChannel == null) {
                    if (event.getAction() != 0) {
                        return isNavigationKey(event.getKeyCode());
                    }
                    boolean repeat = event.getRepeatCount() > 0;
                    int key = event.getKeyCode();
                    int tab = this.tab;
                    // On the keyboard, hardware digits and letters type directly; arrows move
                    // keyCursor and OK presses the key under it.
                    if (tab == 4 && !onTabRow && searchMode) {
                        // KEYCODE_0..9
                        if (key >= 7 && key <= 16) {
                            appendQueryChar(String.valueOf(key - 7));
                            return true;
                        }
                        // KEYCODE_A..Z mapped to 'a'..'z'
                        if (key >= 29 && key <= 54) {
                            // For example, key code 29 becomes 29 + 68 = 97 and key code 54
                            // becomes 122.
                            key += 68;
                            appendQueryChar(String.valueOf((char) key));
                            return true;
                        }
                        switch (key) {
                            case 4:
                                if (repeat) {
                                    return true;
                                }
                                // Back from the keyboard moves focus to the search tab on the tab
                                // bar.
                                onTabRow = true;
                                tabIndex = tab;
                                refreshTabs();
                                updateSearchKeyboard();
                                return true;
                            case 67:
                                if (!query.isEmpty()) {
                                    query = Strings.trimEnds(1, 0, query);
                                }
                                runSearch();
                                return true;
                            // Up from the top key row goes to the tab bar; up from a wide key goes
                            // to the grid key above it, for example 37 becomes (37 - 36) * 2 + 30
                            // = 32.
                            case 19: {
                                int cursor = keyCursor;
                                if (cursor < 6) {
                                    onTabRow = true;
                                    tabIndex = tab;
                                    refreshTabs();
                                } else if (cursor >= 36) {
                                    keyCursor = (cursor - 36) * 2 + 30;
                                } else {
                                    keyCursor = cursor - 6;
                                }
                                updateSearchKeyboard();
                                return true;
                            }
                            // Down from the last grid row goes to the wide key below, for example
                            // 33 becomes 3 / 2 + 36 = 37; down from a wide key goes to the first
                            // result when there are any.
                            case 20: {
                                int cursor = keyCursor;
                                if (cursor >= 36) {
                                    if (!rows.isEmpty()) {
                                        selectedRow = 0;
                                        rowMode = true;
                                        setSearchMode(false);
                                        return true;
                                    }
                                } else {
                                    int below = cursor + 6;
                                    if (below < 36) {
                                        keyCursor = below;
                                    } else {
                                        keyCursor = cursor % 6 / 2 + 36;
                                    }
                                }
                                updateSearchKeyboard();
                                return true;
                            }
                            case 21: {
                                int cursor = keyCursor;
                                // Left stops at column 0 in the grid and at key 36 in the wide
                                // row.
                                if (cursor < 36 ? cursor % 6 > 0 : cursor > 36) {
                                    keyCursor = cursor - 1;
                                }
                                updateSearchKeyboard();
                                return true;
                            }
                            case 22: {
                                int cursor = keyCursor;
                                // Right at the last column or at key 38 moves into the results
                                // when there are any.
                                if (cursor < 36 ? cursor % 6 < 5 : cursor < 38) {
                                    keyCursor = cursor + 1;
                                } else if (!rows.isEmpty()) {
                                    selectedRow = 0;
                                    rowMode = true;
                                    setSearchMode(false);
                                    return true;
                                }
                                updateSearchKeyboard();
                                return true;
                            }
                            case 23:
                            case 66:
                                break;
                            default:
                                return true;
                        }
                        String label = keyboardKeys[keyCursor];
                        if (label.equals("espaço")) {
                            appendQueryChar(" ");
                            return true;
                        }
                        if (label.equals("apagar")) {
                            if (!query.isEmpty()) {
                                query = Strings.trimEnds(1, 0, query);
                            }
                            runSearch();
                            return true;
                        }
                        if (label.equals("limpar")) {
                            query = "";
                            runSearch();
                            return true;
                        }
                        appendQueryChar(label);
                        return true;
                    }
                    // Outside keyboard mode, digits still type on the search tab.
                    if (tab == 4 && key >= 7 && key <= 16) {
                        appendQueryChar(String.valueOf(key - 7));
                        return true;
                    }
                    // Back, unless repeated: the touch layout goes to the home tab or leaves the
                    // key unhandled there; the focus layout moves first to the tab bar, then to
                    // the home tab, then leaves the key unhandled.
                    if (key == 4) {
                        if (!repeat) {
                            if (phoneLayout) {
                                if (tab != 0) {
                                    setTab(0);
                                    return true;
                                }
                                return false;
                            }
                            if (!onTabRow) {
                                onTabRow = true;
                                rowMode = false;
                                tabIndex = tab;
                                refreshTabs();
                                layoutRows(0);
                                return true;
                            }
                            if (tab != 0) {
                                setTab(0);
                                onTabRow = true;
                                refreshTabs();
                                return true;
                            }
                            return false;
                        }
                        return true;
                    }
                    // Enter skips the arrow switch and is handled as OK below.
                    if (key != 66) {
                        int rowStep = rowHeight;
                        switch (key) {
                            case 19: {
                                if (onTabRow) {
                                    return true;
                                }
                                // On row tabs, Up from an item first selects the whole row before
                                // moving to the row above.
                                if (isRowTab() && !rowMode && !rows.isEmpty()) {
                                    clearPending();
                                    rowMode = true;
                                    layoutRows(0);
                                    scheduleScroll();
                                    return true;
                                }
                                if (selectedRow != 0 && !rows.isEmpty()) {
                                    rowMode = false;
                                    clearPending();
                                    direction = 1;
                                    selectedRow--;
                                    // Moving up slides the rows in from -rowHeight unless the key
                                    // is repeating.
                                    layoutRows(!repeat ? -1 * rowStep : 0);
                                    scheduleScroll();
                                    return true;
                                }
                                // Up from the first row goes to the keyboard on the search tab and
                                // to the tab bar otherwise.
                                int current = this.tab;
                                if (current == 4) {
                                    rowMode = false;
                                    setSearchMode(true);
                                    return true;
                                }
                                onTabRow = true;
                                rowMode = false;
                                tabIndex = current;
                                refreshTabs();
                                layoutRows(0);
                                return true;
                            }
                            // Down from the tab bar enters the rows or, on the search tab, the
                            // keyboard or text field; without rows focus stays on the tab bar.
                            case 20:
                                if (onTabRow) {
                                    onTabRow = false;
                                    rowMode = isRowTab();
                                    if (this.tab == 4) {
                                        if (searchField == null) {
                                            searchMode = true;
                                            updateSearchKeyboard();
                                        } else {
                                            focusSearchField();
                                        }
                                    } else if (rows.isEmpty()) {
                                        onTabRow = true;
                                    }
                                    refreshTabs();
                                    layoutRows(0);
                                    if (!onTabRow) {
                                        scheduleScroll();
                                    }
                                    return true;
                                }
                                // Down from row mode focuses the items of the same row.
                                if (rowMode) {
                                    clearPending();
                                    rowMode = false;
                                    layoutRows(0);
                                    scheduleScroll();
                                    return true;
                                }
                                // Moving to the next row resets row mode, so on row tabs each new
                                // row is first focused as a whole.
                                if (selectedRow + 1 < rows.size()) {
                                    rowMode = isRowTab();
                                    clearPending();
                                    direction = 1;
                                    selectedRow++;
                                    layoutRows(!repeat ? rowStep : 0);
                                    scheduleScroll();
                                    return true;
                                }
                                return true;
                            case 21:
                                if (onTabRow) {
                                    if (tabIndex > 0) {
                                        tabIndex--;
                                        refreshTabs();
                                    }
                                    return true;
                                }
                                // Left in row mode returns to the keyboard on the search tab and
                                // is ignored elsewhere.
                                if (rowMode) {
                                    if (tab == 4) {
                                        setSearchMode(true);
                                    }
                                    return true;
                                }
                                moveInRow(-1, repeat);
                                return true;
                            case 22:
                                if (onTabRow) {
                                    if (tabIndex < 4) {
                                        tabIndex++;
                                        refreshTabs();
                                    }
                                    return true;
                                }
                                if (rowMode) {
                                    return true;
                                }
                                moveInRow(1, repeat);
                                return true;
                            case 23:
                                break;
                            default:
                                return false;
                        }
                    }
                    // OK and Enter act only on the first press: open a tab, prompt for the PIN,
                    // open a row as a category, or open the focused title.
                    if (!repeat) {
                        if (onTabRow) {
                            onTabPressed(tabIndex);
                            return true;
                        }
                        if (!rows.isEmpty() && selectedRow < rows.size()) {
                            if (isLocked()) {
                                showPinPad();
                                return true;
                            }
                            if (rowMode) {
                                MediaSection section = (MediaSection) rows.get(selectedRow);
                                String title = sectionTitle(section);
                                List items = itemsForSection(section);
                                boolean grid = isGridCategory(section.title);
                                InicioActivity activity = navigator.activity;
                                activity.clearPendingViews();
                                activity.showList(title, items, grid);
                                return true;
                            }
                            FilterState movie = getSelectedMovie();
                            if (movie != null) {
                                // In "Já assistidos" and on the favorites tab the title is only
                                // held here: a repeat of the key opens the remove menu and a key
                                // up opens the title.
                                if (!((MediaSection) rows.get(selectedRow)).title.equals("Já assistidos") && this.tab != 3) {
                                    navigator.activity.showPage(movie, false);
                                    return true;
                                }
                                // Held OK on watched or favorite titles opens the remove menu
                                longPressChannel = movie;
                                return true;
                            }
                        }
                    }
                } else {
                    // The first auto-repeat of OK turns the hold into the remove menu.
                    if (event.getAction() == 0 && event.getRepeatCount() > 0) {
                        FilterState held = longPressChannel;
                        longPressChannel = null;
                        showRemoveMenu(held);
                        return true;
                    }
                    if (event.getAction() == 1) {
                        FilterState held = longPressChannel;
                        longPressChannel = null;
                        navigator.activity.showPage(held, false);
                        return true;
                    }
                }
            }
            // Every key reaching this point is consumed.
            return true;
        }
        // With the search field focused, Down leaves it for the first result row.
        if (keyCode == 20 && event.getAction() == 0 && !rows.isEmpty()) {
            hideKeyboard();
            if (phoneLayout) {
                leaveTouchMode();
            }
            selectedRow = 0;
            onTabRow = false;
            rowMode = isRowTab();
            layoutRows(0);
            scheduleScroll();
            return true;
        }
        return false;
    }

    /**
     * On TV at most 10 categories are listed, keeping the highlight 4 below the top when possible;
     * for example with 30 rows, index 12 shows rows 8 to 17 and index 28 shows 20 to 29. Off TV
     * all rows are listed.
     */
    public final void buildCategoryMenu() {
        categoryMenu.removeAllViews();
        TextView header = makeTextView(17, -1117450, true);
        ScreenLayout config = layoutConfig;
        header.setText(config.isTv() ? "Categorias  ·  OK abre em grade" : "Categorias");
        header.setPadding(dp(8), 0, 0, dp(6));
        categoryMenu.addView(header);
        int visible;
        if (config.isTv()) {
            visible = 10;
        } else {
            visible = rows.size();
        }
        int first = Math.max(0, Math.min(menuIndex - 4, rows.size() - visible));
        for (int i = first; i < Math.min(rows.size(), first + visible); i++) {
            // Focus highlighting is only drawn in the focus layout; touch users pick items by
            // tapping.
            boolean focused = i == menuIndex && !phoneLayout;
            TextView item = makeTextView(16, -1117450, focused);
            MediaSection section = (MediaSection) rows.get(i);
            String text = section.title + "   "
                    + String.format(new Locale("pt", "BR"), "%,d", Integer.valueOf(section.items.size()));
            CharSequence label = text;
            if (section.isAdult) {
                label = IconText.withIcon(getContext(), text, "ic_cadeado");
            }
            item.setText(label);
            if (focused) {
                PlaylistUtils2.announceAccessibility(item,
                        new StringBuilder().append(section.title).append(section.isAdult ? ", trancada" : "").toString());
            }
            item.setPadding(dp(10), phoneLayout ? dp(10) : dp(5), dp(10), phoneLayout ? dp(10) : dp(5));
            item.setBackground(focused ? UiMath.focusBackground(getContext(), dp(10)) : null);
            item.setOnClickListener(new ActionClickListener3(this, i, 2));
            item.setFocusable(false);
            categoryMenu.addView(item);
        }
    }

    /**
     * Tabs whose rows start in row mode: Filmes, Séries, favorites and search.
     */
    public final boolean isRowTab() {
        int tab = this.tab;
        return tab == 1 || tab == 2 || tab == 4 || tab == 3;
    }

    /**
     * Redraws the remove menu's title and two options, highlighting optionIndex in the focus
     * layout.
     */
    public final void buildActionPanel() {
        actionPanel.removeAllViews();
        TextView header = makeTextView(17, -1117450, true);
        header.setText(menuChannel.name);
        TvDisplayUtils.limitLines(header, 2);
        header.setPadding(dp(8), 0, dp(8), dp(8));
        actionPanel.addView(header);
        String[] options = {menuWatched ? "Tirar dos assistidos" : "Tirar dos favoritos", "Cancelar"};
        for (int i = 0; i < 2; i++) {
            boolean focused = i == optionIndex && !phoneLayout;
            TextView item = makeTextView(16, -1117450, focused);
            item.setText(options[i]);
            item.setPadding(dp(10), phoneLayout ? dp(12) : dp(6), dp(10), phoneLayout ? dp(12) : dp(6));
            item.setBackground(focused ? UiMath.focusBackground(getContext(), dp(10)) : null);
            if (focused) {
                PlaylistUtils2.announceAccessibility(item, options[i]);
            }
            item.setOnClickListener(new ActionClickListener3(this, i, 1));
            item.setFocusable(false);
            actionPanel.addView(item);
        }
    }

    /**
     * Search results start 48 dp down on TV and 62 dp plus the side margin elsewhere, leaving room
     * for the search panel.
     */
    public final int rowsTop() {
        if (tab != 4) {
            return rowsTopOffset;
        }
        ScreenLayout config = layoutConfig;
        if (config.isTv()) {
            return dp(48);
        }
        int margin = config.sideMargin();
        return dp(62) + margin;
    }

    /**
     * Shows the query with a cursor mark, or a grey prompt when empty, and highlights the key
     * under keyCursor only while the keyboard has focus.
     */
    public final void updateSearchKeyboard() {
        String text = query.isEmpty() ? "Digite o nome…" : Strings.appendTwoAndString(new StringBuilder(), query, "▏");
        TextView view = queryView;
        view.setText(text);
        view.setTextColor(query.isEmpty() ? -4933440 : -1117450);
        // Backgrounds are reassigned on every call because the focused key can change.
        for (int i = 0; i < keyViews.size(); i++) {
            boolean focused = searchMode && !onTabRow && i == keyCursor;
            ((TextView) keyViews.get(i)).setBackground(focused ? UiMath.focusBackground(getContext(), dp(8)) : roundedBackground(-14736599, 8));
            ((TextView) keyViews.get(i)).setTextColor(-1117450);
            if (focused) {
                PlaylistUtils2.announceAccessibility(keyViews.get(i), keyboardKeys[i]);
            }
        }
    }

    /**
     * Locked means the selected row is adult and has not been unlocked.
     */
    public final boolean isLocked() {
        return !adultsUnlocked && !rows.isEmpty() && selectedRow < rows.size() && ((MediaSection) rows.get(selectedRow)).isAdult;
    }

    /**
     * Touch-layout positioning. rowScrollY is clamped first, then the row views are used as a ring
     * starting at the first visible row. Row r goes to slot r % count and is moved by r *
     * rowHeight + top - rowScrollY - slot * rowHeight, because the view already sits at slot *
     * rowHeight inside the layout.
     */
    public final void updateRowPositions() {
        int top = rowsTop();
        ContentRowView[] views = rowViews;
        int count = views.length;
        int scroll = rowScrollY = UiMath.clampScroll(rowScrollY, maxScrollY());
        int rowStep = rowHeight;
        int first = DimensionUtil.firstVisibleRow(scroll, top, rowStep);
        // Row views are recycled in a ring; each is shifted to its row's position
        for (int row = first; row < first + count; row++) {
            // For example, with 5 views row 7 uses slot 2 and is translated by 5 row heights plus
            // top, minus the scroll.
            int slot = row % count;
            ContentRowView view = views[slot];
            float height = rowStep;
            view.setTranslationY(row * height + top - rowScrollY - slot * height);
            if (row >= rows.size()) {
                view.setVisibility(View.INVISIBLE);
                view.selectedIndex = -1;
            } else {
                MediaSection section = (MediaSection) rows.get(row);
                int offset = UiMath.clampScroll(rowOffset(section.title), maxRowOffset(section));
                int stride = itemSpacing;
                int firstItem = UiMath.indexAt(offset, stride);
                // A view is rebound only when its row, first item, layout version or visibility
                // changed, so plain scrolling just moves views.
                if (view.selectedIndex != row || view.rowOffset != firstItem || view.pressedIndex != layoutVersion || view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    view.bind(section, firstItem, false);
                    view.selectedIndex = row;
                    view.pressedIndex = layoutVersion;
                }
                // The strip is shifted left by the part of the offset inside one item stride, for
                // smooth sub-item scrolling.
                view.cardsContainer.setTranslationX(-UiMath.offsetIn(offset, stride));
            }
        }
        // The hero moves up with the rows but stops once it is 40 dp past its own height.
        float shift = -Math.min(rowScrollY, dp(40) + heroHeight);
        backdropView.setTranslationY(shift);
        posterView.setTranslationY(shift);
        shadeView.setTranslationY(shift);
        bottomShadeView.setTranslationY(shift);
        detailsPanel.setTranslationY(shift);
        // The tab bar background becomes opaque as the rows scroll up
        int color = (tab == 4 ? 242 : (int) Math.min(242L, rowScrollY * 242L / Math.max(1, dp(140)))) << 24 | 0xe1013;
        tabContainer.setBackgroundColor(color);
    }

    /**
     * Wraps a panel in a full-screen dimmed layer with 10% of the screen height above and below,
     * plus the footer height at the bottom. A tap on the dimmed area runs onDismiss, while the
     * clickable panel consumes its own taps. The caller keeps the returned layer to remove it
     * later.
     */
    public final FrameLayout showPanel(ViewGroup panel, int width, Runnable onDismiss) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setBackgroundColor(-1728053248);
        float margin = screenHeight * 0.1F;
        int top = Math.round(margin);
        int bottom = Math.round(margin) + layoutConfig.sidebarWidth;
        int padding = horizontalPadding;
        layout.setPadding(padding, top, padding, bottom);
        RunnableClickListener listener = new RunnableClickListener(1, onDismiss);
        layout.setOnClickListener(listener);
        layout.setFocusable(false);
        panel.setClickable(true);
        panel.setFocusable(false);
        layout.addView(panel, new FrameLayout.LayoutParams(width, -2, 17));
        addView(layout, new FrameLayout.LayoutParams(-1, -1));
        return layout;
    }
}
