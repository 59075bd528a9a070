/*
 * Fetches one TMDB season's episodes on a worker thread and always posts the outcome to the host's
 * main handler, with a null map when the fetch fails.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/** Loads one TMDB season off the main thread and posts the result through the host's handler. */
public final class SeasonLoader implements Runnable {
    public final CatalogManager host;
    public final int seriesId;
    public final int seasonNumber;
    public final String seasonKey;

    /**
     * The fourth argument is not stored.
     */
    public SeasonLoader(CatalogManager host, int seriesId, int seasonNumber,
                        String unused, String seasonKey) {
        this.host = host;
        this.seriesId = seriesId;
        this.seasonNumber = seasonNumber;
        this.seasonKey = seasonKey;
    }

    @Override
    public final void run() {
        Map episodes;
        int seriesId = this.seriesId;
        int seasonNumber = this.seasonNumber;
        CatalogManager host = this.host;

        // Despite its name, startNs holds milliseconds from elapsedRealtime, which matches the
        // "ms" in the log.
        long startNs = SystemClock.elapsedRealtime();
        episodes = null;

        // try-with-resources closes the reader whether parsing succeeds or throws.
        try (InputStreamReader reader = host.openTmdbStream(SourceLoader.seasonUrl(seriesId, seasonNumber))) {
            // The reader is wrapped in a LimitedReader with a limit of 3145728 (3 × 1024 × 1024).
            episodes = SourceLoader.parseEpisodes(new LimitedReader(reader, 3145728));

            AppUtil.logInfo("tmdb: temporada com " + episodes.size() + " episódios em "
                    + (SystemClock.elapsedRealtime() - startNs) + " ms");
        } catch (IOException | RuntimeException ex) {
            AppUtil.logInfo("tmdb: temporada sem resposta (" + ex.getClass().getSimpleName() + ")");
        }

        // This runs on both success and failure. The posted runnable must handle a null episodes
        // map.
        host.mainHandler.post(new CompletionRunnable(host, 17, episodes, seasonKey));
    }
}
