/*
 * Runs one of three repeating jobs on the owner's main handler, picked by mode, and each branch
 * decides for itself whether to post itself again. Mode 0 may record a "na_tela_em" timestamp in
 * the playback tracker's store, starts a refresh and repeats every 15 minutes. Mode 1 chooses up
 * to three eligible lists, least recently attempted first, and hands them to the download
 * executor, checking once a minute. Any other mode waits for the network: it polls every 30
 * seconds and starts a refresh once the connection is back.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class PeriodicListRefresher implements Runnable {
    public final int mode;
    public final CatalogManager owner;

    public PeriodicListRefresher(CatalogManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlaybackSessionTracker tracker = this.owner.budget;
                long now = System.currentTimeMillis();
                // The tracker's flags and its stored timestamp are read and written while holding
                // the tracker's monitor.
                synchronized (tracker) {
                    // The timestamp is written only when the tracker is not outside, is stopped
                    // and holds no positive "no_filme_desde" value.
                    if (!tracker.outside && tracker.stopped && tracker.store.getTimestamp("no_filme_desde") <= 0) {
                        tracker.store.putTimestamp(now, "na_tela_em");
                    }
                }
                this.owner.startRefresh(false);
                // Posting itself again keeps the 15-minute (900,000 ms) cycle going until the
                // runnable is removed from the handler.
                this.owner.mainHandler.postDelayed(this, 15 * 60_000L);
                break;
            case 1:
                refreshLists();
                return;
            default:
                if (!this.owner.hasNetwork()) {
                    // Without network, polling stops once more than 3,600,000 ms (one hour) have
                    // passed since lastCopyTime; the branch then only clears the cancelled flag.
                    if (SystemClock.elapsedRealtime() - this.owner.lastCopyTime > 3_600_000L) {
                        this.owner.cancelled.set(false);
                    } else {
                        this.owner.mainHandler.postDelayed(this, 30 * 1000L);
                    }
                    break;
                } else {
                    // When the network is back, the flag is cleared and a refresh starts, and this
                    // branch posts nothing further.
                    this.owner.cancelled.set(false);
                    AppUtil.logInfo("a internet do aparelho voltou: conferindo as listas");
                    this.owner.startRefresh(false);
                }
        }
    }

    private void refreshLists() {
        // Pending copies of this runnable are dropped first, so each path below leaves at most one
        // one-minute callback queued.
        this.owner.mainHandler.removeCallbacks(this);
        // With no listeners nothing is posted again, so the cycle stops here.
        if (this.owner.listeners.isEmpty()) return;
        CatalogManager cm = this.owner;
        PlaylistStore store = cm.catalogLoader;
        // The compareAndSet lets only one batch hold refreshing3. If there is no loader or a batch
        // already holds the flag, the run is retried in a minute.
        if (store == null || !cm.refreshing3.compareAndSet(false, true)) {
            cm.mainHandler.postDelayed(this, 60_000L);
            return;
        }
        List<ChannelEntry2> sources = cm.getLists();
        ArrayList<String> keys = new ArrayList<>();
        for (ChannelEntry2 source : sources) {
            // A list is eligible only if its key is in blocked, is not excluded and the entry is
            // not disabled.
            if (cm.blocked.contains(source.key) && !cm.excludedKeys.contains(source.key) && !source.isDisabled()) {
                keys.add(source.key);
            }
        }
        ListRefreshLog log = cm.detailsCache;
        long elapsed = SystemClock.elapsedRealtime();
        ArrayList<String> chosen;
        synchronized (log) {
            // Log entries for keys that are no longer eligible are pruned, so both maps only hold
            // current keys.
            log.lastAttempt.keySet().retainAll(keys);
            log.firstSeen.keySet().retainAll(keys);
            for (String key : keys) {
                Long seen = (Long) log.firstSeen.get(key);
                // A recorded firstSeen that is later than now is treated as stale and is reset to
                // now.
                if (seen == null || elapsed < seen) {
                    log.firstSeen.put(key, elapsed);
                }
            }
            chosen = new ArrayList<>();
            long lastBatch = log.lastBatchAt;
            // A new batch may start only if none has run yet (negative value), if the last one is
            // stamped in the future, or if it began at least 30,000 ms ago.
            if (lastBatch < 0L || elapsed < lastBatch || elapsed - lastBatch >= 30_000L) {
                ArrayList<String> pending = new ArrayList<>(keys);
                // pick up to three lists, least recently attempted first
                while (chosen.size() < 3 && !pending.isEmpty()) {
                    String best = null;
                    long bestSequence = Long.MAX_VALUE;
                    for (String key : pending) {
                        long[] attempt = (long[]) log.lastAttempt.get(key);
                        // attempt[0] holds the attempt time and attempt[1] its sequence number. An
                        // attempt stamped in the future counts as never tried.
                        boolean neverTried = attempt == null || elapsed < attempt[0];
                        if (!neverTried) {
                            // The minimum gap works out to 30,000 ms for lists known under an
                            // hour, 270,000 ms under a day and 870,000 ms beyond that. Example: a
                            // list first seen 2 h ago and last tried 200 s ago gives 200,000 <
                            // 270,000, so it is skipped.
                            long sinceAttempt = elapsed - attempt[0];
                            long age = elapsed - (Long) log.firstSeen.get(key);
                            // lists known for longer are retried less often
                            if (sinceAttempt < (age < 3_600_000L ? 30_000L : (age < 86_400_000L ? 300_000L : 900_000L) - 30_000L)) {
                                continue;
                            }
                        }
                        // Never-tried lists get -1, so they win over any recorded attempt. Because
                        // the comparison is strict, a tie keeps the key that comes earlier in
                        // pending.
                        long sequence = neverTried ? -1L : attempt[1];
                        if (sequence < bestSequence) {
                            best = key;
                            bestSequence = sequence;
                        }
                    }
                    // No remaining key is past its gap, so the batch stays smaller than three.
                    if (best == null) {
                        break;
                    }
                    pending.remove(best);
                    chosen.add(best);
                }
                for (String key : chosen) {
                    // Chosen keys are stamped with the current time and an increasing sequence,
                    // which pushes them behind the others in later selections.
                    log.lastAttempt.put(key, new long[]{elapsed, log.sequence++});
                }
                if (!chosen.isEmpty()) {
                    // An empty round leaves lastBatchAt unchanged, so it does not hold back the
                    // next attempt.
                    log.lastBatchAt = elapsed;
                }
            }
        }
        if (chosen.isEmpty()) {
            cm.refreshing3.set(false);
        } else
            cm.downloadExecutor.execute(new QueuedJob(cm, sources, chosen, keys, 9));
        // The next check is queued in a minute whether or not a batch was started.
        cm.mainHandler.postDelayed(this, 60_000L);
    }
}
