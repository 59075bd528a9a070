/*
 * Fetches the parts of one saga and merges in parts from other collections found by a name search.
 * Each merged part is checked against the list by a positive `tmdbId`, and the list is sorted
 * after each collection. If the first request fails, a failure time is stored and nothing is
 * delivered. Only a fully gathered list is cached with its timestamp; `ScreenResultHandler` reads
 * that timestamp to judge its age. Any non-empty list may also update the stored details and is
 * always posted to the callback through the main handler.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;

// Busca as partes de uma saga no TMDB e junta as de outras coleções com o mesmo nome.
public final class SagaFetchTask implements Runnable {
    public final CatalogManager appRepository;
    public final int seasonId;
    public final String seriesName;
    public final FilterState seriesRef;
    public final String title;
    public final ScreenResultHandler resultCallback;

    @Override
    public final void run() {
        int finalId;
        finalId = seasonId;
        FilterState details = seriesRef;
        String tName = title;
        CatalogManager repository = appRepository;
        ArrayList list;
        try (InputStreamReader partsReader = repository.openTmdbStream(TmdbApi.collectionUrl(finalId))) {
            list = TmdbApi.parseCollectionParts(partsReader);
        } catch (IOException | RuntimeException e) {
            // The failure time is stored under the collection id, and no callback is posted.
            repository.cachedItems.put(finalId, System.currentTimeMillis());
            Strings.logException(e, new StringBuilder("tmdb: saga sem resposta ("), ")");
            return;
        }
        boolean complete = true;
        String searchName = PlaylistUtils2.cleanCollectionName(seriesName);
        String searchUrl = PlaylistUtils2.buildCollectionSearchUrl(searchName);
        // With no search URL the merge is skipped and `complete` stays true.
        if (searchUrl != null) {
            try (Reader reader = repository.openTmdbStream(searchUrl)) {
                ArrayList ids = PlaylistUtils2.parseSearchResults(reader, searchName, finalId);
                for (Object idObj : ids) {
                    int otherId = ((Integer) idObj).intValue();
                    try (InputStreamReader reader2 = repository.openTmdbStream(TmdbApi.collectionUrl(otherId))) {
                        ArrayList parts = TmdbApi.parseCollectionParts(reader2);
                        for (Object partObj : parts) {
                            CollectionPart part = (CollectionPart) partObj;
                            // mesma obra (id positivo igual) não entra duas vezes
                            boolean exists = false;
                            for (Object existingObj : list) {
                                CollectionPart existing = (CollectionPart) existingObj;
                                // Parts with a `tmdbId` of 0 or less are always added, so those
                                // may repeat.
                                if (existing.tmdbId == part.tmdbId && part.tmdbId > 0) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists)
                                list.add(part);
                        }
                        Collections.sort(list, new SortComparator(12));
                    } catch (IOException | RuntimeException e) {
                        // One failed collection marks the result incomplete, but the other
                        // collections are still merged.
                        complete = false;
                    }
                }
            } catch (IOException | RuntimeException e) {
                Strings.logException(e, new StringBuilder("tmdb: saga sem a busca das outras coleções ("), ")");
                complete = false;
            }
        }
        if (complete && !list.isEmpty()) {
            Integer k = finalId;
            // A copy of the list is cached together with the current time.
            Object sv[] = { new ArrayList(list), Long.valueOf(System.currentTimeMillis()) };
            repository.groupsByName.put(k, sv);
        }
        if (!list.isEmpty()) {
            try {
                ContentSummary stored = repository.database().loadDetails("tmdb", details.type, tName);
                // Example: 5 stored parts and an incomplete fetch of 4 leave the stored details as
                // they are; a complete fetch replaces them whatever their size. The low-storage
                // check must also pass.
                if (stored != null && stored.stats.collectionId == finalId
                    && (complete || list.size() >= stored.stats.collectionParts.size())
                    && !repository.hasLowStorage()) {
                    stored.stats.collectionParts.clear();
                    stored.stats.collectionParts.addAll(list);
                    repository.database().saveDetails("tmdb", details.type, tName, stored);
                }
            } catch (RuntimeException e) {
                AppUtil.logInfo("detalhes: banco ilegível");
            }
            repository.mainHandler.post(new AdapterUpdater(resultCallback, list, 1));
        }

    }

    public SagaFetchTask(CatalogManager ref, int collectionId, String label, String name, FilterState channel, String tName, ScreenResultHandler callback) {
        appRepository = ref;
        seasonId = collectionId;
        seriesName = name;
        this.seriesRef = channel;
        title = tName;
        resultCallback = callback;
    }
}
