/*
 * Keeps fetched data by key. For the sports screens it holds one CacheEntry per resource, with
 * the on-disk cache in cache; for metadata requests it records each answer with when it came and
 * how long it took, so a repeated request is served from memory for a while.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataStore {
    /** Metadata answers stay fresh for 30 minutes. */
    private static final long FRESH_MS = 30 * 60_000L;
    /** The sports files cache (a HostCache over a PersistentStringSet), set once it opens. */
    public Object cache;
    private final HashMap<String, CacheEntry> entries = new HashMap<>();
    private final LinkedHashMap<String, Object[]> results = new LinkedHashMap<String, Object[]>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > 200;
        }
    };

    /** Only the overall list and the competitions the parser knows are kept on disk. */
    public static boolean isCacheable(String name) {
        return "lista".equals(name) || CompetitionParser.isKnownCompetitionId(name);
    }

    public synchronized CacheEntry entryFor(String name) {
        CacheEntry e = entries.get(name);
        if (e == null) {
            e = new CacheEntry();
            entries.put(name, e);
        }
        return e;
    }

    public synchronized void record(Object value, String key, long elapsedMs) {
        if (value == null) return;
        results.put(key, new Object[]{value, SystemClock.elapsedRealtime(), elapsedMs});
    }

    /** The answer recorded for key while it is fresh, else null. */
    public synchronized Object lookup(String key) {
        Object[] r = results.get(key);
        if (r == null) return null;
        if (SystemClock.elapsedRealtime() - (Long) r[1] > FRESH_MS) {
            results.remove(key);
            return null;
        }
        return r[0];
    }
}
