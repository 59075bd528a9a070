/*
 * Tracks where a viewer is between sessions, keeping live flags in fields and persisting
 * timestamps under fixed keys in a PreferenceStore. Every method is synchronized on the instance.
 * updateState records either a movie mark or an outside mark, elapsedSince later measures time
 * from that mark and resets to the screen state, and shouldSkipReload limits how often a pending
 * reload request is retried.
 */
package unnamed;

public final class PlaybackSessionTracker {
    public boolean outside;
    public long outsideSince;
    public boolean paused;
    public int reloadAttempts;
    public boolean reloadPending;
    public final PreferenceStore store;
    public boolean stopped;
    public long firstReloadAt;

    public PlaybackSessionTracker(PreferenceStore preferenceStore) {
        store = preferenceStore;
    }

    /**
     * Returns milliseconds since the relevant mark, or -1 when none is known. Example: not
     * outside, not stopped, fora_desde 0, no_filme_desde 1000, j3 1500 and j 5000 give 5000 -
     * max(1000, 1500) = 3500. outsideSince comes from updateState's second argument, so j2 must
     * use the same clock.
     */
    public final synchronized long elapsedSince(long j, long j2, long j3) {
        long j4;
        if (outside) {
            j4 = j2 - outsideSince;
        } else if (!stopped) {
            long j7 = store.getTimestamp("fora_desde");
            long j8 = store.getTimestamp("no_filme_desde");
            if (j7 <= 0) {
                if (j8 > 0) {
                    j4 = j - Math.max(j8, j3);
                } else {
                    long j9 = store.getTimestamp("na_tela_em");
                    if (j9 <= 0) {
                        j4 = -1L;
                    } else {
                        j4 = j - j9;
                    }
                }
            } else {
                j4 = j - j7;
            }
            long j10 = store.getTimestamp("recarga_pedida_em");
            if (j10 > 0) {
                // A stored reload request counts only if it is not in the future and is under 24
                // hours (86400000 ms) old; otherwise the key is dropped.
                if (j >= j10 && j - j10 < 86400000) {
                    reloadPending = true;
                    paused = false;
                    reloadAttempts = 0;
                } else {
                    store.remove4("recarga_pedida_em");
                }
            }
        } else {
            j4 = -1L;
        }
        // Whichever branch ran, the tracker ends stopped and not outside with only na_tela_em set,
        // so the next call measures from this call's j.
        stopped = true;
        outside = false;
        store.remove4("fora_desde");
        store.remove4("no_filme_desde");
        store.putTimestamp(j, "na_tela_em");
        return j4 >= 0 ? j4 : -1L;
    }

    public final synchronized boolean isReloadPending() {
        return reloadPending;
    }

    public final synchronized void markPaused() {
        paused = true;
    }

    /** The list refreshes may still run: nothing paused them (a pending reload lifts the pause). */
    public final synchronized boolean hasRemaining() {
        return !paused;
    }

    /** The app last left the screen inside a film (a "no_filme_desde" mark is stored). */
    public final synchronized boolean wasInMovie() {
        return store.getTimestamp("no_filme_desde") > 0;
    }

    public final synchronized boolean isInitial() {
        return !stopped && !outside;
    }

    public final synchronized boolean shouldSkipReload(int i, int i2, int i3, boolean z, long j) {
        if (!reloadPending) {
            return true;
        }
        if (z) {
            return false;
        }
        // Ends the request early when i is positive and either i3 is positive or i2 is zero.
        if (i > 0 && (i3 > 0 || i2 == 0)) {
            reloadPending = false;
            store.remove4("recarga_pedida_em");
            return true;
        }
        if (reloadAttempts == 0) {
            firstReloadAt = j;
        }
        reloadAttempts++;
        // Allows at most two retries within 15 minutes (900000 ms) of the first attempt: attempts
        // 1 and 2 return false, while attempt 3 or a late attempt clears the request and returns
        // true.
        if (reloadAttempts < 3 && j >= firstReloadAt && j - firstReloadAt < 900000) {
            return false;
        }
        reloadPending = false;
        store.remove4("recarga_pedida_em");
        return true;
    }

    public final synchronized void updateState(long j, long j2, boolean z) {
        stopped = true;
        store.remove4("na_tela_em");
        if (z) {
            outside = false;
            store.remove4("fora_desde");
            store.putTimestamp(j, "no_filme_desde");
            return;
        }
        outside = true;
        outsideSince = j2;
        store.putTimestamp(j, "fora_desde");
        store.remove4("no_filme_desde");
    }
}
