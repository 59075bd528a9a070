/*
 * Handles the answer for one discover row. It logs how long the row took and clears the row's
 * pending key. Then, unless the view is gone or a silent request got nothing, it records the
 * outcome under the key and redraws the rows.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Recebe a resposta de uma fileira do "descobrir", guarda os cartões dela
 * e atualiza as fileiras na tela.
 */
public final class DiscoveryCallback implements ResultCallback {

    public final DiscoverView owner;
    public final ListEntry2 row;
    public final long startTime;
    public final boolean fromMemory;
    public final String key;
    public final boolean silent;

    public DiscoveryCallback(DiscoverView owner, ListEntry2 row, long startTime, boolean fromMemory, String key, boolean silent) {
        this.owner = owner;
        this.row = row;
        this.startTime = startTime;
        this.fromMemory = fromMemory;
        this.key = key;
        this.silent = silent;
    }

    @Override
    public final void accept(Object obj) {
        Bucket bucket = (Bucket) obj;
        DiscoverView discoverView = owner;
        StringBuilder m = new StringBuilder("descobrir: fileira \"").append(row.label).append("\" ").append(bucket == null ? "sem resposta" : "pronta").append(" em ").append(SystemClock.elapsedRealtime() - startTime).append(" ms (");
        String sb = fromMemory ? "memória" : "aparelho ou servidor";
        Strings.logAppendedTwo(m, sb, ")");
        // The key leaves pendingKeys before any check, so the row no longer counts as in flight
        // even when its answer is dropped.
        discoverView.pendingKeys.remove(key);
        // A silent request with no answer leaves the key's earlier state untouched instead of
        // marking it unavailable.
        if (discoverView.destroyed || (bucket == null && silent)) {
            return;
        }
        HashSet hashSet = discoverView.unavailableKeys;
        String str = key;
        if (bucket == null) {
            hashSet.add(str);
        } else {
            hashSet.remove(str);
            // Upcoming items are filtered against the current wall-clock time, then by the
            // repository, before being cached under the key along with the bucket's count.
            ArrayList rows = MovieFormatter.filterUpcoming(
                    row, bucket, System.currentTimeMillis()).items;
            ArrayList list = discoverView.repository.toResults(rows);
            discoverView.cardCache.put(str, list);
            Integer num = bucket.count;
            discoverView.savedIndexes.put(str, num);
        }
        discoverView.rebuildRows(false);
        discoverView.updateCells(0);
        discoverView.scheduleScroll();
    }
}
