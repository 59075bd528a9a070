/*
 * Drives the app's main Android screen: the splash that waits for the catalog, the reaction when
 * access expires or no list exists, the periodic background catalog refresh, and the "Minhas
 * listas" screen with its per-list cards. The splash check and the frame probe re-post themselves
 * on the root view. Each first removes any pending copy of itself, so only one waits in the queue.
 * Access checks keep the previous expiry in wasExpired, so open screens are torn down once, on the
 * change to expired. Removal and confirmation times live in two maps keyed by list id and are
 * compared with SystemClock.elapsedRealtime each time the lists screen is rebuilt.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.AccessManager;
import unnamed.AccessState;
import unnamed.ActivityCallbacks;
import unnamed.AppLog;
import unnamed.CatalogManager;
import unnamed.CatalogProgress;
import unnamed.CategoryScreen;
import unnamed.ClearListener;
import unnamed.DetailScreen;
import unnamed.DeviceScreen;
import unnamed.FlowLayout;
import unnamed.FrameRateProbe;
import unnamed.HomeScreen;
import unnamed.InicioCallback;
import unnamed.InicioClickListener;
import unnamed.InicioDelayedTask;
import unnamed.InicioRunnable;
import unnamed.InicioTask;
import unnamed.ListActionListener;
import unnamed.ListSource;
import unnamed.ListStatus;
import unnamed.ListWizard;
import unnamed.LiveScreen;
import unnamed.MatchesScreen;
import unnamed.MergeResult;
import unnamed.NavigationState;
import unnamed.PlayerScreen;
import unnamed.PlaylistEntry;
import unnamed.PlaylistUtils;
import unnamed.ProgressBarView;
import unnamed.RefreshCallback;
import unnamed.RootLayout;
import unnamed.SearchScreen;
import unnamed.SettingLabels;
import unnamed.SettingsScreen;
import unnamed.Spacers;
import unnamed.SplashScreen;
import unnamed.SplashTask;
import unnamed.TextUtil;
import unnamed.TimedLog;
import unnamed.UpdateInfo;
import unnamed.UpdateManager;

public class InicioActivity extends Activity implements ActivityCallbacks {
    public ListWizard listWizard;
    public boolean startupDone;
    public DetailScreen detailScreen;
    public String pendingQuery;
    /**
     * Overwritten by every createStepRow call, so it points at the detail text of the most
     * recently built step row.
     */
    public TextView stepDetailText;
    public DeviceScreen screen;
    public LinearLayout sectionRow;
    public LinearLayout menuColumn;
    public LinearLayout menuRow;
    public LinearLayout contentColumn;
    public LinearLayout footerRow;
    public TextView headerText;
    /**
     * Optional; traceMark does nothing while this is null.
     */
    public TimedLog startupLog;
    public AccessManager accessManager;
    public AccessState accessState;
    /**
     * Catalog snapshot in use at the last automatic refresh; maybeAutoRefresh compares it by
     * reference, not with equals.
     */
    public Object lastRefreshSnapshot;
    public SplashScreen splash;
    /**
     * Uses the SystemClock.elapsedRealtime base; zero or less means not ready, which blocks
     * automatic refresh entirely.
     */
    public long catalogReadyAt;
    /**
     * Same elapsedRealtime base; zero or less lets the next automatic refresh run without waiting
     * out the 30 minute window.
     */
    public long lastAutoRefreshAt;
    /**
     * Expiry seen on the previous checkAccessChange call; comparing against it turns the expired
     * level into a one-time transition.
     */
    public boolean wasExpired;
    public boolean resumed;
    public boolean homeBuilt;
    public boolean updatePostponed;
    public SearchScreen searchScreen;
    public boolean firstFocusDone;
    public CatalogManager catalog;
    public CategoryScreen categoryScreen;
    public RootLayout root;
    public boolean categoryOpen;
    /**
     * SystemClock.uptimeMillis base, the same clock checkSplash reads; a value ahead of the clock
     * skips the close test and only re-polls.
     */
    public long splashShownAt;
    public HomeScreen homeScreen;
    public PlayerScreen playerScreen;
    public LiveScreen liveScreen;
    public ScrollView scrollView;
    public long lastKeyAt;
    /**
     * Read as bytes: indices 0 to 2 are summed as stored data (lists, details, covers) and index 3
     * is free space; null hides the whole storage block.
     */
    public long[] storageStats;
    public MatchesScreen matchesScreen;
    public LinearLayout listsScreen;
    public LinearLayout listsHeader;
    public LinearLayout listsContainer;
    public View lastFocused;
    public SettingsScreen settingsScreen;
    public FrameRateProbe frameProbe;
    public long resumedAt;
    public TextView titleText;
    /**
     * Counts rescheduled probes; stopFrameProbe increments it only when a retry is still wanted.
     */
    public int probeRetries;
    public boolean probeDone;
    public TextView subtitleText;
    public String currentSection;
    public TextView clockText;
    public String currentCategory;
    public TextView qualityValue;
    public Button retryButton;
    public boolean refreshing;
    public TextView layoutValue;
    public Button closeButton;
    public long pausedAt;
    public TextView scoresValue;
    public long startedAt;
    public int focusIndex;
    public boolean dpadActive;
    public boolean paused;
    public boolean finishing;
    public CatalogProgress progress;
    public LinearLayout settingsList;
    /**
     * Shown in the lists header while non-empty; buildListsScreen sets it on a failed removal but
     * never clears it.
     */
    public String listsMessage = "";
    /**
     * List id to the elapsedRealtime of the first remove press; an entry younger than 10 s turns
     * the remove button into the confirm label.
     */
    public final HashMap removeConfirmations = new HashMap<>();
    /**
     * List id to the elapsedRealtime at which a removal began; rebuilds drop ids that left the
     * list or that the catalog reports as failed.
     */
    public final HashMap pendingRemovals = new HashMap<>();
    public final InicioRunnable focusTask = new InicioRunnable(this);
    public final InicioRunnable clockTask = new InicioRunnable(this);
    public final InicioDelayedTask probeRetryTask = new InicioDelayedTask(this, 2);
    public final InicioRunnable hideTask = new InicioRunnable(this);
    public int selectedIndex = -1;
    /**
     * Posted by checkSplash to run the check again; checkSplash removes it before each re-post.
     */
    public final InicioTask splashCheckTask = new InicioTask(this, 11);
    public final InicioCallback catalogListener = new InicioCallback(this);
    public final ArrayList settingRows = new ArrayList<>();

    /**
     * Polls the splash every 700 ms until the catalog and channel steps finish or 45 s pass, then
     * plays the closing animation and posts the task that opens the app.
     */
    public final void checkSplash() {
        View root = this.root;
        InicioTask splashCheckTask = this.splashCheckTask;
        // Clear any queued check first; each pass below re-posts at most once.
        root.removeCallbacks(splashCheckTask);
        SplashScreen splash = this.splash;
        // A gone, hidden or destroyed splash ends the polling, because nothing is re-posted.
        if (splash != null && splash.showing && !isDestroyed()) {
            // A loaded catalog with no lists shows a waiting message, and this pass returns
            // without re-posting itself.
            if (catalog.hasCatalog() && catalog.getLists().isEmpty()) {
                this.splash.showMessage("Atualizando conte\u00fado\u2026", "Chegou a lista do seu revendedor.", false);
                return;
            }
            dismissOverlays();
            int catalogState = this.progress.getCatalogState();
            int channelsState = this.progress.getChannelsState();
            // Each step is marked done when its state is anything other than 2.
            this.splash.markSteps(catalogState != 2, channelsState != 2);
            long splashShownAt = this.splashShownAt;
            long uptimeMillis = SystemClock.uptimeMillis();
            if (uptimeMillis >= splashShownAt) {
                // Example: shown at 10000 and checked at 11600 gives 1600 ms, which closes only if
                // neither state is 2; with one still at 2 it re-polls every 700 ms until 45000 ms
                // forces the close.
                long shownFor = uptimeMillis - splashShownAt;
                // Close after 45 s at most, or after 1.5 s once both steps are done
                if (shownFor >= 45000L || shownFor >= 1500L && catalogState != 2 && channelsState != 2) {
                    SplashScreen closingSplash = this.splash;
                    InicioTask openTask = new InicioTask(this, 18);
                    // The closing flag stops a later pass from restarting the fade or posting
                    // openTask a second time; an already-closing splash returns without
                    // re-polling.
                    if (closingSplash.showing && !closingSplash.closing) {
                        closingSplash.closing = true;
                        closingSplash.markSteps(true, true);
                        ProgressBarView progressBar = closingSplash.progressBar;
                        progressBar.setAnimating(false);
                        // 4 is View.INVISIBLE, which keeps the bar's space in the layout.
                        progressBar.setVisibility(4);
                        boolean fast = closingSplash.isFast();
                        TextView statusText = closingSplash.statusText;
                        if (fast) {
                            statusText.setText("\u2713 Pronto! Abrindo o app\u2026");
                        } else {
                            // Slow path fades the status text out over 180 ms while moving it 8 dp
                            // up, then runs the splash's end action.
                            statusText.animate().alpha(0.0F).translationY(-closingSplash.dp(8.0F)).setDuration(180L)
                                    .withEndAction(new SplashTask(closingSplash, 4)).start();
                        }
                        // openTask runs after 300 ms on the fast path and 800 ms otherwise, which
                        // leaves time for the text change or fade to be seen.
                        closingSplash.handlerView.postDelayed(openTask, closingSplash.isFast() ? 300L : 800L);
                        return;
                    }
                    return;
                }
            }
            // Still waiting: look again in 700 ms.
            this.root.postDelayed(splashCheckTask, 700L);
        }
    }

    /**
     * Stops the running frame-rate probe and, while the activity is resumed and probing is not
     * done, schedules another one 8 s later.
     */
    public final void stopFrameProbe() {
        FrameRateProbe frameProbe = this.frameProbe;
        if (frameProbe != null) {
            frameProbe.finished = true;
            Choreographer.getInstance().removeFrameCallback(frameProbe);
            this.frameProbe = null;
            // Try another probe later, up to 8 times
            if (!probeDone && resumed && ++probeRetries < 8) {
                View root = this.root;
                InicioDelayedTask probeRetryTask = this.probeRetryTask;
                // Removing first keeps a single pending retry even if stop is called twice in a
                // row.
                root.removeCallbacks(probeRetryTask);
                this.root.postDelayed(probeRetryTask, 8000L);
            }
        }
    }

    /**
     * Detects the change to expired and tears down every open screen on that change. While expiry
     * lasts it shows the blocked screen whenever the splash is off screen. Returns true only on
     * the call that sees the change.
     */
    public final boolean checkAccessChange() {
        boolean expiredNow;
        // Example: previous false and now true gives true; previous true and now true gives false,
        // so the teardown below runs once per expiry.
        if (accessState.isExpired() && !wasExpired) {
            expiredNow = true;
        } else {
            expiredNow = false;
        }
        wasExpired = accessState.isExpired();
        if (expiredNow && (homeBuilt || playerScreen != null || detailScreen != null || listWizard != null
                || matchesScreen != null || searchScreen != null || liveScreen != null)) {
            // Overlays and search close first and settings and category last; checkEmptyEntry
            // repeats the same order.
            dismissOverlays();
            closeSearch();
            if (playerScreen != null) {
                closePlayer();
            }
            closeLive();
            closeMatches();
            closeHome();
            closeLists();
            closeSettings();
            closeCategory();
            if (this.progress != null) {
                stopProgress();
            }
        }
        if (wasExpired) {
            SplashScreen splash = this.splash;
            // A null splash skips the blocked screen, as does access that isAccessHandled(false)
            // counts as handled.
            if (splash != null && !splash.showing && !isAccessHandled(false)) {
                showBlockedScreen();
            }
        }
        return expiredNow;
    }

    /**
     * Shows the three-option entry dialog once startup is over (no splash), access is loaded and
     * active, the catalog exists and NavigationState reports the state actionable; any open screen
     * is closed first.
     */
    public final void checkEmptyEntry() {
        if (splash == null && accessManager.isLoaded() && !accessState.isInactive() && catalog.hasCatalog()
                && NavigationState.isActionable(accessState, true, !catalog.getLists().isEmpty(), hasSavedList())) {
            if (homeBuilt || playerScreen != null || detailScreen != null || listWizard != null
                    || matchesScreen != null || searchScreen != null || liveScreen != null) {
                dismissOverlays();
                closeSearch();
                if (playerScreen != null) {
                    closePlayer();
                }
                closeLive();
                closeMatches();
                closeHome();
                closeLists();
                closeSettings();
                closeCategory();
                if (progress != null) {
                    stopProgress();
                }
            }
            showEntryDialog(false, false);
            AppLog.line("entrada: sem nenhuma lista \u2014 a janela das 3 op\u00e7\u00f5es ("
                    + TextUtil.describeStatus(accessState.status) + ")");
        }
    }

    /**
     * Builds one numbered instruction row: a 28 dp badge holding the number, then a column with
     * the title above a smaller detail line.
     */
    public final LinearLayout createStepRow(String number, String title, String detail) {
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(0, dpToPx(6), 0, dpToPx(6));
        TextView view = createText(true, number, 16, -1117450);
        // 17 is Gravity.CENTER; with padding zeroed, the number sits centred in the small badge.
        view.setGravity(17);
        view.setPadding(0, 0, 0, 0);
        view.setBackground(roundRect(-13618117, 0, 0, 14));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28));
        params.rightMargin = dpToPx(14);
        layout.addView(view, params);
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(1);
        texts.addView(createText(true, title, 18, -1117450));
        texts.addView(stepDetailText = createText(false, detail, 15, -4933440));
        // Width 0 with weight 1 lets the text column fill whatever the badge and its 14 dp margin
        // leave.
        layout.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
        return layout;
    }

    /**
     * Starts a background catalog refresh when the catalog is loaded and idle, the screen is
     * resumed with no refresh, wizard or splash in the way, and access is active, verified and not
     * expired.
     */
    public final void maybeAutoRefresh() {
        if (catalog.hasCatalog() && catalog.isIdle()) {
            // Read before the other checks and compared by reference below, so a replaced catalog
            // object counts as new.
            Object snapshot = catalog.snapshot;
            if (resumed && !refreshing && listWizard == null && splash == null && accessManager.isLoaded()) {
                AccessState state = accessManager.current();
                if (!state.isInactive() && state.isVerified() && !state.isExpired()) {
                    // Example: ready at 100000 and now 170000 passes the one-minute gate. A
                    // refresh at 170000 on the same snapshot blocks repeats until 1970000. A new
                    // snapshot, no earlier refresh, or a stored time ahead of now lets a refresh
                    // run at once.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long readyAt = catalogReadyAt;
                    Object lastSnapshot = lastRefreshSnapshot;
                    long lastRefreshAt = lastAutoRefreshAt;
                    // One minute after the catalog is ready; the same catalog at most every 30 minutes
                    if (readyAt > 0L && elapsedRealtime - readyAt >= 60000L && (lastSnapshot == null
                            || snapshot != lastSnapshot || lastRefreshAt <= 0L
                            || elapsedRealtime - lastRefreshAt >= 1800000L || elapsedRealtime < lastRefreshAt)) {
                        // Recorded before the refresh starts, so later calls on the same snapshot
                        // wait out the 30 minute window.
                        lastRefreshSnapshot = snapshot;
                        lastAutoRefreshAt = elapsedRealtime;
                        catalog.refresh(new RefreshCallback(this, 0));
                    }
                }
            }
        }
    }

    /**
     * Records a labelled uptime mark in the startup log; a no-op while the log is null.
     */
    public final void traceMark(String label) {
        TimedLog log = startupLog;
        if (log != null) {
            log.mark(SystemClock.uptimeMillis(), label);
        }
    }

    /**
     * Asks before clearing either the watch history (true) or the favourites (false);
     * ClearListener gets the same flag and is attached only to the positive button.
     */
    public final void confirmClear(boolean history) {
        View button = new AlertDialog.Builder(this, 4)
                .setTitle(history ? "Limpar o hist\u00f3rico de assistidos?" : "Limpar os favoritos?")
                .setMessage(history ? "O \"Continuar assistindo\" e os \"J\u00e1 assistidos\" ficam vazios."
                : "A lista de Favoritos fica vazia.").setPositiveButton("Sim, limpar", new ClearListener(this, history))
                .setNegativeButton("Cancelar", null).show().getButton(-2);
        // getButton(-2) is the negative Cancel button; focusing it means an immediate select press
        // on a remote dismisses instead of clearing.
        if (button != null) {
            button.requestFocus();
        }
    }

    /**
     * Returns true when the account is inactive or NavigationState finds the state actionable;
     * otherwise false, except in strict mode, where any status other than 1 or 9 also counts as
     * handled. Example: active, not actionable, status 5 gives false normally and true when
     * strict; status 9 gives false either way.
     */
    public final boolean isAccessHandled(boolean strict) {
        AccessState state = accessState;
        boolean hasContent = catalog.hasCatalog();
        boolean hasLists = !catalog.getLists().isEmpty();
        boolean hasSavedList = hasSavedList();
        if (!state.isInactive() && !NavigationState.isActionable(state, hasContent, hasLists, hasSavedList)) {
            if (strict) {
                int status = state.status;
                if (status != 1 && status != 9) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Choosing later only sets updatePostponed and logs it; any other choice installs the update
     * immediately.
     */
    public final void onUpdateChoice(UpdateInfo info, boolean later) {
        if (later) {
            updatePostponed = true;
            AppLog.line("atualiza\u00e7\u00e3o: \"Depois\" no aviso com prazo (volta na pr\u00f3xima abertura)");
            return;
        }
        UpdateManager.install(this, info);
    }

    /**
     * Rewrites the settings value labels from the current catalog settings; any label still null
     * is skipped.
     */
    public final void refreshSettingsValues() {
        TextView qualityValue = this.qualityValue;
        if (qualityValue != null) {
            qualityValue.setText(SettingLabels.quality(catalog.getQuality()));
        }
        TextView layoutValue = this.layoutValue;
        if (layoutValue != null) {
            layoutValue.setText(layoutSummary());
        }
        TextView scoresValue = this.scoresValue;
        if (scoresValue != null) {
            // The score toggle reads a boolean preference that defaults to true, so an unset value
            // shows as on.
            scoresValue.setText(catalog.getPrefs().getBoolean("jogos_placar_190b", true) ? "Ligado" : "Desligado");
        }
        // Each row is refreshed by its index in settingRows.
        for (int i = 0; i < settingRows.size(); i++) {
            refreshSettingRow(i);
        }
    }

    /**
     * Rebuilds the lists screen from scratch: a header with catalog totals, warnings and storage,
     * one card per list with its status and actions, then the add and update buttons, restoring
     * focus by view tag at the end.
     */
    public final void buildListsScreen() {
        View currentFocus = getCurrentFocus();
        // Ids that the catalog reports as failed are dropped from both sets; remove returning true
        // is the signal, and one failure is enough to set the retry message.
        Iterator iterator = pendingRemovals.keySet().iterator();
        while (iterator.hasNext()) {
            CatalogManager catalog = this.catalog;
            String id = (String) iterator.next();
            if (catalog.failedRemovals.remove(id)) {
                iterator.remove();
                listsMessage = "N\u00e3o consegui tirar a lista. Tente de novo.";
            }
        }
        Object focusTag;
        // The focused view's tag is saved before removeAllViews discards the views, so the rebuilt
        // view with the same tag can take focus again.
        if (currentFocus == null) {
            focusTag = null;
        } else {
            focusTag = currentFocus.getTag();
        }
        this.listsHeader.removeAllViews();
        listsContainer.removeAllViews();
        this.listsHeader.addView(Spacers.vertical(this, dpToPx(40)));
        this.listsHeader.addView(createText(true, "Minhas listas", 32, -1117450));
        LinearLayout summary = new LinearLayout(this);
        summary.setOrientation(1);
        summary.setPadding(dpToPx(22), dpToPx(18), dpToPx(22), dpToPx(18));
        summary.setBackground(roundRect(-15263201, 0, 0, 16));
        int size = this.catalog.getTitles().size();
        MergeResult merge = this.catalog.mergeResult;
        // A missing merge result counts as zero merged lists.
        int mergedCount = (merge == null ? Collections.EMPTY_LIST : merge.mergedIds).size();
        // Three summary states: catalog still opening, loaded but empty (with a loading or an
        // empty message), or the totals.
        if (!this.catalog.hasCatalog()) {
            summary.addView(createText(false, "Abrindo\u2026", 18, -4933440));
        } else if (size == 0) {
            summary.addView(createText(false,
                    this.catalog.loading ? "Carregando os filmes e s\u00e9ries\u2026" : "Nenhum filme ou s\u00e9rie ainda.", 18,
                    -4933440));
        } else {
            summary.addView(createText(true, formatCount(size), 40, -1117450));
            summary.addView(createText(false, "filmes e s\u00e9ries", 17, -4933440));
            TextView view = createText(false, formatCount(this.catalog.movieCount) + " filmes \u00b7 "
                    + formatCount(this.catalog.seriesCount) + " s\u00e9ries", 16, -4933440);
            view.setPadding(0, dpToPx(8), 0, dpToPx(2));
            summary.addView(view);
            // Example: 3 merged lists gives "de 3 listas, sem repetir"; exactly 1 uses the
            // singular.
            summary.addView(createText(false,
                    TextUtil.append(new StringBuilder("de ").append(mergedCount), mergedCount == 1 ? " lista" : " listas",
                    ", sem repetir"), 16, -4933440));
        }
        if (this.catalog.loading && !this.catalog.loadingStatus.isEmpty()) {
            TextView view = createText(false, "\u23f3 " + this.catalog.loadingStatus, 15, -670614);
            view.setPadding(0, dpToPx(10), 0, 0);
            summary.addView(view);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dpToPx(16);
        this.listsHeader.addView(summary, params);
        // True only when there are lists and none of them answers
        boolean noneAnswering = !this.catalog.getLists().isEmpty();
        for (PlaylistEntry entry : (List<PlaylistEntry>) this.catalog.getLists()) {
            // &= keeps the flag false once any list has another status.
            noneAnswering &= this.catalog.getListStatus(entry) == ListStatus.SEM_RESPOSTA;
        }
        if (noneAnswering) {
            TextView view = createText(true,
                    TextUtil.append(new StringBuilder("Nenhuma lista responde agora: confira a internet "),
                    screen.isTv() ? "da TV" : "do ".concat(screen.deviceName()), ". Nada foi escondido."), 16, -15770);
            view.setPadding(0, dpToPx(12), 0, 0);
            this.listsHeader.addView(view);
        }
        if (!listsMessage.isEmpty()) {
            TextView view = createText(true, listsMessage, 16, -670614);
            view.setPadding(0, dpToPx(12), 0, 0);
            this.listsHeader.addView(view);
        }
        TextView view = createText(false,
                "Os filmes e s\u00e9ries de todas as listas aparecem juntos, sem repetir. Se uma lista sair do ar, o que s\u00f3 ela tem fica escondido at\u00e9 ela voltar.",
                14, -4933440);
        view.setPadding(0, dpToPx(14), 0, 0);
        this.listsHeader.addView(view);
        if (this.storageStats != null) {
            // The pt-BR locale formats the decimals with a comma.
            Locale locale = new Locale("pt", "BR");
            long[] stats = this.storageStats;
            TextView storageText = createText(false,
                    String.format(locale,
                    "Espa\u00e7o: o app guarda %.0f MB (listas %.0f \u00b7 detalhes %.0f \u00b7 capas %.0f) e se limpa sozinho \u00b7 %s com %.1f GB livres",
                    Double.valueOf((stats[0] + stats[1] + stats[2]) / 1.048576E06),
                    Double.valueOf(this.storageStats[0] / 1.048576E06),
                    Double.valueOf(this.storageStats[1] / 1.048576E06),
                    Double.valueOf(this.storageStats[2] / 1.048576E06),
                    screen.isTv() ? "TV" : screen.deviceName(), Double.valueOf(this.storageStats[3] / 1.073741824E09)),
                    14, -4933440);
            storageText.setPadding(0, dpToPx(10), 0, 0);
            this.listsHeader.addView(storageText);
            // Less than 500 MB free
            if (this.storageStats[3] < 524288000L) {
                TextView lowSpaceText = createText(true,
                        "Pouco espa\u00e7o " + screen.onDevice()
                        + ": o app guarda s\u00f3 o essencial e limpa mais vezes (detalhes e capas v\u00eam da internet na hora).",
                        14, -15770);
                lowSpaceText.setPadding(0, dpToPx(4), 0, 0);
                this.listsHeader.addView(lowSpaceText);
            }
            // Buttons get string tags so the focus restore at the end can find them after a
            // rebuild.
            View freeButton = createButton("Liberar espa\u00e7o", false, new InicioClickListener(this, 1));
            freeButton.setTag("liberar");
            LinearLayout.LayoutParams freeParams = new LinearLayout.LayoutParams(-2, -2);
            freeParams.topMargin = dpToPx(8);
            this.listsHeader.addView(freeButton, freeParams);
        }
        CatalogManager catalog = this.catalog;
        ListSource source = catalog.listSource;
        List list;
        // No list source means no cards, but the add and update buttons are still built.
        if (source == null) {
            list = Collections.EMPTY_LIST;
        } else {
            list = catalog.listsOf(source);
        }
        Pattern urlPattern = PlaylistUtils.URL_PATTERN;
        // The empty hint appears only once the catalog exists, so it stays hidden while the
        // catalog is opening.
        if (list.isEmpty() && this.catalog.hasCatalog()) {
            TextView emptyText = createText(false, "Nenhuma lista ainda. Use \"Adicionar lista\".", 18, -4933440);
            emptyText.setPadding(0, dpToPx(8), 0, dpToPx(8));
            listsContainer.addView(emptyText);
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        HashSet ids = new HashSet<>();
        for (PlaylistEntry entry : (List<PlaylistEntry>) list) {
            ids.add(entry.id);
        }
        // Ids no longer in the list are forgotten, which ends their pending state.
        pendingRemovals.keySet().retainAll(ids);
        // Narrow screens put the buttons below the list name
        int narrow;
        if (!screen.isTv()) {
            DeviceScreen deviceScreen = screen;
            float density = deviceScreen.density;
            float widthDp = deviceScreen.widthPx / density;
            float marginDp = deviceScreen.marginPx / density;
            boolean fullWidth = deviceScreen.fullWidth;
            // Example: 411 dp wide with no margin and not full width gives (411 - 32) x 0.575 ≈
            // 218 dp, below 420, so the layout is narrow; TVs are never narrow.
            float contentDp = widthDp - marginDp * 2.0F;
            if ((!fullWidth ? (contentDp - 32.0F) * 0.575F : contentDp) < 420.0F) {
                narrow = 1;
            } else {
                narrow = 0;
            }
        } else {
            narrow = 0;
        }
        for (PlaylistEntry entry : (List<PlaylistEntry>) list) {
            LinearLayout card = new LinearLayout(this);
            card.setGravity(16);
            card.setPadding(dpToPx(18), dpToPx(12), dpToPx(12), dpToPx(12));
            card.setBackground(roundRect(-15263201, 0, 0, 14));
            LinearLayout infoRow;
            LinearLayout buttonRow;
            // Narrow cards stack a name row over an indented button row; wide cards use the card
            // itself for both, putting the dot, text and buttons in one horizontal line.
            if (narrow != 0) {
                card.setOrientation(1);
                // 8388611 is Gravity.START.
                card.setGravity(8388611);
                infoRow = new LinearLayout(this);
                infoRow.setGravity(16);
                card.addView(infoRow, new LinearLayout.LayoutParams(-1, -2));
                buttonRow = new LinearLayout(this);
                buttonRow.setPadding(dpToPx(26), dpToPx(10), 0, 0);
                card.addView(buttonRow, new LinearLayout.LayoutParams(-1, -2));
            } else {
                infoRow = card;
                buttonRow = infoRow;
            }
            View statusDot = new View(this);
            int ordinal = this.catalog.getListStatus(entry).ordinal();
            // Ordinals 1, 2 and 3 each get their own colour; any other ordinal uses the fourth.
            statusDot.setBackground(roundRect(ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? -9539207 : -30080 : -15770 : -11743094,
                    0, 0, 6));
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            dotParams.rightMargin = dpToPx(14);
            infoRow.addView(statusDot, dotParams);
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(1);
            texts.addView(createText(true, entry.name, 20, -1117450));
            String label = (String) this.catalog.listLabels.get(entry.id);
            if (label == null) {
                label = "";
            }
            boolean reseller = entry.isReseller();
            int statusOrdinal = this.catalog.getListStatus(entry).ordinal();
            String statusName;
            // Ordinal to name: 1 ATIVA, 2 SEM_RESPOSTA, 3 RECUSADA, anything else CONFERINDO; this
            // must stay aligned with the ListStatus order.
            if (statusOrdinal != 1) {
                statusName = statusOrdinal != 2 ? statusOrdinal != 3 ? "CONFERINDO" : "RECUSADA" : "SEM_RESPOSTA";
            } else {
                statusName = "ATIVA";
            }
            String description = PlaylistUtils.describeList(label, statusName, this.catalog.listDetail(entry), reseller);
            // A copy of a reseller list gets its description replaced and its own explanation
            // line.
            boolean duplicate = PlaylistUtils.isResellerDuplicate(entry, list);
            if (duplicate) {
                description = "Igual a uma do seu revendedor";
            }
            texts.addView(createText(false, description, 15, duplicate ? -15770 : -4933440));
            // Only the first matching note is shown: duplicate, then overflow from memory, then
            // hidden because cached but not merged, then the item count.
            if (duplicate) {
                texts.addView(createText(false, "Fica guardada sem repetir o que a do revendedor j\u00e1 traz. Pode tirar.",
                        14, -4933440));
            } else {
                MergeResult mergeResult = this.catalog.mergeResult;
                if (mergeResult != null && mergeResult.overflowIds.contains(entry.id)) {
                    texts.addView(createText(false,
                            TextUtil.append(new StringBuilder("N\u00e3o coube na mem\u00f3ria "),
                            screen.isTv() ? "desta TV" : "deste ".concat(screen.deviceName()),
                            " junto com as outras: o que s\u00f3 ela tem n\u00e3o aparece. Tire uma lista para ela entrar."),
                            14, -15770));
                } else {
                    CatalogManager currentCatalog = this.catalog;
                    MergeResult currentMerge = currentCatalog.mergeResult;
                    if (currentMerge != null && currentCatalog.cacheFile(entry.id).exists()
                            && !currentMerge.mergedIds.contains(entry.id)) {
                        texts.addView(createText(false, "O que s\u00f3 ela tem est\u00e1 escondido at\u00e9 ela voltar.", 14,
                                -15770));
                    } else {
                        Integer count = (Integer) this.catalog.itemCounts.get(entry.id);
                        Integer shownCount;
                        // A positive count is shown; zero is shown only when the list is not
                        // loading; a missing count (read as -1) or a negative one shows nothing.
                        if ((count == null ? -1 : count.intValue()) <= 0) {
                            Integer zeroCount = (Integer) this.catalog.itemCounts.get(entry.id);
                            if ((zeroCount == null ? -1 : zeroCount.intValue()) == 0 && !entry.isLoading()) {
                                shownCount = (Integer) this.catalog.itemCounts.get(entry.id);
                                texts.addView(createText(false,
                                        formatCount(shownCount == null ? -1 : shownCount.intValue())
                                        .concat(" itens no cat\u00e1logo (com as vers\u00f5es dublada, legendada e 4K)"),
                                        14, -4933440));
                            }
                        } else {
                            shownCount = (Integer) this.catalog.itemCounts.get(entry.id);
                            texts.addView(createText(false,
                                    formatCount(shownCount == null ? -1 : shownCount.intValue())
                                    .concat(" itens no cat\u00e1logo (com as vers\u00f5es dublada, legendada e 4K)"),
                                    14, -4933440));
                        }
                    }
                }
            }
            infoRow.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0F));
            // Reseller lists get no rename or remove buttons; the card is added and the loop moves
            // on.
            if (entry.isReseller()) {
                texts.addView(createText(false, "Do seu revendedor \u00b7 muda pelo painel dele", 14, -4933440));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dpToPx(10);
                listsContainer.addView(card, cardParams);
                continue;
            }
            Long removingSince = (Long) pendingRemovals.get(entry.id);
            // For 120 s after a removal starts, the card shows "Tirando…" without buttons; after
            // that the buttons come back even if the id is still pending.
            if (removingSince != null && elapsedRealtime - removingSince < 120000L) {
                texts.addView(createText(false, "Tirando\u2026", 15, -15770));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dpToPx(10);
                listsContainer.addView(card, cardParams);
            } else {
                // Example: a first press at 50000 and a rebuild at 58000 shows "Confirmar: tirar";
                // at 61000 the 10 s window is over and the button reads "Tirar" again.
                Long confirmAskedAt = (Long) removeConfirmations.get(entry.id);
                // The second press within 10 s confirms the removal
                int confirming = confirmAskedAt != null && elapsedRealtime - confirmAskedAt.longValue() < 10000L ? 1 : 0;
                View renameButton = createButton("Renomear", false, new ListActionListener(this, entry, 0));
                // Tags include the list id, so each card's buttons stay distinct for the focus
                // restore.
                renameButton.setTag("renomear:" + entry.id);
                LinearLayout.LayoutParams renameParams = new LinearLayout.LayoutParams(-2, -2);
                renameParams.rightMargin = dpToPx(10);
                buttonRow.addView(renameButton, renameParams);
                View removeButton = createButton(confirming != 0 ? "Confirmar: tirar" : "Tirar", false,
                        new ListActionListener(this, entry, 1));
                removeButton.setTag("remover:" + entry.id);
                buttonRow.addView(removeButton);
                linkFocus(buttonRow);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dpToPx(10);
                listsContainer.addView(card, cardParams);
            }
        }
        // FlowLayout is built with spacing values of 12 and 10 dp, and the add and update buttons
        // go into it.
        FlowLayout actions = new FlowLayout(this, dpToPx(12), dpToPx(10));
        actions.setPadding(0, dpToPx(4), 0, 0);
        View addButton = createButton("+ Adicionar lista", true, new InicioClickListener(this, 2));
        addButton.setTag("adicionar");
        actions.addView(addButton);
        View updateButton = createButton("Atualizar agora", false, new InicioClickListener(this, 3));
        updateButton.setTag("atualizar");
        actions.addView(updateButton);
        linkFocus(actions);
        listsContainer.addView(actions, new LinearLayout.LayoutParams(-1, -2));
        View previousFocus;
        if (focusTag == null) {
            previousFocus = null;
        } else {
            previousFocus = listsScreen.findViewWithTag(focusTag);
        }
        // Restoring the earlier focus ends the method; otherwise the add button takes focus, but
        // only while the lists screen is VISIBLE (0), so a rebuild while hidden does not take
        // focus.
        if (previousFocus != null) {
            previousFocus.requestFocus();
            return;
        }
        if (listsScreen.getVisibility() == 0) {
            addButton.requestFocus();
        }
    }
}
