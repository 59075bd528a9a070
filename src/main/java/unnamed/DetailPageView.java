/*
 * Builds and drives the detail screen for one catalog title, either a film or a series. The
 * constructor lays out the backdrop, shades, text column, action buttons, tab and section rows and
 * poster views, then starts asynchronous loads of details, list details and, for series, episodes.
 * Callback objects feed results back through methods such as mergeListInfo, onLoadStepDone,
 * applyDetails, applyExternal and rebuildSimilar. These merge into the shared `details` and `meta`
 * objects and then rebuild tabNames, the actions and the visible rows. There are two layouts. On
 * TV, episodePanel is non-null and one section per tab is stacked and driven by focusArea (0
 * actions, 1 tabs, 2 chips, 3 items). On touch screens, one poster row is scrolled by drag and
 * fling. release() cancels the delayed runnables; attach and detach register the image-loader
 * listener and run prefetching.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds per-page state as public fields so the helper runnables and callbacks built with `this`
 * can read and change it directly. Every method assumes it runs on the UI thread, and several call
 * repository.checkThread().
 */
public final class DetailPageView extends FrameLayout implements PlaybackController {
    public static final int DEFAULT_STATE;
    /**
     * Pixel scroll offset of the touch poster row across the whole list. onInterceptTouchEvent
     * rebuilds it from episodeIndex * itemStride() minus the row's translation, and scrollItemsTo
     * clamps it to 0..maxScroll().
     */
    public int scrollX;
    /**
     * Incremented by each loadEpisodes call and passed to every SeasonCallback of that batch, so
     * results from different batches carry different numbers.
     */
    public int episodeRequestId;
    public int dragStartX;
    /**
     * Number of episode source loads started by the last loadEpisodes call, at most 8. It matches
     * episodeResults.length.
     */
    public int pendingEpisodeCount;
    /**
     * Set on touch-down when the finger lands inside the visible poster row's vertical span. Only
     * such touches may start a horizontal drag.
     */
    public boolean touchOnStrip;
    public boolean seasonSelected;
    public boolean dragActive;
    public boolean flinging;
    /**
     * Genre set sent with the last similar-titles request. requestSimilar sends a new request only
     * when the freshly parsed set differs, so repeated merges of the same genres do not restart
     * the search.
     */
    public HashSet similarGenres;
    /**
     * Incremented for each similar-titles request and handed to both the result and failure
     * callbacks of that request.
     */
    public int similarRequestId;
    /**
     * External id for which loadRelated last started a request. A second call with the same id
     * does nothing.
     */
    public int relatedId;
    public ViewGroup menuRoot;
    /**
     * Set the first time the "Semelhantes" tab is rendered. requestSimilar does nothing until
     * then, so the similar search is deferred until the tab is shown.
     */
    public boolean similarRequested;
    public boolean relatedLoading;
    public boolean relatedDone;
    public boolean similarByGenre;
    public boolean similarFinished;
    /**
     * Tab named by setPendingTarget that was not in tabNames yet. refreshTabs selects it once it
     * appears and then clears it; while it is set, restoreFocus does nothing.
     */
    public String pendingTabName;
    /**
     * TV only: a section opened away from the default tab. Null means the default section is
     * shown. updateHighlights paints the action button with this label in the accent color.
     */
    public String openedSection;
    /**
     * TV only: the section most recently shown. buildSections reopens it after a rebuild when
     * focus is on items.
     */
    public String lastSection;
    /**
     * Action index saved by openSection while focus was on the actions. closeSection restores it,
     * clamped to the current number of action buttons.
     */
    public int savedActionIndex;
    public boolean autoPlay;
    public SeasonPickerView episodesOverlay;
    public EpisodeIndexes episodeExtras;
    /**
     * Index of the focused action button in seasonTabViews. buildActions keeps it on the same
     * label across rebuilds and resets it to 0 if it runs past the end.
     */
    public int actionIndex;
    public Drawable savedBackground;
    public int selectedTabIndex;
    /**
     * True while openEpisodesOverlay has cleared this view's background into savedBackground.
     * closeEpisodesOverlay uses it to put the background back exactly once.
     */
    public boolean backgroundHidden;
    public ContentSummary seriesInfo;
    public LinearLayout menuLayout;
    public boolean detailsSettled;
    public boolean episodesLoading;
    /**
     * Focused option in the open menu. The option at index i sits at child i+1 of menuLayout
     * because child 0 is the header.
     */
    public int menuFocus;
    public boolean destroyed;
    /**
     * Index into `seasons` for the shown season. The same index also picks the highlighted chip in
     * categoryTabViews.
     */
    public int seasonIndex;
    /**
     * Index of the first shown item in the current tab. In the touch row it is the first poster
     * slot; in TV focus area 3 it is the focused item. Renders clamp it to the list size.
     */
    public int episodeIndex;
    public TextView toastView;
    public boolean backdropShown;
    /**
     * Details delivered by the repository's details load. When present, applyDetails copies its
     * non-empty text fields over `details`.
     */
    public ContentSummary loadedDetails;
    public boolean paused;
    public boolean hasCrew;
    /**
     * Focus target waiting to be applied by restoreFocus. A touch-down clears it, and restoreFocus
     * keeps it while an item index is still pending.
     */
    public FocusRestore focusRestore;
    /**
     * Set once the list details have loaded. requestExternal, lookupCast and isSimilarLoading all
     * wait on it.
     */
    public boolean listsLoaded;
    /** Set once the title's own details request has answered (PlaybackResultHandler mode 0). */
    public boolean castAllowed;
    public boolean collectionRequested;
    public boolean externalRequested;
    public VelocityTracker velocityTracker;
    public boolean externalDone;
    public float touchDownX;
    /**
     * Seconds of wall time are not involved here: touchDownX and touchDownY are raw view
     * coordinates of the last down or drag start, used to measure the drag distance.
     */
    public int counter;
    public float touchDownY;
    /**
     * Working copy of the title's details. mergeListInfo fills only fields that are still empty,
     * and applyDetails overwrites text fields with non-empty values from loadedDetails.
     */
    public final ContentSummary details = new ContentSummary();
    /**
     * Season numbers as Integer, used as keys into seriesInfo.episodes. Entries are picked with
     * seasonIndex clamped to the last element.
     */
    public final ArrayList seasons = new ArrayList<>();
    public final ArrayList similarItems = new ArrayList<>();
    /**
     * External metadata rebuilt by each applyExternal call: loadedDetails.stats is merged
     * first, then cachedMeta. Rating badges, the reminder action and the crew line read it.
     */
    public MediaInfo2 meta = new MediaInfo2();
    /**
     * External metadata gathered from list details by mergeListInfo. Its id lets requestExternal
     * start a details load.
     */
    public final MediaInfo2 cachedMeta = new MediaInfo2();
    /**
     * People shown under "Elenco": cast first, then crew. hasCrew records whether any crew entries
     * were appended after the cast.
     */
    public final ArrayList castList = new ArrayList<>();
    /**
     * Logo URL last requested by applyExternal. The same logo is not loaded twice.
     */
    public String searchTerm = "";
    /**
     * Titles found for the collection parts, shown under the "Saga" tab.
     */
    public final ArrayList castItems = new ArrayList<>();
    /**
     * Person credits keyed by normalized name. applyExternal copies photo and id from here when it
     * builds cast entries from the plain comma-separated cast string.
     */
    public final HashMap castCache = new HashMap<>();
    /**
     * Normalized names already handed to repository.searchPerson by lookupCast, so each name is
     * searched at most once per page.
     */
    public final HashSet requestedCast = new HashSet<>();
    public final DetailPageTask hideRunnable = new DetailPageTask(this, 16);
    /**
     * Action button TextViews inside tabRow, parallel to tabLabels and pendingActions.
     * buildActions reuses them in place.
     */
    public final ArrayList seasonTabViews = new ArrayList<>();
    /**
     * Tab TextViews in sectionRow, one per tabNames entry in the same order. A tab's index is its
     * position in this list.
     */
    public final ArrayList episodeTabViews = new ArrayList<>();
    /**
     * Chip views highlighted against seasonIndex in focus area 2.
     */
    public final ArrayList categoryTabViews = new ArrayList<>();
    /**
     * Snapshot of tabActions taken at the end of buildActions. autoPlayIfReady runs its first
     * entry.
     */
    public final ArrayList pendingActions = new ArrayList<>();
    /**
     * Current tab names. They are always rebuilt from buildTabNames, which always contains
     * "Semelhantes", so the list is never empty.
     */
    public final ArrayList tabNames = new ArrayList<>();
    /**
     * Which row has D-pad focus: 0 actions, 1 tabs, 2 chips, 3 items. It only affects highlighting
     * when leftShadeDefault is false.
     */
    public int focusArea = 0;
    public final DetailPageTask loadStepRunnable = new DetailPageTask(this, 0);
    public final DetailPageTask toastRunnable = new DetailPageTask(this, 1);
    public final DetailPageTask similarTimeoutRunnable = new DetailPageTask(this, 2);
    /**
     * Uptime at construction. onLoadStepDone logs how long the details took from this point.
     */
    public final long createdUptime = SystemClock.uptimeMillis();
    /**
     * Item index requested by setPendingTarget, or -1 when none. applyPendingItem consumes it.
     */
    public int pendingEpisodeIndex = -1;
    /**
     * Despite the name, this holds a season number (not an index). applyPendingSeason looks it up
     * in `seasons`; -1 means none.
     */
    public int pendingTabIndex = -1;
    /**
     * Backdrop source chosen by chooseBackdrop. Once it is non-empty no other source is chosen,
     * and scheduleBackdrop may post autoHideRunnable.
     */
    public String savedBackdropSource = "";
    /**
     * Index of the backdrop shown by the rotation of DetailPageTask mode 3.
     */
    public int backdropTries;
    public final DetailPageTask autoHideRunnable = new DetailPageTask(this, 3);
    /**
     * One slot per source loaded by loadEpisodes, sized to the number of sources requested.
     */
    public ContentSummary[] episodeResults = new ContentSummary[0];
    /**
     * Primary candidate titles for rebuildSimilar: up to 40 are taken from here.
     */
    public ArrayList episodeTabNames = new ArrayList<>();
    /**
     * Secondary candidate titles for rebuildSimilar. They are used only when no similar load is
     * running, and they only top the result up to 12.
     */
    public ArrayList episodeTabItems = new ArrayList<>();
    /**
     * Stays true until cleared elsewhere. While it is true, an empty "Semelhantes" tab says it is
     * still searching instead of showing the no-results text.
     */
    public boolean similarPending = true;
    public final DetailPageTask progressRunnable = new DetailPageTask(this, 4);
    public final ArrayList tabLabels = new ArrayList<>();
    public final ArrayList tabActions = new ArrayList<>();
    /**
     * TV only: one SectionHolder per tabNames entry in the same order, each keeping its own item
     * position across rebuilds.
     */
    public final ArrayList episodeTabState = new ArrayList<>();
    public final HashSet watchedSet = new HashSet<>();
    public final DetailPageTask episodeRefreshRunnable = new DetailPageTask(this, 5);
    public final DetailPageTask episodeTimeoutRunnable = new DetailPageTask(this, 6);
    /**
     * Children made invisible by openEpisodesOverlay. closeEpisodesOverlay shows them again.
     */
    public final ArrayList hiddenViews = new ArrayList<>();
    public final DetailPageTask loadTimeoutRunnable = new DetailPageTask(this, 7);
    /**
     * Set to the sized backdrop URL by loadBackdrop and again by onBackdropLoaded.
     */
    public String backdropUrl = "";
    public final TrackingHub lifecycleHelper = new TrackingHub();
    public final ScrollAnimationRunnable flingRunnable = new ScrollAnimationRunnable(this, 2);
    public final ArrayList menuLabelList = new ArrayList<>();
    public final ArrayList menuActions = new ArrayList<>();
    /**
     * Index shown with a choice mark in the open menu, or -1 for a plain menu with no marks.
     */
    public int menuSelected = -1;
    public final boolean compactMode;
    public final CatalogManager repository;
    public final CoverCache imageLoader;
    public final InicioActionHandler navigator;
    public final FilterState item;
    public final String contentId;
    /**
     * Holds the set returned by repository.allSegmentIndexes(). It is passed as the filter set to
     * every version, source and tag lookup on this page.
     */
    public final HashSet favoriteIds;
    public final ArrayList versions;
    /**
     * Selected playback version, starting as the first entry of `versions`, or null when there are
     * none.
     */
    public SubtitleMode version;
    public final ScreenLayout screen;
    /**
     * True on touch screens, and set to true by the first touch on TV. When true, focus highlights
     * and scale effects are suppressed and the first action button gets the light primary style.
     */
    public boolean leftShadeDefault;
    /**
     * Poster views of the touch row. The count is fixed in the constructor, so the row shows a
     * window of that many items starting at episodeIndex.
     */
    public final PosterItemView[] seasonItems;
    public final int touchSlop;
    public final int minFling;
    public final int maxFling;
    public final OverScroller scroller;
    public final ImageView backdropView;
    public final View leftShade;
    public final View bottomShade;
    public final LinearLayout contentColumn;
    public final ImageView logoView;
    public final TextView titleView;
    public final TextView metaLabel;
    public final LinearLayout infoRow;
    public final TextView summaryView;
    /** Set while the synopsis is expanded by a tap (DescriptionToggleListener). */
    public boolean summaryExpanded;
    public final TextView castView;
    public final LinearLayout resumeRow;
    public final TextView resumeLabel;
    public final LinearLayout progressRow;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final ViewGroup tabRow;
    public final HorizontalScrollView seasonScroll;
    public final LinearLayout sectionRow;
    public final LinearLayout categoryRow;
    public final HorizontalScrollView categoryScroll;
    public final FrameLayout categoryClip;
    public final FixedWidthLinearLayout posterRow;
    public final TextView emptyView;
    public final LinearLayout episodePanel;
    public final ScrollView verticalScroll;
    /**
     * Created only for series, with the construction uptime. It holds the show id, the request
     * time of each season, failed seasons and loaded episode details.
     */
    public final TrailerTimerHolder trailerTimer;
    /**
     * Number of load steps still outstanding. It starts at 2 (details and source lists);
     * onLoadStepDone decrements it and applyDetails keeps placeholder text while it is positive.
     */
    public int pendingLoads;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Builds the whole view tree eagerly, then starts loading. The order matters: buildActions,
     * buildTabs and buildSections need the rows already created, and pendingLoads must be 2 before
     * loadDetails and loadSimilarItem, because either may report completion through
     * onLoadStepDone.
     */
    public DetailPageView(InicioActivity activity, CatalogManager repository,
                          FilterState target, InicioActionHandler navigator, boolean compactMode) {
        super(activity);
        this.compactMode = compactMode;
        this.repository = repository;
        this.imageLoader = CoverCache.getInstance(activity);
        this.navigator = navigator;
        this.item = target;
        this.contentId = ProgressStore.cacheKey(target);
        // The set returned by allSegmentIndexes is kept and reused, so version, source and tag
        // lookups all use the same filter.
        this.favoriteIds = repository.allSegmentIndexes();
        this.versions = MediaUtils3.buildLanguageOptions(target, favoriteIds);
        // Defaults to the first version. When no versions exist it stays null, and the version
        // action shows an empty label.
        this.version = versions.isEmpty() ? null : (SubtitleMode) versions.get(0);
        setBackgroundColor(-15855597);
        setClickable(true);
        ScreenLayout sl = TvDisplayUtils.computeScreenLayout(activity);
        this.screen = sl;
        this.leftShadeDefault = !sl.isTv();

        // TV always gets 6 poster slots. A touch screen gets enough for its width plus two spare
        // slots, but at least 6. Example: 1080 px wide at density 2.625 gives dp(110) = 289, so
        // 1080 / 289 + 2 = 5 and the result is 6. At 2400 px wide it gives 8 + 2 = 10.
        int tabCount;
        if (sl.isTv()) {
            tabCount = 6;
        } else {
            int d2 = sl.dp(110);
            tabCount = Math.max(6, sl.screenWidth / d2 + 2);
        }
        this.seasonItems = new PosterItemView[tabCount];

        ViewConfiguration t = ViewConfiguration.get(activity);
        this.touchSlop = t.getScaledTouchSlop();
        this.minFling = t.getScaledMinimumFlingVelocity();
        this.maxFling = t.getScaledMaximumFlingVelocity();
        this.scroller = new OverScroller(activity);

        // On TV the layers go directly into this view. On touch screens they go into an inner
        // FrameLayout that is later wrapped in a ScrollTintView, so the backdrop scrolls with the
        // content.
        ViewGroup parent;
        if (sl.isTv()) {
            parent = this;
        } else {
            parent = new FrameLayout(activity);
        }

        // 1. Backdrop imageview
        backdropView = new ImageView(activity);
        backdropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backdropView.setCropToPadding(true);
        int bW = sl.videoWidth;
        int bH = sl.videoHeight;
        // The backdrop has the fixed size from the screen layout and is anchored to a corner by
        // the gravity constant, not stretched to fill.
        parent.addView(backdropView, new FrameLayout.LayoutParams(bW, bH, 8388661));

        // 2. Left shade
        leftShade = new View(activity);
        GradientDrawable shadeDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{ColorPalettes.withAlpha(-15855597, 0), -15855597});
        leftShade.setBackground(shadeDrawable);
        // The left shade uses the same size and gravity as the backdrop so its gradient lies
        // exactly over it. It is hidden in portrait.
        parent.addView(leftShade, new FrameLayout.LayoutParams(bW, bH, 8388661));
        boolean portrait = sl.landscape;
        if (portrait) {
            leftShade.setVisibility(8); // GONE
        }

        // 3. Bottom shade
        bottomShade = new View(activity);
        GradientDrawable bottomGrad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ColorPalettes.withAlpha(-15855597, 0), -15855597});
        bottomShade.setBackground(bottomGrad);

        // Bottom shade start. TV uses a fixed 150 dp; touch uses 40% of the backdrop height.
        // Example: bH = 600 px gives topShade = 240, and the bottom shade is 360 px tall starting
        // at y = 240.
        int topShade;
        if (sl.isTv()) {
            topShade = dp(150);
        } else {
            topShade = Math.round(bH * 0.4f);
        }

        if (parent == this && !PlaylistUtils2.isLightMode(activity)) {
            PlaylistUtils2.isLightMode(activity);
        }

        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(bW, bH - topShade, 8388661);
        bottomParams.topMargin = topShade;
        parent.addView(bottomShade, bottomParams);

        // 4. Content column
        contentColumn = new LinearLayout(activity);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setClipChildren(false);
        contentColumn.setClipToPadding(false);
        // Clipping is turned off on the column and this view so the action buttons, which
        // updateHighlights scales to 1.05, can draw past their parents' bounds.
        setClipChildren(false);

        // Portrait pushes the column down to 70% of the backdrop height so the text starts over
        // the lower part of the image. Example: bH = 600 gives padTop = 420 px.
        int padTop;
        if (sl.isTv()) {
            padTop = dp(20);
        } else if (portrait) {
            padTop = Math.round(bH * 0.7f);
        } else {
            padTop = dp(56);
        }
        int padBottom = sl.isTv() ? 0 : dp(32);

        int sidePad = sl.horizontalPadding;
        contentColumn.setPadding(sidePad, padTop, sidePad, padBottom);

        // 5. Logo imageview
        logoView = new ImageView(activity);
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.FIT_START);
        logoView.setVisibility(8); // GONE

        // 6. Title textview: smaller font for long TV titles and narrow screens
        int titleFontSize = 24;
        if (sl.isTv()) {
            String title = target.name;
            if (title == null || title.length() <= 28) {
                titleFontSize = 30;
            }
        } else if (!isNarrow()) {
            titleFontSize = 30;
        }
        titleView = makeTextView(titleFontSize, -1117450, true);
        TvDisplayUtils.limitLines(titleView, 2);

        // 7. Meta textview
        int accentMeta = -4933440;
        metaLabel = makeTextView(15, accentMeta, false);
        metaLabel.setPadding(0, dp(2), 0, 0);

        // 8. Info row (horizontal)
        infoRow = new LinearLayout(activity);
        infoRow.setPadding(0, dp(8), 0, 0);

        // 9. Summary textview
        summaryView = makeTextView(15, -1117450, false);

        boolean narrow = isNarrow();
        int screenHeight = sl.screenHeight;
        // The summary gets 3 lines except on narrow screens. On other touch screens it drops to 2
        // only when the screen is under 450 dp tall and the font scale is above 1.15.
        boolean showFullSummary = !narrow && (
                sl.isTv() ||
                        screenHeight >= sl.dp(450) ||
                        !(getResources().getConfiguration().fontScale > 1.15f)
        );
        TvDisplayUtils.limitLines(summaryView, showFullSummary ? 3 : 2);
        summaryView.setLineSpacing(0.0f, 1.1f);
        summaryView.setPadding(0, dp(10), 0, 0);

        // 10. Cast textview
        castView = makeTextView(13, accentMeta, false);
        TvDisplayUtils.limitLines(castView, 1);
        castView.setPadding(0, dp(6), 0, dp(10));

        // 11. Title column width
        int maxColumnWidth = dp(400);
        int contentW = sl.contentWidth;
        int titleWidth = Math.min(contentW, maxColumnWidth);
        int titleH = dp(sl.isTv() ? 56 : 52);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, titleH);
        titleParams.bottomMargin = dp(2);

        if (sl.isTv()) {
            // TV MODE: logo and title overlap in a FrameLayout
            FrameLayout titleStack = new FrameLayout(activity);
            titleStack.setClipChildren(false);

            // The logo and the title are both bottom-aligned in one frame, so a logo, when shown,
            // sits exactly where the title text is.
            int scaledCap = Math.min(contentW, dp(400));
            int logoH = dp(56);
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(scaledCap, logoH, 8388691);
            titleStack.addView(logoView, logoParams);

            FrameLayout.LayoutParams titleParamsInner = new FrameLayout.LayoutParams(contentW, -2, 8388691);
            titleStack.addView(titleView, titleParamsInner);

            int frameH = dp(60);
            LinearLayout.LayoutParams stackParams = new LinearLayout.LayoutParams(contentW, frameH);
            stackParams.bottomMargin = dp(2);
            contentColumn.addView(titleStack, stackParams);
        } else {
            contentColumn.addView(logoView, titleParams);
            contentColumn.addView(titleView, new LinearLayout.LayoutParams(contentW, -2));
        }

        // 12. Add meta row
        contentColumn.addView(metaLabel);
        contentColumn.addView(infoRow);

        // 13. Add summary and cast rows
        contentColumn.addView(summaryView, new LinearLayout.LayoutParams(contentW, -2));
        contentColumn.addView(castView, new LinearLayout.LayoutParams(contentW, -2));

        // 14. TV-only resume UI setup
        if (sl.isTv()) {
            // Resume row
            resumeRow = new LinearLayout(activity);
            // Children are centered vertically; the rating badge from refreshStats is inserted at
            // index 0, before the label.
            resumeRow.setGravity(16);
            resumeRow.setPadding(0, dp(8), 0, 0);
            resumeLabel = makeTextView(15, accentMeta, false);
            resumeLabel.setSingleLine(true);
            resumeLabel.setEllipsize(TextUtils.TruncateAt.END);
            resumeRow.addView(resumeLabel, new LinearLayout.LayoutParams(-2, -2));
            resumeRow.setVisibility(8);
            // The resume row is inserted right after infoRow rather than at the end, so it sits
            // between the chips and the summary.
            contentColumn.addView(resumeRow, contentColumn.indexOfChild(infoRow) + 1,
                    new LinearLayout.LayoutParams(contentW, -2));

            // Progress bar row
            progressRow = new LinearLayout(activity);
            progressRow.setGravity(16);
            progressRow.setPadding(0, dp(8), 0, 0);

            // The progress value runs from 0 to 100, matching the percent() value set in
            // buildActions.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);

            // Background + progress drawable setup
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(872415231);
            bg.setCornerRadius(dp(2));

            GradientDrawable fill = new GradientDrawable();
            fill.setColor(-670614);
            fill.setCornerRadius(dp(2));

            // The layers get the standard background and progress ids so ProgressBar can find
            // them. The fill is wrapped in a horizontal ClipDrawable, whose level ProgressBar
            // sets, which reveals the fill in proportion to the progress.
            Drawable[] layers = new Drawable[2];
            layers[0] = bg;
            layers[1] = new ClipDrawable(fill, 8388611, 1);

            LayerDrawable pd = new LayerDrawable(layers);
            pd.setId(0, android.R.id.background);
            pd.setId(1, android.R.id.progress);
            progressBar.setProgressDrawable(pd);

            progressRow.addView(progressBar, new LinearLayout.LayoutParams(dp(220), dp(4)));

            progressText = makeTextView(14, accentMeta, false);
            progressText.setPadding(dp(12), 0, 0, 0);
            progressRow.addView(progressText);
            progressRow.setVisibility(8);
            contentColumn.addView(progressRow, contentColumn.indexOfChild(resumeRow) + 1,
                    new LinearLayout.LayoutParams(-2, -2));
        } else {
            // These final fields are null on touch screens. buildActions and refreshStats check
            // progressRow and resumeRow before touching them.
            resumeRow = null;
            resumeLabel = null;
            progressRow = null;
            progressBar = null;
            progressText = null;
        }

        // 15. Compact mode adjustments
        if (compactMode) {
            metaLabel.setVisibility(8);
            infoRow.setVisibility(8);
            summaryView.setVisibility(8);
            castView.setPadding(0, dp(10), 0, dp(10));
        }

        // 16. Summary click toggle (mobile only)
        if (!sl.isTv()) {
            // Tapping the summary runs DescriptionToggleListener mode 0. The summary is made
            // non-focusable so it never takes D-pad focus.
            summaryView.setOnClickListener(new DescriptionToggleListener(this, 0));
            summaryView.setFocusable(false);
        }

        // 17. Tab row container
        if (sl.isTv()) {
            tabRow = new LinearLayout(activity);
        } else {
            int spacing = dp(10);
            tabRow = new FlowLayout(activity, spacing);
        }
        // The extra 48 dp right padding on TV leaves room to scroll the last button fully into
        // view.
        int rightPad = sl.isTv() ? dp(48) : 0;
        tabRow.setPadding(dp(8), dp(6), rightPad, dp(6));
        tabRow.setClipChildren(false);
        tabRow.setClipToPadding(false);

        // 18. Horizontal scroll for tabs
        seasonScroll = new HorizontalScrollView(activity);
        seasonScroll.setHorizontalScrollBarEnabled(false);
        seasonScroll.setFocusable(false);
        seasonScroll.setClipChildren(false);
        seasonScroll.setClipToPadding(false);

        if (sl.isTv()) {
            seasonScroll.addView(tabRow);
            contentColumn.addView(seasonScroll, new LinearLayout.LayoutParams(-1, -2));
        } else {
            contentColumn.addView(tabRow, new LinearLayout.LayoutParams(-1, -2));
        }

        // 19. Section row
        sectionRow = new LinearLayout(activity);
        sectionRow.setClipChildren(false);
        sectionRow.setPadding(0, dp(16), 0, dp(6));

        if (sl.isTv()) {
            contentColumn.addView(sectionRow);
        } else {
            // On tall landscape touch screens, a weighted empty view pushes the tab and poster
            // rows to the bottom of the column, which is then made match_parent at the
            // columnHeight check below.
            boolean addFillerView = !sl.isTv() && !portrait && screenHeight >= sl.dp(560);
            if (addFillerView) {
                View fillerView = new View(activity);
                contentColumn.addView(fillerView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            }
            HorizontalScrollView topBar = new HorizontalScrollView(activity);
            topBar.setHorizontalScrollBarEnabled(false);
            topBar.addView(sectionRow);
            contentColumn.addView(topBar, new LinearLayout.LayoutParams(-1, -2));
        }

        // 20. Category row
        categoryRow = new LinearLayout(activity);
        categoryRow.setPadding(0, 0, dp(48), dp(6));
        categoryRow.setClipChildren(false);

        categoryScroll = new HorizontalScrollView(activity);
        categoryScroll.setHorizontalScrollBarEnabled(false);
        categoryScroll.setFocusable(false);
        categoryScroll.setClipChildren(false);
        categoryScroll.setClipToPadding(false);
        categoryScroll.addView(categoryRow);

        // categoryClip clips the chip scroller that otherwise draws unclipped. In TV mode
        // buildSections detaches it from its parent.
        categoryClip = new FrameLayout(activity);
        categoryClip.setClipChildren(true);
        categoryClip.addView(categoryScroll, new FrameLayout.LayoutParams(-1, -2));
        contentColumn.addView(categoryClip, new LinearLayout.LayoutParams(-1, -2));

        // 21. Poster row
        FrameLayout posterContainer = new FrameLayout(activity);
        posterContainer.setClipChildren(false);
        posterRow = new FixedWidthLinearLayout(activity);
        posterRow.setClipChildren(false);

        // Each poster slot gets ChoiceClickListener mode 4 with its slot index i. The item it
        // opens is episodeIndex plus that slot, because renderItems binds slot i to that index.
        for (int i = 0; i < seasonItems.length; i++) {
            seasonItems[i] = new PosterItemView(this, activity);
            TvDisplayUtils.setClickListenerNotFocusable(seasonItems[i], new ChoiceClickListener(this, i, 4));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = dp(14);
            posterRow.addView(seasonItems[i], params);
        }

        posterRow.setPadding(0, 0, 0, dp(14));
        posterRow.setClipToPadding(false);
        posterContainer.setClipToPadding(false);
        posterContainer.addView(posterRow);

        emptyView = makeTextView(15, accentMeta, false);
        posterContainer.addView(emptyView);

        // On TV the poster container takes the remaining column height through its weight of 1.
        if (sl.isTv()) {
            contentColumn.addView(posterContainer, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        } else {
            contentColumn.addView(posterContainer);
        }

        // 22. Episode panel
        if (sl.isTv()) {
            episodePanel = new LinearLayout(activity);
            episodePanel.setOrientation(LinearLayout.VERTICAL);
            episodePanel.setClipChildren(false);
            episodePanel.setClipToPadding(false);
            episodePanel.setPadding(0, dp(12), 0, dp(48));
            contentColumn.addView(episodePanel, new LinearLayout.LayoutParams(-1, -2));

            sectionRow.setVisibility(8);
            posterContainer.setVisibility(8);

            verticalScroll = new ScrollView(activity);
            verticalScroll.setVerticalScrollBarEnabled(false);
            verticalScroll.setFocusable(false);
            verticalScroll.setClipChildren(false);
            verticalScroll.addView(contentColumn, new FrameLayout.LayoutParams(-1, -2));
            addView(verticalScroll, new FrameLayout.LayoutParams(-1, -1));
        } else {
            episodePanel = null;
            verticalScroll = null;
            // The column is wrap_content by default, or match_parent on tall landscape touch
            // screens so the weighted filler view has space to fill.
            int columnHeight = -2;
            boolean largeScreen = !sl.isTv() && !sl.landscape && sl.screenHeight >= sl.dp(560);
            if (largeScreen) columnHeight = -1;

            parent.addView(contentColumn, new FrameLayout.LayoutParams(-1, columnHeight));

            // scrollTint is a 62 dp strip pinned to the top and handed to ScrollTintView, which
            // wraps the inner frame and fills the viewport.
            View scrollTint = new View(activity);
            ScrollTintView scrollView = new ScrollTintView(this, activity, scrollTint);
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.addView(parent, new FrameLayout.LayoutParams(-1, -2));
            addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
            addView(scrollTint, new FrameLayout.LayoutParams(-1, dp(62), 48));

            // Back button
            TextView backButton = makeTextView(28, -1117450, true);
            backButton.setText("\u2039");
            backButton.setGravity(17);
            backButton.setPadding(0, 0, 0, dp(4));
            backButton.setBackground(roundedBackground(-1442840576, 20));
            backButton.setOnClickListener(new ClickAction2(this, navigator, 1));
            backButton.setFocusable(false);

            FrameLayout.LayoutParams backBtnParams =
                    new FrameLayout.LayoutParams(dp(42), dp(42), 8388659);
            backBtnParams.setMargins(dp(10), dp(10), 0, 0);
            addView(backButton, backBtnParams);
        }
        // 23. Initial UI setup
        titleView.setText(target.name);
        refreshStats();
        summaryView.setText("Carregando os detalhes\u2026");

        // Build initial tab names
        tabNames.addAll(buildTabNames());

        // 24. Schedule load timeout
        postDelayed(loadTimeoutRunnable, 4000L);

        // 25. Build actions, tabs, sections and items
        buildActions();
        buildTabs();
        buildSections();
        renderItems();

        // 26. Delayed load step
        postDelayed(toastRunnable, 2500L);

        // 27. Series: track per-season episode info
        if (target.type == MediaType2.SERIE) {
            repository.checkThread();
            long uptime = SystemClock.uptimeMillis();
            trailerTimer = new TrailerTimerHolder(uptime);
            postDelayed(episodeTimeoutRunnable, 6050L);
        } else {
            trailerTimer = null;
        }

        // 28. Pick up to three distinct source lists
        SubtitleMode v = version;
        FilterState it = item;
        ArrayList sources = MediaUtils3.sortCandidates(it, v, favoriteIds, null, null);

        ArrayList sourcesFiltered = new ArrayList<>();
        HashSet seen = new HashSet<>();
        int size = sources.size();
        int index = 0;
        while (index < size) {
            Object obj = sources.get(index);
            index++;
            Candidate source = (Candidate) obj;
            if (seen.add(source.sourceName) && sourcesFiltered.size() < 3) {
                sourcesFiltered.add(source);
            }
        }
        CatalogManager repo = this.repository;

        // 29. Two loading steps: details and source lists
        repo.checkThread();
        // Two steps must finish before the page counts as loaded: the details load and the walk
        // over the source lists. Each one calls onLoadStepDone.
        pendingLoads = 2;

        // 30. Load details
        repo.checkThread();
        PlaybackResultHandler detailsCallback = new PlaybackResultHandler(this, 0);
        // External id 0 asks for details of the title itself. requestExternal later repeats the
        // call with a known id if this one yields no loadedDetails.
        repo.loadDetails(it, 0, new ErrorCode(21), detailsCallback);

        // 31. Load the source lists one after another
        loadSimilarItem(sourcesFiltered, 0);

        // 32. Series episodes
        if (target.type == MediaType2.SERIE) {
            loadEpisodes();
        }

        // 33. Entrance animation
        contentColumn.setAlpha(0.0f);
        contentColumn.setTranslationY(dp(14));
        contentColumn.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setDuration(240L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Clamps index into 0..count-1 and returns 0 for an empty or negative count. Examples: (7, 5)
     * gives 4, (-2, 5) gives 0, (3, 0) gives 0.
     */
    public static int clampIndex(int index, int count) {
        if (count <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Truncates to whole seconds and formats as h:mm:ss, or m:ss when under an hour. Examples:
     * 3725000 gives "1:02:05"; 65000 gives "1:05".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        long rest = seconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(rest));
        }
        return String.format(Locale.ROOT, "%d:%02d", Long.valueOf(minutes), Long.valueOf(rest));
    }

    /**
     * Reverses openEpisodesOverlay. It removes the overlay, makes visible only the hidden views
     * still parented to this page, restores the saved background once, re-arms the backdrop timer,
     * and re-renders the TV sections or the touch row.
     */
    public static void closeEpisodesOverlay(DetailPageView page) {
        SeasonPickerView overlay = page.episodesOverlay;
        if (overlay == null) {
            return;
        }
        page.removeView(overlay);
        page.episodesOverlay = null;
        ArrayList hidden = page.hiddenViews;
        int size = hidden.size();
        int i = 0;
        while (i < size) {
            Object o = hidden.get(i);
            i++;
            View view = (View) o;
            if (view.getParent() == page) {
                view.setVisibility(0);
            }
        }
        hidden.clear();
        if (page.backgroundHidden) {
            page.backgroundHidden = false;
            page.setBackground(page.savedBackground);
            page.savedBackground = null;
        }
        page.scheduleBackdrop();
        if (page.episodePanel != null) {
            page.renderSections();
            return;
        }
        page.renderItems();
    }

    /**
     * The URL is sized for the screen width, with a smaller size in lite mode, and an empty result
     * does nothing. A cached bitmap at 640 dp width is shown at once; otherwise an async load is
     * started at 640 dp by 360 dp for detail backdrops or 640 dp by 640 dp for catalog ones.
     */
    public final void loadBackdrop(String source, boolean fromDetails) {
        String url = PlaylistUtils2.imageUrl(source, PlaylistUtils2.imageWidthFor(
                getResources().getDisplayMetrics().widthPixels, PlaylistUtils2.isLightMode(getContext())));
        if (url.isEmpty()) {
            return;
        }
        backdropUrl = url;
        int width = dp(640);
        Bitmap bitmap = imageLoader.getCached(width, url);
        if (bitmap != null) {
            backdropView.setImageBitmap(bitmap);
            backdropShown = true;
            return;
        }
        int loadWidth = dp(640);
        int loadHeight = dp(fromDetails ? 360 : 640);
        PosterLoadCallback callback = new PosterLoadCallback(this, url, 2);
        imageLoader.load(url, loadWidth, loadHeight, callback, null);
    }

    /**
     * In the touch layout this sets episodeIndex directly. On TV it stores the position in the
     * "Episódios" section and changes the live index only if that section is selected and focus is
     * on its items.
     */
    public final void setEpisodePosition(int position) {
        if (episodePanel == null) {
            this.episodeIndex = position;
            return;
        }
        int indexOf = tabNames.indexOf("Epis\u00f3dios");
        if (indexOf >= 0) {
            ArrayList sections = episodeTabState;
            if (indexOf < sections.size()) {
                ((SectionHolder) sections.get(indexOf)).position = position;
                if (selectedTabIndex == indexOf && focusArea == 3) {
                    this.episodeIndex = position;
                }
            }
        }
    }

    /**
     * Fills `details` from list details without overwriting anything already known: each field is
     * copied only while it is empty (the rating while its normalized form is empty, the runtime
     * while 0). The external info is merged first so requestExternal can see a list-provided id.
     */
    public final void mergeListInfo(ContentSummary source) {
        cachedMeta.mergeFrom(source.stats);
        requestExternal();
        ContentSummary info = this.details;
        if (info.overview.isEmpty()) {
            info.overview = source.overview;
        }
        if (info.cast.isEmpty()) {
            info.cast = source.cast;
        }
        if (info.director.isEmpty()) {
            info.director = source.director;
        }
        if (info.genre.isEmpty()) {
            // New genres may change the similar-titles search, so requestSimilar runs; it only
            // sends a request if the parsed genre set differs.
            info.genre = source.genre;
            requestSimilar();
        }
        if (info.releaseDate.isEmpty()) {
            info.releaseDate = source.releaseDate;
        }
        if (MediaInfo2.formatRating(info.rating).isEmpty()) {
            info.rating = source.rating;
        }
        if (info.backdropUrl.isEmpty()) {
            info.backdropUrl = source.backdropUrl;
        }
        if (info.runtimeMinutes == 0) {
            info.runtimeMinutes = source.runtimeMinutes;
        }
    }

    /**
     * Rebuilds the similar list from the candidate lists while keeping focus on the same title. If
     * the focused title survives, episodeIndex and the TV section position move to its new index;
     * then tabs are refreshed and the touch row is re-rendered if it shows "Semelhantes".
     */
    public final void rebuildSimilar() {
        ArrayList similar = this.similarItems;
        ArrayList secondary = null;
        FilterState focused;
        // The focused title is remembered only when focus is on items of the "Semelhantes" tab and
        // the index is in range.
        if (focusArea == 3 && currentTab().equals("Semelhantes") && episodeIndex < similar.size()) {
            focused = (FilterState) similar.get(episodeIndex);
        } else {
            focused = null;
        }
        similar.clear();
        HashSet genres = similarGenres;
        ArrayList primary = episodeTabNames;
        boolean byGenre = similarByGenre;
        // Secondary candidates are considered only once no similar load is running.
        if (!isSimilarLoading()) {
            secondary = episodeTabItems;
        }
        HashSet known = GenreMatcher.KNOWN;
        ArrayList result = new ArrayList<>();
        FilterState current = this.item;
        if (current != null) {
            boolean adult = current.selectedIds.contains("Adultos");
            boolean useSecondary = !byGenre;
            // With genre matching on, the secondary list is used only if at least one of the
            // title's genres has a nonzero weight. If every weight is 0, the labeled break leaves
            // useSecondary false.
            check: {
                if (byGenre) {
                    Iterator iterator = GenreMatcher.genresOf(current, genres).iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break check;
                        }
                    } while (GenreMatcher.weight((String) iterator.next()) == 0);
                    useSecondary = true;
                }
            }
            HashSet keys = new HashSet<>();
            keys.add(ProgressStore.cacheKey(current));
            // Pass 0 takes primary candidates until the result holds 40. Pass 1 takes secondary
            // ones only until the total reaches 12, so a primary pass that already gave 12 or more
            // leaves no room.
            for (int i = 0; i < 2; i++) {
                ArrayList source;
                if (i == 0) {
                    source = primary;
                } else {
                    source = secondary;
                }
                if (source != null && (i != 1 || useSecondary)) {
                    int limit = 40;
                    if (i != 0) {
                        limit = Math.min(40, 12);
                    }
                    int size = source.size();
                    int index = 0;
                    while (index < size) {
                        Object o = source.get(index);
                        index++;
                        FilterState candidate = (FilterState) o;
                        if (result.size() >= limit) {
                            break;
                        }
                        // A candidate must be non-null, not the current title, of the same type,
                        // not adult unless the current title is adult, have a key not seen yet,
                        // and not be the same title as the current one.
                        if (candidate != null && candidate != current && (candidate.type == current.type
                                && (adult || !candidate.selectedIds.contains("Adultos"))
                                && keys.add(ProgressStore.cacheKey(candidate)) && !MediaUtils3.isSameSource(candidate, current))) {
                            int count = result.size();
                            int j = 0;
                            Object other;
                            // The inner loop adds the candidate only after checking it against
                            // every title already in the result, so two entries that count as the
                            // same title are never both kept.
                            do {
                                if (j >= count) {
                                    result.add(candidate);
                                    break;
                                }
                                other = result.get(j);
                                j++;
                            } while (!MediaUtils3.isSameSource(candidate, (FilterState) other));
                        }
                    }
                }
            }
        }
        similar.addAll(result);
        LinearLayout layout = episodePanel;
        if (focused != null) {
            int indexOf = similar.indexOf(focused);
            if (indexOf >= 0) {
                episodeIndex = indexOf;
                int sectionIndex = tabNames.indexOf("Semelhantes");
                if (layout != null && sectionIndex >= 0) {
                    ArrayList sections = episodeTabState;
                    if (sectionIndex < sections.size()) {
                        ((SectionHolder) sections.get(sectionIndex)).position = indexOf;
                    }
                }
            }
        }
        refreshTabs();
        if (layout == null && currentTab().equals("Semelhantes")) {
            renderItems();
        }
    }

    /**
     * Largest scroll offset of the touch row. Before layout (no usable parent width) it falls back
     * to one stride per extra item; example: 10 items with a 420 px stride gives 3780.
     */
    public final int maxScroll() {
        View parent = (View) posterRow.getParent();
        int available;
        if (parent == null) {
            available = 0;
        } else {
            available = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        if (available <= 0) {
            int last = currentCount() - 1;
            return Math.max(0, itemStride() * last);
        }
        return UiMath.maxScroll(currentCount(), itemStride(), dp(14), 0, available);
    }

    /**
     * Recreates one tab label per tabNames entry. "Elenco" reads "Elenco e equipe" when crew is
     * included, and "Episódios" reads "Temporadas" once seasons are known. The click position
     * equals the tab's index because it is taken from the list size before adding.
     */
    public final void buildTabs() {
        ViewGroup group = sectionRow;
        group.removeAllViews();
        ArrayList views = this.episodeTabViews;
        views.clear();
        ArrayList names = this.tabNames;
        int size = names.size();
        int i = 0;
        while (i < size) {
            Object o = names.get(i);
            i++;
            String s = (String) o;
            TextView view = makeTextView(screen.deviceType == 3 ? 16 : 17, -4933440, true);
            view.setSingleLine(true);
            if (s.equals("Elenco") && this.hasCrew) {
                s = "Elenco e equipe";
            } else {
                boolean empty = seasons.isEmpty();
                if ("Epis\u00f3dios".equals(s) && !empty) {
                    s = "Temporadas";
                }
            }
            view.setText(s);
            // Touch screens (leftShadeDefault) get taller tabs for easier tapping.
            view.setPadding(dp(12), leftShadeDefault ? dp(8) : dp(4), dp(12), leftShadeDefault ? dp(8) : dp(4));
            int position = views.size();
            ChoiceClickListener listener = new ChoiceClickListener(this, position, 1);
            TvDisplayUtils.setClickListenerNotFocusable(view, listener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = dp(10);
            group.addView(view, params);
            views.add(view);
        }
    }

    /**
     * Rebuilds the action button labels and runnables and keeps focus on the same label. Existing
     * button views are reused, with text changed only when it differs, and extra buttons are added
     * or removed to match. The TV progress row is refreshed at the same time.
     */
    public final void buildActions() {
        // Auto-play is deferred with post so it runs after this rebuild has filled pendingActions.
        if (autoPlay && !episodesLoading) {
            post(new DetailPageTask(this, 8));
        }
        DownloadProgress shownProgress = null;
        String focusedLabel;
        // The focused button's text is captured before the labels are cleared, so focus can follow
        // that label to its new position below.
        if (this.actionIndex < this.seasonTabViews.size()) {
            focusedLabel = ((TextView) this.seasonTabViews.get(this.actionIndex)).getText().toString();
        } else {
            focusedLabel = null;
        }
        tabLabels.clear();
        tabActions.clear();
        ProgressStore history = this.repository.getProgressStore();
        if (this.item.type == MediaType2.FILME) {
            DownloadProgress saved = history.getById(this.contentId);
            // A film offers resume only when at least 30 s were watched and playback is not
            // finished. Example: position 3725000 gives "Continuar  (1:02:05)"; otherwise the
            // action is "Assistir".
            if (saved != null && saved.downloaded >= 30000L && !saved.finished()) {
                long position = saved.downloaded;
                addAction(IconText.withIcon(getContext(), "ic_play", "Continuar  (" + formatTime(position) + ")"),
                        new ResumeAction(this, position, 1));
            } else {
                addAction(IconText.withIcon(getContext(), "ic_play", "Assistir"), new DetailPageTask(this, 9));
            }
        } else {
            // With no known next episode, a non-playing status action is shown: a loading text
            // while episodes load, otherwise a no-episodes text.
            EpisodeItem next = nextEpisode();
            if (next == null) {
                addAction(episodesLoading ? "Carregando epis\u00f3dios\u2026" : "Sem epis\u00f3dios nesta lista",
                        new NoOpRunnable(1));
            } else {
                DownloadProgress saved = history.getEpisode(this.contentId, ProgressStore.episodeKey(next.season, next.episode));
                // The same 30 s and not-finished rule decides between resuming and starting the
                // next episode; resume passes the saved position and otherwise 0. Example label:
                // "Assistir  T2:E5".
                boolean resume = saved != null && saved.downloaded >= 30000L && !saved.finished();
                long position = resume ? saved.downloaded : 0L;
                addAction(IconText.withIcon(getContext(), "ic_play",
                        (resume ? "Continuar  T" : "Assistir  T") + next.season + ":E" + next.episode),
                        new DeferredPlayback(this, resume, next, position));
            }
        }
        // The version chooser appears only when there is more than one version, and its label
        // shows the current one.
        if (this.versions.size() > 1) {
            Context context = getContext();
            SubtitleMode current = this.version;
            addAction(IconText.withTrailingIcon(context, "Vers\u00e3o: ".concat(current == null ? "" : current.label), "ic_seta"),
                    new DetailPageTask(this, 10));
        }
        PersistentStringSet favorites = this.repository.getMinhaLista();
        String id = this.contentId;
        boolean contains;
        // The favorites set is read while holding the store's lock, so the check matches its other
        // synchronized users.
        synchronized (favorites) {
            contains = ((LinkedHashSet) favorites.storage).contains(id);
        }
        addAction(IconText.withIcon(getContext(), contains ? "ic_check" : "ic_mais", contains ? "Nos favoritos" : "Favoritar"),
                new DetailPageTask(this, 11));
        FilterState current = this.item;
        // The reminder action needs a series with episode info loaded, a positive external id and
        // no adult genre.
        if (current.type == MediaType2.SERIE && seriesInfo != null && meta.recordId > 0 && !current.selectedIds.contains("Adultos")) {
            boolean reminded = this.repository.hasReminder(meta.recordId, true);
            Locale locale = MediaParser2.LOCALE_PT_BR;
            addAction(reminded ? "Lembrando \u2713" : "\ud83d\udd14 Lembrar novo epis\u00f3dio", new DetailPageTask(this, 13));
        }
        // TV only: shortcut actions that open each present section other than the default tab.
        // Series list "Elenco" before "Semelhantes"; films list "Semelhantes" first.
        if (episodePanel != null) {
            if (this.item.type == MediaType2.SERIE && seriesInfo != null && !this.seasons.isEmpty()) {
                addAction("Temporadas", new DetailPageTask(this, 14));
            }
            ArrayList names = this.tabNames;
            boolean series = this.item.type == MediaType2.SERIE;
            String defaultTab = UiMath.defaultTab(names, series);
            ArrayList extra = new ArrayList<>();
            String[] order;
            if (series) {
                order = new String[]{"Elenco", "Semelhantes", "Saga"};
            } else {
                order = new String[]{"Semelhantes", "Elenco", "Saga"};
            }
            for (String name : order) {
                if (names.contains(name) && !name.equals(defaultTab)) {
                    extra.add(name);
                }
            }
            int size = extra.size();
            int i = 0;
            while (i < size) {
                Object o = extra.get(i);
                i++;
                String name = (String) o;
                addAction(name, new TaggedRunnable(4, this, name));
            }
        }
        // Progress row (TV only). It uses the film's last progress or the next episode's progress
        // and is hidden when the progress text is empty. For series, the saved label is put in
        // front, separated by a middle dot.
        View row = progressRow;
        if (row != null) {
            FilterState shown = this.item;
            CatalogManager repo = this.repository;
            if (shown.type == MediaType2.FILME) {
                shownProgress = repo.getProgressStore().getById(this.contentId);
            } else {
                EpisodeItem next = nextEpisode();
                if (next != null) {
                    shownProgress = repo.getProgressStore().getEpisode(this.contentId, ProgressStore.episodeKey(next.season, next.episode));
                }
            }
            String text;
            if (shownProgress == null) {
                text = "";
            } else {
                text = UiMath.progressText(shownProgress.downloaded, shownProgress.total);
            }
            if (!text.isEmpty()) {
                int percent = shownProgress.percent();
                progressBar.setProgress(percent);
                String label = shown.type == MediaType2.SERIE && !shownProgress.title.isEmpty()
                        ? shownProgress.title + "  \u00b7  " + text : text;
                progressText.setText(label);
            }
            row.setVisibility(text.isEmpty() ? 8 : 0);
        }
        if (focusedLabel != null) {
            for (int i = 0; i < tabLabels.size(); i++) {
                if (((CharSequence) tabLabels.get(i)).toString().equals(focusedLabel)) {
                    this.actionIndex = i;
                    break;
                }
            }
        }
        // pendingActions is a copy of the final runnables, so autoPlayIfReady always runs the
        // current first action.
        pendingActions.clear();
        pendingActions.addAll(tabActions);
        for (int i = 0; i < tabLabels.size(); i++) {
            CharSequence label = (CharSequence) tabLabels.get(i);
            if (i < this.seasonTabViews.size()) {
                if (!((TextView) this.seasonTabViews.get(i)).getText().toString().equals(label.toString())) {
                    ((TextView) this.seasonTabViews.get(i)).setText(label);
                }
            } else {
                TextView button = makeTextView(17, -1117450, true);
                button.setText(label);
                button.setPadding(dp(18), dp(8), dp(18), dp(8));
                ChoiceClickListener listener = new ChoiceClickListener(this, i, 0);
                TvDisplayUtils.setClickListenerNotFocusable(button, listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.rightMargin = dp(12);
                tabRow.addView(button, params);
                this.seasonTabViews.add(button);
            }
        }
        // Removes surplus buttons from the end, both from tabRow and from the list, after the
        // label count drops.
        while (this.seasonTabViews.size() > tabLabels.size()) {
            ViewGroup group = tabRow;
            ArrayList views = this.seasonTabViews;
            group.removeView((View) views.remove(views.size() - 1));
        }
        if (this.actionIndex >= this.seasonTabViews.size()) {
            this.actionIndex = 0;
        }
        updateHighlights();
    }

    /**
     * Rebuilds `meta` and everything derived from it. The cast and crew list falls back to the
     * comma-separated names in `details`, the logo loads only when it matches this title, and the
     * saga list is resolved against the catalog. Then tabs and actions are refreshed.
     */
    public final void applyExternal() {
        MediaInfo2 merged = new MediaInfo2();
        ContentSummary loaded = this.loadedDetails;
        if (loaded != null) {
            merged.mergeFrom(loaded.stats);
            // mergeFrom leaves the metadata service's fields; the logo check below reads the details' title and year.
            merged.tmdbTitle = loaded.stats.tmdbTitle;
            merged.tmdbYear = loaded.stats.tmdbYear;
        }
        merged.mergeFrom(cachedMeta);
        meta = merged;
        ArrayList cast = this.castList;
        cast.clear();
        ArrayList credits = merged.principalCredits;
        boolean empty = credits.isEmpty();
        int i = 0;
        ContentSummary info = this.details;
        // Structured credits win. Otherwise up to 15 names are split from the cast string, each
        // taking photo and id from castCache when its normalized name is there, and lookupCast
        // then searches for the rest.
        if (!empty) {
            cast.addAll(credits);
        } else if (!info.cast.isEmpty()) {
            for (String s : info.cast.split(",")) {
                if (!s.trim().isEmpty() && cast.size() < 15) {
                    ProfileData person = new ProfileData();
                    String name = person.title = s.trim();
                    ProfileData cached = (ProfileData) this.castCache.get(TitleNormalizer.normalize(name));
                    if (cached != null) {
                        person.imageUrl = cached.imageUrl;
                        person.count = cached.count;
                    }
                    cast.add(person);
                }
            }
            lookupCast();
        }
        // size marks where the cast ends. Crew from metadata is appended, or else up to 3 names
        // from the directors string with the role "Criação" for series or "Direção" for films.
        int size = cast.size();
        ArrayList crew = merged.extraCredits;
        boolean noCrew = crew.isEmpty();
        FilterState current = this.item;
        if (!noCrew) {
            cast.addAll(crew);
        } else if (!info.director.isEmpty()) {
            for (String s : info.director.split(",")) {
                if (!s.trim().isEmpty() && cast.size() - size < 3) {
                    ProfileData person = new ProfileData();
                    person.title = s.trim();
                    person.subtitle = current.type == MediaType2.SERIE ? "Cria\u00e7\u00e3o" : "Dire\u00e7\u00e3o";
                    cast.add(person);
                }
            }
        }
        // True only if something was appended after the cast. buildTabs and refreshTabs then
        // rename the tab "Elenco e equipe".
        hasCrew = cast.size() > size;
        String titleKey = current.titleKey;
        int year = current.count;
        // The logo is used only when it matches the title, year and alternate titles, and it is
        // either Portuguese or English with a normalized original title equal to this title's key.
        if (!merged.logo.isEmpty() && MediaInfo2.matchesTitle(titleKey, year, merged.originalTitle, merged.tmdbTitle, merged.tmdbYear)
                && (merged.logoLanguage.equals("pt") || merged.logoLanguage.equals("en") && titleKey != null
                && !merged.originalTitle.isEmpty() && TitleNormalizer.normalize(merged.originalTitle).equals(titleKey))) {
            String logo = merged.logo;
            if (!logo.equals(this.searchTerm)) {
                this.searchTerm = logo;
                int width = dp(400);
                int height = dp(screen.isTv() ? 56 : 52);
                PosterLoadCallback callback = new PosterLoadCallback(this, logo, 1);
                this.imageLoader.load(logo, width, height, callback, null);
            }
        }
        ArrayList saga = this.castItems;
        saga.clear();
        ArrayList parts = merged.collectionParts;
        int partCount = parts.size();
        // Each collection part is looked up by title and year, then by original title. It is kept
        // unless it is this title, lacks a key, shares this page's key, is already listed, or is
        // adult while this title is not.
        while (i < partCount) {
            Object o = parts.get(i);
            i++;
            CollectionPart part = (CollectionPart) o;
            String title = part.title;
            int partYear = part.year;
            CatalogManager repo = this.repository;
            FilterState found = repo.findTitle(MediaType2.FILME, title, partYear);
            if (found == null && !part.originalTitle.isEmpty()) {
                String originalTitle = part.originalTitle;
                found = repo.findTitle(MediaType2.FILME, originalTitle, part.year);
            }
            if (found != null && found != current && ProgressStore.cacheKey(found) != null && !ProgressStore.cacheKey(found).equals(this.contentId)
                    && !saga.contains(found)
                    && (current.selectedIds.contains("Adultos") || !found.selectedIds.contains("Adultos"))) {
                saga.add(found);
            }
        }
        refreshTabs();
        buildActions();
    }

    /**
     * TV only: recreates one section per tab, keeping each section's saved position by name. It
     * then chooses the selected section: a valid opened section, else the last one when focus is
     * on items, else the default tab.
     */
    public final void buildSections() {
        ViewGroup group = episodePanel;
        if (group == null) {
            return;
        }
        HashMap positions = new HashMap<>();
        ArrayList sections = episodeTabState;
        int size = sections.size();
        int i = 0;
        while (i < size) {
            Object o = sections.get(i);
            i++;
            SectionHolder section = (SectionHolder) o;
            positions.put(section.name, section.position);
        }
        // categoryClip is detached from wherever it is attached before episodePanel is cleared, so
        // it is not left inside a removed section.
        View clip = categoryClip;
        if (clip.getParent() != null) {
            ((ViewGroup) clip.getParent()).removeView(clip);
        }
        group.removeAllViews();
        sections.clear();
        ArrayList names = this.tabNames;
        int nameCount = names.size();
        int j = 0;
        while (j < nameCount) {
            Object o = names.get(j);
            j++;
            String name = (String) o;
            SectionHolder section = new SectionHolder(this, getContext(), name);
            Integer saved = (Integer) positions.get(name);
            if (saved != null) {
                section.position = saved;
            }
            (section.backLabel = makeTextView(14, -4933440, false)).setVisibility(8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.leftMargin = dp(16);
            section.header.addView(section.backLabel, params);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
            params1.bottomMargin = dp(6);
            group.addView(section.root, params1);
            sections.add(section);
        }
        String target = UiMath.defaultTab(names, item.type == MediaType2.SERIE);
        String opened = openedSection;
        // An opened section is dropped when its tab disappeared or it is the default tab itself,
        // because the default is represented by null.
        if (opened != null && (!names.contains(opened) || openedSection.equals(target))) {
            openedSection = null;
        }
        if (openedSection == null && focusArea == 3) {
            String last = lastSection;
            if (last != null && !last.equals(target) && names.contains(lastSection)) {
                openedSection = lastSection;
            }
        }
        String current = openedSection;
        if (current != null) {
            target = current;
        }
        lastSection = target;
        // Falls back to index 0 if the target name is not present.
        selectedTabIndex = Math.max(0, names.indexOf(target));
        updateCastVisibility();
    }

    /**
     * Touch layout: shows a window of poster slots for the current tab starting at episodeIndex,
     * clamped so at least the last item stays shown. Example: 10 items, 6 slots, episodeIndex 7
     * shows items 7 to 9 and hides slots 3 to 5. TV layouts go to renderSections.
     */
    public final void renderItems() {
        if (episodePanel != null) {
            renderSections();
            return;
        }
        String tab = currentTab();
        // The similar search starts the first time this tab is shown. While loading is still in
        // progress, progressRunnable is also posted for 8 s later.
        if (tab.equals("Semelhantes") && !similarRequested) {
            similarRequested = true;
            if (isSimilarLoading()) {
                postDelayed(progressRunnable, 8000L);
            }
            requestSimilar();
        }
        tab.equals("Epis\u00f3dios");
        categoryScroll.setVisibility(8);
        View view = posterRow;
        view.setVisibility(0);
        TextView empty = emptyView;
        empty.setVisibility(8);
        boolean isCast = tab.equals("Elenco");
        PosterItemView[] posters = this.seasonItems;
        if (!isCast && !tab.equals("Saga")) {
            if (tab.equals("Epis\u00f3dios")) {
                List episodes = currentEpisodes();
                // An empty list hides the row and shows a loading text while episodes load,
                // otherwise a text saying the list gave no episodes.
                if (episodes.isEmpty()) {
                    view.setVisibility(8);
                    empty.setVisibility(0);
                    empty.setText(episodesLoading ? "Carregando epis\u00f3dios\u2026"
                            : "Esta lista n\u00e3o informou os epis\u00f3dios.");
                }
                episodeIndex = Math.min(episodeIndex, Math.max(0, episodes.size() - 1));
                for (int i = 0; i < posters.length; i++) {
                    int index = episodeIndex + i;
                    if (index < episodes.size()) {
                        posters[i].setVisibility(0);
                        posters[i].bindEpisode((EpisodeItem) episodes.get(index));
                    } else {
                        posters[i].setVisibility(8);
                    }
                    // Only the first slot gets the focused look, and only with D-pad focus on
                    // items.
                    posters[i].animateFocus(!leftShadeDefault && focusArea == 3 && i == 0);
                }
            } else {
                ArrayList similar = this.similarItems;
                if (similar.isEmpty()) {
                    view.setVisibility(8);
                    empty.setVisibility(0);
                    // The no-results text appears only when nothing is pending or loading;
                    // otherwise the view says it is still searching.
                    empty.setText(!similarPending && !isSimilarLoading() ? "Nada parecido por aqui." : "Procurando parecidos\u2026");
                }
                episodeIndex = Math.min(episodeIndex, Math.max(0, similar.size() - 1));
                for (int i = 0; i < posters.length; i++) {
                    int index = episodeIndex + i;
                    if (index < similar.size()) {
                        posters[i].setVisibility(0);
                        posters[i].bindItem((FilterState) similar.get(index));
                    } else {
                        posters[i].setVisibility(8);
                    }
                    posters[i].animateFocus(!leftShadeDefault && focusArea == 3 && i == 0);
                }
            }
        } else {
            boolean castTab = tab.equals("Elenco");
            ArrayList saga = this.castItems;
            ArrayList cast = this.castList;
            int size;
            if (castTab) {
                size = cast.size();
            } else {
                size = saga.size();
            }
            episodeIndex = Math.min(episodeIndex, Math.max(0, size - 1));
            for (int i = 0; i < posters.length; i++) {
                int index = episodeIndex + i;
                if (index < size) {
                    posters[i].setVisibility(0);
                    if (castTab) {
                        posters[i].bindCard((ProfileData) cast.get(index));
                    } else {
                        posters[i].bindItem((FilterState) saga.get(index));
                    }
                } else {
                    posters[i].setVisibility(8);
                }
                posters[i].animateFocus(!leftShadeDefault && focusArea == 3 && i == 0);
            }
        }
        updateHighlights();
    }

    /**
     * The cast line is hidden when there is no cast, when a TV "Elenco" section already shows the
     * people, or on narrow screens.
     */
    public final void updateCastVisibility() {
        View view = castView;
        if (view == null) {
            return;
        }
        boolean castSection = episodePanel != null && tabNames.contains("Elenco");
        view.setVisibility(this.details.cast.isEmpty() || castSection || isNarrow() ? 8 : 0);
    }

    /**
     * Rebuilds the meta line, the chip row and, on TV, the resume row from the current title and
     * `details`. Examples of the meta line: "Filme · 2 h 15 min · …" for runtime 135, or just "45
     * min" for runtime 45. Genres are translated and cut to the first three.
     */
    public final void refreshStats() {
        ArrayList stats = new ArrayList<>();
        FilterState current = this.item;
        int year = current.count;
        if (year > 0) {
            stats.add(String.valueOf(year));
        }
        MediaType2 type = current.type;
        stats.add(type == MediaType2.FILME ? "Filme" : "S\u00e9rie");
        ContentSummary info = this.details;
        if (info.runtimeMinutes > 0 && current.type == MediaType2.FILME) {
            stats.add((info.runtimeMinutes / 60 > 0 ? info.runtimeMinutes / 60 + " h " : "") + info.runtimeMinutes % 60 + " min");
        }
        ArrayList seasonList = this.seasons;
        String oneSeason = "1 temporada";
        if (current.type == MediaType2.SERIE && seasonList.size() > 0) {
            stats.add(seasonList.size() == 1 ? "1 temporada" : seasonList.size() + " temporadas");
        }
        String genres = GenreTranslator.translateGenres(info.genre);
        if (!genres.isEmpty()) {
            String[] parts = genres.split(", ");
            stats.add(TextUtils.join(", ", Arrays.asList(parts).subList(0, Math.min(3, parts.length))));
        }
        metaLabel.setText(TextUtils.join("  \u00b7  ", stats));
        ArrayList tags = MediaUtils3.buildLabels(current, this.favoriteIds);
        ContentSummary loaded = this.loadedDetails;
        // The rating is the first non-empty normalized value among loaded details, the catalog
        // entry and `details`, checked in that order.
        String[] ratings = {loaded != null ? loaded.rating : "", current.query, info.rating};
        String[][] ratingOrder = MediaInfo2.CONTENT_LABELS;
        int r = 0;
        String rating;
        while (true) {
            if (r >= 3) {
                rating = "";
                break;
            }
            rating = MediaInfo2.formatRating(ratings[r]);
            if (!rating.isEmpty()) {
                break;
            }
            r++;
        }
        LinearLayout layout = infoRow;
        Context context = layout.getContext();
        layout.removeAllViews();
        String normalized = MediaInfo2.formatRating(rating);
        if (!normalized.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            IconText.appendIcon(context, builder, "ic_estrela");
            builder.append(normalized);
            layout.addView(AppUtil.createBadgeView(context, builder, 1));
        }
        // Up to 6 tag chips follow the star chip. A rating badge, when present, is put first and
        // forces the row visible; compact mode hides the row regardless.
        ArrayList shownTags = PlaylistUtils2.take(tags, 6);
        int tagCount = shownTags.size();
        int t = 0;
        while (t < tagCount) {
            Object o = shownTags.get(t);
            t++;
            layout.addView(AppUtil.createBadgeView(context, (String) o, 0));
        }
        layout.setVisibility(layout.getChildCount() > 0 ? 0 : 8);
        TextView badge = AppUtil.createRatingBadge(getContext(), ratingText());
        if (badge != null) {
            layout.addView(badge, 0);
            layout.setVisibility(0);
        }
        boolean compact = compactMode;
        if (compact) {
            layout.setVisibility(8);
        }
        LinearLayout row = resumeRow;
        if (row == null) {
            return;
        }
        ContentSummary series = this.seriesInfo;
        int episodeCount;
        // Total episode count over all seasons of the loaded series info, or 0 before it loads.
        if (series != null) {
            episodeCount = 0;
            for (List episodes : (Collection<List>) series.sections.values()) {
                episodeCount += episodes.size();
            }
        } else {
            episodeCount = 0;
        }
        boolean isSeries = current.type == MediaType2.SERIE;
        ArrayList crew = meta.extraCredits;
        String roleName = isSeries ? "Cria\u00e7\u00e3o" : "Dire\u00e7\u00e3o";
        String fallback;
        if (isSeries) {
            fallback = "";
        } else {
            fallback = info.director;
        }
        ArrayList people = new ArrayList<>();
        // Takes up to two crew names whose role contains "Criação" (series) or "Direção" (films),
        // compared case-insensitively. Films fall back to the directors string when none match.
        if (crew != null) {
            int crewCount = crew.size();
            int c = 0;
            while (c < crewCount) {
                Object o = crew.get(c);
                c++;
                ProfileData person = (ProfileData) o;
                if (people.size() >= 2) {
                    break;
                }
                String role = person.subtitle;
                if (role != null) {
                    Locale locale = Locale.ROOT;
                    if (role.toLowerCase(locale).contains(roleName.toLowerCase(locale)) && !person.title.isEmpty()) {
                        people.add(person.title);
                    }
                }
            }
        }
        if (people.isEmpty() && fallback != null) {
            for (String part : fallback.split(",")) {
                if (people.size() < 2 && !part.trim().isEmpty()) {
                    people.add(part.trim());
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        int peopleCount = people.size();
        int p = 0;
        while (p < peopleCount) {
            Object o = people.get(p);
            p++;
            String name = (String) o;
            builder.append(builder.length() == 0 ? "" : ", ");
            builder.append(name);
        }
        String peopleText = builder.toString();
        String ratingLabel = ratingText();
        String certification;
        // With no certification text and a "?" rating label, a not-informed text is shown in its
        // place.
        if (meta.reason.isEmpty() && "?".equals(ratingLabel)) {
            certification = "classifica\u00e7\u00e3o n\u00e3o informada";
        } else {
            certification = meta.reason;
        }
        int seasonCount;
        // The season count is added to the resume line only in compact mode; otherwise it stays 0
        // and is skipped.
        if (compact) {
            seasonCount = seasonList.size();
        } else {
            seasonCount = 0;
        }
        ArrayList parts = new ArrayList<>();
        if (certification != null && !certification.trim().isEmpty()) {
            parts.add(certification.trim());
        }
        if (peopleText != null && !peopleText.isEmpty()) {
            parts.add((isSeries ? "Cria\u00e7\u00e3o: " : "Dire\u00e7\u00e3o: ").concat(peopleText));
        }
        if (isSeries && seasonCount > 0) {
            parts.add(seasonCount != 1 ? Strings.concatIntAndString(seasonCount, " temporadas") : oneSeason);
        }
        if (isSeries && episodeCount > 0) {
            parts.add(episodeCount == 1 ? "1 epis\u00f3dio" : Strings.concatIntAndString(episodeCount, " epis\u00f3dios"));
        }
        // Parts are joined with a middle dot. Example: a certification, "Criação: A, B" and "8
        // episódios" become one line.
        StringBuilder builder1 = new StringBuilder();
        int partCount = parts.size();
        int q = 0;
        while (q < partCount) {
            Object o = parts.get(q);
            q++;
            String part = (String) o;
            builder1.append(builder1.length() == 0 ? "" : "  \u00b7  ");
            builder1.append(part);
        }
        String summary = builder1.toString();
        // Removes earlier badges but keeps the last child, the resume label added in the
        // constructor, since a badge is always inserted before it.
        while (row.getChildCount() > 1) {
            row.removeViewAt(0);
        }
        TextView rowBadge;
        if (compact) {
            rowBadge = AppUtil.createRatingBadge(getContext(), ratingLabel);
        } else {
            rowBadge = null;
        }
        if (rowBadge != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = dp(10);
            row.addView(rowBadge, 0, params);
        }
        TextView label = resumeLabel;
        if (!summary.contentEquals(label.getText())) {
            label.setText(summary);
        }
        row.setVisibility(rowBadge == null && summary.isEmpty() ? 8 : 0);
    }

    /**
     * Counts down the load steps. The page is settled only when all steps are done and any
     * external details request has finished. Example: 2 → 1 after details, 1 → 0 after lists,
     * which logs the elapsed time and picks the backdrop.
     */
    public final void onLoadStepDone(String step) {
        if (step.equals("listas")) {
            listsLoaded = true;
            requestExternal();
            lookupCast();
        }
        if (--pendingLoads <= 0 && (!externalRequested || externalDone)) {
            detailsSettled = true;
        }
        applyDetails();
        if (pendingLoads <= 0) {
            AppUtil.logInfo("detalhes da p\u00e1gina em " + (SystemClock.uptimeMillis() - createdUptime) + " ms (\u00faltimo: " + step + ")");
            chooseBackdrop();
        }
    }

    /**
     * Non-empty text fields from loadedDetails overwrite `details`, while the rating, runtime and
     * note only fill gaps. Then applyExternal runs, and the texts are refreshed unless nothing is
     * known yet and loads remain.
     */
    public final void applyDetails() {
        ContentSummary loaded = this.loadedDetails;
        ContentSummary info = this.details;
        if (loaded != null) {
            if (!loaded.overview.isEmpty()) {
                info.overview = this.loadedDetails.overview;
            }
            if (!this.loadedDetails.cast.isEmpty()) {
                info.cast = this.loadedDetails.cast;
            }
            if (!this.loadedDetails.director.isEmpty()) {
                info.director = this.loadedDetails.director;
            }
            if (!this.loadedDetails.genre.isEmpty()) {
                info.genre = this.loadedDetails.genre;
                requestSimilar();
            }
            if (!this.loadedDetails.backdropUrl.isEmpty()) {
                info.backdropUrl = this.loadedDetails.backdropUrl;
            }
            if (MediaInfo2.formatRating(info.rating).isEmpty()) {
                info.rating = this.loadedDetails.rating;
            }
            if (info.runtimeMinutes == 0) {
                info.runtimeMinutes = this.loadedDetails.runtimeMinutes;
            }
            if (info.releaseDate.isEmpty()) {
                info.releaseDate = this.loadedDetails.releaseDate;
            }
        }
        applyExternal();
        if (info.countNonEmptyFields() <= 0 && pendingLoads > 0) {
            return;
        }
        // The summary shows the known text, a loading text while steps remain, or a no-summary
        // text once everything has loaded.
        String summary = !info.overview.isEmpty() ? info.overview
                : pendingLoads > 0 ? "Carregando os detalhes\u2026" : "Sem resumo nesta lista.";
        summaryView.setText(summary);
        boolean empty = info.cast.isEmpty();
        String castText;
        if (empty) {
            castText = "";
        } else {
            String cast = info.cast;
            // Cast text longer than 110 characters is cut and ends in an ellipsis.
            castText = "Elenco: " + (cast.length() > 110 ? cast.substring(0, 110) + "\u2026" : cast);
        }
        TextView view = castView;
        view.setText(castText);
        view.setVisibility(info.cast.isEmpty() || isNarrow() ? 8 : 0);
        updateCastVisibility();
        refreshStats();
    }

    /**
     * TV layout: shows only the selected section and binds its posters from its saved position. It
     * does nothing while the episodes overlay is open, and it saves the live item index into the
     * old section first.
     */
    public final void renderSections() {
        if (episodesOverlay != null) {
            return;
        }
        ArrayList sections = episodeTabState;
        if (this.selectedTabIndex < sections.size() && focusArea == 3) {
            ((SectionHolder) sections.get(this.selectedTabIndex)).position = episodeIndex;
        }
        categoryScroll.setVisibility(8);
        for (int i = 0; i < sections.size(); i++) {
            SectionHolder section = (SectionHolder) sections.get(i);
            section.root.setVisibility(i == this.selectedTabIndex ? 0 : 8);
            if (i == this.selectedTabIndex) {
                String name = section.name;
                boolean episodes = name.equals("Epis\u00f3dios");
                LinearLayout layout = episodePanel;
                if (episodes) {
                    ArrayList seasonList = this.seasons;
                    // With more than one season, the episodes title names the season picked by
                    // seasonIndex, clamped to the last season.
                    if (seasonList.size() > 1 && layout != null) {
                        section.title.setText("Epis\u00f3dios \u00b7 Temporada " + seasonList.get(Math.min(seasonIndex, seasonList.size() - 1)));
                    }
                }
                TextView back = section.backLabel;
                if (back != null) {
                    boolean showBack = openedSection != null && layout != null;
                    back.setText(item.type == MediaType2.SERIE ? "Voltar: epis\u00f3dios" : "Voltar: elenco");
                    section.backLabel.setVisibility(showBack ? 0 : 8);
                }
                if (name.equals("Semelhantes") && !similarRequested) {
                    similarRequested = true;
                    if (isSimilarLoading()) {
                        postDelayed(progressRunnable, 8000L);
                    }
                    requestSimilar();
                }
                int count = countFor(name);
                // Clamps the saved position to the item count so the first slot is always a valid
                // item, then mirrors it into episodeIndex when focus is on items.
                int position = section.position = Math.min(section.position, Math.max(0, count - 1));
                if (i == this.selectedTabIndex && focusArea == 3) {
                    episodeIndex = position;
                }
                boolean empty = count == 0;
                section.row.setVisibility(empty ? 8 : 0);
                TextView emptyLabel = section.emptyLabel;
                emptyLabel.setVisibility(empty ? 0 : 8);
                if (empty) {
                    // Episodes show a loading or not-informed text. Other sections show the
                    // no-results text unless "Semelhantes" is still pending or loading.
                    emptyLabel.setText(name.equals("Epis\u00f3dios")
                            ? episodesLoading ? "Carregando epis\u00f3dios\u2026"
                            : "Esta lista n\u00e3o informou os epis\u00f3dios."
                            : !similarPending && !isSimilarLoading() || !name.equals("Semelhantes") ? "Nada parecido por aqui."
                            : "Procurando parecidos\u2026");
                }
                int start = section.position;
                boolean highlight = !leftShadeDefault && focusArea == 3 && i == this.selectedTabIndex;
                PosterItemView[] posters = section.posters;
                for (int j = 0; j < posters.length; j++) {
                    int index = start + j;
                    boolean visible;
                    if (name.equals("Elenco")) {
                        ArrayList cast = this.castList;
                        visible = index < cast.size();
                        if (visible) {
                            posters[j].bindCard((ProfileData) cast.get(index));
                        }
                    } else if (name.equals("Saga")) {
                        ArrayList saga = this.castItems;
                        visible = index < saga.size();
                        if (visible) {
                            posters[j].bindItem((FilterState) saga.get(index));
                        }
                    } else if (name.equals("Epis\u00f3dios")) {
                        List list = currentEpisodes();
                        visible = index < list.size();
                        if (visible) {
                            posters[j].bindEpisode((EpisodeItem) list.get(index));
                        }
                    } else {
                        ArrayList similar = this.similarItems;
                        visible = index < similar.size();
                        if (visible) {
                            posters[j].bindItem((FilterState) similar.get(index));
                        }
                    }
                    posters[j].setVisibility(visible ? 0 : 8);
                    posters[j].animateFocus(highlight && j == 0);
                }
            }
        }
        View view = verticalScroll;
        if (view != null) {
            // Posted so the vertical scroll adjustment of DetailPageTask mode 12 runs after the new
            // section has been laid out.
            view.post(new DetailPageTask(this, 12));
        }
        updateHighlights();
    }

    /**
     * Stops a fling completely: the flag, the scroller and any queued flingRunnable frame.
     */
    public final void stopFling() {
        flinging = false;
        scroller.forceFinished(true);
        removeCallbacks(flingRunnable);
    }

    /**
     * One poster width plus the 14 dp right margin. Before layout it assumes 196 dp for episodes
     * or 96 dp otherwise; example at density 2: 28 + 392 = 420 px.
     */
    public final int itemStride() {
        int width = seasonItems[0].getWidth();
        int itemWidth = width <= 0 ? dp(currentTab().equals("Epis\u00f3dios") ? 196 : 96) : width;
        return dp(14) + itemWidth;
    }

    /**
     * Starts related titles once per external id. A cache hit calls back at once with the resolved
     * titles; otherwise a RecommendationsLoader runs on the IO executor. relatedLoading keeps
     * isSimilarLoading true meanwhile.
     */
    public final void loadRelated() {
        ContentSummary loaded = this.loadedDetails;
        if (loaded != null) {
            int id = loaded.stats.recordId;
            if (id > 0 && id != relatedId) {
                relatedId = id;
                relatedLoading = true;
                relatedDone = false;
                CatalogManager repo = this.repository;
                FilterState current = this.item;
                ScreenResultHandler callback = new ScreenResultHandler(this, loaded, 1);
                repo.checkThread();
                if (id <= 0) {
                    repo.mainHandler.post(new CallbackRunnable(callback, 0));
                    return;
                }
                boolean series = current.type == MediaType2.SERIE;
                String key = (series ? "tv" : "filme") + id;
                String language = repo.language;
                List cached = (List) repo.relatedCache.get(key);
                if (cached != null) {
                    callback.accept(repo.resolveTitles(cached));
                    return;
                }
                repo.ioExecutor.execute(new RecommendationsLoader(repo, language, id, series, callback, current, key));
            }
        }
    }

    /**
     * Starts the collection lookup once per page. Cached results younger than 6 h (21600000 ms)
     * are delivered via the main handler. After a failure, a new request waits 10 min (600000 ms);
     * in that window nothing is delivered and the page does not retry.
     */
    public final void loadCollection() {
        ContentSummary loaded = this.loadedDetails;
        if (loaded != null) {
            MediaInfo2 external = loaded.stats;
            int id = external.collectionId;
            if (id > 0 && !collectionRequested) {
                collectionRequested = true;
                CatalogManager repo = this.repository;
                FilterState current = this.item;
                String name = external.collectionName;
                ScreenResultHandler callback = new ScreenResultHandler(this, loaded, 0);
                repo.checkThread();
                if (id > 0) {
                    Object[] cached = (Object[]) repo.groupsByName.get(id);
                    if (cached != null && System.currentTimeMillis() - (Long) cached[1] < 21600000L) {
                        ArrayList list = new ArrayList<>((List) cached[0]);
                        repo.mainHandler.post(new AdapterUpdater(callback, list, 0));
                        return;
                    }
                    Long failedAt = (Long) repo.cachedItems.get(id);
                    if (failedAt == null || System.currentTimeMillis() - failedAt >= 600000L) {
                        String language = repo.language;
                        String key = ProgressStore.cacheKey(current);
                        repo.ioExecutor.execute(new SagaFetchTask(repo, id, language, name, current, key, callback));
                    }
                }
            }
        }
    }

    /**
     * Runs only after the similar tab has been shown and while the page is alive. A missing genre
     * string counts as empty, and each new request gets a fresh id for its callbacks.
     */
    public final void requestSimilar() {
        if (similarRequested && !destroyed) {
            String genres = this.details.genre;
            String text = genres == null ? "" : genres;
            MediaType2 type = this.item.type;
            HashSet set = GenreParser.parse(text);
            if (!set.equals(similarGenres)) {
                similarGenres = set;
                int request = similarRequestId + 1;
                similarRequestId = request;
                SimilarCallback onResult = new SimilarCallback(this, request, 0);
                SimilarFailCallback onFailure = new SimilarFailCallback(this, request, 1);
                CatalogManager repo = this.repository;
                List titles = repo.allTitles();
                SimilarTask task = new SimilarTask(repo, onResult, this.item, set, titles, onFailure, 1);
                repo.similarExecutor.execute(task);
            }
        }
    }

    /**
     * Debounces season info loads for series: each call restarts a 350 ms delay, so fast season
     * changes produce a single load.
     */
    public final void scheduleSeasonInfo() {
        if (trailerTimer == null) {
            return;
        }
        DetailPageTask runnable = this.episodeRefreshRunnable;
        removeCallbacks(runnable);
        postDelayed(runnable, 350L);
    }

    /**
     * Loads episode details for the shown season once per show id. The request time is stored
     * before the call, which both blocks repeats and starts the 6000 ms pending window that
     * episodeLabel checks, and the timeout runnable is posted again.
     */
    public final void loadSeasonInfo() {
        removeCallbacks(episodeRefreshRunnable);
        if (!destroyed) {
            TrailerTimerHolder timer = this.trailerTimer;
            if (timer != null && seriesInfo != null) {
                ArrayList seasonList = this.seasons;
                if (!seasonList.isEmpty()) {
                    Integer season = (Integer) seasonList.get(Math.min(seasonIndex, seasonList.size() - 1));
                    int seasonNumber = season;
                    int showId = timer.showId;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (timer.enabled && timer.showId > 0) {
                        HashMap requested = timer.requestedAt;
                        if (!requested.containsKey(season)) {
                            requested.put(season, uptimeMillis);
                            postDelayed(episodeTimeoutRunnable, 6050L);
                            RowUpdateCallback callback = new RowUpdateCallback(this, showId, seasonNumber, 1);
                            repository.loadSeasonInfo(showId, seasonNumber, callback);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads list details for the source at index; past the end it reports the "listas" step done.
     * The callback receives the index and the whole list.
     */
    public final void loadSimilarItem(ArrayList list, int index) {
        if (index >= list.size()) {
            onLoadStepDone("listas");
            return;
        }
        Candidate source = (Candidate) list.get(index);
        MediaType2 type = item.type;
        ResultCallback2 callback = new ResultCallback2(this, index, list);
        ErrorCode counter = new ErrorCode(21);
        this.repository.fetchItems(source, type, true, counter, callback);
    }

    /**
     * Offers resume or start over for an episode. Example: 3725000 ms gives "Continuar de onde
     * parou (1:02:05)". The menu title adds "T2:E5" style text when an episode is given.
     */
    public final void showResumeMenu(EpisodeItem episode, long position) {
        ArrayList labels = new ArrayList<>();
        ArrayList actions = new ArrayList<>();
        StringBuilder builder = new StringBuilder("Continuar de onde parou (");
        long seconds = Math.max(0L, position) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        long rest = seconds % 60L;
        Locale locale = Locale.ROOT;
        labels.add(builder.append(hours > 0L
                ? String.format(locale, "%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(rest))
                : String.format(locale, "%d:%02d", Long.valueOf(minutes), Long.valueOf(rest))).append(")").toString());
        actions.add(new DispatchTask2(this, episode, position, 1));
        labels.add("Assistir do in\u00edcio");
        actions.add(new TaggedRunnable(3, this, episode));
        FilterState current = this.item;
        showMenu(episode == null ? current.name : current.name + "  \u00b7  T" + episode.season + ":E" + episode.episode,
                labels, actions, -1, 0, true);
    }

    /**
     * Repaints every button, tab and chip for the current focus. It scrolls the focused chip and,
     * on TV, the focused action into view, scales the focused action to 1.05, and announces the
     * focused element for accessibility.
     */
    public final void updateHighlights() {
        ArrayList actions = this.seasonTabViews;
        for (int i = 0; i < actions.size(); i++) {
            int color = -1117450;
            boolean focused = leftShadeDefault ? i == 0 : focusArea == 0 && i == actionIndex;
            String opened = openedSection;
            // On TV, the action whose label equals the opened section gets the accent background.
            boolean isOpened = opened != null && episodePanel != null
                    && opened.contentEquals(((TextView) actions.get(i)).getText());
            if (focused && !leftShadeDefault) {
                ((TextView) actions.get(i)).setBackground(UiMath.focusBackground(getContext(), dp(22)));
            } else {
                ((TextView) actions.get(i)).setBackground(roundedBackground(focused ? -789000 : isOpened ? ColorPalettes.SELECTED_COLOR : -14736599, 22));
            }
            TextView view = (TextView) actions.get(i);
            if (focused && leftShadeDefault) {
                color = -15855597;
            }
            view.setTextColor(color);
        }
        ArrayList tabs = this.episodeTabViews;
        for (int i = 0; i < tabs.size(); i++) {
            boolean focused = !leftShadeDefault && focusArea == 1 && i == selectedTabIndex;
            boolean selected = i == selectedTabIndex;
            View view = (TextView) tabs.get(i);
            // Each tab caches its two backgrounds in its tag, so repeated highlights reuse the
            // same drawables and setBackground runs only when the drawable changes.
            if (!(view.getTag() instanceof Drawable[])) {
                view.setTag(new Drawable[]{UiMath.focusBackground(getContext(), dp(16)), roundedBackground(ColorPalettes.SELECTED_COLOR, 16)});
            }
            Drawable[] tag = (Drawable[]) view.getTag();
            Drawable drawable;
            if (focused) {
                drawable = tag[0];
            } else if (selected) {
                drawable = tag[1];
            } else {
                drawable = null;
            }
            if (view.getBackground() != drawable) {
                view.setBackground(drawable);
            }
            ((TextView) tabs.get(i)).setTextColor(focused || selected ? -1117450 : -4933440);
        }
        ArrayList chips = this.categoryTabViews;
        for (int i = 0; i < chips.size(); i++) {
            boolean focused = !leftShadeDefault && focusArea == 2 && i == seasonIndex;
            boolean selected = i == seasonIndex;
            ((TextView) chips.get(i)).setBackground(focused ? UiMath.focusBackground(getContext(), dp(14))
                    : roundedBackground(selected ? ColorPalettes.SELECTED_COLOR : 0, 14));
            ((TextView) chips.get(i)).setTextColor(!focused && !selected ? -4933440 : -1117450);
        }
        if (seasonIndex < chips.size()) {
            View view = (View) chips.get(seasonIndex);
            ScrollRunnable scroll = new ScrollRunnable(this, view, 0);
            categoryScroll.post(scroll);
        }
        if (actionIndex < actions.size() && !leftShadeDefault && screen.isTv()) {
            View view = (View) actions.get(actionIndex);
            ScrollRunnable scroll = new ScrollRunnable(this, view, 1);
            seasonScroll.post(scroll);
        }
        for (int i = 0; i < actions.size(); i++) {
            float scale;
            if (!leftShadeDefault && focusArea == 0 && i == actionIndex) {
                scale = 1.05F;
            } else {
                scale = 1.0F;
            }
            View view = (TextView) actions.get(i);
            // The first button scales from its left edge so it does not grow past the column's
            // start; the others scale from their center.
            view.setPivotX(i == 0 ? 0.0F : view.getWidth() / 2.0F);
            view.setPivotY(view.getHeight() / 2.0F);
            if (view.getScaleX() != scale) {
                view.animate().scaleX(scale).scaleY(scale).setDuration(120L).start();
            }
        }
        if (focusArea == 0 && actionIndex < actions.size()) {
            PlaylistUtils2.announceAccessibility(this, ((TextView) actions.get(actionIndex)).getText());
            return;
        }
        if (focusArea == 1 && selectedTabIndex < tabs.size()) {
            PlaylistUtils2.announceAccessibility(this, "Aba " + ((TextView) tabs.get(selectedTabIndex)).getText().toString());
            return;
        }
        if (focusArea == 2 && seasonIndex < chips.size()) {
            PlaylistUtils2.announceAccessibility(this, ((TextView) chips.get(seasonIndex)).getText());
            return;
        }
        if (focusArea == 3) {
            boolean episodes = currentTab().equals("Epis\u00f3dios");
            String none = "";
            if (episodes) {
                List list = currentEpisodes();
                if (this.episodeIndex < list.size()) {
                    EpisodeItem episode = (EpisodeItem) list.get(this.episodeIndex);
                    String title = episodeLabel(episode).title;
                    PlaylistUtils2.announceAccessibility(this,
                            "Epis\u00f3dio " + episode.episode + (!title.isEmpty() ? ", ".concat(title) : none));
                    return;
                }
            } else if (currentTab().equals("Elenco")) {
                ArrayList cast = this.castList;
                if (this.episodeIndex < cast.size()) {
                    ProfileData person = (ProfileData) cast.get(this.episodeIndex);
                    PlaylistUtils2.announceAccessibility(this,
                            person.title + (!person.subtitle.isEmpty() ? ", " + person.subtitle : none));
                    return;
                }
            } else if (currentTab().equals("Saga")) {
                ArrayList saga = this.castItems;
                if (this.episodeIndex < saga.size()) {
                    PlaylistUtils2.announceAccessibility(this, AppUtil.describeItem((FilterState) saga.get(this.episodeIndex), false, false, 0, ""));
                    return;
                }
            } else {
                ArrayList similar = this.similarItems;
                if (this.episodeIndex < similar.size()) {
                    PlaylistUtils2.announceAccessibility(this, AppUtil.describeItem((FilterState) similar.get(this.episodeIndex), false, false, 0, ""));
                }
            }
        }
    }

    /**
     * Returns the selected tab name with the index clamped to the last tab. tabNames always holds
     * "Semelhantes", so the list is never empty here.
     */
    public final String currentTab() {
        ArrayList names = this.tabNames;
        return (String) names.get(Math.min(selectedTabIndex, names.size() - 1));
    }

    /**
     * Repaints menu options for menuFocus and, when menuSelected is not -1, adds choice marks.
     * Children are offset by one because of the header, and the loop stops early if the layout has
     * fewer children.
     */
    public final void updateMenuItems() {
        if (menuLayout == null) {
            return;
        }
        ArrayList labels = menuLabelList;
        for (int i = 0; i < labels.size(); i++) {
            int childIndex = i + 1;
            if (childIndex >= menuLayout.getChildCount()) {
                break;
            }
            TextView child = (TextView) menuLayout.getChildAt(childIndex);
            boolean focused = i == this.menuFocus;
            child.setBackground(focused ? UiMath.focusBackground(getContext(), dp(10)) : null);
            child.setTextColor(-1117450);
            CharSequence text;
            if (menuSelected >= 0) {
                Context context = getContext();
                text = IconText.withCheck(context, ((CharSequence) labels.get(i)).toString(), i == menuSelected);
            } else {
                text = (CharSequence) labels.get(i);
            }
            child.setText(text);
            if (focused) {
                PlaylistUtils2.announceAccessibility(child, (i == menuSelected ? "escolhida: " : "") + labels.get(i));
            }
        }
    }

    /**
     * Lets AccessibilityUtils reorder only the children this view added, which start at the list's
     * previous size.
     */
    @Override
    public final void addChildrenForAccessibility(ArrayList<View> list) {
        int size = list.size();
        super.addChildrenForAccessibility(list);
        PlaylistUtils2.removeCoveredViews(this, list, size);
    }

    /**
     * Tab order is fixed: "Episódios" for series, always "Semelhantes", then "Elenco" and "Saga"
     * when their lists are non-empty.
     */
    public final ArrayList buildTabNames() {
        boolean series = item.type == MediaType2.SERIE;
        boolean noCast = castList.isEmpty();
        boolean noSaga = castItems.isEmpty();
        ArrayList names = new ArrayList<>();
        if (series) {
            names.add("Epis\u00f3dios");
        }
        names.add("Semelhantes");
        if (!noCast) {
            names.add("Elenco");
        }
        if (!noSaga) {
            names.add("Saga");
        }
        return names;
    }

    /**
     * Flattens all episodes in season key order, which a TreeMap keeps sorted. It returns the
     * episode of the last saved progress, or the following one when that episode is finished, and
     * falls back to the very first episode. A finished final episode returns itself.
     */
    public final EpisodeItem nextEpisode() {
        ContentSummary series = this.seriesInfo;
        if (series != null && !series.sections.isEmpty()) {
            ArrayList all = new ArrayList<>();
            for (List episodes : (Collection<List>) this.seriesInfo.sections.values()) {
                all.addAll(episodes);
            }
            DownloadProgress progress = repository.getProgressStore().getById(contentId);
            if (progress != null && !progress.title.isEmpty()) {
                for (int i = 0; i < all.size(); i++) {
                    EpisodeItem episode = (EpisodeItem) all.get(i);
                    if (ProgressStore.episodeKey(episode.season, episode.episode).equals(progress.title)) {
                        if (progress.finished()) {
                            i++;
                            if (i < all.size()) {
                                return (EpisodeItem) all.get(i);
                            }
                        }
                        return episode;
                    }
                }
            }
            return (EpisodeItem) all.get(0);
        }
        return null;
    }

    /**
     * Opens the item at an absolute index in the current tab. An episode with at least 30 s of
     * unfinished progress offers the resume menu; saga and similar titles open their own detail
     * pages; a person without an id is first searched by name.
     */
    public final void openItem(int index) {
        if (currentTab().equals("Epis\u00f3dios")) {
            List list = currentEpisodes();
            if (index < list.size()) {
                EpisodeItem episode = (EpisodeItem) list.get(index);
                ProgressStore history = this.repository.getProgressStore();
                String key = ProgressStore.episodeKey(episode.season, episode.episode);
                DownloadProgress progress = history.getEpisode(contentId, key);
                if (progress != null && progress.downloaded >= 30000L && !progress.finished()) {
                    showResumeMenu(episode, progress.downloaded);
                    return;
                }
                SubtitleMode chosen = this.version;
                this.navigator.openPlayer(this.item, chosen, episode, 0L);
                return;
            }
        } else {
            boolean saga = currentTab().equals("Saga");
            InicioActionHandler nav = this.navigator;
            if (saga) {
                ArrayList sagaItems = this.castItems;
                if (index < sagaItems.size()) {
                    FilterState target = (FilterState) sagaItems.get(index);
                    String[] labels = InicioActivity.SECTION_NAMES;
                    nav.activity.showPage(target, false);
                    return;
                }
            } else if (currentTab().equals("Elenco")) {
                ArrayList cast = this.castList;
                if (index < cast.size()) {
                    ProfileData person = (ProfileData) cast.get(index);
                    int personId = person.count;
                    InicioActivity activity = nav.activity;
                    FilterState current = this.item;
                    if (personId > 0) {
                        InicioActivity.findInLists(activity, person, current);
                        return;
                    }
                    String message = Strings.appendTwoAndString(new StringBuilder("Procurando "), person.title, "\u2026");
                    String[] labels = InicioActivity.SECTION_NAMES;
                    activity.showStatus(message);
                    activity.catalog.searchPerson(person.title, person.subtitle.isEmpty(), new SearchMissCallback(16, nav, current),
                            new PersonFoundCallback(nav, 1, current, person));
                    return;
                }
            } else {
                ArrayList similar = this.similarItems;
                if (index < similar.size()) {
                    FilterState target = (FilterState) similar.get(index);
                    String[] labels = InicioActivity.SECTION_NAMES;
                    nav.activity.showPage(target, false);
                }
            }
        }
    }

    /**
     * Updates the timer's show id for series. When a positive id replaces another positive id, the
     * per-season requests, failures and details are cleared; a non-positive id marks an unset
     * timer -1. A positive id then loads season info, otherwise the overlay or the row is
     * refreshed.
     */
    public final void setShowId(int showId) {
        TrailerTimerHolder timer = this.trailerTimer;
        if (timer != null) {
            if (showId > 0) {
                if (showId <= 0) {
                    if (timer.showId <= 0) {
                        timer.showId = -1;
                    }
                } else {
                    int current = timer.showId;
                    if (showId != current) {
                        if (current > 0) {
                            timer.requestedAt.clear();
                            timer.failedSeasons.clear();
                            timer.episodeDetails.clear();
                        }
                        timer.showId = showId;
                        // The series' IMDb id (skip times in the player) is looked up now, once.
                        repository.tmdbDataFor(showId);
                    }
                }
            } else if (timer.showId <= 0) {
                timer.showId = -1;
            }
            if (showId > 0) {
                loadSeasonInfo();
                return;
            }
            if (!destroyed) {
                SeasonPickerView overlay = this.episodesOverlay;
                if (overlay != null) {
                    overlay.refreshItemStates();
                    return;
                }
                renderItems();
            }
        }
    }

    /**
     * Shows a modal menu of parallel labels and actions; an empty label list shows nothing. TV
     * centers a 300 dp panel. Touch adds a full-screen dimmed layer that dismisses on tap, with
     * the panel at most 320 dp wide or the screen width minus side padding.
     */
    public final void showMenu(String title, ArrayList labels, ArrayList actions, int selected, int focus, boolean dark) {
        if (labels.isEmpty()) {
            return;
        }
        ArrayList menuLabels = menuLabelList;
        menuLabels.clear();
        menuLabels.addAll(labels);
        ArrayList menuTasks = menuActions;
        menuTasks.clear();
        menuTasks.addAll(actions);
        menuSelected = selected;
        Context context = getContext();
        (this.menuLayout = new LinearLayout(context)).setOrientation(1);
        this.menuLayout.setPadding(dp(18), dp(14), dp(18), dp(14));
        View panel = this.menuLayout;
        float radius = dp(14);
        GradientDrawable drawable;
        if (dark) {
            float stroke = dp(1);
            drawable = new GradientDrawable();
            drawable.setColor(-234881024);
            drawable.setCornerRadius(radius);
            drawable.setStroke(Math.max(1, Math.round(stroke)), 1040187391);
        } else {
            drawable = MediaUtils2.makeCardBackground(radius, dp(1));
        }
        panel.setBackground(drawable);
        TextView header = makeTextView(18, -1117450, true);
        header.setText(title);
        header.setPadding(0, 0, 0, dp(8));
        this.menuLayout.addView(header);
        int size = menuLabels.size();
        int i = 0;
        while (i < size) {
            Object o = menuLabels.get(i);
            i++;
            CharSequence label = (CharSequence) o;
            TextView option = makeTextView(17, -1117450, false);
            option.setText(label);
            option.setPadding(dp(14), dp(7), dp(14), dp(7));
            this.menuLayout.addView(option);
        }
        // Clamps the initial focus into the options. Example: focus 5 with 2 options gives 1.
        menuFocus = Math.max(0, Math.min(focus, menuLabels.size() - 1));
        ScreenLayout sl = this.screen;
        if (sl.isTv()) {
            LinearLayout menu = this.menuLayout;
            addView(menu, new FrameLayout.LayoutParams(dp(300), -2, 17));
            menuRoot = this.menuLayout;
        } else {
            FrameLayout layout = new FrameLayout(getContext());
            layout.setBackgroundColor(-1728053248);
            DescriptionToggleListener dismiss = new DescriptionToggleListener(this, 1);
            TvDisplayUtils.setClickListenerNotFocusable(layout, dismiss);
            this.menuLayout.setClickable(true);
            this.menuLayout.setFocusable(false);
            LinearLayout menu = this.menuLayout;
            int width = Math.min(dp(320), sl.screenWidth - sl.horizontalPadding * 2);
            layout.addView(menu, new FrameLayout.LayoutParams(width, -2, 17));
            addView(layout, new FrameLayout.LayoutParams(-1, -1));
            menuRoot = layout;
        }
        for (int index = 0; index < menuLabels.size(); index++) {
            ViewGroup menu = this.menuLayout;
            // Option listeners use the option index; child 0 is the header, hence index + 1.
            TvDisplayUtils.setClickListenerNotFocusable(menu.getChildAt(index + 1), new ChoiceClickListener(this, index, 2));
            if (leftShadeDefault) {
                this.menuLayout.getChildAt(index + 1).setPadding(dp(14), dp(12), dp(14), dp(12));
            }
        }
        updateMenuItems();
    }

    /**
     * Marks the page destroyed so later callbacks stop, and cancels the fling and the delayed
     * runnables it posted. autoHideRunnable is removed on detach instead.
     */
    public final void release() {
        destroyed = true;
        stopFling();
        removeCallbacks(toastRunnable);
        removeCallbacks(similarTimeoutRunnable);
        removeCallbacks(loadTimeoutRunnable);
        removeCallbacks(episodeRefreshRunnable);
        removeCallbacks(episodeTimeoutRunnable);
    }

    /**
     * DrawHooks runs on the canvas before the normal drawing of this view and its children.
     */
    @Override
    public final void draw(Canvas canvas) {
        DrawHooks.beforeDraw(this, canvas);
        super.draw(canvas);
    }

    /**
     * Opens the full-screen episodes overlay once seasons are known. The start episode is the next
     * episode's position in the current season list, the backdrop bitmap is shared unless in lite
     * mode, and every other visible child except the toast is made invisible and recorded so
     * closeEpisodesOverlay can restore it.
     */
    public final void openEpisodesOverlay() {
        if (seriesInfo != null) {
            ArrayList seasonList = this.seasons;
            if (!seasonList.isEmpty() && episodesOverlay == null) {
                if (openedSection != null) {
                    closeSection();
                }
                StringBuilder builder = new StringBuilder();
                FilterState current = this.item;
                String prefix;
                if (current.count > 0) {
                    StringBuilder yearBuilder = new StringBuilder();
                    prefix = Strings.appendIntAndString(current.count, "  \u00b7  ", yearBuilder);
                } else {
                    prefix = "";
                }
                String subtitle = builder.append(prefix)
                        .append(seasonList.size() == 1 ? "1 temporada" : seasonList.size() + " temporadas").toString();
                EpisodeItem next = nextEpisode();
                List list = currentEpisodes();
                int i = 0;
                int start;
                if (next != null) {
                    start = 0;
                    // When the same season and number appear more than once, the last match is
                    // used.
                    for (int j = 0; j < list.size(); j++) {
                        if (((EpisodeItem) list.get(j)).episode == next.episode && ((EpisodeItem) list.get(j)).season == next.season) {
                            start = j;
                        }
                    }
                } else {
                    start = 0;
                }
                Context context = getContext();
                TreeMap episodes = seriesInfo.sections;
                int season = this.seasonIndex;
                ProgressStore history = repository.getProgressStore();
                TaskWrapper callback = new TaskWrapper(this, 9);
                episodesOverlay = new SeasonPickerView(context, this.imageLoader, current.name, subtitle, seasonList, episodes,
                        season, start, history, this.contentId, callback);
                boolean lite = PlaylistUtils2.isLightMode(getContext());
                ImageView view = backdropView;
                if (!lite && view.getDrawable() instanceof BitmapDrawable) {
                    episodesOverlay.setBackdrop(((BitmapDrawable) view.getDrawable()).getBitmap());
                }
                addView(episodesOverlay, new FrameLayout.LayoutParams(-1, -1));
                removeCallbacks(autoHideRunnable);
                view.animate().cancel();
                view.setAlpha(1.0F);
                ArrayList hidden = this.hiddenViews;
                hidden.clear();
                for (; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != episodesOverlay && child != toastView && child.getVisibility() == 0) {
                        child.setVisibility(4);
                        hidden.add(child);
                    }
                }
                // The page background is saved and cleared so the overlay's own backdrop is not
                // covered by it.
                savedBackground = getBackground();
                this.backgroundHidden = true;
                setBackground(null);
                AppUtil.logInfo("p\u00e1gina: painel de epis\u00f3dios aberto (" + seasonList.size() + " temporadas)");
            }
        }
    }

    /**
     * TV: saves the current section's position and the action focus, selects the named section at
     * its saved position, and moves focus to items only when it has any. Opening the default tab
     * clears openedSection.
     */
    public final void openSection(String name) {
        ArrayList names = this.tabNames;
        int indexOf = names.indexOf(name);
        if (indexOf >= 0) {
            ArrayList sections = episodeTabState;
            if (indexOf < sections.size()) {
                if (this.selectedTabIndex < sections.size() && focusArea == 3) {
                    ((SectionHolder) sections.get(this.selectedTabIndex)).position = episodeIndex;
                }
                if (focusArea == 0) {
                    savedActionIndex = actionIndex;
                }
                openedSection = name.equals(UiMath.defaultTab(names, item.type == MediaType2.SERIE)) ? null : name;
                lastSection = name;
                this.selectedTabIndex = indexOf;
                episodeIndex = ((SectionHolder) sections.get(indexOf)).position;
                focusArea = countFor(name) <= 0 ? 0 : 3;
                renderSections();
            }
        }
    }

    /**
     * Returns the chosen season number only after a season was explicitly selected, else -1.
     */
    public final int selectedSeason() {
        if (seasonSelected) {
            ArrayList seasonList = this.seasons;
            if (!seasonList.isEmpty()) {
                return (Integer) seasonList.get(Math.min(seasonIndex, seasonList.size() - 1));
            }
        }
        return -1;
    }

    /**
     * Runs the first action once, when auto-play is requested, episodes are not loading and
     * actions exist. autoPlay is cleared before the run so the action cannot repeat.
     */
    public final void autoPlayIfReady() {
        if (autoPlay && !episodesLoading) {
            ArrayList actions = this.pendingActions;
            if (!actions.isEmpty() && !destroyed) {
                autoPlay = false;
                focusArea = 0;
                actionIndex = 0;
                updateHighlights();
                ((Runnable) actions.get(0)).run();
            }
        }
    }

    /**
     * TV only: restarts a 7 s timer for autoHideRunnable once a backdrop source is chosen and the
     * overlay is closed.
     */
    public final void scheduleBackdrop() {
        DetailPageTask runnable = this.autoHideRunnable;
        removeCallbacks(runnable);
        if (screen.isTv() && episodesOverlay == null && !destroyed && !savedBackdropSource.isEmpty()) {
            postDelayed(runnable, 7000L);
        }
    }

    /**
     * Asks once for full details by the list-provided external id. It runs only after lists
     * loaded, while no details were delivered yet, and if the list gave a positive id;
     * externalRequested then makes onLoadStepDone wait for externalDone.
     */
    public final void requestExternal() {
        if (!externalRequested && listsLoaded && loadedDetails == null) {
            MediaInfo2 listInfo = this.cachedMeta;
            if (listInfo.recordId > 0) {
                CatalogManager repo = this.repository;
                repo.checkThread();
                externalRequested = true;
                int id = listInfo.recordId;
                PlaybackResultHandler callback = new PlaybackResultHandler(this, 1);
                ErrorCode counter = new ErrorCode(21);
                repo.loadDetails(item, id, counter, callback);
            }
        }
    }

    /**
     * Clamps the position, derives the first shown index from it, re-renders only when that index
     * changes, and shifts the row by the remaining offset. onInterceptTouchEvent later rebuilds
     * scrollX from this index and translation.
     */
    public final void scrollItemsTo(int position) {
        int stride = itemStride();
        int index = UiMath.indexAt(scrollX = UiMath.clampScroll(position, maxScroll()), stride);
        if (index != episodeIndex) {
            episodeIndex = index;
            renderItems();
        }
        View view = posterRow;
        view.animate().cancel();
        view.setTranslationX(-UiMath.offsetIn(scrollX, stride));
    }

    /**
     * Creates a text view with the size in sp (TextView's default unit) and the given color, bold
     * when asked.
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
     * Applies a saved focus target unless in touch mode or a tab is still pending. For the action
     * area it prefers the button with the saved label, else the saved index clamped to the
     * buttons. The target is kept while an item index is still pending.
     */
    public final void restoreFocus() {
        FocusRestore restore = this.focusRestore;
        if (restore != null && !leftShadeDefault && pendingTabName == null) {
            ArrayList labels = new ArrayList<>();
            ArrayList actions = this.seasonTabViews;
            int size = actions.size();
            int i = 0;
            int j = 0;
            while (j < size) {
                Object o = actions.get(j);
                j++;
                labels.add(String.valueOf(((TextView) o).getText()));
            }
            int area = restore.area;
            if (area == 0) {
                focusArea = 0;
                String label = restore.label;
                int index = restore.index;
                if (!labels.isEmpty()) {
                    int found;
                    if (label == null) {
                        found = -1;
                    } else {
                        found = labels.indexOf(label);
                    }
                    i = found >= 0 ? found : Math.max(0, Math.min(index, labels.size() - 1));
                }
                actionIndex = i;
            } else if (area == 1 && !episodeTabViews.isEmpty()) {
                focusArea = 1;
            } else if (restore.area == 2 && !categoryTabViews.isEmpty()) {
                focusArea = 2;
            }
            if (pendingEpisodeIndex < 0) {
                this.focusRestore = null;
            }
            renderItems();
        }
    }

    /**
     * Item count of the named tab. Names other than episodes, cast and saga count as similar
     * titles.
     */
    public final int countFor(String name) {
        if (name.equals("Epis\u00f3dios")) {
            return currentEpisodes().size();
        }
        if (name.equals("Elenco")) {
            return castList.size();
        }
        if (name.equals("Saga")) {
            return castItems.size();
        }
        return similarItems.size();
    }

    /**
     * Applies a pending item index. Focus moves to items only if it was still on the first action,
     * so a choice made by the user is not overridden.
     */
    public final void applyPendingItem() {
        int pending = this.pendingEpisodeIndex;
        if (pending < 0) {
            return;
        }
        if (focusArea == 0 && actionIndex == 0) {
            focusArea = 3;
        }
        episodeIndex = pending;
        this.pendingEpisodeIndex = -1;
        renderItems();
        restoreFocus();
    }

    /**
     * Same counting rules as countFor, applied to the current tab.
     */
    public final int currentCount() {
        String name = currentTab();
        if (name.equals("Epis\u00f3dios")) {
            return currentEpisodes().size();
        }
        if (name.equals("Elenco")) {
            return castList.size();
        }
        if (name.equals("Saga")) {
            return castItems.size();
        }
        return similarItems.size();
    }

    /**
     * Turns a pending season number into seasonIndex once seasons are known, resets the episodes
     * position and schedules season info. Returns false while that season is missing or a season
     * is already selected.
     */
    public final boolean applyPendingSeason() {
        int season = pendingTabIndex;
        if (season >= 0 && !seasonSelected) {
            Integer boxed = season;
            int indexOf = seasons.indexOf(boxed);
            if (indexOf >= 0) {
                pendingTabIndex = -1;
                seasonSelected = true;
                seasonIndex = indexOf;
                setEpisodePosition(0);
                scheduleSeasonInfo();
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores late images after release. Otherwise the backdrop fades to 0.15 alpha over 350 ms,
     * TaggedRunnable mode 5 receives the bitmap at the end, and the backdrop timer restarts.
     */
    public final void onBackdropLoaded(Bitmap bitmap, String url) {
        if (destroyed) {
            return;
        }
        this.backdropUrl = url;
        if (!backdropShown) {
            backdropShown = true;
        }
        View view = backdropView;
        view.animate().cancel();
        view.animate().alpha(0.15F).setDuration(350L).withEndAction(new TaggedRunnable(5, this, bitmap)).start();
        scheduleBackdrop();
    }

    /**
     * Recomputes the tab names. If they changed, the previous tab is kept by name (or reset to the
     * first tab with item focus moved off), a pending tab is applied, and every row is rebuilt. If
     * unchanged, only the cast label and item rows are refreshed.
     */
    public final void refreshTabs() {
        ArrayList names = buildTabNames();
        String previous = currentTab();
        ArrayList current = this.tabNames;
        boolean same = names.equals(current);
        LinearLayout layout = episodePanel;
        int i = 0;
        if (!same) {
            current.clear();
            current.addAll(names);
            int indexOf = current.indexOf(previous);
            boolean pendingFound = true;
            if (indexOf < 0) {
                selectedTabIndex = 0;
                episodeIndex = 0;
                // The selected tab vanished, so focus leaves the items: to the actions on TV, to
                // the tabs on touch screens.
                if (focusArea == 3) {
                    focusArea = layout != null ? 0 : 1;
                }
            } else {
                selectedTabIndex = indexOf;
            }
            String pending = pendingTabName;
            if (pending == null || !current.contains(pending)) {
                pendingFound = false;
            }
            if (pendingFound) {
                selectedTabIndex = current.indexOf(pendingTabName);
                episodeIndex = 0;
                lastSection = openedSection = pendingTabName;
                pendingTabName = null;
            }
            buildTabs();
            buildSections();
            if (layout != null) {
                buildActions();
            }
            renderItems();
            if (pendingFound) {
                applyPendingItem();
            }
            return;
        }
        String tab = currentTab();
        if (tab.equals("Elenco") || tab.equals("Saga") || layout != null) {
            renderItems();
        }
        ArrayList tabs = this.episodeTabViews;
        if (tabs.size() > 0 && current.contains("Elenco")) {
            TextView view = (TextView) tabs.get(current.indexOf("Elenco"));
            String label;
            if (hasCrew) {
                label = "Elenco e equipe";
            } else {
                label = "Elenco";
            }
            if (!label.contentEquals(view.getText())) {
                view.setText(label);
            }
            ArrayList sections = episodeTabState;
            int size = sections.size();
            while (i < size) {
                Object o = sections.get(i);
                i++;
                SectionHolder section = (SectionHolder) o;
                if (section.name.equals("Elenco")) {
                    TextView title = section.title;
                    if (!label.contentEquals(title.getText())) {
                        title.setText(label);
                    }
                }
            }
        }
        updateCastVisibility();
    }

    /**
     * Builds an episode's label from loaded per-episode details and the fallback backdrops. The
     * pending flag is true within 6000 ms of the timer's creation while the show id is 0, or, for
     * a known show, unless this season was requested at least 6000 ms ago. Example: an unrequested
     * season stays pending.
     */
    public final MediaSettings episodeLabel(EpisodeItem episode) {
        long uptimeMillis = SystemClock.uptimeMillis();
        TrailerTimerHolder timer = this.trailerTimer;
        EpisodeInfo detail = null;
        if (timer != null) {
            int season = episode.season;
            int number = episode.episode;
            Map map = (Map) timer.episodeDetails.get(season);
            if (map != null) {
                detail = (EpisodeInfo) map.get(number);
            }
        }
        EpisodeIndexes extras = this.episodeExtras;
        String itemBackdrop = this.item.backdropUrl;
        String detailsBackdrop = details.backdropUrl;
        boolean pending;
        if (timer != null) {
            int season = episode.season;
            if (timer.enabled && timer.showId >= 0 && !timer.failedSeasons.contains(season)) {
                if (timer.showId == 0) {
                    pending = uptimeMillis - timer.createdAt < 6000L;
                } else {
                    Long requested = (Long) timer.requestedAt.get(season);
                    pending = !(requested != null && uptimeMillis - requested >= 6000L);
                }
            } else {
                pending = false;
            }
        } else {
            pending = false;
        }
        return EpisodeMatcher.resolveEpisode(episode, detail, extras, itemBackdrop, detailsBackdrop, pending);
    }

    /**
     * Creates the toast view lazily at the bottom center and brings it to the front. It announces
     * the message and restarts a 3.5 s hide timer, so a new message extends the display.
     */
    public final void showToast(String message) {
        if (toastView == null) {
            (toastView = makeTextView(16, -15265270, true)).setBackground(roundedBackground(-1529542, 22));
            toastView.setPadding(dp(18), dp(8), dp(18), dp(8));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 81);
            params.bottomMargin = dp(28);
            addView(toastView, params);
        }
        toastView.setText(message);
        toastView.setVisibility(0);
        toastView.bringToFront();
        PlaylistUtils2.announceAccessibility(toastView, message);
        DetailPageTask hide = this.similarTimeoutRunnable;
        removeCallbacks(hide);
        postDelayed(hide, 3500L);
    }

    /**
     * Records a target season, tab and item. The season is applied now if series info exists, a
     * missing tab is remembered until refreshTabs adds it, and the item is applied only once its
     * tab is selected.
     */
    public final void setPendingTarget(int index, int season, String tab) {
        pendingTabIndex = season;
        if (seriesInfo != null && applyPendingSeason()) {
            renderItems();
        }
        pendingEpisodeIndex = Math.max(0, index);
        int indexOf = tabNames.indexOf(tab);
        if (indexOf >= 0) {
            selectTab(indexOf);
            pendingTabName = null;
        } else {
            pendingTabName = tab;
        }
        if (pendingTabName == null) {
            applyPendingItem();
        }
    }

    /**
     * Touch screens shorter than 340 dp count as narrow; TV never does.
     */
    public final boolean isNarrow() {
        ScreenLayout sl = this.screen;
        return !sl.isTv() && sl.screenHeight < sl.dp(340);
    }

    /**
     * TV: saves the item position, returns to the default section, and gives focus back to the
     * action that was focused before the section opened.
     */
    public final void closeSection() {
        ArrayList sections = episodeTabState;
        if (this.selectedTabIndex < sections.size() && focusArea == 3) {
            ((SectionHolder) sections.get(this.selectedTabIndex)).position = episodeIndex;
        }
        openedSection = null;
        ArrayList names = this.tabNames;
        this.selectedTabIndex = Math.max(0, names.indexOf(lastSection = UiMath.defaultTab(names, item.type == MediaType2.SERIE)));
        focusArea = 0;
        actionIndex = Math.max(0, Math.min(savedActionIndex, seasonTabViews.size() - 1));
        renderSections();
    }

    /**
     * Registers for image-loader notifications. For series, the list of every known source is
     * checked once per key (CatalogManager.startCheck). For films, while nothing plays, the
     * generation counter (openCount) is bumped and the sorted sources go to a TaskRunner together
     * with that generation, which measures their video size.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CoverCache loader = this.imageLoader;
        DetailPageTask listener = this.loadStepRunnable;
        loader.callbacks.add(listener);
        CatalogManager repo = this.repository;
        FilterState current = this.item;
        if (current != null && current.type != MediaType2.FILME) {
            LinkedHashMap map = new LinkedHashMap<>();
            ArrayList sources = current.items;
            int size = sources.size();
            int i = 0;
            while (i < size) {
                Object o = sources.get(i);
                i++;
                ChannelEntry2 entry = repo.findList((Candidate) o);
                if (entry != null) {
                    map.put(entry.key, entry);
                }
            }
            repo.startCheck(false, map.keySet());
        }
        if (current != null && current.type == MediaType2.FILME && !repo.active) {
            int generation = ++repo.openCount;
            ArrayList list = new ArrayList<>(MediaUtils3.sortCandidates(current, null, repo.allSegmentIndexes(), null, null));
            Collections.sort(list, new SortComparator2(26));
            repo.prefetchExecutor.execute(new TaskRunner(repo, list, generation, 4));
        }
    }

    /**
     * Unregisters the listener, bumps the same generation counter handed to TaskRunner, and stops
     * the backdrop timer.
     */
    @Override
    public final void onDetachedFromWindow() {
        DetailPageTask listener = this.loadStepRunnable;
        imageLoader.callbacks.remove(listener);
        repository.openCount++;
        removeCallbacks(autoHideRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Never intercepts while a menu is open. On touch-down it switches to the touch look, stops a
     * fling and records the start. It intercepts at once only to catch a fling on the poster row;
     * later it intercepts when a move on the row passes touch slop horizontally.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        LinearLayout menu = this.menuLayout;
        boolean intercept = false;
        if (menu != null) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked == 0) {
            focusRestore = null;
            if (!leftShadeDefault) {
                leftShadeDefault = true;
                updateHighlights();
                renderItems();
            }
            boolean wasFlinging = flinging;
            stopFling();
            touchDownX = event.getX();
            this.touchDownY = event.getY();
            dragActive = false;
            float rawY = event.getRawY();
            View view = posterRow;
            boolean onStrip;
            if (view.getVisibility() == 0 && view.getHeight() != 0) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int top = location[1];
                onStrip = rawY >= top && rawY < view.getHeight() + top;
            } else {
                onStrip = false;
            }
            touchOnStrip = onStrip;
            // Rebuilds the absolute scroll offset from the first shown index and the row's current
            // translation, so a drag continues from where the row is drawn.
            int offset = itemStride() * this.episodeIndex;
            scrollX = Math.round(-view.getTranslationX()) + offset;
            VelocityTracker tracker = this.velocityTracker;
            if (tracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            } else {
                tracker.clear();
            }
            this.velocityTracker.addMovement(event);
            if (wasFlinging && touchOnStrip) {
                intercept = true;
            }
            if (intercept) {
                dragActive = true;
                dragStartX = scrollX;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return intercept;
        }
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.addMovement(event);
        }
        if (actionMasked == 2 && touchOnStrip && !dragActive
                && UiMath.dragAxis(event.getX() - touchDownX, event.getY() - this.touchDownY, touchSlop) == 1) {
            dragActive = true;
            touchDownX = event.getX();
            dragStartX = scrollX;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        // Up or cancel without a drag ends tracking here and recycles the tracker.
        if (actionMasked == 1 || actionMasked == 3) {
            VelocityTracker current = this.velocityTracker;
            if (current != null) {
                current.recycle();
                this.velocityTracker = null;
            }
        }
        return dragActive;
    }

    /**
     * While dragging, a move scrolls by the finger's distance from the drag start. Example:
     * dragStartX 840 with the finger 100 px to the right gives 740. Touches that are not drags go
     * to the normal handling.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!dragActive) {
            return super.onTouchEvent(event);
        }
        if (this.velocityTracker != null && event.getActionMasked() != 0) {
            this.velocityTracker.addMovement(event);
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    scrollItemsTo(dragStartX - Math.round(event.getX() - touchDownX));
                    return true;
                }
                dragActive = false;
                VelocityTracker tracker = this.velocityTracker;
                if (tracker != null) {
                    tracker.recycle();
                    this.velocityTracker = null;
                    return true;
                }
            } else {
                VelocityTracker tracker = this.velocityTracker;
                if (tracker != null) {
                    // Velocity is in px/s capped at maxFling and negated, because moving the
                    // finger left scrolls forward. A fling starts only above minFling and is
                    // bounded to 0..maxScroll(), and flingRunnable then runs on animation frames.
                    tracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = Math.round(-this.velocityTracker.getXVelocity());
                    if (Math.abs(velocity) > minFling) {
                        scroller.fling(scrollX, 0, velocity, 0, 0, maxScroll(), 0, 0);
                        flinging = true;
                        postOnAnimation(flingRunnable);
                    }
                }
                dragActive = false;
                VelocityTracker current = this.velocityTracker;
                if (current != null) {
                    current.recycle();
                    this.velocityTracker = null;
                }
            }
        }
        return true;
    }

    /**
     * The backdrop timer runs only while the window is visible.
     */
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == 0) {
            scheduleBackdrop();
            return;
        }
        removeCallbacks(autoHideRunnable);
    }

    /**
     * Labels and runnables stay parallel, so index i in one matches index i in the other.
     */
    public final void addAction(CharSequence label, Runnable runnable) {
        tabLabels.add(label);
        tabActions.add(runnable);
    }

    /**
     * Resets series data and asks up to 8 sources for episodes, each with this request's id and
     * its slot. With no sources, loading ends at once and the actions and row show the no-episodes
     * state.
     */
    public final void loadEpisodes() {
        episodesLoading = true;
        seriesInfo = null;
        seasons.clear();
        int i = 0;
        seasonSelected = false;
        renderItems();
        int request = ++episodeRequestId;
        SubtitleMode chosen = this.version;
        HashSet disabled = this.favoriteIds;
        ArrayList sources = MediaUtils3.sortCandidates(item, chosen, disabled, null, null);
        int count = Math.min(sources.size(), 8);
        episodeResults = new ContentSummary[count];
        pendingEpisodeCount = count;
        if (count == 0) {
            episodesLoading = false;
            buildActions();
            renderItems();
            return;
        }
        for (; i < count; i++) {
            Candidate source = (Candidate) sources.get(i);
            RowUpdateCallback callback = new RowUpdateCallback(this, request, i, 0);
            repository.fetchInfo(source, MediaType2.SERIE, callback);
        }
    }

    /**
     * Picks the backdrop once per page, preferring the details backdrop over the catalog one, and
     * cancels toastRunnable. The loader is told whether the source came from details, which
     * changes the requested height.
     */
    public final void chooseBackdrop() {
        removeCallbacks(toastRunnable);
        if (!destroyed && savedBackdropSource.isEmpty()) {
            ContentSummary info = this.details;
            String source;
            if (!info.backdropUrl.isEmpty()) {
                source = info.backdropUrl;
            } else {
                source = item.backdropUrl;
            }
            if (source != null && !source.isEmpty()) {
                savedBackdropSource = source;
                AppUtil.logInfo("p\u00e1gina: fundo escolhido pelos detalhes");
                loadBackdrop(source, !info.backdropUrl.isEmpty());
                scheduleBackdrop();
            }
        }
    }

    /**
     * Converts dp to pixels for this display, rounded to the nearest pixel.
     */
    public final int dp(int value) {
        return Math.round(TypedValue.applyDimension(1, value, getResources().getDisplayMetrics()));
    }

    /**
     * Episodes of the shown season, or an empty list before the series info loads or when that
     * season has none. The list comes straight from the episodes map.
     */
    public final List currentEpisodes() {
        if (seriesInfo != null) {
            ArrayList seasonList = this.seasons;
            if (!seasonList.isEmpty()) {
                List list = (List) seriesInfo.sections.get(seasonList.get(Math.min(seasonIndex, seasonList.size() - 1)));
                return list == null ? Collections.EMPTY_LIST : list;
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * TV delegates to openSection. Touch switches tabs only for a valid new index, resetting the
     * first shown item, any fling and the row offset.
     */
    public final void selectTab(int index) {
        if (episodePanel != null) {
            if (index >= 0) {
                ArrayList names = this.tabNames;
                if (index < names.size()) {
                    openSection((String) names.get(index));
                    return;
                }
            }
        } else if (index >= 0 && index < episodeTabViews.size() && index != this.selectedTabIndex) {
            this.selectedTabIndex = index;
            episodeIndex = 0;
            stopFling();
            posterRow.setTranslationX(0.0F);
            renderItems();
        }
    }

    /**
     * Similar titles count as loading until finished, while lists have not loaded or related
     * titles are still in flight.
     */
    public final boolean isSimilarLoading() {
        repository.checkThread();
        return !similarFinished && (!listsLoaded || relatedLoading && !relatedDone);
    }

    public final void dismissMenu() {
        ViewGroup group = menuRoot;
        if (group != null) {
            removeView(group);
        }
        menuRoot = null;
        menuLayout = null;
    }

    /**
     * Searches photos and ids for cast entries that have only a name. This runs only once lists
     * have loaded, without delivered details, and when no external request is outstanding. Each
     * normalized name is searched once.
     */
    public final void lookupCast() {
        CatalogManager repo = this.repository;
        repo.checkThread();
        if (!destroyed && listsLoaded && loadedDetails == null && (cachedMeta.recordId <= 0 || externalDone)) {
            ArrayList list = new ArrayList<>(castList);
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object o = list.get(i);
                i++;
                ProfileData person = (ProfileData) o;
                if (person.imageUrl.isEmpty() && person.count <= 0 && person.subtitle.isEmpty()) {
                    String key = TitleNormalizer.normalize(person.title);
                    if (!key.isEmpty() && requestedCast.add(key)) {
                        repo.searchPerson(person.title, true, new PersonResultCallback(this, 11), new PersonMissCallback(4, this, key));
                    }
                }
            }
        }
    }

    /**
     * Solid drawable with the corner radius given in dp.
     */
    public final GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = Strings.createColorDrawable(color);
        drawable.setCornerRadius(dp(radius));
        return drawable;
    }

    /**
     * Returns an empty rating until details settle, unless a certification is already known or the
     * title is adult; otherwise Badges builds it from the title and certification.
     */
    public final String ratingText() {
        boolean empty = meta.classification.isEmpty();
        FilterState current = this.item;
        if (empty && !detailsSettled && !current.selectedIds.contains("Adultos")) {
            return "";
        }
        return AppUtil.resolveRating(current, meta.classification);
    }
}
