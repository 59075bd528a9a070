/*
 * A job handed to one of the catalogue's executors, chosen by kind. Kind 27 saves the posters
 * found on the metadata service (PosterCache) to their file, written whole through a temporary
 * file so a failed write keeps the previous one.
 */
package unnamed;

import java.util.Map;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final CatalogManager manager;
    public final Object argument;

    public BackgroundTask(int kind, CatalogManager manager, Object argument) {
        this.kind = kind;
        this.manager = manager;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                PosterCache covers = (PosterCache) argument;
                StringBuilder text = new StringBuilder();
                synchronized (covers) {
                    for (Object o : covers.urls.entrySet()) {
                        Map.Entry e = (Map.Entry) o;
                        Object at = covers.timestamps.get(e.getKey());
                        if (at == null) continue;
                        text.append(e.getKey()).append('\t').append(e.getValue()).append('\t').append(at).append('\n');
                    }
                }
                if (!manager.writeFileAtomically(manager.tmdbCoversFile(), text.toString())) {
                    AppUtil.logInfo("capas: não gravei as capas do TMDB");
                }
            }
        }
    }
}
