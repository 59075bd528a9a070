/*
 * Fetches the parts of a collection (saga) on the IO executor, caches them with the time, or
 * records the failure time, and hands them to the callback on the main thread.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.ArrayList;

public final class CollectionTask implements Runnable {
    public final CatalogManager repo;
    public final int id;
    public final String language;
    public final String name;
    public final FilterState item;
    public final String key;
    public final RelatedCallback callback;

    public CollectionTask(CatalogManager repo, int id, String language, String name, FilterState item, String key, RelatedCallback callback) {
        this.repo = repo;
        this.id = id;
        this.language = language;
        this.name = name;
        this.item = item;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ArrayList parts;
        try (InputStreamReader reader = repo.openTmdbStream(TmdbApi.collectionUrl(id))) {
            parts = TmdbApi.parseCollectionParts(reader);
        } catch (Exception e) {
            repo.collectionFailures.put(id, System.currentTimeMillis());
            AppUtil.logInfo("tmdb: saga " + name + " sem resposta (" + e.getClass().getSimpleName() + ")");
            return;
        }
        repo.collectionCache.put(id, new Object[] {new ArrayList(parts), Long.valueOf(System.currentTimeMillis())});
        repo.mainHandler.post(new DeliverList(callback, parts, 0));
    }
}
