/*
 * Fetches recommendations through CatalogManager and posts the outcome to its main handler. On
 * failure it posts a CallbackRunnable. On success it drops the current title, caches the list
 * under cacheKey and posts a WorkTask carrying it.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

public final class RecommendationsLoader implements Runnable {
    public final CatalogManager source;
    public final String query;
    public final int page;
    public final boolean includeAdult;
    public final ScreenResultHandler callback;
    public final FilterState current;
    public final String cacheKey;

    public RecommendationsLoader(CatalogManager source, String query, int page, boolean includeAdult,
                                 ScreenResultHandler callback, FilterState current, String cacheKey) {
        this.source = source;
        this.query = query;
        this.page = page;
        this.includeAdult = includeAdult;
        this.callback = callback;
        this.current = current;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        ArrayList<FilterState> result;
        String tmdbQuery = query;
        int tmdbPage = page;
        boolean adults = includeAdult;
        ScreenResultHandler handler = callback;
        CatalogManager ctx = source;
        Handler main = ctx.mainHandler;
        try {
            result = ctx.resolveTitles(ctx.fetchFromPages(
                    new PageRequest(tmdbQuery, tmdbPage, adults), adults, 2, 20));
        } catch (IOException | RuntimeException e) {
            AppUtil.logInfo("tmdb: recomendações sem resposta (" + e.getClass().getSimpleName() + ")");
            main.post(new CallbackRunnable(handler, 1));
            return;
        }
        // Tira o próprio título da lista.
        result.remove(current);
        // The cached list already excludes the current title, so later reads of cacheKey get the
        // same filtered list.
        ctx.relatedCache.put(cacheKey, result);
        AppUtil.logInfo("tmdb: " + result.size()
                + " recomendações que existem nas listas");
        main.post(new WorkTask(ctx, 21, handler, result));
    }
}
