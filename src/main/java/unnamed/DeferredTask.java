/*
 * Runnable that carries one target object and one int, and does one of four jobs chosen by kind.
 * It can pass a progress value to a TeamDetailView listener, or scroll a season picker. It can also trigger a skip banner's host when the request is still
 * current, or look up and cache the IMDb id of a TMDB TV show. Each case casts target to its own
 * type, so kind and target must agree.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Always builds kind 4, the IMDb lookup; name is not stored.
     */
    public DeferredTask(int value, CatalogManager target, String name) {
        this.kind = 4;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // library-internal branch removed: see README
            case 1: {
                TeamDetailView view = (TeamDetailView) this.target;
                ProgressListener listener = view.callback;
                if (listener != null) {
                    listener.focusChannel(this.value);
                }
                return;
            }
            case 2: {
                SeasonPickerView picker = (SeasonPickerView) this.target;
                int count = picker.episodeCount;
                int selectedIndex = this.value;
                // An index past episodeCount skips scrolling to the row, but the season is still
                // scrolled into view. The scroll leaves 12 dp above the row and never goes below
                // 0.
                if (selectedIndex < count) {
                    MediaRowHolder selectedHolder = (MediaRowHolder) picker.episodeRows.get(selectedIndex);
                    picker.seasonScroll.scrollTo(0, Math.max(0, selectedHolder.root.getTop() - picker.dp(12)));
                }
                picker.scrollSeasonIntoView(false, true);
                return;
            }
            case 3: {
                SkipBanner banner = (SkipBanner) this.target;
                boolean disabled = banner.disabled;
                int requestCounter = this.value;
                if (!disabled) {
                    int current = banner.requestCounter;
                    // value is the counter captured when the task was scheduled; if the banner has
                    // since moved on, or is disabled, this run does nothing.
                    if (requestCounter == current) {
                        banner.host.dispatchPlayerAction();
                    }
                }
                return;
            }
            default: {
                int id = this.value;
                CatalogManager catalogManager = (CatalogManager) this.target;
                catalogManager.getClass();
                // try-with-resources closes the reader even when parsing throws.
                try (InputStreamReader reader = catalogManager.openTmdbStream(
                        TmdbApi.buildUrl(Strings.joinWithInt("/tv/", id, "/external_ids")))) {
                    String imdb = TmdbApi.parseImdbId(reader);
                    // Only values accepted by isImdbId are stored, both in dataMap and in prefs
                    // under "imdb_" + id.
                    if (PlaylistUtils2.isImdbId(imdb)) {
                        catalogManager.dataMap.put(id, imdb);
                        catalogManager.tmdbPrefs().edit().putString("imdb_" + id, imdb).apply();
                    }
                } catch (IOException | RuntimeException e) {
                    // On an I/O or runtime failure, the id is removed from blockedSet by value.
                    Integer boxedId = id;
                    catalogManager.blockedSet.remove(boxedId);
                }
                return;
            }
        }
    }

    /**
     * General constructor; kinds 0 to 3 pick their case, and any other value runs the IMDb lookup.
     */
    public DeferredTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
