/*
 * Receives one asynchronous result and applies it to the object that requested it, with kind
 * choosing the handler. Kind 0 stores EPG slots for a live TV view, kind 1 merges season episodes
 * for a seasons view, kind 2 chains similar-item loading for a detail page, and any other kind
 * starts a follow-up collection search for the catalog manager. owner, data and index are fixed at
 * construction, and most handlers first check that their owner is still open or current.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ResultCallback2
        implements ResultCallback
{
    /**
     * Per-request number: the update count for kind 0, the slot or list position for kinds 1 and
     * 2, and a value passed on to DispatchCallback otherwise.
     */
    public final int index;

    public final int kind;

    public final Object owner;

    public final Object data;

    /**
     * Always kind 2, with index being the position in the similar-items list that was just loaded.
     */
    public ResultCallback2(DetailPageView detailpageview, int index, ArrayList arrayList)
    {
        kind = 2;
        owner = detailpageview;
        this.index = index;
        data = arrayList;
    }


    /**
     * Argument order is owner, data, index and kind, which differs from the field order.
     */
    public ResultCallback2(Object obj, Object obj1, int i, int j)
    {
        kind = j;
        owner = obj;
        data = obj1;
        index = i;
    }

    @Override
    public final void accept(Object obj)
    {
        switch (kind)
        {
            case 0:
            {
                List list = (List) obj;
                LiveTvView livetvview = (LiveTvView) owner;
                CategoryFilter filter = (CategoryFilter) data;
                livetvview.prefetchedIds.remove(filter.name);
                int j1 = index;
                DeviceManager devicemanager = DeviceManager.getInstance(livetvview.getContext());
                // A stale result (changed update count) for a still-visible filter is discarded
                // and fetched again if the view is attached; otherwise the result is cached, even
                // for a hidden filter.
                if (j1 != devicemanager.updateCount && devicemanager.isVisible(filter))
                {
                    if (livetvview.isAttachedToWindow())
                    {
                        livetvview.prefetchEpg(filter);
                    }
                } else
                {
                    HashMap cache = livetvview.epgCache;
                    // Bounds memory by clearing the whole cache once it holds more than 500
                    // entries, rather than removing single entries.
                    if (cache.size() > 500)
                    {
                        cache.clear();
                    }
                    // Current time goes in as whole seconds, so 90500 ms becomes 90.
                    TimeSpan[] slots = MediaUtils2.findCurrentAndNext(list, livetvview.repo.nowMillis() / 1000L);
                    cache.put(filter.name, slots);
                    livetvview.updateMiniList();
                }
                return;
            }
            case 1:
            {
                ContentSummary details = (ContentSummary) obj;
                SeasonsView seasonsview = (SeasonsView) owner;
                if (!seasonsview.pending)
                {
                    // Counts every response, empty or not, so the empty-result branch can tell
                    // when all seasonCount requests have answered.
                    seasonsview.completedFetches = seasonsview.completedFetches + 1;
                    HashSet hashset = seasonsview.fullSeasons;
                    if (details != null && !details.sections.isEmpty())
                    {
                        // data is a shared array with one slot per request. Each response fills
                        // its own index, and the merge uses every slot filled so far, skipping
                        // nulls.
                        ContentSummary[] amoviedetails = (ContentSummary[]) data;
                        amoviedetails[index] = details;
                        ArrayList arraylist = new ArrayList();
                        for (ContentSummary part : amoviedetails)
                        {
                            if (part != null)
                            {
                                arraylist.add(part);
                            }
                        }
                        ContentSummary merged = MediaUtils2.mergeEpisodeLists(arraylist);
                        HashMap byId = seasonsview.episodesById;
                        byId.clear();
                        hashset.clear();
                        TreeMap sections = merged.sections;
                        for (Map.Entry entry : (Set<Map.Entry>) sections.entrySet())
                        {
                            for (EpisodeItem episodeitem : (List<EpisodeItem>) entry.getValue())
                            {
                                // Episodes without a positive season take the section key. The map
                                // key joins season and episode, so 2 and 5 give "2:5", and a later
                                // duplicate key replaces the earlier item.
                                int k = episodeitem.season;
                                if (k <= 0)
                                {
                                    k = (Integer) entry.getKey();
                                }
                                episodeitem.season = k;
                                byId.put(k + ":" + episodeitem.episode, episodeitem);
                                hashset.add(k);
                            }
                        }
                        seasonsview.listener = EpisodeMatcher.buildLookupIndexes(sections);
                        HashMap bySeason = new HashMap();
                        for (EpisodeItem episodeitem : (Collection<EpisodeItem>) byId.values())
                        {
                            List seasonEpisodes = (List) bySeason.get(episodeitem.season);
                            if (seasonEpisodes == null)
                            {
                                seasonEpisodes = new ArrayList();
                                bySeason.put(episodeitem.season, seasonEpisodes);
                            }
                            seasonEpisodes.add(episodeitem);
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) bySeason.entrySet())
                        {
                            // Sorts each season's list with SortComparator2(21) before it replaces
                            // that season's entry in episodesBySeason.
                            Collections.sort((List) entry.getValue(), new SortComparator2(21));
                            Integer key = (Integer) entry.getKey();
                            List value = (List) entry.getValue();
                            seasonsview.episodesBySeason.put(key, value);
                        }
                        boolean hadSeasonList = seasonsview.seasonList != null;
                        seasonsview.rebuild();
                        // Refreshes the labels only when a season list existed both before and
                        // after rebuild.
                        if (hadSeasonList && seasonsview.seasonList != null)
                        {
                            seasonsview.updateSeasonLabels();
                            seasonsview.seasonList.refreshItemStates();
                        }
                    } else if (seasonsview.completedFetches >= seasonsview.seasonCount && hashset.isEmpty())
                    {
                        // Reached for a null or empty response: rebuilds only after every request
                        // has answered and no season was found (for example, seasonCount 3 and
                        // lastIndex 3), so the empty state is shown once.
                        seasonsview.rebuild();
                    }
                }
                return;
            }
            case 2:
            {
                ContentSummary details = (ContentSummary) obj;
                DetailPageView detailpageview = (DetailPageView) owner;
                if (!detailpageview.destroyed)
                {
                    detailpageview.mergeListInfo(details);
                    // Loads similar items one at a time until loadedCount reaches 4 or the list
                    // runs out. Example: index 0, three items and loadedCount 2 give next 1, so
                    // state is applied and item 1 is requested; once next reaches 3, onLoadStepDone
                    // runs instead.
                    if (detailpageview.details.countNonEmptyFields() < 4)
                    {
                        int next = index + 1;
                        ArrayList items = (ArrayList) data;
                        if (next < items.size())
                        {
                            detailpageview.applyDetails();
                            detailpageview.loadSimilarItem(items, next);
                            return;
                        }
                    }
                    detailpageview.onLoadStepDone("listas");
                }
                return;
            }
            default:
            {
                CatalogManager catalogmanager = (CatalogManager) owner;
                QueryState querystate = (QueryState) obj;
                PlaybackResultHandler handler = (PlaybackResultHandler) data;
                // A null query state is passed on as null. Otherwise the cleaned collection name
                // drives a cached search, and its DispatchCallback carries index, the handler and
                // the original query.
                if (querystate == null)
                {
                    handler.accept(null);
                } else
                {
                    String name = PlaylistUtils2.cleanCollectionName(querystate.query);
                    catalogmanager.fetchCached(PlaylistUtils2.buildCollectionSearchUrl(name), new StringSource(name), new DispatchCallback(catalogmanager, index, handler, querystate));
                }
                return;
            }
        }
    }
}
