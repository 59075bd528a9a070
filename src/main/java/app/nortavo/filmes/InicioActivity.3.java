/*
 * Runs the catalog's main screen. It starts the CatalogManager's loading and timers, opens deep
 * links for search, titles and categories, and stacks full-screen views (list panel, matches,
 * detail page, live TV) into the shared container frame. Which screen shows depends on the
 * visibility of header, scrollView, contentPanel, homeView and overlayFrame, which most methods
 * toggle. Many public fields hold views and state that these methods share. The
 * InicioActionHandler fields and other callbacks link the child views back to this activity.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import unnamed.AccessState;
import unnamed.AccessibleFrameLayout;
import unnamed.ActivityActionTask;
import unnamed.ActivityCallbacks;
import unnamed.AppUtil;
import unnamed.CallbackRunnable3;
import unnamed.CatalogManager;
import unnamed.CategoryFilter;
import unnamed.Channel;
import unnamed.ColorPalettes;
import unnamed.ContinueWatchingRow;
import unnamed.DeepLinks;
import unnamed.DetailPageView;
import unnamed.FocusStyleListener;
import unnamed.FormField;
import unnamed.FrameRateProbe;
import unnamed.HomeView;
import unnamed.InicioActionHandler;
import unnamed.LiveTvView;
import unnamed.MainMenuView;
import unnamed.MatchesView;
import unnamed.PeriodicListRefresher;
import unnamed.PlaybackSessionTracker;
import unnamed.PlayerCallback;
import unnamed.ProgressStore;
import unnamed.RunnableClickListener;
import unnamed.SearchPanelView;
import unnamed.Strings;
import unnamed.SyncTask;
import unnamed.TimedLog;
import unnamed.TvDisplayUtils;
import unnamed.TwoPartLayout;
import unnamed.UiUtils;

public class InicioActivity extends Activity implements ActivityCallbacks {
    public LiveTvView catalogView;
    /**
     * Set to true when the search link opens the home view in search mode.
     */
    public boolean searchOpen;
    public boolean detailShown;
    public SearchPanelView dialogHelper;
    /**
     * Holds the reason, items and showAll flag from the last showList call, next to the two fields
     * below.
     */
    public String lastMessage;
    public List items;
    public boolean listShowAll;
    public long lastKeyAt;
    public LinearLayout contentLayout;
    public LinearLayout mainView;
    public LinearLayout mediaLayout;
    public LinearLayout statsLayout;
    public TimedLog cacheTracker;
    public AccessState accessState;
    public boolean animating;
    public boolean updateRequested;
    public boolean screenReady;
    public MatchesView dialogs;
    public boolean adultsLocked;
    public CatalogManager repository;
    public AccessibleFrameLayout container;
    public boolean dirty;
    public HomeView homeView;
    public DetailPageView activeRequest;
    public String pendingTitle;
    public ScrollView scrollView;
    public long[] keyTimes;
    public ContinueWatchingRow bannerView;
    public LinearLayout header;
    public LinearLayout menuColumn;
    public FormField userInput;
    public FrameLayout overlayFrame;
    public FormField passwordInput;
    public long autoRefreshScheduledAt;
    public View focusView;
    public FormField pinInput;
    public FrameRateProbe frameRateProbe;
    public boolean hasHero;
    public FormField serverInput;
    public boolean settingsChanged;
    public TextView serverHint;
    public TextView userHint;
    public LinearLayout gridLayout;
    public TextView passwordHint;
    public TextView formMessage;
    public String categoryKey;
    public TextView pinHint;
    public String titleText;
    /**
     * Index into buttons; showLoadingView focuses that button only when the index is in range.
     */
    public int focusIndex;
    /**
     * While true, clearForm leaves the fields and hints untouched.
     */
    public boolean formLocked;
    public int cooldownSteps;
    public boolean formExpanded;
    public boolean autoPlay;
    /**
     * Cleared by showList, so a list panel never keeps the previous page.
     */
    public Channel currentPage;
    public MainMenuView contentPanel;
    public final HashMap viewCache = new HashMap<>();
    /**
     * Each handler is bound to this activity. detailCallback goes to MatchesView, dismissHandler
     * to LiveTvView and heroListener to DetailPageView.
     */
    public final InicioActionHandler bannerClicker = new InicioActionHandler(this);
    public final InicioActionHandler menuHandler = new InicioActionHandler(this);
    public final InicioActionHandler detailCallback = new InicioActionHandler(this);
    public final InicioActionHandler dismissHandler = new InicioActionHandler(this);
    public final InicioActionHandler heroListener = new InicioActionHandler(this);
    public final ArrayDeque backStack = new ArrayDeque<>();
    /**
     * Posted 1500 ms after each showPage. It is removed first, so only one run is pending.
     */
    public final ActivityActionTask hideRunnable = new ActivityActionTask(this, 5);
    public final ArrayList buttons = new ArrayList<>();

    /**
     * Registra a atividade no catálogo, arma as checagens periódicas e decide,
     * na abertura ou na volta ao app, se as listas precisam ser recarregadas.
     */
    public final void startCatalogLoad() {
        // animating is set before any other work and is never cleared here, so later calls return
        // at once and the registration and timers run only once.
        if (animating) {
            return;
        }
        // Used as a flag. It starts at 1 and the first-start branch sets it to 0 unless the
        // tracker shows the session still inside a movie.
        int closedDuringMovie = 1;
        animating = true;
        CatalogManager manager = this.repository;
        manager.listeners.add(this);
        Handler handler = manager.mainHandler;
        PeriodicListRefresher periodicRefresh = manager.periodicRefresh;
        // Each runnable is removed before it is posted, so repeated scheduling never stacks.
        // periodicRefresh fires in 900000 ms (15 min) and startupCheck in 5000 ms (5 s).
        handler.removeCallbacks(periodicRefresh);
        handler.postDelayed(periodicRefresh, 900000L);
        PeriodicListRefresher startupCheck = manager.startupCheck;
        handler.removeCallbacks(startupCheck);
        handler.postDelayed(startupCheck, 5000L);
        CatalogManager repository = this.repository;
        boolean started = repository.started;
        long zero = 0L;
        // started tells a return to an already running manager apart from the first opening in
        // this process.
        if (started) {
            // compareAndSet lets only one caller queue SyncTask 14, even if several arrive
            // together.
            if (repository.catalogLoader == null && repository.autoLoadAllowed
                    && repository.loadStarted.compareAndSet(false, true)) {
                repository.executor.execute(new SyncTask(repository, 14));
            } else {
                // A non-null preparingReason means work was already under way before the screen
                // opened. The log prints its age in whole seconds and then clears the reason, so
                // it is logged once.
                if (repository.preparingReason != null) {
                    repository.executor.execute(new SyncTask(repository, 15));
                    Locale locale = Locale.ROOT;
                    AppUtil.logInfo("abertura: o app j\u00e1 vinha preparando havia "
                            + (SystemClock.elapsedRealtime() - repository.preparingSince) / 1000L + " s ("
                            + repository.preparingReason + "); canais "
                            + (repository.channels.isEmpty() ? "ainda n\u00e3o" : "prontos") + ", cat\u00e1logo "
                            + (repository.catalog == null ? "ainda n\u00e3o" : "pronto"));
                    repository.preparingReason = null;
                }
                // The time away uses both the wall clock and elapsed realtime. The last movie
                // timestamp is passed only when the session was in a movie, and 0 otherwise.
                long offlineMs = repository.sessionTracker.elapsedSince(System.currentTimeMillis(),
                        SystemClock.elapsedRealtime(),
                        repository.sessionTracker.wasInMovie()
                                ? repository.context.getSharedPreferences("player_ajustes", 4)
                                        .getLong("filme_visto_em", 0L)
                                : zero);
                // Stale data or a pending reload schedules staleRefresh 2 s later and stamps
                // lastRefreshAt. Otherwise a refresh starts directly when nothing is loading and
                // at least 900000 ms have passed. Example: last refresh 16 min ago leads to
                // startRefresh(false); 10 min ago does nothing.
                if (!repository.refreshBlocked
                        && (repository.isStale(offlineMs) || repository.sessionTracker.hasPendingReload())) {
                    repository.lastRefreshAt = System.currentTimeMillis();
                    repository.mainHandler.removeCallbacks(repository.staleRefresh);
                    repository.mainHandler.postDelayed(repository.staleRefresh, 2000L);
                } else if (!repository.loading && System.currentTimeMillis() - repository.lastRefreshAt >= 900000L) {
                    repository.lastRefreshAt = System.currentTimeMillis();
                    repository.startRefresh(false);
                }
            }
        } else {
            // Marked first, so any later call takes the return branch above.
            repository.started = true;
            boolean wasInMovie = repository.sessionTracker.wasInMovie();
            PlaybackSessionTracker tracker = repository.sessionTracker;
            // Read under the tracker's lock. The flag is cleared if the session finished, is away,
            // has a positive fora_desde, or has a no_filme_desde that is not positive.
            synchronized (tracker) {
                // Só conta como "fechou durante um filme" se a sessão ainda estava no filme
                if (tracker.finished || tracker.away || tracker.store.getLong("fora_desde") > 0L
                        || tracker.store.getLong("no_filme_desde") <= 0L) {
                    closedDuringMovie = 0;
                }
            }
            long watchedAt;
            if (!repository.sessionTracker.wasInMovie()) {
                watchedAt = 0L;
            } else {
                watchedAt = repository.context.getSharedPreferences("player_ajustes", 4)
                        .getLong("filme_visto_em", 0L);
            }
            long currentTimeMillis = System.currentTimeMillis();
            long offlineMs = repository.sessionTracker.elapsedSince(currentTimeMillis,
                    SystemClock.elapsedRealtime(), watchedAt);
            // The seconds figure shows only when watchedAt is positive and not in the future.
            // Example: a gap of 90000 ms prints "há 90 s". A negative offlineMs prints an unknown
            // time, and otherwise whole minutes print, for example 150000 ms as 2 min.
            if (closedDuringMovie != 0) {
                Strings.appendAndLog(new StringBuilder("abertura: o app tinha fechado durante um filme; o player viu o filme na tela pela \u00faltima vez ")
                        .append(watchedAt > 0L && currentTimeMillis >= watchedAt
                                ? Strings.concat(new StringBuilder("h\u00e1 "), (currentTimeMillis - watchedAt) / 1000L, " s")
                                : "(sem marca)")
                        .append(" \u21d2 "),
                        offlineMs < 0L ? "tempo fora desconhecido"
                                : Strings.concat(new StringBuilder(), offlineMs / 60000L, " min fora"));
            }
            // Here staleness only decides whether the resumed pending reload is logged; the work
            // itself is queued as SyncTask 16.
            boolean stale = repository.isStale(offlineMs);
            if (wasInMovie && !stale && repository.sessionTracker.hasPendingReload()) {
                AppUtil.logInfo("abertura: havia um pedido de recarga das listas sem atender (de antes de o app fechar): retomado");
            }
            repository.executor.execute(new SyncTask(repository, 16));
        }
        // The lock is lifted once: the flag is cleared and the manager set inactive before the
        // layout refresh.
        if (adultsLocked) {
            adultsLocked = false;
            this.repository.setActive(false);
        }
        // Runs on both branches, after the manager state is set.
        refreshLayout();
    }

    /** Limpa os campos do formulário e esconde as mensagens dele. */
    public final void clearForm() {
        if (formLocked) {
            return;
        }
        serverInput.setText("");
        userInput.setText("");
        passwordInput.setText("");
        pinInput.setText("");
        // Collapses only when expanded, so a collapsed form is not touched.
        if (formExpanded) {
            collapseForm();
        }
        // Hides the form message and the four field hints; the loop bound 5 matches this array.
        TextView[] views = {formMessage, serverHint, userHint, passwordHint, pinHint};
        for (int i = 0; i < 5; i++) {
            views[i].setVisibility(View.GONE);
        }
        // setFieldError also stores false in each field's tag, so later reads see no error.
        setFieldError(serverInput, false);
        setFieldError(userInput, false);
        setFieldError(passwordInput, false);
        setFieldError(pinInput, false);
    }

    /** Linha de menu com título, selo opcional, ponto colorido opcional e subtítulo. */
    public final LinearLayout createMenuRow(String title, String subtitle, String badge, int dotColor,
            Runnable action) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(18), dp(12), dp(14), dp(12));
        // FocusStyleListener swaps between this background and the focused one when focus changes.
        GradientDrawable normal = roundedBackground(-15263201, 0, 0, 12);
        GradientDrawable focused = UiUtils.roundedRect(this, dp(12), -14276304);
        row.setBackground(normal);
        row.setFocusable(true);
        row.setClickable(true);
        row.setOnClickListener(new RunnableClickListener(0, action));
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        // A dotColor of 0 means no dot, so the value 0 can never be drawn as a dot colour.
        if (dotColor != 0) {
            View dot = new View(this);
            dot.setBackground(roundedBackground(dotColor, 0, 0, 6));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(10), dp(10));
            params.rightMargin = dp(12);
            line.addView(dot, params);
        }
        TextView badgeView;
        // A null badge means no badge. When one is present it is stored as the row's tag, so code
        // holding the row can reach it.
        if (badge == null) {
            badgeView = null;
        } else {
            badgeView = createLabel(true, badge, 15, -1117450);
        }
        GradientDrawable badgeNormal = roundedBackground(ColorPalettes.accent, 0, 0, 16);
        GradientDrawable badgeFocused = roundedBackground(-789000, 0, 0, 16);
        if (badgeView != null) {
            badgeView.setPadding(dp(14), dp(5), dp(14), dp(5));
            badgeView.setBackground(badgeNormal);
            row.setTag(badgeView);
        }
        // Zero width with weight 1 gives the title/badge pair all width left over beside the dot.
        line.addView(new TwoPartLayout(this, createLabel(false, title, 18, -1117450), badgeView, dp(12), dp(6)),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        row.addView(line, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView subtitleView;
        // An empty subtitle is treated like null, and no subtitle view is added.
        if (subtitle != null && !subtitle.isEmpty()) {
            subtitleView = createLabel(false, subtitle, 14, -7367524);
        } else {
            subtitleView = null;
        }
        if (subtitleView != null) {
            // The 22 dp indent lines the subtitle up with the title: a 10 dp dot plus its 12 dp
            // margin.
            subtitleView.setPadding(dotColor != 0 ? dp(22) : 0, dp(3), 0, 0);
            row.addView(subtitleView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // subtitleView and badgeView may be null here when they were not created.
        row.setOnFocusChangeListener(new FocusStyleListener(row, focused, normal, subtitleView, badgeView,
                badgeFocused, badgeNormal));
        return row;
    }

    /** Atende um link recebido: abre a busca ou a página/categoria indicada. */
    public final void handleIntent(Intent intent) {
        // Runs for every call, even with a null intent or a link that is not recognized.
        dismissOverlays();
        if (intent != null) {
            String dataString = intent.getDataString();
            List links = DeepLinks.knownLinks;
            // Only an exact match opens search, and shouldBlock(true) may still stop it.
            if ("telatvfilmes://buscar".equals(dataString)) {
                if (shouldBlock(true)) {
                    return;
                }
                // The detail page closes only if one is open; the other panels and views are
                // always closed.
                if (activeRequest != null) {
                    closeDetailPage();
                }
                closeDialogs();
                closeListPanel();
                removeBannerView();
                removeFiltersView();
                removeTitleView();
                hideKeyboard();
                // Everything but the home view is hidden, so search is the only visible screen.
                header.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                View overlay = this.overlayFrame;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                contentPanel.setVisibility(View.GONE);
                searchOpen = true;
                this.homeView.setVisibility(View.VISIBLE);
                HomeView home = this.homeView;
                // The query and results are reset only when no search or results task is running,
                // so a search in progress keeps its state.
                if (home.searchTask == null && home.resultsTask == null) {
                    home.query = "";
                    TextView queryView = home.queryView;
                    if (queryView != null) {
                        queryView.setText("");
                    }
                    home.selectedIndex = 0;
                    home.searchMode = true;
                    // Both the mode field and setMode get 4.
                    home.mode = 4;
                    home.setMode(4);
                    home.clearResults();
                    home.showKeyboard();
                }
                AppUtil.logInfo("link: busca aberta pela tela inicial");
                return;
            }
        }
        // Title links are tried before category links, so a link that parses as a title is never
        // read as a category. A null intent falls through and nothing opens.
        String category = null;
        String title;
        if (intent == null) {
            title = null;
        } else {
            title = UiUtils.parseTitleLink(intent.getDataString());
        }
        if (title != null) {
            titleText = title;
            openLinkedTitle();
            return;
        }
        if (intent != null) {
            category = DeepLinks.parseCategoryLink(intent.getDataString());
        }
        if (category != null) {
            categoryKey = category;
            openLinkedCategory();
            return;
        }
    }

    /** Pinta a borda do campo conforme foco e erro; o erro fica guardado na tag. */
    public final void setFieldError(EditText field, boolean error) {
        // The tag keeps the error state so it can be read later without repainting.
        field.setTag(Boolean.valueOf(error));
        boolean hasFocus = field.hasFocus();
        // The border is 2 dp with focus and 1 dp without. The error colour overrides the focus
        // colour on the border, while the fill depends on focus only. Focus is read at call time,
        // so the field must be repainted when focus changes.
        field.setBackground(roundedBackground(hasFocus ? -14868441 : -15592423, dp(hasFocus ? 2 : 1),
                error ? -19296 : hasFocus ? -789000 : -13617859, 10));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so this uptime stamp is taken at the earliest
        // point of the activity's life.
        cacheTracker = new TimedLog(SystemClock.uptimeMillis());
        TvDisplayUtils.applyScreenOverride(this, base);
    }

    public final void showList(String reason, List items, boolean showAll) {
        if (shouldBlock(true)) return;
        currentPage = null;
        lastMessage = reason;
        this.items = items;
        listShowAll = showAll;
        SearchPanelView previous = dialogHelper;
        // The previous panel is removed first, so at most one list panel is in the container.
        if (previous != null) container.removeView(previous);
        dialogHelper = new SearchPanelView(this, reason, items, showAll, new InicioActionHandler(this));
        DetailPageView page = activeRequest;
        // With a detail page open, the panel goes in at the page's index, beneath it, so the page
        // stays on top. Example: children [a, b, page] put the panel at 2, and the page moves to
        // 3.
        int index = page == null ? container.getChildCount()
                : container.indexOfChild(page);
        container.addView(dialogHelper, index, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        SearchPanelView panel = dialogHelper;
        // The panel is handed to CallbackRunnable3 260 ms after it is added.
        container.postDelayed(new CallbackRunnable3(13, this, panel), 260L);
    }

    public final void showPanel(PlayerCallback callback) {
        // When handleBack returns true, nothing is shown.
        if (handleBack()) return;
        removeFiltersView();
        removeTitleView();
        // The new view is kept in dialogs. Its plan flag comes from accessState.isNotSeriesPlan.
        MatchesView view = dialogs = new MatchesView(this, repository,
                accessState.isNotSeriesPlan(), detailCallback, callback);
        container.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentPanel.setVisibility(View.GONE);
    }

    public final void showLoadingView() {
        hideKeyboard();
        // Lembra de qual tela se veio, para voltar a ela depois
        if (contentPanel.getVisibility() == View.VISIBLE) {
            // If neither view is visible, hasHero keeps its previous value.
            hasHero = true;
        } else if (homeView.getVisibility() == View.VISIBLE) {
            hasHero = false;
        }
        // Reset each time this screen opens.
        settingsChanged = false;
        homeView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        overlayFrame.setVisibility(View.VISIBLE);
        // An existing grid reopens the section at focusIndex; otherwise the sidebar is built.
        if (gridLayout != null) {
            showSettingsSection(focusIndex);
        } else {
            rebuildSidebar();
        }
        refreshStats();
        // Example: focusIndex 3 with two buttons falls back to focusView, if it is set.
        if (gridLayout != null && focusIndex < buttons.size()) {
            ((Button) buttons.get(focusIndex)).requestFocus();
            return;
        }
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

    public final void showPage(Channel item, boolean fromRemote) {
        if (shouldBlock(true)) return;
        // The old page releases its resources and leaves the container before it is replaced.
        if (activeRequest != null) {
            activeRequest.releaseResources();
            container.removeView(activeRequest);
        }
        // The page shows the resolved channel, but the backdrop lookup below uses the original
        // item's cache key.
        Channel fresh = repository.resolveChannel(item);
        activeRequest = new DetailPageView(this, repository, fresh, heroListener, fromRemote);
        // The home hero's backdrop is reused only when home is visible.
        if (homeView.getVisibility() == View.VISIBLE) {
            DetailPageView page = activeRequest;
            HomeView self = homeView;
            String url = item == null ? null : (String) self.backdropUrls.get(ProgressStore.cacheKey(item));
            // The page must not be destroyed, the URL must be non-empty and the page must have no
            // source yet. loadStepRunnable is cancelled first so its scheduled load does not
            // replace this backdrop.
            if (!page.destroyed && url != null && !url.isEmpty()
                    && page.backdropSource.isEmpty()) {
                AppUtil.logInfo("p\u00e1gina: o fundo do destaque, na hora");
                page.removeCallbacks(page.loadStepRunnable);
                page.backdropSource = url;
                page.loadBackdrop(url, true);
                page.scheduleAutoHide();
            } else {
                // The "already had one" text prints whenever the URL is non-empty, which covers a
                // destroyed page as well as a page that already had a backdrop.
                Strings.appendAllAndLog(new StringBuilder("p\u00e1gina: sem o fundo do destaque ("),
                        url != null && !url.isEmpty() ? "j\u00e1 tinha um" : "n\u00e3o havia", ")");
            }
        }
        container.addView(activeRequest, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view state refreshes before hideRunnable is rescheduled to fire 1500 ms later.
        refreshViewState();
        container.removeCallbacks(hideRunnable);
        container.postDelayed(hideRunnable, 1500L);
    }

    public final void showSearch(String channelId, boolean autoPlay, boolean startFullscreen) {
        // Unlike the other screens, this one calls shouldBlock with false.
        if (shouldBlock(false)) return;
        dirty = false;
        removeFiltersView();
        removeTitleView();
        hideKeyboard();
        // The live TV view is created once and reused on later calls.
        if (catalogView == null) {
            LiveTvView view = catalogView = new LiveTvView(this, repository, dismissHandler);
            container.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        contentPanel.setVisibility(View.GONE);
        homeView.setVisibility(View.GONE);
        removeBannerView();
        resetPanels();
        // The live TV screen is already shown at this point, so a null or unknown channelId just
        // leaves it open with no channel.
        if (channelId == null || repository.findChannel(channelId) == null) return;
        // Full screen plays the channel directly. Otherwise the view switches to mode 1, refreshes
        // and shows the program info, unless the channel is already selected.
        if (startFullscreen) {
            catalogView.playChannelById(channelId, null, autoPlay);
        } else {
            LiveTvView view = catalogView;
            CategoryFilter channel = view.findChannel(channelId);
            if (channel == null) return;
            view.viewMode = 1;
            view.refreshUi();
            if (!channel.isSelected) view.showProgramInfo(channel);
        }
    }
}
