/*
 * A callback for a genre fetch that picks one background image for a genre entry of a
 * DiscoverView. On a result, it gathers up to ten distinct w780 poster URLs from the items' logo
 * URLs. It picks one from the genre's position plus today's day index, caches the choice in memory
 * and in shared preferences, and posts a refresh for the entry. On no result, it schedules a retry
 * with a doubling delay. The key leaves pendingDetailKeys on every call, even for a destroyed
 * view.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class GenreLoader implements ResultCallback {
    public final DiscoverView discoverView;
    public final String key;
    public final ListEntry2 entry;
    public final String label;

    public GenreLoader(DiscoverView discoverView, String key, ListEntry2 entry, String label) {
        super();
        this.discoverView = discoverView;
        this.key = key;
        this.entry = entry;
        this.label = label;
    }


    @Override
    public final void accept(Object pair) {
        Bucket filtered = (Bucket) pair;
        DiscoverView discoverView = this.discoverView;
        HashSet pending = discoverView.pendingDetailKeys;
        String cacheKey = this.key;
        pending.remove(cacheKey);
        // Past this point nothing runs for a destroyed view, so no cache write and no retry
        // happens.
        if (discoverView.destroyed) return;

        HashMap retries = discoverView.genreIconCache;
        ListEntry2 entry = this.entry;
        if (filtered != null) {
            // Success resets the retry count for this key, so a later failure starts again at 3
            // seconds.
            retries.remove(cacheKey);

            ArrayList<ChannelSource> items = filtered.items;
            // Finds the entry in the genre list by matching priority; if it is absent, idx ends as
            // -1 and position falls back to 0.
            ArrayList<ListEntry2> genres = MovieFormatter.genreItems(entry.enabled);
            int idx = 0;
            while (true) {
                if (idx >= genres.size()) {
                    idx = -1;
                    break;
                }
                if (genres.get(idx).priority == entry.priority) break;
                idx++;
            }
            int position = Math.max(0, idx);
            long day = MovieFormatter.dayIndex(System.currentTimeMillis());
            ArrayList urls = new ArrayList();
            if (items != null) {
                int size = items.size();
                int arrIdx = 0;
                while (arrIdx < size) {
                    ChannelSource item = items.get(arrIdx);
                    arrIdx++;
                    // Stops once ten URLs are kept; null items, missing or empty logo URLs, empty
                    // converted URLs and duplicates are skipped without counting.
                    if (urls.size() < 10) {
                        if (item != null && item.backdropPath != null && !item.backdropPath.isEmpty()) {
                            String url = PlaylistUtils2.posterUrl(item.backdropPath, "w780");
                            if (!url.isEmpty() && !urls.contains(url)) {
                                urls.add(url);
                            }
                        }
                        continue;
                    }
                    break;
                }
            }
            String chosen;
            if (urls.isEmpty()) {
                // With no usable URL an empty string is cached and saved, and the refresh below is
                // still posted.
                chosen = "";
            } else {
                long index = (long) position + day;
                // The extra add keeps the index non-negative; with position 2, day 20000 and 3
                // URLs, 20002 mod 3 is 1, so the second URL is chosen.
                long finalIdx = ((index % urls.size()) + urls.size()) % urls.size();
                chosen = (String) urls.get((int) finalIdx);
            }
            discoverView.genreCache.put(cacheKey, chosen);
            try {
                // Saves the day index, a tab and the URL; a RuntimeException here is ignored, and
                // the in-memory cache still holds the choice.
                discoverView.getContext().getSharedPreferences("descobrir_generos", 0).edit().putString(cacheKey, MovieFormatter.dayIndex(System.currentTimeMillis()) + "\t" + chosen).apply();
            } catch (RuntimeException ignored) {
            }
            discoverView.post(new CallbackRunnable3(25, discoverView, entry));
            return;
        }
        // Sem resultado: tenta de novo com espera crescente, no máximo 4 vezes.
        Integer stored = (Integer) retries.get(cacheKey);
        int attempts = stored == null ? 0 : stored.intValue();
        Locale locale = MediaParser2.LOCALE_PT_BR;
        long delay;
        if (attempts >= 0 && attempts <= 3) {
            // Attempts 0 to 3 give 3000, 6000, 12000 and 24000 ms before jitter; from the fifth
            // failure on, delay is -1 and nothing is rescheduled.
            delay = (long) 3000 << attempts;
        } else {
            delay = -1L;
        }
        // A retry is posted only if the key was not already in pendingGenreKeys, and the count
        // rises only when a retry is actually posted.
        if (delay >= 0 && discoverView.pendingGenreKeys.add(cacheKey)) {
            attempts++;
            retries.put(cacheKey, attempts);
            // Adds 0 to 999 ms of random jitter; for example, 6000 becomes a value from 6000 to
            // 6999.
            discoverView.postDelayed(new DemoLoginTask(discoverView, cacheKey, entry, this.label, 1), (long) delay + (long) (Math.random() * 1000.0));
        }
    }
}
