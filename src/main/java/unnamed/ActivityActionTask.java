/*
 * Runs one of many small InicioActivity actions as a Runnable, chosen by the taskId fixed at
 * construction, so one class can be posted to handlers or runOnUiThread for every action. Most ids
 * forward to a single activity method. Some flip a stored preference and report the new value.
 * Others check that the activity is not dismissed or destroyed before acting. Id 4 is the large
 * case: after a content rebuild it recreates every child view of the activity's container when the
 * computed screen layout differs, carrying each view's state across. Ids 2 and 6 hand a second
 * task to the UI thread instead of acting directly.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ActivityActionTask implements Runnable {

    public final InicioActivity activity;

    /**
     * Picks the branch in run(); any id not listed there falls through to the default PIN-pad
     * branch.
     */
    public final int taskId;

    public ActivityActionTask(InicioActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.confirmClear(true);
                return;
            }
            case 1: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.confirmClear(false);
                return;
            }
            case 2: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.getClass();
                // Does not act itself but queues id 15 on the UI thread; that branch checks
                // isDestroyed because the activity may be gone by the time it runs.
                activity.runOnUiThread(new ActivityActionTask(activity, 15));
                return;
            }
            case 3: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.refreshLayout();
                return;
            }
            case 4: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                // The content is rebuilt on every run of this id, whether or not the screen layout
                // below turns out to have changed.
                activity.refreshLayout();
                ScreenLayout next = TvDisplayUtils.computeScreenLayout(activity);
                // the screen layout changed: rebuild the views for it, carrying their state over
                if (activity.account == null || activity.account.deviceType != next.deviceType || activity.account.screenWidth != next.screenWidth || activity.account.screenHeight != next.screenHeight || activity.account.density != next.density) {
                    activity.account = next;
                    // Logs the new device type and size; device types other than 1, 2 and 3 are
                    // logged as "null".
                    AppUtil.logInfo("tela: " + (activity.account.deviceType == 1 ? "TV" : activity.account.deviceType == 2 ? "TABLET" : activity.account.deviceType == 3 ? "CELULAR" : "null") + (activity.account.landscape ? " em pé " : " deitada ") + activity.account.screenWidth + "x" + activity.account.screenHeight);
                    HomeView oldHome = activity.homeView;
                    // The home view's mode, category, position and per-row columns are copied into
                    // a HomeState before the old view is torn down, and the HomeState is handed to the new
                    // HomeView constructor.
                    HomeState savedState = new HomeState();
                    savedState.tab = oldHome.tab;
                    savedState.query = oldHome.query;
                    savedState.adultsUnlocked = oldHome.adultsUnlocked;
                    HashMap columns = (HashMap) savedState.scrollPositions;
                    // Once rows are laid out, the position comes from live scroll offsets; before
                    // that, the old view still holds the values it was itself restored with, and
                    // those are passed on unchanged.
                    if (oldHome.phoneLayout) {
                        savedState.selectedRow = Math.min(DimensionUtil.firstVisibleRow(oldHome.rowScrollY, oldHome.rowsTop(), oldHome.rowHeight), Math.max(0, oldHome.rows.size() - 1));
                        for (Map.Entry entry : oldHome.rowPixelOffsets.entrySet()) {
                            String key = (String) entry.getKey();
                            int scrollX = (Integer) entry.getValue();
                            int columnWidth = oldHome.itemSpacing;
                            // Stores a column index rather than pixels, so it survives a change in
                            // column width. For example, if snap gives 400 for a column
                            // width of 200, column 2 is stored.
                            columns.put(key, DimensionUtil.snap(scrollX, columnWidth) / columnWidth);
                        }
                    } else {
                        savedState.selectedRow = oldHome.selectedRow;
                        columns.putAll(oldHome.rowScrollPositions);
                    }
                    // Visibility and child index are read first so the new home view takes the
                    // same stacking position among the container's children.
                    int visibility = activity.homeView.getVisibility();
                    int index = activity.container.indexOfChild(activity.homeView);
                    // Stopping the executor, loading and every queued callback keeps work started
                    // by the old view from running against a view that is about to be detached.
                    oldHome.worker.shutdownNow();
                    oldHome.clearPending();
                    // drop every callback the old home view still has queued
                    Runnable[] pendingTasks = {oldHome.scrollTask, oldHome.backdropTask, oldHome.rowsTask, oldHome.dotsTask, oldHome.rowPosterTask, oldHome.clearBackdropTask, oldHome.hidePosterTask, oldHome.posterDelayTask, oldHome.resetTask, oldHome.detailsDelayTask, oldHome.clearDetailsTask};
                    for (Runnable task : pendingTasks) {
                        oldHome.removeCallbacks(task);
                    }
                    activity.container.removeView(activity.homeView);
                    activity.homeView = new HomeView(activity, activity.repository, activity.bannerClicker, savedState);
                    activity.homeView.setVisibility(visibility);
                    // The -1, -1 params are MATCH_PARENT in both directions, the same as every
                    // view re-added in this branch.
                    activity.container.addView(activity.homeView, index, new FrameLayout.LayoutParams(-1, -1));
                    activity.refreshViewState();
                    if (activity.catalogView != null) {
                        // Only plain keys are kept, because the old live view is released and the
                        // new one is looked up by key.
                        String liveCategoryKey = activity.catalogView.currentGroup();
                        CategoryFilter channel = activity.catalogView.currentChannel();
                        // The channel key is kept only when a row is actually selected (position
                        // zero or above) and a channel is present; otherwise restoreSelection gets
                        // null.
                        String liveSelectedKey = channel != null && activity.catalogView.channelIndex >= 0L ? channel.name : null;
                        boolean wasFullscreen = activity.catalogView.fullscreen;
                        boolean adult = activity.catalogView.adultUnlocked;
                        activity.catalogView.release();
                        activity.container.removeView(activity.catalogView);
                        // Added without an index, so the new live view goes on top of the children
                        // already present.
                        activity.catalogView = new LiveTvView(activity, activity.repository, activity.dismissHandler);
                        activity.container.addView(activity.catalogView, new FrameLayout.LayoutParams(-1, -1));
                        // The adult flag is set before reloadChannels so the category list is
                        // built with it; it has to be set explicitly because the new view is built
                        // without it.
                        if (adult) {
                            activity.catalogView.adultUnlocked = true;
                            activity.catalogView.reloadChannels();
                        }
                        if (!liveCategoryKey.isEmpty()) {
                            // Selection and fullscreen are restored only when a category had been
                            // chosen; otherwise the new view keeps its defaults.
                            activity.catalogView.restoreSelection(liveCategoryKey, liveSelectedKey, wasFullscreen);
                        }
                    }
                    int panelVisibility = activity.contentPanel.getVisibility();
                    int panelIndex = activity.container.indexOfChild(activity.contentPanel);
                    int rememberedFocus = activity.contentPanel.focusIndex;
                    ScrollState scroll = activity.contentPanel.loadingState;
                    NoticeView noticesView = activity.contentPanel.overlay;
                    // The open notice ids are copied into a new set before the old panel is
                    // removed, so the saved ids do not depend on the old notice view afterwards.
                    HashSet openNotices = noticesView != null ? new HashSet(noticesView.unseenKeys) : null;
                    activity.container.removeView(activity.contentPanel);
                    activity.contentPanel = new MainMenuView(activity, activity.repository, activity.backHandler);
                    activity.contentPanel.setVisibility(panelVisibility);
                    activity.container.addView(activity.contentPanel, panelIndex, new FrameLayout.LayoutParams(-1, -1));
                    // a tab outside 0..6 falls back to tab 1
                    activity.contentPanel.focusIndex = rememberedFocus < 0 || rememberedFocus > 6 ? 1 : rememberedFocus;
                    // The tab is shown before its scroll is restored so the scroll applies to the
                    // tab's content rather than to whatever was shown before.
                    activity.contentPanel.updateFocus();
                    if (scroll != null) {
                        activity.contentPanel.loadingState = scroll;
                        activity.contentPanel.scrollToFocus();
                    }
                    if (openNotices != null) {
                        activity.contentPanel.showOverlay(openNotices);
                    }
                    if (activity.dialogs != null) {
                        // The state is taken before clearPendingViews runs, while the old dialogs
                        // view is still in place.
                        MatchesState detailState = activity.dialogs.saveState();
                        activity.clearPendingViews();
                        activity.dialogs = new MatchesView(activity, activity.repository, activity.accessState.isNotSeriesPlan(), activity.detailCallback, detailState);
                        activity.container.addView(activity.dialogs, new FrameLayout.LayoutParams(-1, -1));
                    }
                    if (activity.extraView != null) {
                        // Collects the discover view's tab, search mode, query, open detail and
                        // overlay menu items so the new DiscoverView can be built already in that
                        // state.
                        ViewState discoverState = new ViewState(1);
                        discoverState.loaded = activity.extraView.seriesTab;
                        discoverState.active = activity.extraView.searchMode;
                        discoverState.text = activity.extraView.query;
                        // Detail arguments and sort order are carried only when both a detail view
                        // and its pending arguments exist; with either missing, the new view opens
                        // without a detail.
                        if (!(activity.extraView.detailView == null || activity.extraView.pendingDetailArgs == null)) {
                            discoverState.primary = activity.extraView.pendingDetailArgs;
                            discoverState.kind = activity.extraView.detailView.sortIndex;
                        }
                        for (Object menu : activity.extraView.overlays) {
                            Object[] back = ((FocusMenuView) menu).getItems();
                            // Overlays that report no items are skipped, so the saved list holds
                            // only non-null item arrays.
                            if (back != null) {
                                ((ArrayList) discoverState.items).add(back);
                            }
                        }
                        int discoverVisibility = activity.extraView.getVisibility();
                        activity.extraView.releaseResources();
                        activity.container.removeView(activity.extraView);
                        activity.extraView = new DiscoverView(activity, activity.repository, activity.filterClicker, discoverState);
                        activity.extraView.setVisibility(discoverVisibility);
                        // Inserted at firstOverlayIndex rather than at the end, so it stays below
                        // the overlays.
                        activity.container.addView(activity.extraView, activity.firstOverlayIndex(), new FrameLayout.LayoutParams(-1, -1));
                    }
                    if (activity.dialogHelper != null) {
                        // showList can overwrite the current page, title, mode and slot, so they
                        // are saved here and written back after it returns.
                        FilterState savedDetailPage = activity.currentPage;
                        String savedTitle = activity.currentTitle;
                        int savedKind = activity.pendingMode;
                        int savedSlot = activity.pendingSlot;
                        FilterState focusedItem = null;
                        // A focused item is remembered only in focus mode 2 with scrolling off and
                        // an index inside the visible list; in any other case focus is not
                        // restored.
                        if (activity.dialogHelper.focusMode == 2 && !activity.dialogHelper.scrollEnabled && activity.dialogHelper.focusedIndex >= 0 && activity.dialogHelper.focusedIndex < activity.dialogHelper.visibleItems.size()) {
                            focusedItem = (FilterState) activity.dialogHelper.visibleItems.get(activity.dialogHelper.focusedIndex);
                        }
                        activity.showList(activity.lastMessage, activity.items, activity.listShowAll);
                        // Checked again because showList may leave dialogHelper null.
                        if (activity.dialogHelper != null) {
                            // The item is found again with indexOf in the rebuilt list, so it is
                            // restored even if its position moved. If it is no longer present,
                            // focus is left as showList set it.
                            int focusedIndex = focusedItem == null ? -1 : activity.dialogHelper.visibleItems.indexOf(focusedItem);
                            if (focusedIndex >= 0 && !activity.dialogHelper.scrollEnabled) {
                                activity.dialogHelper.focusMode = 2;
                                activity.dialogHelper.focusedIndex = focusedIndex;
                                activity.dialogHelper.updateViews();
                            }
                        }
                        activity.currentPage = savedDetailPage;
                        activity.currentTitle = savedTitle;
                        activity.pendingMode = savedKind;
                        activity.pendingSlot = savedSlot;
                    }
                    activity.applyLayout();
                    if (activity.activeRequest != null) {
                        FilterState page = activity.activeRequest.item;
                        MediaItem tabState = new MediaItem();
                        // The position is first set to -1 and then overwritten by selectedSeason
                        // below.
                        tabState.position = -1;
                        tabState.tabType = activity.activeRequest.focusArea;
                        tabState.tabIndex = activity.activeRequest.actionIndex;
                        // The label is read from the action button only when the focused index
                        // is inside the button list; otherwise it is null.
                        tabState.tabLabel = activity.activeRequest.actionIndex >= 0 && activity.activeRequest.actionIndex < activity.activeRequest.seasonTabViews.size() ? String.valueOf(((TextView) activity.activeRequest.seasonTabViews.get(activity.activeRequest.actionIndex)).getText()) : null;
                        tabState.tabName = activity.activeRequest.currentTab();
                        tabState.episodeIndex = activity.activeRequest.episodeIndex;
                        tabState.position = activity.activeRequest.selectedSeason();
                        boolean wasCompact = activity.activeRequest.compactMode;
                        activity.activeRequest.release();
                        activity.container.removeView(activity.activeRequest);
                        // Cleared before showPage so that the non-null check below proves showPage
                        // created a new request view; if it did not, the saved tab state is
                        // dropped.
                        activity.activeRequest = null;
                        activity.showPage(page, wasCompact);
                        if (activity.activeRequest != null) {
                            activity.activeRequest.focusRestore = new FocusRestore(tabState.tabType, tabState.tabLabel, tabState.tabIndex);
                            // The saved episode, position and tab name are applied to the new
                            // request view, and then the pending tab is selected.
                            activity.activeRequest.setPendingTarget(tabState.episodeIndex, (int) tabState.position, tabState.tabName);
                            activity.activeRequest.restoreFocus();
                        }
                    }
                    if (activity.activeOverlay != null) {
                        activity.showInputWindow(true, true);
                    }
                    activity.updateHeader();
                    // The add-list screen is laid out again for the new size.
                    if (activity.addListRoot != null) {
                        activity.arrangeAddList(activity.addListRoot, activity.stepsColumn, activity.addListHeader, activity.addListForm);
                        activity.updateLoginNotes();
                    }
                    activity.refreshSettingsValues();
                    // 0 is View.VISIBLE, so the menu is laid out again only while the header is
                    // shown.
                    if (activity.header.getVisibility() == 0) {
                        activity.buildListsScreen();
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                InicioActivity activity = this.activity;
                // Warms up the player only while a request view exists and the activity is not
                // dismissed; otherwise the task does nothing.
                if (activity.activeRequest != null && !activity.dismissed) {
                    activity.warmUpPlayer();
                    return;
                }
                return;
            }
            case 6: {
                InicioActivity activity = this.activity;
                // Sizes are read where this task runs, and the result goes to the UI thread
                // through a CallbackRunnable3 of kind 12.
                long[] sizes = activity.repository.storageStats();
                activity.runOnUiThread(new CallbackRunnable3(12, activity, sizes));
                return;
            }
            case 7: {
                InicioActivity activity = this.activity;
                if (activity.activeRequest != null && !activity.dismissed) {
                    // Same guard as id 5, but lastActionTime is reset to 0 before the warm-up.
                    activity.lastActionTime = 0L;
                    activity.warmUpPlayer();
                    return;
                }
                return;
            }
            case 8: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.showNextReminder();
                return;
            }
            case 9: {
                InicioActivity activity = this.activity;
                if (activity.infoText != null) {
                    // 8 is View.GONE.
                    activity.infoText.setVisibility(8);
                }
                activity.bannerState = null;
                // The pending hide is removed before it is posted again, so at most one delayed
                // hide is ever queued. It is posted again only while the action stack is
                // non-empty.
                activity.container.removeCallbacks(activity.showNextNotice);
                if (!activity.actionStack.isEmpty()) {
                    activity.container.postDelayed(activity.showNextNotice, 1500);
                    return;
                }
                return;
            }
            case 10: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                UpdateManager.checkForUpdate(activity, false, new ActivityRef(activity, 1));
                return;
            }
            case 11: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.dismissReload();
                return;
            }
            case 12: {
                InicioActivity activity = this.activity;
                // If the action button holds focus, focus is moved elsewhere before its box is
                // hidden, so focus is not left on a view that becomes GONE.
                if (activity.actionButton != null && activity.actionButton.hasFocus()) {
                    activity.requestInitialFocus();
                }
                if (activity.actionBox != null) {
                    activity.actionBox.setVisibility(8);
                }
                activity.messageAction = null;
                return;
            }
            case 13: {
                InicioActivity activity = this.activity;
                // Ids 13 and 17 both copy autoPlay into dpadActive and set hasHero before opening
                // their section.
                activity.dpadActive = activity.autoPlay;
                activity.hasHero = true;
                activity.showListsSection();
                return;
            }
            case 14: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.showMessage("Procurando a versão nova…", null);
                // Shows a progress message before the check starts. Unlike id 10, it passes true
                // and an ActivityRef of kind 3.
                UpdateManager.checkForUpdate(activity, true, new ActivityRef(activity, 3));
                return;
            }
            case 15: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                if (!activity.isDestroyed()) {
                    activity.onListSaved("Listas de teste salvas.");
                    return;
                }
                return;
            }
            case 16: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.buildListsScreen();
                return;
            }
            case 17: {
                InicioActivity activity = this.activity;
                activity.dpadActive = activity.autoPlay;
                activity.hasHero = true;
                activity.listsMessage = "";
                activity.showAccountForm();
                return;
            }
            case 18: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                // Runs only if the activity is alive and handleBack reports that it did not handle
                // the event. It then closes the PIN form, shows the update panel and forces tab 1.
                if (!activity.isDestroyed() && !activity.checkAccessLock(true)) {
                    activity.closeAccountForm();
                    activity.showUpdatePanel();
                    activity.contentPanel.focusIndex = 1;
                    activity.contentPanel.updateFocus();
                    AppUtil.logInfo("entrada: conteúdo da lista do revendedor carregado — tela inicial");
                    return;
                }
                return;
            }
            case 19: {
                InicioActivity activity = this.activity;
                // The refresh is started before the message is shown, which tells the user it
                // continues in the background.
                activity.repository.startRefresh(true);
                activity.showMessage("Atualizando as listas… (continua em segundo plano)", null);
                return;
            }
            case 20: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.dismissOverlay(true);
                return;
            }
            case 21: {
                InicioActivity activity = this.activity;
                CatalogManager prefs = activity.repository;
                // Toggles between the two formats. When the stored value is "m3u8", "ts" is
                // written; any other value, including none, makes it "m3u8".
                String atual = "m3u8".equals(prefs.getLiveFormat()) ? "ts" : "m3u8";
                // apply() updates the in-memory preferences at once, so the getLiveFormat call in
                // the message already sees the new value.
                prefs.prefs().edit().putString("aovivo_formato", "m3u8".equals(atual) ? "m3u8" : "ts").apply();
                // The panels' live addresses end in the format: the live list is read again for the next channel opened.
                prefs.refreshExecutor.execute(prefs::loadLiveChannels);
                activity.refreshSettingsValues();
                activity.showMessage("Formato do ao vivo: " + PlaylistUtils2.describeStreamType(activity.repository.getLiveFormat()) + " (vale no próximo canal aberto).", null);
                return;
            }
            case 22: {
                InicioActivity activity = this.activity;
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                int atual = activity.getApplicationContext().getSharedPreferences("player_ajustes", 4).getInt("modo_leve", 0);
                // Cycles 0 to 1 to 2 and back to 0; any other stored value resets to 0.
                int proximo = atual == 0 ? 1 : atual == 1 ? 2 : 0;
                // commit() writes synchronously, so the new mode is stored before the cache field
                // is cleared and the message is shown.
                activity.getApplicationContext().getSharedPreferences("player_ajustes", 4).edit().putInt("modo_leve", proximo).commit();
                PlaylistUtils2.lightModeCache = null;
                activity.refreshSettingsValues();
                activity.showMessage("Modo leve: " + activity.liveModeLabel() + ". Vale por completo ao abrir o app de novo.", null);
                return;
            }
            case 23: {
                InicioActivity activity = this.activity;
                CatalogManager catalogManager = activity.repository;
                // The default is true, so the first toggle with nothing stored writes false.
                boolean novo = !catalogManager.prefs().getBoolean("jogos_placar_190b", true);
                catalogManager.prefs().edit().putBoolean("jogos_placar_190b", novo).apply();
                activity.refreshSettingsValues();
                // The message reads the value back from preferences rather than using novo; after
                // apply() the two are the same.
                activity.showMessage("Placar dos jogos: " + (activity.repository.prefs().getBoolean("jogos_placar_190b", true) ? "Ligado" : "Desligado").toLowerCase(Locale.ROOT) + ".", null);
                return;
            }
            default: {
                InicioActivity activity = this.activity;
                // A second PIN pad is never stacked: if one is already showing, the task does
                // nothing.
                if (activity.focusedPopup == null) {
                    // The currently focused view is saved before the pad is added and takes focus.
                    activity.focusedView = activity.getCurrentFocus();
                    ProgressStore entry = new ProgressStore(0);
                    // The pad starts at step 0 with both PIN entries empty; the same ProgressStore
                    // is given to both the callback and the pad, so they share it.
                    entry.changeCount = 0;
                    entry.primary = "";
                    entry.secondary = "";
                    activity.focusedPopup = new PinPadView(activity, new HostCache(activity, 4, entry, false), entry);
                    activity.container.addView(activity.focusedPopup, new FrameLayout.LayoutParams(-1, -1));
                    return;
                }
                return;
            }
        }
    }
}
