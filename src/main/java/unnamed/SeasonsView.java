/*
 * Builds the screen for one series: the list of its seasons and the episodes of the chosen season.
 * The constructor looks the series up in the repository. If it is not found, it builds the list at
 * once from the seasons it was given. If it is found, it shows a loading text and asks for details
 * of up to three candidates; each callback gets the shared result array and its own slot.
 * `rebuild` turns the known seasons into `seasonIds`, groups episodes by season, picks the
 * selected index, replaces the `SeasonPickerView` and then asks `loadEpisodes` for the selected
 * season. `updateSeasonLabels` writes each season's subtitle into the controller's views, matched
 * by position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// Tela de uma série: as temporadas e os episódios da temporada escolhida.
public final class SeasonsView extends FocusMenuView {
    public final CatalogManager repository;
    /** Lookup sets of the loaded episodes, for naming episodes against provider titles. */
    public EpisodeIndexes listener;

    public TrailerTimerHolder itemFail;
    public SeasonPickerView seasonList;
    public int completedFetches;
    /**
     * Season records copied from `seriesLink`; `rebuild` orders seasons by them when there are no
     * full seasons, and `updateSeasonLabels` reads their air date and episode count.
     */
    public final ArrayList seasonEntries;
    /**
     * Day number taken once at construction and compared with each season's air date, so a screen
     * left open past midnight keeps the old day.
     */
    public final int todayDays;
    /**
     * Season numbers in display order; `selectedIndex2` is a position in this list, not a season
     * number.
     */
    public final ArrayList seasonIds;
    /**
     * Season number to a sorted list of episodes; `rebuild` fills only keys that are missing, so
     * lists already stored are kept as they are.
     */
    public final HashMap episodesBySeason;
    public final HashMap loadedEpisodes;
    public final HashMap episodesById;
    /**
     * Seasons whose episodes were already asked for; `HashSet.add` returns false on a repeat, so
     * `loadEpisodes` sends at most one request per season.
     */
    public final HashSet requestedSeasons;
    /**
     * When this is non-empty and the series was found, `rebuild` builds the season list from these
     * numbers instead of `seasonEntries`, and labels show the episode count from
     * `episodesBySeason`.
     */
    public final HashSet fullSeasons;
    public final HashSet pendingSeasons;
    /**
     * Stays -1 until `rebuild` sets it; every reader checks the bounds and falls back to
     * `defaultSeasonId` or -1.
     */
    public int selectedIndex2;
    public final ChannelSource seriesInfo;
    public final PairHolder seriesLink;
    public final int defaultSeasonId;
    /**
     * Null when the repository has no matching item; this turns off the saved-progress lookup, the
     * fetches and the count-based labels, and adds the "Fora das suas listas" line to the
     * subtitle.
     */
    public final FilterState seriesRef;
    public TextView loadingView;
    public int seasonCount;

    public SeasonsView(Context context, CatalogManager repository, PlaybackCallbacks callbacks,
                 ChannelSource seriesInfo, PairHolder seriesLink, int defaultSeasonId) {
        super(context, repository, callbacks);
        this.repository = repository;
        this.seasonEntries = new ArrayList();
        this.todayDays = CatalogManager.currentDay();
        this.seasonIds = new ArrayList();
        this.episodesBySeason = new HashMap();
        this.loadedEpisodes = new HashMap();
        this.episodesById = new HashMap();
        this.requestedSeasons = new HashSet();
        this.fullSeasons = new HashSet();
        this.pendingSeasons = new HashSet();
        this.selectedIndex2 = -1;
        this.seriesInfo = seriesInfo;
        this.seriesLink = seriesLink;
        this.defaultSeasonId = defaultSeasonId;
        // With no `seriesLink` the list of season entries starts empty, and `rebuild` shows "Sem
        // temporadas por enquanto." unless full seasons are known.
        if (seriesLink != null)
            this.seasonEntries.addAll(seriesLink.second.seasons);
        this.seriesRef = repository.findItem(seriesInfo);
        // With no repository item there is nothing to fetch, so the list is built at once and no
        // loading view is created.
        if (this.seriesRef == null) {
            rebuild();
            return;
        }
        this.loadingView = createTextView(17F, 0xFFB4B8C0, false);
        this.loadingView.setText("Carregando as temporadas…");
        // Gravity 17 is CENTER, so the wrap-content loading text sits in the middle of the view
        // until `rebuild` removes it.
        addView(this.loadingView, new FrameLayout.LayoutParams(-2, -2, 17));
        FilterState series;
        CatalogManager inner;
        series = repository.resolveChannel(seriesRef);
        inner = this.repository;

        ArrayList list = MediaUtils3.sortCandidates(series, null, inner.allSegmentIndexes(), null, null);
        // no máximo três candidatos são consultados
        this.seasonCount = Math.min(list.size(), 3);
        // With no candidates no callback would ever arrive, so the list is built now rather than
        // leaving the loading text on screen.
        if (this.seasonCount == 0) {
            rebuild();
            return;
        }
        // One slot per candidate: each callback gets the same array and its index `i`, so results
        // can arrive in any order and still land in their own position.
        final ContentSummary fetched[] = new ContentSummary[this.seasonCount];
        for (int i = 0; i < this.seasonCount; i++)
            inner.fetchInfo((Candidate) list.get(i), MediaType2.SERIE, new ResultCallback2(this, fetched, i, 1));

    }

    /**
     * Asks for the episodes of the season at `index` in `seasonIds`, once per season. An
     * out-of-range index does nothing. A refresh is a season the series already lists in
     * `fullSeasons`. The loading message is shown only when the request is not a refresh and is
     * for the season currently on screen.
     */
    public final void loadEpisodes(final int index) {
        if (index < 0 || index >= seasonIds.size())
            return;
        final Integer seasonKey = (Integer) seasonIds.get(index);
        final int seasonId = seasonKey.intValue();
        if (!requestedSeasons.add(seasonKey))
            return;
        final boolean refresh = seriesRef != null && fullSeasons.contains(seasonKey);
        if (!refresh && seasonId == selectedSeasonId())
            seasonList.setEmptyMessage("Carregando os episódios…");
        pendingSeasons.add(seasonKey);
        final int seriesId = seriesInfo.id;
        repository.loadSeasonInfo(seriesId, seasonId,
                new EpisodesLoadCallback(this, seasonId, refresh));
    }

    /**
     * Precondition: `seasonList` must already exist, since it is read without a null check. A
     * season that has no entry and is not a full season gets no label, and its view keeps its
     * current text.
     */
    public final void updateSeasonLabels() {
        final HashMap labels = new HashMap();
        for (Object sidObj : seasonIds) {
            Integer seasonKey = (Integer) sidObj;
            int sid = seasonKey.intValue();
            SeasonEntry entry = null;
            // No break, so if two entries share a season number the last one wins.
            for (Object entryObj : seasonEntries) {
                SeasonEntry item = (SeasonEntry) entryObj;
                if (item.number == sid) entry = item;
            }
            if (seriesRef != null && fullSeasons.contains(seasonKey)) {
                // A full season with no stored list counts as 0, so it shows "0 episódios".
                int count = episodesBySeason.get(seasonKey) == null
                        ? 0 : ((List) episodesBySeason.get(seasonKey)).size();
                labels.put(seasonKey, count == 1 ? "1 episódio" : Strings.concatIntAndString(count, " episódios"));
            } else if (entry != null) {
                // `missing` is -1 when the series was not found and 0 otherwise. So a found series
                // whose season is not full shows "Fora das listas", and an unfound series with 8
                // listed episodes shows "8 episódios".
                int missing = seriesRef == null ? -1 : 0;
                int dayNum = TagTranslations.toDayNumber(entry.airDate);
                String rightLine;
                // Integer.MIN_VALUE is treated as no date. A date after `todayDays` shows
                // "Estreia" plus the day and month; no date and no episodes shows "Em breve".
                if (dayNum != Integer.MIN_VALUE && dayNum > todayDays)
                    rightLine = "Estreia ".concat(MovieFormatter.formatDayMonth(entry.airDate));
                else if (dayNum == Integer.MIN_VALUE && entry.episodeCount <= 0)
                    rightLine = "Em breve";
                else {
                    String countInfo = entry.episodeCount == 1 ? "1 episódio" : Strings.appendIntAndString(
                            entry.episodeCount, " episódios", new StringBuilder());
                    if (missing < 0)
                        rightLine = entry.episodeCount > 0 ? countInfo : "Sem data";
                    else if (missing == 0)
                        rightLine = "Fora das listas";
                    else if (entry.episodeCount > 0 && missing < entry.episodeCount)
                        rightLine = missing + " de " + entry.episodeCount;
                    else
                        rightLine = missing == 1 ? "1 episódio"
                                : Strings.concatIntAndString(
                                missing, " episódios");
                }
                labels.put(seasonKey, rightLine);
            }
        }
        SeasonPickerView theApi = seasonList;
        // The loop stops at the shorter of the controller's season and subtitle lists.
        for (int i = 0; i < theApi.seasons.size() && i < theApi.subtitleViews.size(); i++) {
            String text = (String) labels.get(theApi.seasons.get(i));
            TextView subtitleView = (TextView) theApi.subtitleViews.get(i);
            // A view is written only when its text changes, so repeated calls do not reset views
            // whose text is already right.
            if (text != null && !text.contentEquals(subtitleView.getText()))
                subtitleView.setText(text);
        }
    }

    /**
     * Returns the season number at the selected position, or -1 when there is no valid selection.
     */
    public final int selectedSeasonId() {
        return selectedIndex2 >= 0 && selectedIndex2 < seasonIds.size() ?
                ((Integer) seasonIds.get(selectedIndex2)).intValue() : -1;
    }

    @Override
    public final Object[] getItems() {
        // Unlike `selectedSeasonId`, falls back to `defaultSeasonId` rather than -1, so the "eps"
        // item always carries a season.
        int id = selectedIndex2 >= 0 && selectedIndex2 < seasonIds.size() ?
                ((Integer)seasonIds.get(selectedIndex2)).intValue() : defaultSeasonId;
        return (new Object[] {
            "eps", seriesInfo, Integer.valueOf(id)
        });
    }

    @Override
    public final boolean handleKey(KeyEvent event) {
        // While the list exists it gets every key, and the key is always reported as handled.
        // Without the list only BACK (code 4) is handled: it goes back on the first ACTION_DOWN
        // (0) with no repeat, and repeats and key-ups are still used up. Other keys return false.
        if (seasonList != null)
            seasonList.handleKeyEvent(event);
        else if (event.getKeyCode() == 4) {
            if (event.getAction() == 0 && event.getRepeatCount() == 0)
                backListener.onEvent(this);
        } else
            return false;
        return true;
    }

    @Override
    public final void refreshLayout() {
        if (seasonList != null)
            seasonList.reset();
    }

    // monta (ou remonta) a lista de temporadas
    public final void rebuild() {
        ArrayList list = new ArrayList();
        // Example: full seasons {2, 1} and a next value of 3 give [1, 2, 3]; a next value of 0 or
        // less adds nothing.
        if (seriesRef != null && !fullSeasons.isEmpty()) {
            ArrayList list1 = new ArrayList(fullSeasons);
            Collections.sort(list1);
            list.addAll(list1);
            int nextSeason = TagTranslations.findNextValue(seasonEntries, fullSeasons);
            if (nextSeason > 0)
                list.add(Integer.valueOf(nextSeason));
        } else
            for (Object eo : seasonEntries)
                list.add(Integer.valueOf(((SeasonEntry) eo).number));
        SeasonPickerView theApi = seasonList;
        // If the list is already on screen and the season order has not changed, nothing is
        // rebuilt.
        if (theApi != null && list.equals(seasonIds))
            return;
        // The selected season number is read before `seasonIds` is replaced, so the selection
        // follows the season and not its old position.
        int previousId = selectedIndex2 >= 0 && selectedIndex2 < seasonIds.size() ? ((
                Integer)seasonIds.get(selectedIndex2)).intValue() : defaultSeasonId;
        seasonIds.clear();
        seasonIds.addAll(list);
        for (Object o : seasonIds) {
            Integer seasonKey = (Integer) o;
            int sid = seasonKey.intValue();
            if (episodesBySeason.containsKey(seasonKey))
                continue;
            ArrayList eps = new ArrayList();
            for (EpisodeItem ep : (Collection<EpisodeItem>) episodesById.values())
                if (ep.season == sid)
                    eps.add(ep);
            Collections.sort(eps, new SortComparator2(20));
            episodesBySeason.put(seasonKey, eps);
        }
        // If the previous season is no longer in the list, the selection falls back to position 0.
        int selected = 0;
        for (int i = 0; i < seasonIds.size(); i++)
            if (((Integer)seasonIds.get(i)).intValue() == previousId)
                selected = i;
        // sem escolha anterior, abre na temporada do progresso salvo
        if (seriesRef != null && !seasonIds.isEmpty() && previousId == defaultSeasonId
                && !fullSeasons.contains(Integer.valueOf(defaultSeasonId))) {
            ProgressStore store = repository.getProgressStore();
            DownloadProgress deep = store.getById(ProgressStore.cacheKey(repository.resolveChannel(seriesRef)));
            String deepTitle = deep == null ? "" : deep.title;
            selected = TagTranslations.findSeasonPosition(deepTitle, seasonIds);
        }
        selectedIndex2 = selected;
        // The old controller is removed before its replacement is added, so only one list is ever
        // attached.
        if (theApi != null)
            removeView(theApi);
        // The loading text is removed once and the field cleared, so later rebuilds skip this
        // step.
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
        String series;
        if (seriesRef == null)
            series = "";
        else
            series = ProgressStore.cacheKey(repository.resolveChannel(seriesRef));
        // Example: 3 seasons from 2020 give "2020  ·  3 temporadas"; a single season gives "1
        // temporada".
        String subtitle = seasonIds.size() != 1 ? seasonIds.size() + " temporadas" : "1 temporada";
        if (seriesInfo.year() > 0)
            subtitle = seriesInfo.year() + "  ·  " + subtitle;
        if (seriesRef == null)
            subtitle = Strings.concatStrings(subtitle,
                    "\nFora das suas listas · o Lembrar da ficha avisa quando chegar");
        ProgressStore eprogress = repository.getProgressStore();
        TaskWrapper refreshCb = new TaskWrapper(this, 7);
        seasonList = new SeasonPickerView(getContext(), theme, seriesInfo.title, subtitle, seasonIds,
                episodesBySeason, selected, 0, eprogress, series, refreshCb);
        addView(seasonList, new FrameLayout.LayoutParams(-1, -1));
        updateSeasonLabels();
        // With seasons present, the selected season's episodes are requested right away;
        // `loadEpisodes` drops the call if that season was already requested.
        if (seasonIds.isEmpty())
            seasonList.setEmptyMessage("Sem temporadas por enquanto.");
        else
            loadEpisodes(selected);
        if (!rtl && seasonList != null) {
            String posterPath = "";
            // The series image is preferred and the linked item's image is the fallback; with
            // neither, the path stays "".
            if (!seriesInfo.posterPath.isEmpty()) {
                posterPath = seriesInfo.posterPath;
            } else if (seriesLink != null)
                posterPath = seriesLink.first.posterUrl;
            String url = PlaylistUtils2.posterUrl(posterPath,
                    PlaylistUtils2.posterWidth(getResources().getDisplayMetrics().widthPixels, rtl));

            if (!url.isEmpty()) {
                ScreenLayout config = this.config;
                int resolution = config.landscape ? maxTextWidth : config.contentWidth;
                // A cached bitmap is set at once. Otherwise a load starts, and its callback
                // (CallbackAdapter2 kind 24) gets this view and the controller current at this call.
                Bitmap cached = theme.getCached(resolution, url);
                if (cached != null)
                    seasonList.setBackdrop(cached);
                else {
                    final SeasonPickerView targetList = seasonList;
                    int thumbSize = config.landscape ? maxTextWidth : config.contentWidth;
                    CallbackAdapter2 isAlive = new CallbackAdapter2(24, this, targetList);
                    theme.load(url, thumbSize, tileSize, isAlive, null);
                }
            }
        }
    }
}
