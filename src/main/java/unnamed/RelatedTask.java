/*
 * Fetches the titles the metadata service recommends for one film or series, caches them under
 * key and hands them, resolved to catalogue titles, to the callback on the main thread.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.ArrayList;

public final class RelatedTask implements Runnable {
    public final CatalogManager repo;
    public final String language;
    public final int id;
    public final boolean series;
    public final RelatedCallback callback;
    public final FilterState item;
    public final String key;

    public RelatedTask(CatalogManager repo, String language, int id, boolean series, RelatedCallback callback, FilterState item, String key) {
        this.repo = repo;
        this.language = language;
        this.id = id;
        this.series = series;
        this.callback = callback;
        this.item = item;
        this.key = key;
    }

    @Override
    public final void run() {
        ArrayList list;
        String url = TmdbApi.buildUrl((series ? "/tv/" : "/movie/") + id + "/recommendations", "page", "1");
        try (InputStreamReader reader = repo.openTmdbStream(url)) {
            list = TmdbApi.parseResultList(reader, series, 40);
            repo.relatedCache.put(key, list);
        } catch (Exception e) {
            AppUtil.logInfo("tmdb: relacionados sem resposta (" + e.getClass().getSimpleName() + ")");
            repo.mainHandler.post(new DeliverEmpty(callback, 0));
            return;
        }
        final ArrayList found = list;
        repo.mainHandler.post(() -> callback.onResult(repo.resolveTitles(found)));
    }
}
