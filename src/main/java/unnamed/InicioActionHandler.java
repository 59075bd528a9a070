/*
 * Turns home-screen actions into changes on the held InicioActivity. Most methods first check the
 * package entitlements or the access lock, then either swap views in the activity's container,
 * show a message on its content panel, or build a playback plan and launch PlayerActivity. The
 * handler keeps no state of its own. Everything it reads or writes lives on the activity and its
 * repository, such as the dismissed flag, the last tap time, the current page and the pending
 * selection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class InicioActionHandler {

    /**
     * This is the activity whose views, repository and flags every method reads and changes; the
     * handler holds nothing else.
     */
    public final InicioActivity activity;

    public InicioActionHandler(InicioActivity activity) {
       this.activity = activity;
    }

    /**
     * The page flag is true only on TV, while the home view draws, is not on tab 4 (search) and
     * not flinging, and the item is both the focused title and the one whose poster is shown. A
     * null item always gives false.
     */
    public void updateSelection(final FilterState item) {

        var act = activity;
        // A página só é mostrada quando o item em foco é o mesmo que está tocando
        final boolean showPage = act.homeView.layoutConfig.isTv()
                && !act.homeView.suppressDraw && !(act.homeView.tab == 4)
                && !act.homeView.isFlinging && item != null
                && item == act.homeView.focusedMovie
                && act.homeView.shownBanner == item;
        act.showPage(item, showPage);
    }

    /**
     * Opens live TV at the last remembered channel. If the live list is empty, it explains why and
     * may start a background revalidation instead.
     */
    public void openLiveTv() {

        if (!activity.accessState.isNotSeriesPlan()) {
            activity.contentPanel.showToast("O seu pacote não tem os canais ao vivo.");
            return;
        }
        if (activity.repository.aoVivoList.isEmpty()) {
            final CatalogManager repository = activity.repository;
            // Revalida as listas em segundo plano, no máximo uma vez a cada 30 s
            long now = SystemClock.elapsedRealtime();
            // Both the 30000 ms gap and the compareAndSet guard the revalidation. With
            // lastPrecheckAt at 10000 and now at 35000, the gap is 25000 and nothing starts. The
            // atomic flag also blocks a second start while one is still marked as running.
            if (now - repository.lastPrecheckAt >= 30000L
                    && repository.downloadingLists.compareAndSet(false, true)) {
                repository.lastPrecheckAt = now;
                // Task 13 is posted on the handler 91000 ms from now, and task 25 runs right away
                // on the executor.
                repository.mainHandler.postDelayed(new SyncTask(repository, 13), 91000L);
                repository.executor.execute(new SyncTask(repository, 25));
            }
            // The panel state picks the reply: state 2 switches the panel to mode 0, state 4 says
            // the channels are off the air, and any other state says the lists have no live
            // channels.
            int state = activity.contentPanel.getLoadState();
            if (state == 2) {
                activity.contentPanel.setEntryState(0);
            } else if (state == 4) {
                activity.contentPanel.showToast("Canais fora do ar agora. Tente mais tarde.");
            } else {
                activity.contentPanel.showToast("Suas listas não têm canais ao vivo.");
            }
            return;
        }
        // The key saved under aovivo_ultimo goes through the channel index, and null is passed
        // when nothing was saved.
        final String canal = activity.repository.channelIndex.resolve(
                activity.repository.prefs().getString("aovivo_ultimo", null));
        activity.showSearch(canal, false, false);
        }

    /**
     * Builds a Plan from the item, subtitle track, episode and resume time, orders its sources,
     * and starts PlayerActivity. The access lock, the repeat-tap guard or an empty source list can
     * each stop it first.
     */
    public void openPlayer(FilterState item, SubtitleMode subTrack, EpisodeItem ep,
            long resumeLocalMs) {
        // playerT0 is taken before any check, so the okEm extra and the last log measure the whole
        // time since the press.
        long playerT0 = SystemClock.elapsedRealtime();
        if (activity.checkAccessLock(true)) {
            return;
        }
        long tapAt = SystemClock.uptimeMillis();
        // Ignora um novo toque enquanto o player aberto há menos de 3 s ainda está subindo
        if (activity.dismissed && (tapAt - activity.lastTapAt) < 3000L) {
            return;
        }
        // The caller's item is kept because the series branch compares the open detail page
        // against it, not against the resolved channel.
        final FilterState requested = item;
        item = activity.repository.resolveChannel(item);
        Plan plan = new Plan();
        plan.key = ProgressStore.cacheKey(item);
        plan.title = item.name;
        plan.version = subTrack == null ? "" : subTrack.label;
        plan.series = item.type == MediaType2.SERIE;
        // Adult marking comes from the Adultos key, and the same test later hides the title in the
        // playback notice.
        plan.adult = item.sortedKeys.contains("Adultos");
        if (ep != null) {
            plan.season = ep.season;
            plan.episode = ep.episode;
        }
        // Série: usa o id da página de detalhes aberta para este título, senão o último conhecido
        DetailPageView page;
        if (plan.series && (page = activity.activeRequest) != null && page.item == requested) {
            plan.tmdbId = activity.lastTmdbId = page.meta.recordId;
        } else if (plan.series) {
            // If lastTmdbId is zero or less, plan.tmdbId keeps its default.
            int lastTmdbId = activity.lastTmdbId;
            if (lastTmdbId > 0) {
                plan.tmdbId = lastTmdbId;
            }
        }
        plan.imdbId = activity.repository.tmdbDataFor(plan.tmdbId);
        plan.startPosition = resumeLocalMs;

        plan.broken = activity.repository.pilotCategory;
        final CatalogManager repository = activity.repository;
        // slow gets pilotChannel only when pilotCategory is non-empty and pilotChannel differs from
        // the one fixed literal. Otherwise it is the empty string.
        plan.slow = !repository.pilotCategory.isEmpty()
                && !"http://127.0.0.1:9/teste.ts".equals(repository.pilotChannel) ? repository.pilotChannel : "";
        plan.testB = activity.repository.ready;

        final var activeHosts = activity.repository.getActiveHosts();
        // Fontes cujas listas estão lotadas: vão por último nas tentativas
        final HashSet fullSources = new HashSet<>();
        for (final Candidate candidate : item.items) {
            final var list = activity.repository.findList(candidate);
            // A source counts as full when its list key is in the active-hosts set. Its id is
            // stored once, however many candidates share it.
            if (list != null && activeHosts.contains(list.key)) {
                fullSources.add(candidate.id);
            }
        }
        final var vetoedKeys = activity.repository.allSegmentIndexes();
        // The film check is built only for films; sortCandidates receives null for other types.
        final ListStore filmCheck = item.type == MediaType2.FILME
                ? new ListStore(activity.repository)
                : null;
        // sortCandidates decides the try order from the subtitle track, the vetoed keys, the film
        // check and the full sources. The loop below only maps that order into references.
        final ArrayList<Candidate> ordered = MediaUtils3.sortCandidates(item, subTrack, vetoedKeys, filmCheck, fullSources);
        for (final Candidate candidate : ordered) {
            final var list = activity.repository.findList(candidate);
            // Candidates whose list is no longer found are skipped, so plan.sources can be shorter
            // than ordered, or even empty.
            if (list == null) {
                continue;
            }
            var reference = new DisabledChannel();
            reference.id = list.key;
            reference.channelName = list.name;
            reference.contentId = candidate.idText();
            reference.quality = candidate.quality;
            reference.subtitled = candidate.subtitled;
            // full uses the same active-hosts test as the full-source check, and PlayerListener
            // reads it when it filters sources.
            reference.full = activeHosts.contains(list.key);
            // Only films carry a measured quality; every other type gets an empty one.
            reference.resolution = item.type == MediaType2.FILME ? activity.repository.lookupMessage(candidate) : "";
            plan.sources.add(reference);
        }
        // With no usable source, the player is never opened and the message goes to
        // forwardToRemote instead.
        if (plan.sources.isEmpty()) {
            activity.forwardToRemote("Nenhuma lista com este título está no ar agora.");
            return;
        }
        if (!fullSources.isEmpty()) {
            AppUtil.logInfo("assistir: " + fullSources.size()
                    + " lista(s) lotada(s) vão por último nas tentativas");
        }

        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("plano", plan.toJson());
        intent.putExtra("okEm", playerT0);

        // These fields arm the 3000 ms repeat-tap guard at the top of this method and record when
        // the hold began.
        activity.dismissed = true;
        activity.lastTapAt = tapAt;
        activity.holdStartTime = SystemClock.elapsedRealtime();

        activity.repository.setActive(true);
        activity.navigator.watching = true;
        activity.navigator.paused = false;
        activity.navigator.watchingSince = SystemClock.elapsedRealtime();
        // For adult items the notice sends a generic adult label instead of the name. It sends an
        // empty name when name is null, and serie or filme depending on the type.
        activity.navigator.notifyPlayback("assistindo", item.sortedKeys.contains("Adultos") ? "Conteúdo"
                + " adulto" : item.name != null ? item.name : "", item.type == MediaType2.SERIE ? "serie" : "filme");
        // The saiu_do_app_em entry in player_ajustes is removed before every launch.
        activity.getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS)
                .edit().remove("saiu_do_app_em").apply();
        AppUtil.logInfo("assistir: plano pronto " + PlaylistUtils2.formatDelay(playerT0,
                SystemClock.elapsedRealtime()) + " desde o OK; abrindo o player");
        activity.startActivity(intent);
    }



    /**
     * If the panel is already in mode 2, this only reapplies mode 2 and returns before the access
     * lock check runs.
     */
    public void openMovies() {
        if (!activity.accessState.isNotLivePlan()) {
            activity.contentPanel.showToast("O seu pacote não tem filmes e séries.");
            return;
        }
        if (activity.contentPanel.getHomeState() == 2) {
            activity.contentPanel.setEntryState(2);
            return;
        }
        if (activity.checkAccessLock(true)) {
            return;
        }
        // An empty featured list means the catalog has not finished loading, so the user is asked
        // to retry rather than shown an empty row.
        if (activity.repository.getFeaturedItems().isEmpty()
            ) {
            activity.contentPanel.showToast("Os filmes e séries ainda estão carregando. Tente de novo em instantes.");
            return;
        }
        activity.removeBannerView();
        activity.removeOverlayPanel();
        activity.removeFiltersView();
        // The old banner, overlay and filter views are removed first. The new row is then added at
        // full size (-1 is MATCH_PARENT) and the content panel is hidden.
        activity.bannerView = new ContinueWatchingRow(activity, activity.repository, activity.posterClicker);
        activity.container.addView(activity.bannerView, new FrameLayout.LayoutParams(
                -1, -1));
        activity.contentPanel.setVisibility(View.GONE);
    }

     /**
      * Clears the filters, overlay, banner and pending views. It then inserts a full-size
      * DiscoverView at the index firstOverlayIndex returns, so any children after that index still
      * draw over it.
      */
     public void openSeries() {
         if (!activity.accessState.isNotLivePlan()) {
             activity.contentPanel.showToast("O seu pacote não tem filmes e séries.");
             return;
         }
        if (activity.checkAccessLock(true)) {
            return;
        }
        activity.removeFiltersView();
        activity.removeOverlayPanel();
        activity.removeBannerView();
        activity.clearPendingViews();


        activity.extraView = new DiscoverView(activity, activity.repository, activity.filterClicker, null);
        activity.container.addView(activity.extraView, activity.firstOverlayIndex(), new FrameLayout.LayoutParams(
                -1, -1));
        activity.contentPanel.setVisibility(View.GONE);
        activity.refreshViewState();
    }

    /**
     * The cache key of the entry's media source must still match a repository entry; otherwise a
     * message is shown and nothing else changes.
     */
    public void continueWatching(PlaylistSourcePair entry) {
        final var item = activity.repository.findTitle(ProgressStore.cacheKey(entry.mediaSource));
        if (item == null) {
            activity.contentPanel.showToast("Este título não está mais nas suas listas.");
            return;
        }
        activity.removeBannerView();
        activity.showPlaybackSection();
        final boolean series = entry.mediaSource.type == MediaType2.SERIE;
        // Tab 2 is chosen for series and tab 1 for anything else, before the page opens.
        activity.homeView.selectTab(series ? 2 : 1);
        activity.showPage(item, false);
        final DetailPageView page = activity.activeRequest;
        // The page is used only if showPage left an active request. autoPlay is set before
        // autoPlayIfReady, so that call already sees it.
        if (page != null) {
            page.autoPlay = true;
            page.autoPlayIfReady();
        }
        Strings.logAppendedTwo(new StringBuilder("continuar: "), entry.mediaSource.type == MediaType2.SERIE
                ? "série"
                : "filme", " escolhido na tela de entrada");
    }

    /**
     * Mode 1 switches to the playback section on tab 3, mode 2 moves the panel to mode 3, and any
     * other mode reports that the lists are empty.
     */
    public void openSavedLists() {
        if (!activity.accessState.isNotLivePlan()) {
            activity.contentPanel.showToast("O seu pacote não tem filmes e séries.");
            return;
        }
        switch (activity.contentPanel.getHomeState()) {
        case 1:
            activity.showPlaybackSection();
            activity.homeView.selectTab(3);
            break;
        case 2:
            activity.contentPanel.setEntryState(3);
            break;
        default:
            activity.contentPanel.showToast("Nada nas suas listas ainda.");
            break;
        }
    }

    /**
     * Removes the overlay and refreshes the views. With no current page, it opens the next pending
     * item; otherwise it reopens the saved page and replays any pending selection.
     */
    public void closeOverlay() {
        activity.container.removeView(activity.overlayView);
        activity.overlayView = null;
        activity.refreshViewState();
        activity.homeView.refreshIfChanged();
        final FilterState current = activity.currentPage;
        if (current == null) {
            activity.showNextReminder();
            return;
        }
        // The saved page is cleared from the activity before it is reopened with the flag false.
        activity.currentPage = null;
        activity.showPage(current, false);
        final String message = activity.lastMessage2;
        if (message != null) {
            // This call relies on showPage having left activeRequest non-null whenever a message
            // is pending.
            activity.activeRequest.setPendingTarget(activity.pendingMode, activity.pendingSlot, message);
        }
        activity.lastMessage2 = null;
    }

    public void openCatalog() {
        if (activity.accessState.isNotLivePlan()) {
            activity.showPlaybackSection();
            return;
        }
        activity.contentPanel.showToast("O seu pacote não tem filmes e séries.");
    }

    public void closeWindow(final String message) {
        // Nothing happens when the activity is destroyed or handleBack consumes the event.
        if (activity.isDestroyed() || activity.checkAccessLock(true)) {
            return;
        }
        activity.closeAccountForm();
        if (message != null && !message.isEmpty()) {
            activity.onListSaved(message);
        }
        // The log calls a null or empty message a saved list and any other message a new list.
        Strings.logAppendedTwo(new StringBuilder("entrada: janela fechada ("), message == null || message.isEmpty()
                ? "lista salva"
                : "lista nova", ")");
    }
}
