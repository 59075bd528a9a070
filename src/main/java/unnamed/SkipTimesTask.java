/*
 * Fetches the skip segments for one episode and hands them back to its SkipBanner on the banner's
 * handler. run maps the series id to a second id through SkipBanner.cache. It reuses an entry from
 * SkipBanner.fadeStyle when one exists, and otherwise fetches from the URL that PlaylistUtils2
 * builds and stores the outcome. Every run ends by posting a TaskRunner with the slot and a
 * result, which is null whenever no segments were obtained.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class SkipTimesTask implements Runnable {
   public final SkipBanner host;
   public final int tmdbId;
   public final int season;
   public final int episode;
   public final int slot;

   public SkipTimesTask(SkipBanner host, int tmdbId, int season, int episode, int slot) {
      this.host = host;
      this.tmdbId = tmdbId;
      this.season = season;
      this.episode = episode;
      this.slot = slot;
   }

   @Override
   public final void run() {
      SkipBanner host = this.host;
      int tmdbId = this.tmdbId;
      int season = this.season;
      int episode = this.episode;
      int slot = this.slot;
      TrackSet result = null;

      try {
         HashMap imdbIds = SkipBanner.cache;
         String imdbId;
         synchronized (imdbIds) {
            // Both maps are locked only around each single get or put, never during the network
            // fetch.
            imdbId = (String) imdbIds.get(tmdbId);
         }

         // A missing id and an empty id differ only in the log line; both leave result null.
         if (imdbId == null) {
            AppUtil.logInfo("pulos: sem o IMDb da série ainda; só o Próximo episódio perto do fim");
         } else if (imdbId.isEmpty()) {
            AppUtil.logInfo("pulos: a série não tem IMDb no TMDB; só o Próximo episódio perto do fim");
         } else {
            // The cache key joins id, season and episode with bars, e.g. "abc|2|5".
            String key = imdbId + "|" + season + "|" + episode;
            LinkedHashMap segments = SkipBanner.fadeStyle;
            TrackSet cached;
            synchronized (segments) {
               cached = (TrackSet) segments.get(key);
            }

            if (cached == null) {
               String url = PlaylistUtils2.buildSegmentsUrl(season, episode, imdbId);
               if (url != null) {
                  TrackSet fetched;
                  try {
                     fetched = SkipBanner.fetchInfo(url);
                  } catch (SocketTimeoutException timeout) {
                     // One retry after a timeout
                     AppUtil.logInfo("pulos: demorou; tentando de novo");
                     // A second timeout is not caught here and reaches the outer catch as an
                     // IOException.
                     fetched = SkipBanner.fetchInfo(url);
                  }

                  if (fetched == null) {
                     // A null response is cached as an empty TrackSet, so later runs for the same
                     // key take it from the cache instead of fetching again.
                     fetched = new TrackSet();
                  }

                  synchronized (segments) {
                     segments.put(key, fetched);
                  }

                  AppUtil.logInfo("pulos: T" + season + ":E" + episode + " — " + SkipBanner.describe(fetched));
                  result = fetched;
               }
            } else {
               result = cached;
            }
         }
      } catch (IOException | RuntimeException error) {
         Strings.logException(error, new StringBuilder("pulos: sem os tempos agora ("), ")");
      }

      // Posting sits outside the try, so the banner gets a TaskRunner even after an exception,
      // with result still null.
      host.handler.post(new TaskRunner(host, slot, result, 3));
   }
}
