/*
 * On the main thread, ends one season-details lookup of the metadata service: keeps the episode map
 * (by number) under the season key, unless the lookup failed (null), and hands it, or null, to
 * every callback that waits for that key.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class CompletionRunnable implements Runnable {
    public final CatalogManager host;
    public final int kind;
    public final Map episodes;
    public final String key;

    public CompletionRunnable(CatalogManager host, int kind, Map episodes, String key) {
        this.host = host;
        this.kind = kind;
        this.episodes = episodes;
        this.key = key;
    }

    @Override
    public final void run() {
        if (episodes != null) host.seasonCache.put(key, episodes);
        List waiting = (List) host.seasonCallbacks.remove(key);
        if (waiting == null) return;
        for (Object callback : waiting) ((ResultCallback) callback).accept(episodes);
    }
}
