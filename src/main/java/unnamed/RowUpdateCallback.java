/*
 * Delivers the result of an asynchronous load to the view that asked for it, with kind choosing
 * both the view type and the result type, so the creator must pair them. Kind 0 merges a season's
 * details into a DetailPageView. Kind 1 stores a per-season map for the page's trailerTimer. Any
 * other kind appends a page of items to a MovieGridView. Each branch compares requestId with a
 * counter or revision on the target and drops results from requests that are out of date.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Applies an asynchronous load result to the view that requested it; kind selects the view and result type.
public final class RowUpdateCallback implements ResultCallback
{
    public final int kind;
    public final FrameLayout target;
    public final int requestId;
    /**
     * Season position for kind 0, season number for kind 1, and page number for the grid.
     */
    public final int index;

    public RowUpdateCallback(FrameLayout view, int requestId, int index, int kind) {
        this.kind = kind;
        this.target = view;
        this.requestId = requestId;
        this.index = index;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind)
        {
            case 0:
                ContentSummary t = (ContentSummary)obj;
                DetailPageView t2 = (DetailPageView)this.target;
                // Ignore results of an outdated request.
                if (t2.destroyed || this.requestId != t2.episodeRequestId)
                    break;
                // Every reply, empty or not, lowers the count of outstanding season requests, so
                // the empty branch below can tell when all have returned.
                t2.pendingEpisodeCount -= 1;
                if (!t.sections.isEmpty()) {
                    t2.episodeResults[this.index] = t;
                    // Results can arrive in any order, so all non-null season results so far are
                    // merged again each time, not just the new one.
                    ArrayList<ContentSummary> fresh = new ArrayList<>();
                    for (ContentSummary item : t2.episodeResults)
                        if (item != null) fresh.add(item);
                    // Remember the season number shown before merging, to restore it afterwards.
                    int seasonNumber = t2.seasons.isEmpty() ? -1 : (Integer) t2.seasons.get(Math.min(t2.seasonIndex, t2.seasons.size() - 1));
                    // True when nothing had been merged before this reply; the log line below is
                    // written only when earlier details existed and the season count grew.
                    boolean genericTarget = (t2.seriesInfo == null);
                    t2.seriesInfo = MediaUtils2.mergeEpisodeLists(fresh);
                    t2.mergeListInfo(t);
                    int previousCount = t2.seasons.size();
                    // The season list is replaced by the merged section keys, so the previously
                    // shown season must be looked up again by number, not by index.
                    t2.seasons.clear(); t2.seasons.addAll(t2.seriesInfo.sections.keySet());
                    t2.episodesLoading = false;
                    if (t2.applyPendingSeason()) seasonNumber = (Integer) t2.seasons.get(t2.seasonIndex);
                    if (!t2.seasonSelected) {
                        // Jump to the saved "season:episode" progress, if any.
                        DownloadProgress watchProgress = t2.repository.getProgressStore().getById(t2.contentId);
                        t2.seasonIndex = 0; int episodeToFocus = 0;
                        // Progress is stored as "season:episode"; e.g. "2:5" selects the tab for
                        // season 2 and focuses the episode numbered 5, and if season 2 is not in
                        // the list the first season and first episode are used.
                        if (watchProgress != null && !watchProgress.title.isEmpty()) {
                            int savedSeason = MediaUtils2.parseIntSafe(watchProgress.title.split(":")[0]);
                            int savedEpisode = MediaUtils2.parseIntSafe(watchProgress.title.split(":")[1]);
                            int target = t2.seasons.indexOf(savedSeason);
                            if (target >= 0) { t2.seasonIndex = target;
                                List<EpisodeItem> eps = (List<EpisodeItem>) t2.seriesInfo.sections.get(savedSeason);
                                for (int i = 0; i < eps.size(); i++) if (eps.get(i).episode == savedEpisode) episodeToFocus = i;
                            }
                        }
                        t2.setEpisodePosition(episodeToFocus);
                    } else t2.seasonIndex = Math.max(0, t2.seasons.indexOf(seasonNumber));
                    if (!genericTarget && t2.seasons.size() > previousCount) AppUtil.logInfo("série: " + t2.seasons.size() + " temporadas juntando " + fresh.size() + " entradas da lista");
                    t2.episodeExtras = EpisodeMatcher.buildLookupIndexes(t2.seriesInfo.sections);
                    t2.refreshTabs();
                    t2.buildActions();
                    // Rebuild the season tabs.
                    t2.categoryRow.removeAllViews();
                    t2.categoryTabViews.clear();
                    // Tabs are built only when there are two or more seasons; each click listener
                    // gets the tab's index in categoryTabViews.
                    if (t2.seasons.size() > 1)
                        for (Object seasonKey : t2.seasons) {
                            int season = (Integer) seasonKey;
                            TextView tab = t2.makeTextView(14, -4933440, true);
                            tab.setSingleLine(true); tab.setText("Temporada " + season);
                            tab.setPadding(t2.dp(12), t2.screen.isTv() ? t2.dp(8) : t2.dp(4), t2.dp(12), t2.screen.isTv() ? t2.dp(8) : t2.dp(4));
                            final int foCatIdx = t2.categoryTabViews.size();
                            ChoiceClickListener foCatClick = new ChoiceClickListener(t2, foCatIdx, 3);
                            tab.setOnClickListener(foCatClick);
                            tab.setFocusable(false);
                            ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                            lp.rightMargin = t2.dp(8);
                            t2.categoryRow.addView(tab, lp); t2.categoryTabViews.add(tab);
                        }
                    if (t2.episodePanel == null) t2.buildTabs();
                    t2.scheduleSeasonInfo();
                    t2.refreshStats();
                    t2.renderItems();
                } else if (t2.pendingEpisodeCount == 0 && t2.seriesInfo == null) {
                    // Every season came back empty and nothing is loaded: stop the loading state.
                    t2.episodesLoading = false;
                    t2.buildActions();
                    t2.renderItems();
                }
                break;
            case 1:
                Map<Integer, String> t3 = (Map<Integer, String>)obj;
                DetailPageView p2 = (DetailPageView)this.target;
                if (!p2.destroyed && p2.trailerTimer != null) {
                    List<EpisodeItem> eps3 = p2.seriesInfo == null ? null : (List<EpisodeItem>) p2.seriesInfo.sections.get(this.index);
                    int validityMiss = p2.trailerTimer.showId;
                    // Replies from an older revision are discarded; the season is taken out of the
                    // requested set only when the revision is positive.
                    if (this.requestId != validityMiss) {
                        // Stale revision: drop the pending request for this season.
                        if (validityMiss > 0) p2.trailerTimer.requestedAt.remove(Integer.valueOf(this.index));
                    } else {
                        p2.trailerTimer.failedSeasons.add(this.index);
                        if (t3 != null && !t3.isEmpty()) {
                            // Keep the batch only if at least half of the season's episodes are found in it.
                            boolean ok = false;
                            if (eps3 != null) {
                                int matched = 0;
                                if (!t3.isEmpty()) for (EpisodeItem e : eps3) if (t3.containsKey(e.episode)) matched++;
                                // Example: 10 episodes need at least 5 matches (5 * 2 >= 10); 4
                                // matches reject the batch. A season with no episodes, or no
                                // loaded details, accepts any non-empty map.
                                ok = eps3.isEmpty() || (matched * 2 >= eps3.size());
                            } else ok = true;
                            if (ok) p2.trailerTimer.episodeDetails.put(this.index, t3);
                        }
                    }
                    // The overlay or the content panel is refreshed even when the reply was stale
                    // or rejected, so loading indicators update.
                    if (!p2.destroyed) { if (p2.episodesOverlay != null) p2.episodesOverlay.refreshItemStates(); else p2.renderItems(); }
                }
                break;
            default:
                Bucket t4 = (Bucket)obj;
                MovieGridView g2 = (MovieGridView)this.target;
                // Grid results count only while the grid is not exhausted and the load generation
                // matches the request.
                if (!g2.exhausted && this.requestId == g2.loadGeneration) {
                    g2.loading = false;
                    long now = System.currentTimeMillis();
                    Bucket batch = MovieFormatter.filterUpcoming(g2.searchOptions, t4, now);
                    // A null batch shows a message only when the grid is still empty; loading is
                    // already cleared, so a new request can start.
                    if (batch == null) { if (g2.items.isEmpty()) g2.emptyText.setText("Não foi possível carregar agora. Tente de novo em instantes."); break; }
                    List<ResultItem> entries = g2.movieApi.toResults(batch.items);
                    for (ResultItem extra : entries) g2.addItem(extra);
                    // nextPage records the page just received, and lastPage the total reported by
                    // the batch; both feed the checks below.
                    g2.nextPage = index;
                    g2.lastPage = batch.count;
                    g2.layoutCells();
                    g2.emptyText.setText("Nada por aqui ainda.");
                    g2.emptyText.setVisibility(g2.items.isEmpty() ? View.VISIBLE : View.GONE);
                    // Keep loading pages (up to 20) while a page is empty or the grid is not filled yet.
                    if (batch.items.isEmpty() && index < Math.max(0, Math.min(batch.count, 20)))
                        g2.loadPage(index + 1);
                    else {
                        int loaded = g2.items.size();
                        int nxt = g2.nextPage;
                        // After a non-empty page, more pages are requested until the grid holds
                        // six rows of items; e.g. 5 columns need 30 items.
                        if (loaded > 0 && nxt > 0 && nxt < Math.max(0, Math.min(g2.lastPage, 20))
                                && loaded < Math.max(1, g2.columnCount) * 6)
                            g2.loadPage(g2.nextPage + 1);
                    }
                }
                break;
        }
    }
}
