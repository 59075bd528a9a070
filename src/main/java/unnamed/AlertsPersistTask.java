/*
 * Runnable that folds per-key results into the maps it was given, saves the seen times to
 * preferences, passes the probes still pending to the callback, and starts the reminder check
 * again if one was requested meanwhile. The maps are passed in by reference and changed in place,
 * and host.joinRunning and host.joinPending are read and reset here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AlertsPersistTask implements Runnable
{
    public final LinkedHashMap lastSeen;
    public final HashMap groupedItems;
    public final CatalogManager host;
    public final HashMap flags;
    public final HashMap pending;
    public final LinkedHashMap persistedSeen;
    public final ProbeCache scheduler;
    public final HomeResultCallback callback;
    
    public AlertsPersistTask(final CatalogManager host, final LinkedHashMap lastSeen, final HashMap groupedItems, final HashMap flags, final HashMap pending, final LinkedHashMap persistedSeen, final ProbeCache scheduler, final HomeResultCallback callback) {
        this.host = host;
        this.lastSeen = lastSeen;
        this.groupedItems = groupedItems;
        this.flags = flags;
        this.pending = pending;
        this.persistedSeen = persistedSeen;
        this.scheduler = scheduler;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        final LinkedHashMap lastSeen = this.lastSeen;
        final HashMap groupedItems = this.groupedItems;
        final HashMap flags = this.flags;
        final HashMap pending = this.pending;
        final LinkedHashMap persistedSeen = this.persistedSeen;
        final ProbeCache scheduler = this.scheduler;
        final CatalogManager host = this.host;
        final ArrayList pendingProbes;
        try {
            final long millis = System.currentTimeMillis();
            for (final Object item : lastSeen.entrySet()) {
                final Map.Entry entry = (Map.Entry) item;
                final List values = (List) groupedItems.get(entry.getKey());
                // For each key, AppUtil.maxSortKey combines the flag, the last seen value and that
                // key's items. Only a non-negative result goes into pending, so a negative one
                // leaves any earlier entry for that key untouched.
                final int maxSortKey = AppUtil.maxSortKey(Boolean.TRUE.equals(flags.get(entry.getKey())), (Integer) entry.getValue(), values);
                if (maxSortKey >= 0) {
                    pending.put(entry.getKey(), maxSortKey);
                }
                final String key = (String) entry.getKey();
                final boolean hasValues = values != null && !values.isEmpty();
                // A null key is skipped only after its pending entry has been written.
                if (key == null) {
                    continue;
                }
                // keys without items are stored five hours in the past
                persistedSeen.put(key, hasValues ? millis : (millis - 18000000L));
            }
            // The whole persistedSeen map is written as one string under a single preference key;
            // apply saves it asynchronously.
            host.prefs().edit().putString("descobrir_avisos_horas", AppUtil.joinMap(persistedSeen)).apply();
            pendingProbes = scheduler.pendingProbes(new ApiCallbackAdapter(pending, 16));
            host.saveDiscoveredAlerts();
        }
        finally {
            // joinRunning is cleared even when a step throws; in that case the exception
            // propagates and the callback never runs.
            host.joinRunning = false;
        }
        final HomeResultCallback callback = this.callback;
        callback.accept(pendingProbes);
        // A request that arrived while this run was busy is handled now, after the callback, by
        // starting a new check with the same callback.
        if (host.joinPending) {
            host.joinPending = false;
            host.checkDiscoverReminders(callback);
        }
    }
}
