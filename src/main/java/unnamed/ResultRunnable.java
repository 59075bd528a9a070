/*
 * Carries one of three follow-up actions, chosen by mode. Mode 0 shows an episode or a status
 * message on a movie detail view. Mode 1 records a finished catalog request and hands its value to
 * every callback waiting on that request key. The default mode counts a cover-server failure in a
 * HostCache and may mark the host dead. The single constructor takes untyped arguments, so the
 * caller must pass the owner, payload and key types that the chosen mode casts them to. The
 * meaning of timestamp also depends on mode.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResultRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object key;
    public final long timestamp;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                MovieDetailView movieDetailView = (MovieDetailView) this.owner;
                EpisodeItem episodeItem = (EpisodeItem) this.payload;
                if (episodeItem == null) {
                    // A null episode shows a message instead; seasonsEmpty chooses between the
                    // failure text and the still-loading text.
                    String msg = movieDetailView.seasonsEmpty ? "Não foi possível abrir os episódios agora." : "Carregando os episódios…";
                    movieDetailView.backListener.onMessage(msg);
                    return;
                } else {
                    // The entry's position is passed as the preferred source, together with the
                    // stored key and timestamp.
                    int preferredSource = movieDetailView.entry.position;
                    movieDetailView.backListener.onBufferSegment((FilterState) this.key, episodeItem, this.timestamp, preferredSource);
                    return;
                }
            }
            case 1: {
                CatalogManager catalogManager = (CatalogManager) this.owner;
                // For this mode, timestamp must be an elapsedRealtime reading. For example, a
                // request started at 10000 and finished at 10350 records an elapsed time of 350
                // ms.
                long elapsed = SystemClock.elapsedRealtime() - this.timestamp;
                Object value = this.key;
                DataStore store = catalogManager.resultStore;
                String requestKey = (String) this.payload;
                // The result is recorded in the store before any waiting callback runs.
                store.record(value, requestKey, elapsed);
                // The list is removed rather than read, so each callback waiting on this key is
                // invoked once by this task.
                List callbacks = (List) catalogManager.pendingCallbacks.remove(requestKey);
                if (callbacks != null) {
                    for (ResultCallback callback : (List<ResultCallback>) callbacks) {
                        callback.accept(value);
                    }
                }
                return;
            }
            default: {
                CatalogManager catalogManager = (CatalogManager) this.owner;
                HostCache hostCache = (HostCache) this.payload;
                String host = (String) this.key;
                long now = this.timestamp;
                boolean markedDead;
                // Every read and write of the first failures (secondary) happens under the cache's lock,
                // and recordHost (the dead hosts) is also called while that lock is held.
                synchronized (hostCache) {
                    String normalized = HostCache.normalizeHost(host);
                    markedDead = false;
                    // An empty normalized host is ignored, so markedDead stays false and the
                    // first-failure log line is still written.
                    if (!normalized.isEmpty()) {
                        Long firstFailure = (Long) ((HashMap) hostCache.secondary).get(normalized);
                        // A stored failure counts only if it is not later than now and less than
                        // 259200000 ms old; otherwise this failure replaces it as the first one.
                        // Example: a first failure at 0 and now at 700000 passes both checks and
                        // the 600000 ms gap, so the host is marked dead. With now at 300000
                        // nothing changes and the first time is kept.
                        if (firstFailure != null && now >= firstFailure && now - firstFailure < 259200000L) {
                            // a second failure at least 10 minutes after the first one marks the host as dead
                            if (now - firstFailure >= 600000L) {
                                ((HashMap) hostCache.secondary).remove(normalized);
                                markedDead = hostCache.recordHost(now, normalized);
                            }
                        } else {
                            ((HashMap) hostCache.secondary).put(normalized, now);
                            // The map is capped at 200 hosts. Once a put makes it 201, a single
                            // scan removes the entry with the smallest time.
                            if (((HashMap) hostCache.secondary).size() > 200) {
                                // drop the oldest recorded failure
                                HashMap failures = (HashMap) hostCache.secondary;
                                String oldestHost = null;
                                long oldestTime = Long.MAX_VALUE;
                                for (Map.Entry entry : (Set<Map.Entry>) failures.entrySet()) {
                                    if ((Long) entry.getValue() < oldestTime) {
                                        oldestTime = (Long) entry.getValue();
                                        oldestHost = (String) entry.getKey();
                                    }
                                }
                                failures.remove(oldestHost);
                            }
                        }
                    }
                }
                // Runs on every failure, including failures that were ignored, and hands the cache
                // to a background DeleteDeadCoversTask with mode 1.
                catalogManager.ioExecutor.execute(new DeleteDeadCoversTask(catalogManager, hostCache, 1));
                if (!markedDead) {
                    AppUtil.logInfo("capas: o servidor de capa " + host
                            + " falhou com a internet funcionando (1ª vez; marcado se falhar de novo daqui a 10 min)");
                } else {
                    AppUtil.logInfo("capas: o servidor de capa " + host
                            + " não existe — os títulos dele vão para o fim das fileiras");
                    // Rows are refreshed only after a host is marked dead, and only when no
                    // refresh is already running.
                    if (!catalogManager.isRefreshing()) {
                        catalogManager.refreshRows();
                    }
                }
                return;
            }
        }
    }
    public ResultRunnable(Object obj, Object obj2, Object obj3, long j, int i) {
        this.mode = i;
        this.owner = obj;
        this.payload = obj2;
        this.key = obj3;
        this.timestamp = j;
    }
}
