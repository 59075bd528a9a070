/*
 * Builds the home screen and keeps it in step with the data store: a header with the logo, a
 * status area, the notice bell and the settings button, and a grid of five cards for live
 * channels, movies and series, continue watching, favorites or games of the day, and discover.
 * refreshContent reads the CatalogManager, derives the channel state through getLoadState and the
 * movie state through getHomeState, and from them rewrites card texts, the loading strip, poster
 * and logo backgrounds and the continue-watching covers, saving some of these to SharedPreferences
 * for the next launch. focusIndex, focusHidden and entryState are shared by updateFocus,
 * handleKeyEvent, setFocusIndex and the visibility callbacks, which keep the highlight, spoken
 * feedback and any pending "open when ready" request consistent. While the notice overlay is open,
 * keys go to it and the rest of the screen is hidden from accessibility services.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MainMenuView extends FrameLayout {
    public static final int UNSET = 0;
    /**
     * Captured once when the class is loaded; the logo strip log line reports how many
     * milliseconds after this moment its logos were requested.
     */
    public static long appStartMillis = SystemClock.elapsedRealtime();
    public boolean gamesShown;
    /**
     * Stays false until the first setGamesCard call, so that first call always applies, even when
     * it asks for the same value that gamesShown already holds.
     */
    public boolean shortcutSet;
    /**
     * Incremented by refreshShortcuts each time a background shortcut check starts; the new value
     * goes to ChannelPostTask with the start time, so each check carries its own sequence number.
     */
    public int refreshId;
    /**
     * Set by setEntryState only when the pending entry is card 3 and that card currently shows
     * Games of the Day.
     */
    public boolean openWhenReady;
    /**
     * Set when scheduleUpdate posts layoutTask and cleared on detach; while it is set, further
     * scheduleUpdate calls post nothing, so requests do not pile up.
     */
    public boolean scrollActive;
    /**
     * Highlight backgrounds are built lazily by updateFocus on its first run; the matching normal
     * background is whatever the button had at that moment.
     */
    public ProgressPillDrawable settingsSelectedBg;
    public Drawable settingsNormalBg;
    /**
     * Despite the name, this pair is the highlight and normal background of notificationsButton,
     * swapped in when focusIndex is 6.
     */
    public ProgressPillDrawable favoritesSelectedBg;
    public Drawable favoritesNormalBg;
    /**
     * Non-null only while the notice overlay is shown; showOverlay returns early when it is set
     * and closeOverlay clears it before removing the view.
     */
    public NoticeView overlay;
    /**
     * Recomputed on every refreshContent; true while either card is loading, or while a background
     * refresh runs and neither section is ready yet.
     */
    public boolean busy;
    /**
     * Holds the sticky flag and idleSince timestamp that let the loading title outlive the end of
     * a load by up to ten seconds.
     */
    public ScrollState loadingState;
    /**
     * -1 means no pending request; otherwise the focus index of the card whose OK was pressed
     * while its content was still loading.
     */
    public int entryState;
    // Índices de foco: 0=canais ao vivo, 1=filmes e séries, 2=continuar assistindo,
    // 3=favoritos ou jogos do dia, 4=descobrir, 5=ajustes, 6=avisos.
    public int focusIndex;
    public final TabClickListener refreshListener;
    public final HeaderTicker refreshTask;
    public final HeaderTicker layoutTask;
    /**
     * Maps each direct child to the accessibility importance it had before the overlay opened, so
     * closeOverlay can restore exactly those values.
     */
    public final HashMap<View, Integer> savedAccessibility;
    public final CatalogManager dataStore;
    public final InicioActionHandler navigator;
    public final CoverCache imageLoader;
    public final ScreenLayout metrics;
    /**
     * True when the focus highlight and spoken focus feedback are off; starts true on non-TV
     * devices, a touch sets it and the first remote key clears it.
     */
    public boolean focusHidden;
    public final FrameLayout contentFrame;
    public final TextView headerLabel;
    public final FrameLayout settingsButton;
    public final FrameLayout notificationsButton;
    public final TextView badgeView;          // Contador de avisos não lidos
    public final HeaderTicker attachTask;
    public final ShimmerCardView liveRow;
    public final ShimmerCardView moviesRow;
    public final PosterCard2 continueCard;
    public final PosterCard2 favoritesCard;
    public final PosterCard2 discoverCard;
    /**
     * scrollContent and scrollView stay null unless the constructor found that the cards do not
     * fit; updateFocus checks scrollView before scrolling.
     */
    public LinearLayout scrollContent;
    public ScrollView scrollView;
    public final LinearLayout loadingBar;
    public final SeekBarView spinner;
    public final TextView loadingTitle;
    public final TextView loadingSubtitle;
    public final TextView toastView;
    public final MenuAnimationTask hideToastTask;

    /**
     * Builds the whole view tree in order: header, card sizing, card rows, an optional scroll
     * wrapper, click wiring, then the loading strip and toast inside contentFrame. refreshContent
     * and updateFocus run last because they touch every card, the badge, the loading texts and the
     * toast.
     */
    public MainMenuView(Context context, CatalogManager dataStore, InicioActionHandler navigator) {
        super(context);
        ScrollState state = new ScrollState();
        // A negative idleSince means loading has not yet been seen to finish.
        state.idleSince = -1L;
        loadingState = state;
        entryState = -1;
        // The movies and series card holds the first focus.
        focusIndex = 1;
        refreshListener = new TabClickListener(this, 0);
        refreshTask = new HeaderTicker(this, 1);
        layoutTask = new HeaderTicker(this, 2);
        savedAccessibility = new HashMap<>();
        this.dataStore = dataStore;
        this.navigator = navigator;
        this.imageLoader = CoverCache.getInstance(context);
        this.metrics = TvDisplayUtils.computeScreenLayout(context);
        // Phones and tablets start with the highlight hidden; only TV shows it from the first
        // frame.
        focusHidden = !metrics.isTv();
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-15000287, -15855597, -15855597}));
        setClickable(true);
        setFocusable(false);
        setClipChildren(false);

        // Cabeçalho: logo, área de status, sino de avisos e Ajustes
        LinearLayout header = new LinearLayout(context);
        // 16 is Gravity.CENTER_VERTICAL, so logo, label and buttons share one vertical center.
        header.setGravity(16);
        int screenWidth = metrics.screenWidth;
        int sidePadding;
        if (metrics.isTv()) {
            // On TV the side padding is five percent of screen width, for example 1920 px gives 96
            // px; elsewhere it comes from the metrics.
            sidePadding = Math.round(screenWidth * 0.05F);
        } else {
            sidePadding = metrics.horizontalPadding;
        }
        header.setPadding(sidePadding, metrics.dp(metrics.isTv() ? 26 : 16), sidePadding, 0);
        header.addView(LogoHelper.createLogoView(context, metrics.dp(metrics.isTv() ? 76 : 56)));
        contentFrame = new FrameLayout(context);
        // Zero width with weight 1 lets contentFrame take all space between the logo and the
        // label; it later hosts the loading strip and the toast on top of each other.
        header.addView(contentFrame, new LinearLayout.LayoutParams(0, -2, 1.0F));
        headerLabel = createText(metrics.isTv() ? 16 : 14, -4933440, false);
        header.addView(headerLabel);
        settingsButton = new FrameLayout(context);
        int buttonSize = metrics.dp(metrics.isTv() ? 44 : 40);
        // A corner radius of half the side turns the square button into a circle.
        float buttonRadius = buttonSize / 2.0F;
        settingsButton.setBackground(roundedDrawable(-14736599, buttonRadius));
        ImageView settingsIcon = new ImageView(context);
        settingsIcon.setImageDrawable(new VectorShapeDrawable(1));
        // Icons take half the button side, for example an 88 px button holds a 44 px icon,
        // centered by gravity 17.
        int iconSize = Math.round(buttonSize * 0.5F);
        settingsButton.addView(settingsIcon, new FrameLayout.LayoutParams(iconSize, iconSize, 17));
        settingsButton.setContentDescription("Ajustes");
        header.setClipChildren(false);
        notificationsButton = new FrameLayout(context);
        notificationsButton.setClipChildren(false);
        notificationsButton.setBackground(roundedDrawable(-14736599, buttonRadius));
        ImageView bellIcon = new ImageView(context);
        bellIcon.setImageDrawable(new VectorShapeDrawable(2));
        notificationsButton.addView(bellIcon, new FrameLayout.LayoutParams(iconSize, iconSize, 17));
        // The badge text uses the same dark color as the toast so both read on the same accent
        // background.
        badgeView = createText(metrics.isTv() ? 11 : 10, -15265270, true);
        badgeView.setGravity(17);
        badgeView.setSingleLine(true);
        int badgeSize = metrics.dp(metrics.isTv() ? 19 : 18);
        badgeView.setMinWidth(badgeSize);
        badgeView.setPadding(metrics.dp(4), 0, metrics.dp(4), 0);
        badgeView.setBackground(roundedDrawable(-1529542, badgeSize / 2.0F));
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO; the unread count is spoken through the bell's
        // content description instead, set by updateBadge.
        badgeView.setImportantForAccessibility(2);
        // 8388661 is Gravity.TOP | Gravity.END, pinning the badge to the bell's top right corner.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, badgeSize, 8388661);
        // The negative margins push the badge slightly past the bell's edge; this only stays
        // visible because the bell and the header do not clip their children.
        badgeParams.topMargin = -metrics.dp(3);
        badgeParams.rightMargin = -metrics.dp(3);
        notificationsButton.addView(badgeView, badgeParams);
        LinearLayout.LayoutParams bellParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        bellParams.leftMargin = metrics.dp(14);
        header.addView(notificationsButton, bellParams);
        LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        settingsParams.leftMargin = metrics.dp(12);
        header.addView(settingsButton, settingsParams);
        // Runs before the header is attached; it only needs badgeView and notificationsButton,
        // which both exist by now.
        updateBadge();
        addView(header, new FrameLayout.LayoutParams(-1, -2, 48));
        // Posted from onAttachedToWindow and removed on detach.
        attachTask = new HeaderTicker(this, 0);

        // Medidas dos cards: empilhados (vertical) ou lado a lado
        int vertical = metrics.landscape ? 1 : 0;
        // vertical is 1 when metrics.landscape is true, and then the two big cards stack; the same
        // int is used as bigRow's orientation, so gaps and rows switch together.
        int gap = metrics.dp(vertical != 0 ? 14 : 28);
        int rowGap = metrics.dp(vertical != 0 ? 14 : 22);
        int topSpace = metrics.dp(metrics.isTv() ? 112 : 84);
        int bottomSpace = metrics.dp(metrics.isTv() ? 40 : 20);
        // rowWidth is the space between both side paddings, shared by the big row and the small
        // row.
        int rowWidth = screenWidth - sidePadding * 2;
        int screenHeight = metrics.screenHeight;
        int smallHeight;
        if (vertical != 0) {
            smallHeight = metrics.dp(96);
        } else {
            // Side by side, the small row height is 19 percent of screen height, for example 1080
            // px gives 205 px; stacked, it is a fixed 96 dp.
            smallHeight = Math.round(screenHeight * 0.19F);
        }
        float density = metrics.density;
        if (!metrics.isTv()) {
            // Outside TV the small cards never go below 48 dp, even if that makes the layout
            // taller than the screen.
            smallHeight = Math.max(smallHeight, Math.round(48 * density));
        }
        int bigWidth;
        int bigHeight;
        if (vertical != 0) {
            bigWidth = rowWidth;
            // Stacked cards take the full row width, and their height is the smaller of 56 percent
            // of that width and half of what remains under the header. For example, rowWidth 1000,
            // screenHeight 2000, topSpace 252, bottomSpace 60, smallHeight 288, rowGap 42 gives
            // min(560, 658) = 560.
            bigHeight = Math.min(Math.round(rowWidth * 0.56F),
                    (screenHeight - topSpace - bottomSpace - smallHeight - rowGap * 2) / 2);
        } else {
            // Side by side, each big card gets half the row minus the gap, and its height is the
            // smaller of 62 percent of that width and the space left, never below zero.
            bigWidth = (rowWidth - gap) / 2;
            bigHeight = Math.max(0, Math.min(Math.round(bigWidth * 0.62F),
                    screenHeight - topSpace - bottomSpace - smallHeight - rowGap));
        }
        if (!metrics.isTv()) {
            // Outside TV the big cards keep at least 88 dp; any overflow this causes is absorbed
            // by the scroll fallback further down.
            bigHeight = Math.max(bigHeight, Math.round(88 * density));
        }
        int centerOffset;
        if (vertical == 0 && !metrics.isTv()) {
            // Only the phone side-by-side layout is centered vertically, by splitting the leftover
            // height in two; stacked and TV layouts start right under topSpace.
            centerOffset = Math.max(0, screenHeight - topSpace - bottomSpace - bigHeight - rowGap - smallHeight) / 2;
        } else {
            centerOffset = 0;
        }

        LinearLayout cards = new LinearLayout(context);
        cards.setOrientation(1);
        cards.setClipChildren(false);
        LinearLayout bigRow = new LinearLayout(context);
        bigRow.setOrientation(vertical);
        bigRow.setClipChildren(false);
        liveRow = new ShimmerCardView(this, context, bigWidth, bigHeight, true);
        moviesRow = new ShimmerCardView(this, context, bigWidth, bigHeight, false);
        LinearLayout.LayoutParams liveParams = new LinearLayout.LayoutParams(bigWidth, bigHeight);
        LinearLayout.LayoutParams moviesParams = new LinearLayout.LayoutParams(bigWidth, bigHeight);
        if (vertical != 0) {
            moviesParams.topMargin = rowGap;
        } else {
            moviesParams.leftMargin = gap;
        }
        bigRow.addView(liveRow, liveParams);
        bigRow.addView(moviesRow, moviesParams);
        cards.addView(bigRow);
        LinearLayout smallRow = new LinearLayout(context);
        smallRow.setClipChildren(false);
        // Stacked, the small row splits the width into three equal cards. Side by side, continue
        // matches one big card and the other two split the second big card, so both rows line up:
        // bigWidth 500 and gap 56 give 222 each, and 500+56+222+56+222 = 1056 = 2×500+56.
        int continueWidth = vertical != 0 ? (rowWidth - gap * 2) / 3 : bigWidth;
        int sideWidth = vertical != 0 ? continueWidth : (bigWidth - gap) / 2;
        continueCard = new PosterCard2(this, context, continueWidth, smallHeight, true);
        favoritesCard = new PosterCard2(this, context, sideWidth, smallHeight, false);
        discoverCard = new PosterCard2(this, context, sideWidth, smallHeight, false);
        // May be null; it is passed unchanged to EntryListCache.resolveFlag.
        Boolean manualShortcut = dataStore.getGamesShortcut();
        if (vertical != 0) {
            TextView title = favoritesCard.titleView;
            title.setSingleLine(false);
            title.setMaxLines(2);
        }
        // The first setGamesCard call always applies because shortcutSet is still false.
        setGamesCard(EntryListCache.resolveFlag(2, false, manualShortcut));
        if (vertical != 0) {
            TextView title = discoverCard.titleView;
            title.setSingleLine(false);
            title.setMaxLines(2);
        }
        discoverCard.setInfo(new VectorShapeDrawable(0), "Descobrir", "Estreias e tudo sobre cinema");
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(continueWidth, smallHeight);
        LinearLayout.LayoutParams favoritesParams = new LinearLayout.LayoutParams(sideWidth, smallHeight);
        LinearLayout.LayoutParams discoverParams = new LinearLayout.LayoutParams(sideWidth, smallHeight);
        favoritesParams.leftMargin = gap;
        discoverParams.leftMargin = gap;
        smallRow.addView(continueCard, continueParams);
        smallRow.addView(favoritesCard, favoritesParams);
        smallRow.addView(discoverCard, discoverParams);
        LinearLayout.LayoutParams smallRowParams = new LinearLayout.LayoutParams(-2, -2);
        smallRowParams.topMargin = rowGap;
        cards.addView(smallRow, smallRowParams);
        int cardsTop = topSpace + centerOffset;
        // Adds up the full content height: two big cards and a gap when stacked, one big card
        // otherwise, then the top offset, row gap, small row and bottom space.
        int totalHeight = (vertical != 0 ? bigHeight * 2 + rowGap : bigHeight) + cardsTop + rowGap + smallHeight + bottomSpace;
        // Only non-TV layouts fall back to scrolling; TV keeps the fixed frame even if the total
        // is larger than the screen.
        if (!metrics.isTv() && totalHeight > screenHeight) {
            // Não cabe na tela: cabeçalho e cards passam para uma rolagem
            removeView(header);
            // The header was already added to this frame; it is moved into scrollContent so it
            // scrolls together with the cards.
            scrollContent = new LinearLayout(context);
            scrollContent.setOrientation(1);
            scrollContent.setClipChildren(false);
            scrollContent.setPadding(0, 0, 0, bottomSpace);
            scrollContent.addView(header, new LinearLayout.LayoutParams(-1, -2));
            LinearLayout.LayoutParams cardsParams = new LinearLayout.LayoutParams(-2, -2);
            // 1 is Gravity.CENTER_HORIZONTAL, centering the cards block within the scrolling
            // column.
            cardsParams.gravity = 1;
            cardsParams.topMargin = metrics.dp(12);
            scrollContent.addView(cards, cardsParams);
            scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setClipChildren(false);
            scrollView.addView(scrollContent, new FrameLayout.LayoutParams(-1, -2));
            addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        } else {
            // 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL; the cards sit below the header at
            // cardsTop.
            FrameLayout.LayoutParams cardsParams = new FrameLayout.LayoutParams(-2, -2, 49);
            cardsParams.topMargin = cardsTop;
            addView(cards, cardsParams);
        }
        // Listener indices 0 to 5 match the focusIndex values used by handleKeyEvent. Every card
        // and button is made non-focusable, so remote navigation never goes through the platform
        // focus system and is handled entirely by handleKeyEvent.
        liveRow.setOnClickListener(new OptionClickListener(this, navigator, 0));
        liveRow.setFocusable(false);
        moviesRow.setOnClickListener(new OptionClickListener(this, navigator, 1));
        moviesRow.setFocusable(false);
        continueCard.setOnClickListener(new OptionClickListener(this, navigator, 2));
        continueCard.setFocusable(false);
        favoritesCard.setOnClickListener(new OptionClickListener(this, navigator, 3));
        favoritesCard.setFocusable(false);
        discoverCard.setOnClickListener(new OptionClickListener(this, navigator, 4));
        discoverCard.setFocusable(false);
        settingsButton.setOnClickListener(new OptionClickListener(this, navigator, 5));
        settingsButton.setFocusable(false);
        // The bell uses its own click action rather than an OptionClickListener; the matching key
        // path opens the overlay through showOverlay.
        notificationsButton.setOnClickListener(new ClickHandler3(this, 3));
        notificationsButton.setFocusable(false);

        // Faixa de "carregando" no cabeçalho
        loadingBar = new LinearLayout(context);
        // 16 is Gravity.CENTER_VERTICAL, lining up the spinner and the two text lines.
        loadingBar.setGravity(16);
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(318767103);
        // The stroke never goes below 1 px, so low-density screens still get a visible outline.
        pill.setStroke(Math.max(1, Math.round(density * 0.75F)), 536870911);
        pill.setCornerRadius(metrics.dp(metrics.isTv() ? 28 : 22));
        loadingBar.setBackground(pill);
        loadingBar.setPadding(metrics.dp(22), 0, metrics.dp(26), 0);
        if (metrics.isTv()) {
            loadingBar.setMinimumWidth(metrics.dp(440));
        }
        // Spinner stroke width is 2.5 dp rounded, with a floor of 2 px.
        spinner = new SeekBarView(context, Math.max(2, Math.round(2.5F * density)));
        loadingBar.addView(spinner, new LinearLayout.LayoutParams(metrics.dp(metrics.isTv() ? 26 : 22),
                metrics.dp(!metrics.isTv() ? 22 : 26)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(1);
        loadingTitle = createText(metrics.isTv() ? 18 : 15, -1117450, true);
        loadingSubtitle = createText(metrics.isTv() ? 13 : 12, -4933440, false);
        loadingTitle.setText("Carregando seus conte\u00fados");
        loadingSubtitle.setText("Aguarde um instante, j\u00e1 vamos abrir.");
        for (TextView label : new TextView[]{loadingTitle, loadingSubtitle}) {
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
        }
        loadingSubtitle.setPadding(0, metrics.dp(3), 0, 0);
        texts.addView(loadingTitle);
        texts.addView(loadingSubtitle);
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(-2, -2);
        textsParams.leftMargin = metrics.dp(14);
        loadingBar.addView(texts, textsParams);
        // 8 is GONE; the strip appears only through setLoadingVisible.
        loadingBar.setVisibility(8);
        // 17 is Gravity.CENTER; the strip is centered in contentFrame with 12 dp margins on both
        // sides.
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2, metrics.dp(metrics.isTv() ? 56 : 44), 17);
        barParams.leftMargin = metrics.dp(12);
        barParams.rightMargin = metrics.dp(12);
        contentFrame.addView(loadingBar, barParams);
        toastView = createText(metrics.isTv() ? 16 : 14, -15265270, true);
        toastView.setBackground(roundedDrawable(-1529542, metrics.dp(20)));
        toastView.setPadding(metrics.dp(16), metrics.dp(7), metrics.dp(16), metrics.dp(7));
        toastView.setGravity(17);
        // Long messages wrap to at most two lines inside the pill.
        TvDisplayUtils.limitLines(toastView, 2);
        toastView.setVisibility(8);
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(-2, -2, 17);
        toastParams.leftMargin = metrics.dp(12);
        toastParams.rightMargin = metrics.dp(12);
        contentFrame.addView(toastView, toastParams);
        // Posted by showToast with a delay that grows with message length.
        hideToastTask = new MenuAnimationTask(this, 1);
        // Fills all card texts and strips right away; it also refreshes the badge again, which is
        // harmless because updateBadge only rewrites text and visibility.
        refreshContent();
        updateFocus();
    }

    public static GradientDrawable roundedDrawable(int color, float radius) {
        // Creates a new drawable on every call, so no two views share drawable state.
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    // Cortina de avisos sobre a tela inicial; a Home fica oculta para o TalkBack enquanto ela está aberta.
    public final void showOverlay(HashSet set) {
        // A second request while the overlay is already open is ignored.
        if (overlay != null) return;
        focusIndex = 6;
        // An OK press still pending from loading is dropped, because the user has moved to the
        // notices.
        if (entryState >= 0) cancelEntryState();
        Context ctx = getContext();
        overlay = new NoticeView(ctx, metrics, dataStore, set, !focusHidden,
                new TaskWrapper(this, 8));
        // Children are recorded and hidden before the overlay is added, so the overlay itself is
        // never in the map and stays reachable by accessibility services.
        savedAccessibility.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            savedAccessibility.put(child, child.getImportantForAccessibility());
            child.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        liveRow.updateAnimation();
        // Pausa o marquee do card de Jogos
        TextView marqueeHost = favoritesCard.subtitleView;
        // A marquee only scrolls while its view is selected; clearing selection pauses it, and
        // closeOverlay selects it again.
        if (marqueeHost.getEllipsize() == TextUtils.TruncateAt.MARQUEE) marqueeHost.setSelected(false);
        updateFocus();
    }

    public final void refreshContent() {
        // Guarded because the field can still be unset if this runs early.
        if (badgeView != null) updateBadge();
        refreshShortcuts();
        // The totals shown on the movies card come from failureCount and state as the data store
        // keeps them.
        int movieTotal = dataStore.movieCount;
        int seriesTotal = dataStore.seriesCount;
        Locale pt = new Locale("pt", "BR");
        // Computed once here and reused for the continue-watching branch at the end.
        boolean catalogLoaded = dataStore.hasCatalog() && dataStore.hasPendingWork();
        int moviesContract = getHomeState();
        int liveContract = getLoadState();

        // Ready shows both totals with Brazilian grouping, for example 12345 and 800 become
        // "12.345 filmes · 800 séries".
        if (moviesContract == 1) {
            moviesRow.setTexts("Filmes e s\u00e9ries",
                    String.format(pt, "%,d filmes  \u00b7  %,d s\u00e9ries", movieTotal, seriesTotal));
        } else if (moviesContract == 3) {
            moviesRow.setTexts("Filmes e s\u00e9ries", "Nada nas suas listas ainda");
        } else {
            // entryState 1 means OK was pressed on this card while it was loading, so the subtitle
            // promises to open it by itself.
            moviesRow.setTexts("Filmes e s\u00e9ries",
                    entryState == 1 ? "Abrindo assim que ficar pronto\u2026" : "Preparando os filmes e s\u00e9ries\u2026");
        }

        int channels = dataStore.aoVivoList.size();
        // The last channel id is read from preferences and resolved through channelIndex; if
        // either step finds nothing, last is null and the suffix is left out.
        String lastChannelId = dataStore.prefs().getString("aovivo_ultimo", null);
        CategoryFilter last = dataStore.findChannel(dataStore.channelIndex.resolve(lastChannelId));
        if (liveContract == 1) {
            liveRow.setTexts("Canais ao vivo", String.format(pt, "%,d canais", channels)
                    + (last != null ? "  \u00b7  \u00daltimo: " + last.title : ""));
        } else if (liveContract == 3) {
            liveRow.setTexts("Canais ao vivo", "Suas listas n\u00e3o t\u00eam canais ao vivo");
        } else if (liveContract == 4) {
            liveRow.setTexts("Canais ao vivo", "Canais fora do ar agora. Tente mais tarde.");
        } else {
            liveRow.setTexts("Canais ao vivo",
                    entryState == 0 ? "Abrindo assim que ficar pronto\u2026" : "Preparando os canais\u2026");
        }
        // Only state 2 counts as loading; the cards use it to show their expanded loading look.
        moviesRow.setExpanded(moviesContract == 2);
        liveRow.setExpanded(liveContract == 2);

        // pendingWork needs the store paused, budget left and at least one source.
        boolean pendingWork = dataStore.paused && dataStore.budget.hasRemaining() && !dataStore.getLists().isEmpty();
        // A background refresh alone only keeps the strip visible while neither section is ready;
        // once either becomes ready, refreshing stops counting as busy.
        busy = liveContract == 2 || moviesContract == 2
                || pendingWork && liveContract != 1 && moviesContract != 1;

        // Textos da faixa de carregamento
        ScrollState state = loadingState;
        // Snapshot of three counters read once so both subtitles work from the same values.
        int[] counters = {dataStore.generation.get(), dataStore.activeCount.get(), dataStore.attemptCount.get()};
        long now = SystemClock.elapsedRealtime();
        boolean refreshing = pendingWork && liveContract != 1 && moviesContract != 1;
        boolean loading = liveContract == 2 || moviesContract == 2;
        String[] lines;
        if (loading) {
            lines = new String[]{"Carregando seus conte\u00fados", "Aguarde um instante, j\u00e1 vamos abrir."};
        } else {
            lines = new String[]{"Atualizando conte\u00fados", "Buscando as novidades\u2026"};
        }
        // Refresh progress needs at least two lists and one finished; done is capped at total, so
        // done 7 and total 5 reads "5 de 5", and done 0 keeps the generic text.
        if ("Atualizando conte\u00fados".equals(lines[0])) {
            int done = counters[0];
            int total = counters[1];
            lines[1] = total >= 2 && done > 0
                    ? "Atualizando as listas \u00b7 " + Math.min(done, total) + " de " + total
                    : "Buscando as novidades\u2026";
        } else if ("Carregando seus conte\u00fados".equals(lines[0])) {
            // Load progress uses attemptCount and shows only while strictly below total; at 5 of 5
            // the generic wait text returns.
            int done = counters[2];
            int total = counters[1];
            lines[1] = total >= 2 && done > 0 && done < total
                    ? "Carregando as listas \u00b7 " + done + " de " + total
                    : "Aguarde um instante, j\u00e1 vamos abrir.";
        }
        // When both loading and refreshing are off, the moment of going idle is recorded once.
        // When activity resumes, sticky is dropped if idle lasted over 10 s or the clock went
        // backwards. For example, a load ending at 100 s and a refresh starting at 105 s keeps the
        // "Carregando" title, while a refresh at 115 s shows "Atualizando".
        if (!loading && !refreshing) {
            if (state.sticky && state.idleSince < 0L) state.idleSince = now;
        } else {
            // O título "Carregando" se mantém até 10 s depois do fim do carregamento
            if (state.sticky) {
                long since = state.idleSince;
                if (since >= 0L && (now < since || now - since > 10000L)) state.sticky = false;
            }
            state.idleSince = -1L;
            if (loading) {
                state.sticky = true;
            } else if (state.sticky) {
                lines[0] = "Carregando seus conte\u00fados";
            }
        }
        // Text is set only when it changed, which avoids needless relayout on every refresh.
        if (!lines[0].contentEquals(loadingTitle.getText())) loadingTitle.setText(lines[0]);
        if (!lines[1].contentEquals(loadingSubtitle.getText())) loadingSubtitle.setText(lines[1]);
        // A visible toast has priority: showToast hides the strip, and it stays hidden here until
        // the toast is gone.
        if (toastView.getVisibility() != VISIBLE) setLoadingVisible(busy);

        // Capas ao fundo do card de filmes e séries
        ShimmerCardView movies = moviesRow;
        // Collects up to 24 distinct non-empty poster URLs from visible home shelves, in shelf
        // order; the labelled break leaves both loops at once.
        ArrayList<String> posters = new ArrayList<>();
        shelves:
        for (MediaSection shelf : (List<MediaSection>) dataStore.getSections(MenuSection.INICIO)) {
            if (shelf.hidden) continue;
            for (Object item : shelf.items) {
                String url = PlaylistUtils2.posterUrl(((FilterState) item).sortKey, "w342");
                if (!url.isEmpty() && !posters.contains(url)) posters.add(url);
                if (posters.size() >= 24) break shelves;
            }
        }
        MainMenuView host = movies.owner;
        int spacing = host.metrics.dp(4);
        // The grid array is read as slot count, poster width and poster height, in that order.
        int[] grid = AppUtil.computeLayout(movies.width, movies.height, spacing);
        int slots = grid[0];
        long nowMillis = System.currentTimeMillis();
        ArrayList<String> shown = new ArrayList<>();
        if (!posters.isEmpty() && slots > 0) {
            int posterCount = posters.size();
            int count = Math.min(slots, posterCount);
            // O conjunto de capas muda a cada 6 horas
            int start = (int) (Math.max(0L, nowMillis) / 21600000L * count % posterCount);
            // The window shifts every six hours. With 24 posters and 5 slots, period number 10
            // starts at 50 mod 24 = 2 and shows posters 2 to 6; the next period starts at 55 mod
            // 24 = 7. Indexes wrap around the list.
            for (int p = 0; p < count; p++) {
                shown.add(posters.get((start + p) % posterCount));
            }
        }
        // Posters are rebuilt only when the chosen URLs changed, so an unchanged set is not
        // reloaded on each refresh.
        if (!shown.equals(movies.childViews)) {
            movies.childViews = shown;
            LinearLayout row = movies.innerLayout;
            row.removeAllViews();
            row.setGravity(49);
            int posterWidth = grid[1];
            int posterHeight = grid[2];
            // Images are requested at least height/1.5 wide, for example a 150 px tall slot asks
            // for 100 px.
            int requestWidth = Math.max(posterWidth, Math.round(posterHeight / 1.5F));
            for (int p = 0; p < shown.size(); p++) {
                ImageView poster = new ImageView(movies.getContext());
                poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                poster.setAlpha(0.55F);
                LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(posterWidth, posterHeight);
                if (p > 0) posterParams.leftMargin = spacing;
                row.addView(poster, posterParams);
                String url = shown.get(p);
                // A cached bitmap is shown at once; otherwise the loader is asked for it and
                // CallbackAdapter receives the result for this poster.
                Bitmap cached = host.imageLoader.getCached(requestWidth, url);
                if (cached != null) {
                    poster.setImageBitmap(cached);
                } else {
                    host.imageLoader.load(url, requestWidth, posterHeight,
                            new CallbackAdapter(movies, 6, url, poster), null);
                }
            }
        }

        // Logos do card ao vivo: recentes e favoritos primeiro, depois o restante da lista
        HashMap<String, String> logoById = new HashMap<>();
        // Recent channels come first and favorites second; ids already taken, missing or hidden
        // channels, and logos already used by another id are skipped, up to 14 ids.
        LinkedHashSet recentSet = dataStore.getRecentChannels();
        ArrayList recent = new ArrayList<>(recentSet);
        ArrayList favorites = dataStore.getFavoriteChannels();
        ArrayList<String> channelIds = new ArrayList<>();
        collect:
        for (List ids : Arrays.asList(new List[]{recent, favorites})) {
            for (Object entry : ids) {
                String id = (String) entry;
                if (channelIds.size() >= 14) break collect;
                if (id != null && !channelIds.contains(id)) {
                    CategoryFilter channel = dataStore.findChannel(id);
                    if (channel != null && !channel.isSelected) {
                        String logo = channel.excludedTerm;
                        if (logo != null && !logo.isEmpty() && !logoById.containsValue(channel.excludedTerm)) {
                            logoById.put(id, channel.excludedTerm);
                            channelIds.add(id);
                        }
                    }
                }
            }
        }
        // Rebuilds the logo list in id order from the map filled above.
        ArrayList<String> logos = new ArrayList<>();
        for (String id : channelIds) {
            logos.add(logoById.get(id));
        }
        List allChannels = dataStore.aoVivoList;
        // The rest is filled from the full channel list, scanning at most its first 600 entries
        // and stopping at 14 distinct logos.
        for (int c = 0; c < allChannels.size() && c < 600 && logos.size() < 14; c++) {
            CategoryFilter channel = (CategoryFilter) allChannels.get(c);
            if (channel != null && !channel.isSelected) {
                String logo = channel.excludedTerm;
                if (logo != null && !logo.isEmpty() && !logos.contains(channel.excludedTerm)) {
                    logos.add(channel.excludedTerm);
                }
            }
        }
        int logoState;
        // A store with a catalog but no sources always maps to 2. Otherwise channel state 2 gives
        // 0 (loading), 1 gives 1 (ready), 3 gives 2, and anything else gives 3.
        if (!dataStore.hasCatalog() || !dataStore.getLists().isEmpty()) {
            if (liveContract == 2) {
                logoState = 0;
            } else if (liveContract == 1) {
                logoState = 1;
            } else if (liveContract != 3) {
                logoState = 3;
            } else {
                logoState = 2;
            }
        } else {
            logoState = 2;
        }
        // In incognito mode the saved logo list is neither read nor written.
        boolean incognito = dataStore.isIncognito();
        String savedLogos;
        if (dataStore.isIncognito()) {
            savedLogos = null;
        } else {
            savedLogos = getContext().getSharedPreferences("faixa_logos", 0).getString("logos", null);
        }
        LogoPlan plan;
        if (incognito) {
            plan = new LogoPlan(1, logos, null);
        } else if (logoState == 0) {
            // Enquanto carrega, usa os logos guardados da última vez
            if (logos.isEmpty()) {
                // While loading with no fresh logos, the list saved last time is reused:
                // newline-separated, filtered by isLogoUrl, without duplicates and capped at 14.
                logos = new ArrayList<>();
                if (savedLogos != null) {
                    for (String logo : savedLogos.split("\n")) {
                        if (PlaylistUtils2.isLogoUrl(logo) && !logos.contains(logo) && logos.size() < 14) {
                            logos.add(logo);
                        }
                    }
                }
            }
            plan = new LogoPlan(1, logos, null);
        } else if (logoState == 1) {
            // When ready, up to 14 valid logo URLs are joined with newlines to be saved for the
            // next launch.
            StringBuilder builder = new StringBuilder();
            int written = 0;
            for (String logo : logos) {
                if (PlaylistUtils2.isLogoUrl(logo) && written < 14) {
                    if (written > 0) builder.append('\n');
                    builder.append(logo);
                    written++;
                }
            }
            plan = new LogoPlan(1, logos, builder.toString());
        } else if (logoState == 2) {
            // An empty string makes the saved list empty rather than leaving it alone.
            plan = new LogoPlan(1, logos, "");
        } else {
            // A null saved text leaves preferences untouched.
            plan = new LogoPlan(1, logos, null);
        }
        String logosToSave = (String) plan.savedText;
        // Preferences are written only when the value differs; apply() saves in the background.
        if (logosToSave != null) {
            SharedPreferences logoPrefs = getContext().getSharedPreferences("faixa_logos", 0);
            if (!logosToSave.equals(logoPrefs.getString("logos", null))) {
                logoPrefs.edit().putString("logos", logosToSave).apply();
            }
        }
        ShimmerCardView live = liveRow;
        List planned = (List) plan.logos;
        // The same logo list only refreshes the strip animation; a new list resets the animator,
        // views, bitmaps and position first.
        if (planned.equals(live.listeners)) {
            live.updateAnimation();
        } else {
            live.listeners = planned;
            ValueAnimator animator = live.shimmerAnimator;
            if (animator != null) {
                animator.cancel();
                live.shimmerAnimator = null;
            }
            FrameLayout strip = live.badgeContainer;
            strip.removeAllViews();
            live.pendingItems = null;
            live.animationStep = 0;
            View liveBadge = live.badge;
            // The live badge and the fallback icon are shown alternately, depending on liveTv.
            liveBadge.setVisibility(live.liveTv ? VISIBLE : GONE);
            View fallback = live.fallbackIcon;
            if (fallback != null) {
                fallback.setVisibility(!live.liveTv ? VISIBLE : GONE);
            }
            // INVISIBLE keeps the strip's space in the layout while its logos are still missing.
            strip.setVisibility(INVISIBLE);
            if (!planned.isEmpty()) {
                MainMenuView logoHost = live.owner;
                int[] logoSize = PlaylistUtils2.logoSize(live.width, live.height, logoHost.metrics.density);
                int logoWidth = logoSize[0];
                int logoHeight = logoSize[1];
                AppUtil.logInfo("faixa: pedida (" + planned.size() + " logos) +"
                        + (SystemClock.elapsedRealtime() - appStartMillis) + " ms da abertura");
                HashMap<String, Bitmap> loaded = new HashMap<>();
                // The remaining count sits in a one-element array so the load and error callbacks
                // can share and lower it.
                int[] pending = {planned.size()};
                WorkTask showLogos = new WorkTask(live, 13, planned, loaded);
                for (String logo : (List<String>) planned) {
                    Bitmap cached = logoHost.imageLoader.getCached(logoWidth, logo);
                    if (cached != null) {
                        loaded.put(logo, cached);
                        pending[0]--;
                        continue;
                    }
                    logoHost.imageLoader.load(logo, logoWidth, logoHeight,
                            new BitmapLoadCallback2(live, planned, loaded, logo, pending, showLogos),
                            new QueuedJob(live, planned, pending, showLogos, 2));
                }
                // Mostra assim que tudo chega; senão, com o que houver após 2 s e 6 s
                if (pending[0] == 0) {
                    // If every logo came from the cache, the strip is shown right away; otherwise
                    // showLogos is posted at 2 s and again at 6 s, using whatever the loaded map
                    // holds by then.
                    showLogos.run();
                } else {
                    live.postDelayed(showLogos, 2000L);
                    live.postDelayed(showLogos, 6000L);
                }
            }
        }

        // Continuar assistindo
        ProgressStore history = dataStore.getProgressStore();
        // buildEntryList decides which history entries the continue card may show.
        ArrayList entries = AppUtil.buildEntryList(history, new ListStore(dataStore));
        String savedSummary;
        if (dataStore.isIncognito()) {
            savedSummary = null;
        } else {
            savedSummary = getContext().getSharedPreferences("continuar_imagens", 0).getString("resumo_entrada_capas", null);
        }
        ProgressStore lockedHistory = dataStore.getProgressStore();
        int historySize;
        // The history entry map is read while holding a lock on the history, using the same object
        // as the lock.
        synchronized (lockedHistory) {
            historySize = ((LinkedHashMap) lockedHistory.primary).size();
        }
        boolean hasHistory = historySize > 0;
        // Until the catalog is loaded and both index structures exist, the card runs from the
        // summary and covers saved at the last launch.
        boolean catalogIndexed = catalogLoaded && dataStore.catalogIndex != null && dataStore.catalogDetails != null;
        String summary;
        if (catalogIndexed) {
            summary = null;
        } else {
            if (savedSummary != null && !savedSummary.isEmpty()) {
                summary = savedSummary.split("\u001e", -1)[0];
            } else {
                summary = null;
            }
            if (summary == null || !hasHistory) {
                summary = hasHistory ? "Carregando\u2026" : "Nada come\u00e7ado ainda";
            }
        }
        if (summary != null) {
            // Catálogo ainda não indexado: usa o resumo e as capas guardados
            PosterCard2 card = continueCard;
            // summary is non-null exactly when the catalog is not yet indexed.
            String saved;
            if (dataStore.isIncognito()) {
                saved = null;
            } else {
                saved = getContext().getSharedPreferences("continuar_imagens", 0).getString("resumo_entrada_capas", null);
            }
            ArrayList<String[]> covers = new ArrayList<>();
            if (saved != null) {
                String[] parts = saved.split("\u001e", -1);
                for (int p = 1; p < parts.length && covers.size() < 2; p++) {
                    String[] fields = parts[p].split("\u001f", -1);
                    if (fields.length == 4 && !fields[1].isEmpty()
                            || fields.length == 5 && (!fields[1].isEmpty() || !fields[4].isEmpty())) {
                        covers.add(fields);
                    }
                }
            }
            card.subtitleView.setText(summary);
            // The key is built from entry key and progress of each cover; posters are rebuilt only
            // when it changed and the card has posters enabled.
            StringBuilder key = new StringBuilder();
            for (String[] fields : covers) {
                key.append(fields[0]);
                key.append(fields[3]);
                key.append('|');
            }
            if (card.compact && !key.toString().equals(card.label)) {
                card.label = key.toString();
                card.tagsRow.removeAllViews();
                int cardHeight = card.cardWidth;
                // Posters fill the card height minus 11 percent top and bottom, in a 2:3 shape:
                // height 200 gives 200 − 2×22 = 156, and width round(156 / 1500 × 1000) = 104.
                int posterHeight = cardHeight - Math.round(cardHeight * 0.11F) * 2;
                int posterWidth = Math.round((float) posterHeight / Math.round(1000 * 1.5F) * 1000.0F);
                for (int p = 0; p < covers.size(); p++) {
                    String[] fields = covers.get(p);
                    int progress;
                    try {
                        // A progress field that is not a number shows as 0.
                        progress = Integer.parseInt(fields[3]);
                    } catch (NumberFormatException e) {
                        progress = 0;
                    }
                    String title;
                    if (fields.length <= 4 || (title = fields[4]) == null) {
                        title = "";
                    }
                    ImageView poster = card.addPosterSlot(p, posterWidth, posterHeight, progress, title);
                    String url = PlaylistUtils2.imageUrl(fields[1], "w342");
                    // Only the text "1" turns the fade on.
                    boolean fade = "1".equals(fields[2]);
                    card.loadPoster(poster, url, posterWidth, posterHeight, fade);
                }
            }
        } else {
            PosterCard2 card = continueCard;
            // With the catalog indexed, text and covers come from the live history entries, at
            // most two covers.
            card.subtitleView.setText(AppUtil.describeStarted(entries));
            StringBuilder key = new StringBuilder();
            for (int p = 0; p < Math.min(2, entries.size()); p++) {
                key.append(((PlaylistSourcePair) entries.get(p)).dataSource.key);
                key.append(AppUtil.priorityOf((PlaylistSourcePair) entries.get(p)));
                key.append('|');
            }
            if (card.compact && !key.toString().equals(card.label)) {
                card.label = key.toString();
                card.tagsRow.removeAllViews();
                int cardHeight = card.cardWidth;
                int posterHeight = cardHeight - Math.round(cardHeight * 0.11F) * 2;
                int posterWidth = Math.round((float) posterHeight / Math.round(1000 * 1.5F) * 1000.0F);
                for (int p = 0; p < Math.min(2, entries.size()); p++) {
                    PlaylistSourcePair entry = (PlaylistSourcePair) entries.get(p);
                    int progress = AppUtil.priorityOf(entry);
                    FilterState item = entry.mediaSource;
                    ImageView poster = card.addPosterSlot(p, posterWidth, posterHeight, progress, item.name);
                    String url = PlaylistUtils2.posterUrl(item.sortKey, "w342");
                    card.loadPoster(poster, url, posterWidth, posterHeight, true);
                }
            }
            // Guarda resumo e capas para a próxima abertura
            if (!dataStore.isIncognito()) {
                // Saves the summary and the first two covers so the next launch can show them
                // before the catalog is indexed; skipped in incognito mode.
                SharedPreferences coverPrefs = getContext().getSharedPreferences("continuar_imagens", 0);
                ArrayList<String[]> covers = new ArrayList<>();
                for (int p = 0; p < Math.min(2, entries.size()); p++) {
                    PlaylistSourcePair entry = (PlaylistSourcePair) entries.get(p);
                    String entryKey = entry.dataSource.key;
                    String posterPath = entry.mediaSource.sortKey;
                    if (posterPath == null) {
                        posterPath = "";
                    }
                    // A missing poster path is stored as an empty field, and the fade flag is
                    // always "1".
                    covers.add(new String[]{entryKey, posterPath, "1",
                            String.valueOf(AppUtil.priorityOf(entry)), entry.mediaSource.name});
                }
                // Every field is passed through MediaUtils2.stripSeparators before being joined with the
                // separators.
                StringBuilder encoded = new StringBuilder(MediaUtils2.stripSeparators(AppUtil.describeStarted(entries)));
                for (int p = 0; p < Math.min(2, covers.size()); p++) {
                    String[] fields = covers.get(p);
                    encoded.append("\u001e");
                    encoded.append(MediaUtils2.stripSeparators(fields[0]));
                    encoded.append("\u001f");
                    encoded.append(MediaUtils2.stripSeparators(fields[1]));
                    encoded.append("\u001f");
                    encoded.append(MediaUtils2.stripSeparators(fields[2]));
                    encoded.append("\u001f");
                    encoded.append(MediaUtils2.stripSeparators(fields[3]));
                    encoded.append("\u001f");
                    String title;
                    if (fields.length <= 4 || (title = fields[4]) == null) {
                        title = "";
                    }
                    encoded.append(MediaUtils2.stripSeparators(title));
                }
                String value = encoded.toString();
                // Written only when changed, and apply() saves in the background.
                if (!value.equals(coverPrefs.getString("resumo_entrada_capas", null))) {
                    coverPrefs.edit().putString("resumo_entrada_capas", value).apply();
                }
            }
        }
    }

    // Mostra no sino quantos avisos ainda não foram lidos (máx "9+")
    public final void updateBadge() {
        // Expired alerts are pruned first and the store is saved only when something was removed;
        // then the unread count picks the text: 0 hides the badge, 1 to 9 show the number, 12
        // shows "9+". The bell's spoken description always uses the full count.
        CatalogManager store = dataStore;
        NoticeCache cache = store.getAlerts();
        if (cache.pruneExpired(System.currentTimeMillis())) store.saveAlerts();
        int unread = cache.countUnread();
        String text = unread <= 0 ? "" : (unread > 9 ? "9+" : String.valueOf(unread));
        badgeView.setText(text);
        badgeView.setVisibility(text.isEmpty() ? GONE : VISIBLE);
        notificationsButton.setContentDescription(NoticeCache.countLabel(unread));
    }

    public final void showToast(String message) {
        // Showing a toast hides the loading strip in the same contentFrame.
        toastView.setText(message);
        setLoadingVisible(false);
        toastView.setVisibility(VISIBLE);
        // Removing the pending hide first restarts the timer if a toast was already showing.
        removeCallbacks(hideToastTask);
        // Duration is 3.5 s plus 40 ms per character beyond 40, capped at 8 s: 60 characters give
        // 4300 ms, and 152 or more give 8000 ms.
        int duration = Math.min(8000, 3500 + Math.max(0, message.length() - 40) * 40);
        postDelayed(hideToastTask, duration);
    }

    /**
     * The brand background is drawn first, so children paint over it.
     */
    @Override
    public final void draw(Canvas canvas) {
        LogoHelper.drawBackground(this, canvas);
        super.draw(canvas);
    }

    // Decide entre Favoritos e Jogos do Dia; com canais prontos a verificação roda em segundo plano.
    public final void refreshShortcuts() {
        // If channels are not ready, the card is decided at once through resolveFlag.
        int state = getLoadState();
        Boolean manualShortcut = dataStore.getGamesShortcut();
        if (state != 1) {
            boolean nextState = EntryListCache.resolveFlag(state, false, manualShortcut);
            // With state 3, the "atalho_jogos_j13" preference is set to false unless it already
            // is; nextState was computed before this write, from the earlier value.
            if (state == 3) {
                CatalogManager store = dataStore;
                Boolean stored = store.getGamesShortcut();
                if (stored == null || stored) store.prefs().edit().putBoolean("atalho_jogos_j13", false).apply();
            }
            setGamesCard(nextState);
            return;
        }
        // When channels are ready, the channel list and hidden groups are handed to
        // ChannelPostTask on the shared executor, together with the start time, the new refreshId
        // and the manual choice.
        List channels = dataStore.aoVivoList;
        LinkedHashSet hidden = dataStore.getHiddenLiveGroups();
        int version = ++refreshId;
        long started = SystemClock.uptimeMillis();
        BackgroundTasks.EXECUTOR.execute(new ChannelPostTask(this, channels, hidden, started, version, manualShortcut));
    }

    // OK apertado durante o carregamento: a seção abre sozinha quando ficar pronta.
    public final void setEntryState(int state) {
        // Stores which card was chosen while loading; openWhenReady also needs the games card to
        // be shown.
        entryState = state;
        openWhenReady = state == 3 && gamesShown;
        AppUtil.logInfo("entrada: OK durante o carregamento \u2014 abre sozinho quando ficar pronto");
        // Cards 0 and 1 announce the pending open in their own subtitle through refreshContent, so
        // only the other entries get a toast.
        if (state != 0 && state != 1) showToast("Abrindo assim que ficar pronto\u2026");
        refreshContent();
    }

    // Estado dos canais: 1 = prontos, 2 = carregando, 3 = listas sem canais, 4 = fora do ar.
    public final int getLoadState() {
        // hasLive: some enabled, non-failed source has a stored live channel count above zero.
        int channelCount = dataStore.aoVivoList.size();
        CatalogManager store = dataStore;
        SharedPreferences prefs = store.prefs();
        boolean hasLive = false;
        for (ChannelEntry2 source : (List<ChannelEntry2>) store.getLists()) {
            if (!store.disabledSources.contains(source.key) && !store.failedSources.contains(source.key)
                    && prefs.getInt("aovivo_" + source.key, 0) > 0) {
                hasLive = true;
                break;
            }
        }
        // hasOffline: some enabled source that is marked failed still has a stored positive live
        // count.
        CatalogManager failedStore = dataStore;
        SharedPreferences failedPrefs = failedStore.prefs();
        boolean hasOffline = false;
        for (ChannelEntry2 source : (List<ChannelEntry2>) failedStore.getLists()) {
            if (!failedStore.disabledSources.contains(source.key) && failedStore.failedSources.contains(source.key)
                    && failedPrefs.getInt("aovivo_" + source.key, 0) > 0) {
                hasOffline = true;
                break;
            }
        }
        boolean catalogLoaded = dataStore.hasCatalog() && dataStore.hasPendingWork();
        // allChecked stays true only if every enabled, non-failed source has a stored live count
        // or a stored failure key.
        CatalogManager checkedStore = dataStore;
        SharedPreferences checkedPrefs = checkedStore.prefs();
        boolean allChecked = true;
        for (ChannelEntry2 source : (List<ChannelEntry2>) checkedStore.getLists()) {
            if (!checkedStore.disabledSources.contains(source.key) && !checkedStore.failedSources.contains(source.key)
                    && !checkedPrefs.contains("aovivo_" + source.key)
                    && !checkedPrefs.contains("aovivo_falha_" + source.key)) {
                allChecked = false;
                break;
            }
        }
        boolean online = dataStore.isOnline();
        // A source counts as still loading if it is not disabled, loaded, failed or cached on
        // disk; in the first 90 s after startup that is enough, later it also needs a load status
        // from 1 to 5.
        CatalogManager loadingStore = dataStore;
        boolean recentStart = SystemClock.elapsedRealtime() - loadingStore.startupTime < 90000L;
        boolean stillLoading = false;
        for (ChannelEntry2 source : (List<ChannelEntry2>) loadingStore.getLists()) {
            if (source.isDisabled() || loadingStore.isLoaded(source)
                    || loadingStore.disabledSources.contains(source.key)
                    || loadingStore.failedSources.contains(source.key)
                    || loadingStore.cacheFile(source.key).isFile()) {
                continue;
            }
            Integer status = (Integer) loadingStore.loadStatus.get(source.key);
            if (!recentStart) {
                if (status == null) continue;
                int value = status;
                if (value < 1 || value > 5) continue;
            }
            stillLoading = true;
            break;
        }
        // Any channels present means ready. With none: a stored positive count means loading, else
        // a failed source with channels means offline, else a loaded catalog with every source
        // checked means no channels, else loading.
        int state = 1;
        if (channelCount <= 0) {
            if (!hasLive) {
                if (hasOffline) {
                    state = 4;
                } else if (catalogLoaded && allChecked) {
                    state = 3;
                } else {
                    state = 2;
                }
            } else {
                state = 2;
            }
        }
        // "No channels" turns into "offline" when the device is offline, and a source still
        // loading turns either of them back into 2. For example: no channels, all checked, catalog
        // loaded, device offline gives 4; add one source still loading and the result is 2.
        if (state == 3 && !online) state = 4;
        if (stillLoading && (state == 4 || state == 3)) return 2;
        return state;
    }

    // Estado de filmes e séries: 1 = pronto, 2 = carregando, 3 = nada nas listas.
    public final int getHomeState() {
        // A non-empty catalog is ready only when both index structures exist; an empty one reads
        // as "nothing in lists" only after loading with no refresh running; every other case is 2.
        boolean empty = dataStore.allTitles().isEmpty();
        CatalogManager store = dataStore;
        boolean indexed = store.catalogIndex != null && store.catalogDetails != null;
        boolean catalogLoaded = dataStore.hasCatalog() && dataStore.hasPendingWork();
        boolean refreshing = dataStore.refreshing;
        if (!empty) {
            if (indexed) return 1;
        } else if (catalogLoaded && !refreshing) {
            return 3;
        }
        return 2;
    }

    public final void closeOverlay() {
        // overlay is cleared before removeView, so a second call returns early.
        View o = overlay;
        if (o == null) return;
        overlay = null;
        // Any running overlay animation is cancelled before the view is removed.
        o.animate().cancel();
        removeView(o);
        // Restores each child's accessibility importance saved by showOverlay, then empties the
        // map.
        for (Map.Entry<View, Integer> entry : savedAccessibility.entrySet()) {
            entry.getKey().setImportantForAccessibility(entry.getValue());
        }
        savedAccessibility.clear();
        liveRow.updateAnimation();
        TextView marqueeHost = favoritesCard.subtitleView;
        if (marqueeHost.getEllipsize() == TextUtils.TruncateAt.MARQUEE) marqueeHost.setSelected(true);
        // Focus returns to the bell that opened the overlay.
        focusIndex = 6;
        // The badge is refreshed because the unread count may have changed while the notices were
        // open.
        updateBadge();
        updateFocus();
    }

    public final void setGamesCard(boolean enabled) {
        // After the first call, asking for the state already shown does nothing.
        if (shortcutSet && enabled == gamesShown) return;
        shortcutSet = true;
        gamesShown = enabled;
        HeaderTicker tick = refreshTask;
        PosterCard2 card = this.favoritesCard;
        if (!enabled) {
            // Favorites mode stops the ticker that keeps the games subtitle current.
            removeCallbacks(tick);
            card.setInfo(IconText.getDrawable(getContext(), "ic_estrela"), "Favoritos",
                    "Filmes e s\u00e9ries marcados");
            card.setMarquee(false);
            return;
        }
        DeviceManager devCache = DeviceManager.getInstance(getContext());
        // The games subtitle is built from today's schedule and the device manager's current time.
        ChannelNoticeOption day = devCache.getSearchFilter("hoje");
        card.setInfo(new StarMaskDrawable(), "Jogos do Dia",
                PlaylistUtils2.gamesStatusText(day, devCache.nowMillis()));
        card.setMarquee(true);
        // Posted only when attached; otherwise onAttachedToWindow posts the same ticker later.
        if (isAttachedToWindow()) post(tick);
    }

    public final void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? VISIBLE : GONE);
        // Showing the strip also schedules a status update.
        if (visible) scheduleUpdate();
    }

    public final void scrollToFocus() {
        View v;
        // Index 5 and any unknown value fall back to the settings button.
        if (focusIndex == 0) v = liveRow;
        else if (focusIndex == 1) v = moviesRow;
        else if (focusIndex == 2) v = continueCard;
        else if (focusIndex == 3) v = favoritesCard;
        else if (focusIndex == 4) v = discoverCard;
        else if (focusIndex == 6) v = notificationsButton;
        else v = settingsButton;
        // Sem layout ainda: repete no próximo quadro
        if (v.getHeight() == 0 || scrollView.getHeight() == 0) {
            // Needs scrollView to be non-null; updateFocus checks that before calling.
            post(new CallbackRunnable3(29, this, v));
            return;
        }
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        // Converts the view's bounds into scrollContent coordinates, the space the scroll offset
        // uses.
        scrollContent.offsetDescendantRectToMyCoords(v, r);

        int top = scrollView.getScrollY();
        int height = scrollView.getHeight();
        int margin = metrics.dp(12);
        // Scrolls only when the view leaves the window with a 12 dp margin. For example, scrollY
        // 0, height 1000, margin 30 and bottom 1100 scroll to 130.
        if (r.top - margin < top) {
            scrollView.smoothScrollTo(0, Math.max(0, r.top - margin));
        } else if (r.bottom + margin > top + height) {
            scrollView.smoothScrollTo(0, r.bottom + margin - height);
        }
    }

    public final void cancelEntryState() {
        // Does nothing when no entry is pending, so it can be called freely.
        if (entryState < 0) return;
        entryState = -1;
        refreshContent();
    }

    public final void updateFocus() {
        // Each card is selected only when the highlight is visible and its index matches, so at
        // most one card looks selected.
        boolean liveFocused = !this.focusHidden && this.focusIndex == 0;
        this.liveRow.setSelectedState(liveFocused);

        boolean moviesFocused = !this.focusHidden && this.focusIndex == 1;
        this.moviesRow.setSelectedState(moviesFocused);

        boolean continueFocused = !this.focusHidden && this.focusIndex == 2;
        this.continueCard.setSelectedState(continueFocused);

        boolean favoritesFocused = !this.focusHidden && this.focusIndex == 3;
        this.favoritesCard.setSelectedState(favoritesFocused);
        boolean discoverFocused = !this.focusHidden && this.focusIndex == 4;
        this.discoverCard.setSelectedState(discoverFocused);

        // Ajustes e o sino trocam o fundo liso por um destaque quando focados
        if (settingsSelectedBg == null) {
            // The radius is half the width set in the button's layout params, which is always
            // there because the buttons were added with explicit sizes.
            float r = settingsButton.getLayoutParams().width / 2f;
            settingsSelectedBg = MediaUtils2.makeTheme(getContext(), r);
            settingsNormalBg = settingsButton.getBackground();
        }
        Drawable settingsBg = (!focusHidden && focusIndex == 5) ? settingsSelectedBg : settingsNormalBg;
        // The background is swapped only when it changed, avoiding redundant invalidation.
        if (settingsButton.getBackground() != settingsBg) settingsButton.setBackground(settingsBg);

        if (favoritesSelectedBg == null) {
            float r = notificationsButton.getLayoutParams().width / 2f;
            favoritesSelectedBg = MediaUtils2.makeTheme(getContext(), r);
            favoritesNormalBg = notificationsButton.getBackground();
        }
        Drawable notifyBg = (!focusHidden && focusIndex == 6) ? favoritesSelectedBg : favoritesNormalBg;
        if (notificationsButton.getBackground() != notifyBg) notificationsButton.setBackground(notifyBg);

        // With the highlight visible, every focus change is spoken; for games the current subtitle
        // is read, for example "Jogos do Dia, " followed by its text.
        if (!focusHidden) {
            String desc;
            if (focusIndex == 0) desc = "Canais ao vivo";
            else if (focusIndex == 1) desc = "Filmes e s\u00e9ries";
            else if (focusIndex == 2) desc = "Continuar assistindo";
            else if (focusIndex == 3) desc = gamesShown
                    ? "Jogos do Dia, " + favoritesCard.subtitleView.getText().toString()
                    : "Favoritos";
            else if (focusIndex == 4) desc = "Descobrir, estreias e tudo sobre cinema";
            else if (focusIndex == 6) desc = NoticeCache.countLabel(dataStore.getAlerts().countUnread());
            else desc = "Ajustes";
            PlaylistUtils2.announceAccessibility(this, desc);
        }

        // Rolagem acompanha o foco de TV: o card em foco fica visível
        if (scrollView != null && !focusHidden) scrollToFocus();
    }

    /**
     * Posts attachTask, schedules a status update, adds the device listener only if not already
     * listed, so re-attaching adds no duplicate, posts the date ticker and refreshes the shortcut
     * card.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(attachTask);
        scheduleUpdate();
        DeviceManager devices = DeviceManager.getInstance(getContext());
        TabClickListener listener = refreshListener;
        if (listener != null) {
            CopyOnWriteArrayList callbacks = devices.callbacks;
            if (!callbacks.contains(listener)) {
                callbacks.add(listener);
            }
        }
        post(refreshTask);
        refreshShortcuts();
    }

    /**
     * Unregisters the listener and removes all three posted tasks; clearing scrollActive is needed
     * because the pending layoutTask was removed, so the next scheduleUpdate can post again.
     */
    @Override
    public final void onDetachedFromWindow() {
        DeviceManager.getInstance(getContext()).callbacks.remove(refreshListener);
        removeCallbacks(refreshTask);
        removeCallbacks(attachTask);
        removeCallbacks(layoutTask);
        scrollActive = false;
        super.onDetachedFromWindow();
    }

    // Um toque esconde o destaque de foco; a primeira tecla do controle o devolve.
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the touch is never taken from the children; cards still receive
        // their clicks.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !focusHidden) {
            focusHidden = true;
            updateFocus();
        }
        return false;
    }

    /**
     * On becoming visible it restarts the date ticker, schedules an update and refreshes the
     * badge. On being hidden it closes the overlay if open, or otherwise drops any pending entry.
     */
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE) {
            HeaderTicker dateTick = refreshTask;
            if (dateTick != null) post(dateTick);
        }
        if (changedView == this && visibility == VISIBLE && layoutTask != null) scheduleUpdate();
        if (changedView == this && visibility == VISIBLE && badgeView != null) updateBadge();
        if (changedView == this && visibility != VISIBLE && overlay != null) closeOverlay();
        else if (changedView == this && visibility != VISIBLE && entryState >= 0) cancelEntryState();
    }

    /**
     * Same refresh on becoming visible in the window; on hiding, only a pending entry is dropped
     * here and the overlay stays open.
     */
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            HeaderTicker dateTick = refreshTask;
            if (dateTick != null) post(dateTick);
        }
        if (visibility == VISIBLE && badgeView != null) updateBadge();
        if (visibility == VISIBLE && layoutTask != null) scheduleUpdate();
        else if (visibility != VISIBLE && entryState >= 0) cancelEntryState();
    }

    public final void updateDateText() {
        // Only needed while the games card is shown; the text is set only when it changed.
        if (!gamesShown) return;
        DeviceManager schedules = DeviceManager.getInstance(getContext());
        String status = PlaylistUtils2.gamesStatusText(schedules.getSearchFilter("hoje"),
                schedules.nowMillis());
        TextView date = this.favoritesCard.subtitleView;
        if (!status.contentEquals(date.getText())) date.setText(status);
    }

    // A DPAD anda pela grade. Retorna true se consumiu o evento.
    public final boolean handleKeyEvent(KeyEvent event) {
        // With the overlay open every back, enter and arrow key is handled here; other keys return
        // false.
        NoticeView notice = overlay;
        if (notice != null) {
            // Cortina de avisos aberta: as teclas vão para ela
            int code = event.getKeyCode();
            boolean center = code == KeyEvent.KEYCODE_DPAD_CENTER
                    || code == KeyEvent.KEYCODE_ENTER
                    || code == KeyEvent.KEYCODE_NUMPAD_ENTER;
            boolean arrow = code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN
                    || code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT;
            UiTask hide = notice.hideRunnable;
            // A back press only counts when its DOWN arrived here: the first DOWN marks it, and
            // the UP closes the overlay if no delete or clear is pending, or runs the notice's
            // hide runnable otherwise. A cancelled UP does nothing.
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        notice.reminderPending = true;
                    }
                    return true;
                }
                if (notice.reminderPending && !event.isCanceled()) {
                    notice.reminderPending = false;
                    if (notice.pendingDeleteKey == null && notice.clearRequestTime == 0L) {
                        ((MainMenuView) notice.callbacks.target).closeOverlay();
                        return true;
                    }
                    hide.run();
                    return true;
                }
                return true;
            }
            if (center || arrow) {
                // Sem seleção ainda, a primeira tecla só liga o foco
                if (!notice.focused) {
                    // The first key only turns the selection on and is consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        notice.focused = true;
                        notice.refreshSelection();
                    }
                    return true;
                }
                if (center) {
                    // A first DOWN starts a press; the first auto-repeat DOWN acts as a long
                    // press, deleting once if something is selected, and marks deletePending so
                    // neither later repeats nor the release act again.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            notice.clearPending = true;
                            notice.deletePending = false;
                            return true;
                        }
                        if (notice.clearPending && !notice.deletePending) {
                            notice.deletePending = true;
                            if (notice.selection >= 0) notice.requestDelete();
                        }
                        return true;
                    }
                    // On release without a repeat, holding 500 ms or more deletes and a shorter
                    // press activates. For example, a 120 ms tap activates, and a 600 ms hold that
                    // sent no repeat deletes.
                    boolean pressed = notice.clearPending && !notice.deletePending;
                    boolean isLong = pressed
                            && event.getEventTime() - event.getDownTime() >= 500L;
                    notice.clearPending = false;
                    notice.deletePending = false;
                    if (isLong) {
                        if (notice.selection >= 0) notice.requestDelete();
                        return true;
                    }
                    if (pressed) {
                        notice.activateSelected();
                    }
                    return true;
                }
                if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                // Selection values: -1 is the clear button, -10, -11 and onward are game rows in
                // order, and 0 and up are notices. With three games, moving up from notice 0 goes
                // to -12, then -11, -10, and -1 if the clear button is shown.
                int before = notice.selection;
                int total = notice.games.size();
                boolean shown = notice.clearButton.getVisibility() == View.VISIBLE;
                if (code == KeyEvent.KEYCODE_DPAD_UP) {
                    int selection = notice.selection;
                    if (selection > 0) {
                        notice.selection = selection - 1;
                    } else if (selection == 0) {
                        notice.selection = total > 0 ? -10 - (total - 1) : (shown ? -1 : selection);
                    } else if (selection <= -10) {
                        notice.selection = selection < -10 ? selection + 1 : (shown ? -1 : selection);
                    }
                } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int selection = notice.selection;
                    // Moving down from the clear button reaches the first game, or notice 0 if
                    // there are no games; past the last game it reaches notice 0, and from the
                    // last notice it stays.
                    if (selection == -1) {
                        notice.selection = total > 0 ? -10 : (notice.notices.isEmpty() ? notice.selection : 0);
                    } else if (selection <= -10) {
                        notice.selection = -9 - selection < total ? selection - 1
                                : (notice.notices.isEmpty() ? notice.selection : 0);
                    } else {
                        notice.selection = selection + 1 < notice.notices.size()
                                ? notice.selection + 1 : notice.selection;
                    }
                }
                // Any change of selection drops the pending delete, clear and reminder state and
                // removes the pending hide runnable.
                if (notice.selection != before) {
                    notice.pendingDeleteKey = null;
                    notice.clearRequestTime = 0L;
                    notice.pendingReminderKey = null;
                    notice.removeCallbacks(hide);
                }
                notice.refreshSelection();
                return true;
            }
            return false;
        }

        int code = event.getKeyCode();
        // Only arrows, center and enter are handled; the key UP of those is consumed as well.
        if (code != KeyEvent.KEYCODE_DPAD_LEFT && code != KeyEvent.KEYCODE_DPAD_RIGHT
                && code != KeyEvent.KEYCODE_DPAD_UP && code != KeyEvent.KEYCODE_DPAD_DOWN
                && code != KeyEvent.KEYCODE_DPAD_CENTER && code != KeyEvent.KEYCODE_ENTER)
            return false;
        if (event.getAction() != KeyEvent.ACTION_DOWN) return true; // consome o UP também

        // Primeira tecla após o toque só devolve o foco
        if (focusHidden) {
            // The first key after a touch only brings the highlight back, unless it is center or
            // enter, which also opens the focused item.
            focusHidden = false;
            updateFocus();
            if (code != KeyEvent.KEYCODE_DPAD_CENTER && code != KeyEvent.KEYCODE_ENTER) return true;
        }

        // Directions: 0 left, 1 right, 2 up, 3 down, -1 for center or enter.
        int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : (code == KeyEvent.KEYCODE_DPAD_RIGHT ? 1
                : (code == KeyEvent.KEYCODE_DPAD_UP ? 2 : (code == KeyEvent.KEYCODE_DPAD_DOWN ? 3 : -1)));
        if (dir >= 0) {
            int cur = focusIndex;
            // Side by side the grid reads live (0), movies (1) on top, then continue (2),
            // favorites (3), discover (4); stacked it is live over movies over the small row. The
            // buttons sit above: bell (6), then settings (5).
            boolean stacked = this.metrics.landscape;
            // Card logo abaixo dos botões do topo: canais ao vivo (empilhados) ou filmes e séries
            int belowButtons = stacked ? 0 : 1;
            int next;
            if (cur == 6) {
                // From the buttons, down goes to the card under them; the bell goes right to
                // settings, and settings goes left to the bell.
                next = dir == 3 ? belowButtons : (dir == 1 ? 5 : 6);
            } else if (cur == 5) {
                next = dir == 3 ? belowButtons : (dir == 0 ? 6 : 5);
            } else if (cur == belowButtons && (dir == 2 || dir == 1)) {
                next = 5;
            } else if (dir == 0) {          // esquerda
                // Left and right move along a row and stop at its ends.
                if (!stacked && cur == 1) next = 0;
                else if (cur == 3) next = 2;
                else if (cur == 4) next = 3;
                else next = cur;
            } else if (dir == 1) {          // direita
                if (!stacked && cur == 0) next = 1;
                else if (cur == 2) next = 3;
                else if (cur == 3) next = 4;
                else next = cur;
            } else if (dir == 2) {          // cima
                // Up from the small row goes to movies (stacked) or to the big card above it; up
                // from live in the stacked layout already went to settings.
                if (stacked) {
                    if (cur == 1) next = 0;
                    else if (cur >= 2) next = 1;
                    else next = cur;
                } else {
                    if (cur == 2) next = 0;
                    else if (cur == 3 || cur == 4) next = 1;
                    else next = cur;
                }
            } else {                        // baixo
                // Down goes one row lower and stops at the small row.
                if (stacked) {
                    if (cur == 0) next = 1;
                    else if (cur == 1) next = 2;
                    else next = cur;
                } else {
                    if (cur == 0) next = 2;
                    else if (cur == 1) next = 3;
                    else next = cur;
                }
            }
            focusIndex = next;
            // Moving focus off the card that has a pending entry cancels that entry.
            if (entryState >= 0 && next != entryState) cancelEntryState();
            updateFocus();
            return true;
        }

        // OK abre o card/botão em foco; tecla segurada (repetindo) é ignorada
        if (event.getRepeatCount() > 0) return true;
        // OK opens the focused item: 0 openLiveTv, 1 openCatalog, 2 openMovies, 3 games or
        // openSavedLists depending on gamesShown, 4 openSeries, 6 the notice overlay, and anything
        // else settings.
        if (focusIndex == 0) navigator.openLiveTv();
        else if (focusIndex == 1) navigator.openCatalog();
        else if (focusIndex == 2) navigator.openMovies();
        else if (focusIndex == 3) {
            if (gamesShown) navigator.activity.showPanel(null);
            else navigator.openSavedLists();
        } else if (focusIndex == 4) navigator.openSeries();
        else if (focusIndex == 6) showOverlay(null);
        else navigator.activity.showLoadingView();
        return true;
    }

    public final TextView createText(int sizeSp, int color, boolean bold) {
        TextView view = new TextView(getContext());
        // setTextSize(float) takes scaled pixels, so sizeSp follows the user's font scale.
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    // Agenda a atualização do status em 100 ms, sem acumular pedidos.
    public final void scheduleUpdate() {
        // Also does nothing when layoutTask is still unset.
        if (scrollActive || layoutTask == null) return;
        scrollActive = true;
        postDelayed(layoutTask, 100L);
    }

    public final void setFocusIndex(int index) {
        focusIndex = index;
        int entry = entryState;
        // Same rule as key navigation: focusing a different card drops a pending entry.
        if (entry >= 0 && entry != index) {
            cancelEntryState();
        }
        updateFocus();
    }
}
