/*
 * Searches a snapshot of catalog items for a title and posts the results back to HomeView. A run
 * stops at once when requestId no longer matches searchGeneration, so an outdated query does no
 * work. Items are scored against the normalized query, sorted by RankComparator, capped at 3000,
 * split into movies and series, and handed to DeferredRefreshTask on the UI thread with the same
 * requestId.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Procurar uma coisa. */
public final class SearchTask implements Runnable {
    public final HomeView host;
    public final int requestId;
    public final List items;
    public final String query;
    public final boolean includeAdults;

    public SearchTask(HomeView host, int requestId, List items, String query, boolean includeAdults) {
        this.host = host;
        this.requestId = requestId;
        this.items = items;
        this.query = query;
        this.includeAdults = includeAdults;
    }

    @Override
    public final void run() {
        HomeView ui = host;
        // The generation is checked only at the start; a newer search started after this point
        // does not stop this run.
        if (requestId != ui.queryCounter.get()) {
            return;
        }
        ConcurrentHashMap<String, String> tmdbNames = ui.model.titleNames;

        String selected = TitleParser.normalizeTitle(query == null ? "" : query);
        ArrayList<FilterState> matches = new ArrayList<>();
        // A query that normalizes to empty, or a null query, yields no matches, so both lists
        // posted are empty.
        if (!selected.isEmpty()) {
            String[] wanted = selected.split(" ");
            String nospace = CatalogBuilder.removeSpaces(selected);

            ArrayList<int[]> scores = new ArrayList<>();
            ArrayList<FilterState> found = new ArrayList<>();
            for (FilterState item : (List<FilterState>) items) {
                // Items whose sortedKeys contain "Adultos" are skipped unless includeAdults is
                // set.
                if (includeAdults || !item.sortedKeys.contains("Adultos")) {
                    String provider = item.genre;

                    int score = AppUtil.matchScore(provider, selected, wanted, nospace);
                    // Um título que já tem nome bonito conta os dois jeitos.
                    // Pega o que combinou melhor.
                    if (tmdbNames != null && !tmdbNames.isEmpty()) {
                        String named = tmdbNames.get(ProgressStore.cacheKey(item));
                        if (named != null) {
                            int pretty = AppUtil.matchScore(named, selected, wanted, nospace);
                            // A negative score means no match, and lower scores win. Raw -1 with a
                            // stored name scoring 5 gives 5; raw 7 with a stored name scoring 2
                            // gives 2.
                            if (pretty >= 0 && (score < 0 || pretty < score)) {
                                score = pretty;
                            }
                        }
                    }
                    if (score >= 0) {
                        found.add(item);
                        scores.add(new int[]{score, item.count});
                    }
                }
            }

            int size = found.size();
            // An index array is sorted instead of found itself, so RankComparator can read scores
            // and found side by side while both lists keep their order.
            Integer[] idx = new Integer[size];
            for (int i = 0; i < size; ++i) idx[i] = i;
            Arrays.sort(idx, new RankComparator(scores, found));
            for (int i = 0; i < size && matches.size() < 3000; ++i) {
                matches.add(found.get(idx[i]));
            }
        }

        ArrayList movies = new ArrayList<>();
        ArrayList series = new ArrayList<>();
        for (FilterState item : matches) {
            // Every match that is not FILME goes into series.
            if (item.type == MediaType2.FILME) {
                movies.add(item);
            } else {
                series.add(item);
            }
        }

        ui.post(new DeferredRefreshTask(ui, requestId, movies, series));
    }
}
