/*
 * Tracks fetch state for the "lista" resource and for ids CompetitionParser knows, decides when a
 * fetch may start, and applies each fetch's outcome. A caller checks getWaitMillis or tryConsume
 * before fetching. consume takes a token from a shared bucket that holds up to 8 tokens and
 * regains one every 4 s, then marks the entry in flight. applyResponse later clears that flag,
 * stores the parsed data and passes the bytes to persist, which writes them through the store's
 * executor. A back-off in tolerance blocks every resource until it passes. The no-argument
 * constructor and get/put use the same fields as a bounded, access-ordered map whose values expire
 * by age.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ResourceCache {
    /**
     * Fetch role: tokens left in the bucket, from 0 to 8. Map role: the most values put keeps.
     */
    public int capacity;
    /**
     * Fetch role: the time until which every fetch is refused, with Long.MIN_VALUE meaning none.
     * Map role: the largest gap, either way, allowed between a value's stored time and now.
     */
    public long tolerance;
    /**
     * Start of the current 4000 ms refill cycle. Long.MIN_VALUE means no token has been taken yet.
     */
    public long lastRefill;
    public final Object store;
    public final Object pendingKeys;
    /**
     * CacheEntry per resource id, created on demand by getEntry and read under this object's lock.
     */
    public final HashMap entries;

    public ResourceCache(HostCache store) {
        entries = new HashMap<>();
        // No back-off at start. applyResponse sets one from a failure code.
        tolerance = Long.MIN_VALUE;
        capacity = 8;
        // "nunca consumiu" marcado com MIN_VALUE (consume trata especialmente)
        lastRefill = Long.MIN_VALUE;
        // Used only as a lock in persist. It keeps each version check together with its task
        // submission.
        pendingKeys = new Object();
        this.store = store;
    }

    /**
     * Aplica a resposta de um fetch.
     */
    public void applyResponse(String resourceId, MessageResult result, long now) {
        // Ids that are not supported return before any entry is created for them.
        if (!isSupportedKey(resourceId)) return;
        boolean isListResource = "lista".equals(resourceId);

        boolean restrictedWorking = false;
        LazyValue newList = null;
        ContentItem newItem = null;

        // Parsing runs before the lock is taken, and only for a kind-1 result whose ok (not
        // modified) flag is false.
        if (result != null && result.kind == 1 && !result.ok) {
            restrictedWorking = true;
        }

        if (restrictedWorking && isListResource) {
            newList = CompetitionParser.parseCompetitionList(result.body);
        }
        if (restrictedWorking && !isListResource) {
            newItem = CompetitionParser.parseCompetitionResponse(result.body);
        }

        byte[] combined;
        long versionSnapshot;
        synchronized (this) {
            CacheEntry entry = getEntry(resourceId);
            // The fetch has ended whatever the outcome. From now on the retry delay applies
            // instead of the 60 s in-flight guard.
            entry.inFlight = false;

            // A missing or non-kind-1 result makes the entry stale. A positive code adds a
            // back-off of that many seconds, which never shortens one already set. Example: now
            // 50000, code 30, no back-off: tolerance becomes max(50000, 80000) = 80000.
            if (result == null || result.kind != 1) {
                entry.stale = true;
                if (result != null && result.code > 0) {
                    long base = (tolerance == Long.MIN_VALUE) ? now : tolerance;
                    tolerance = Math.max(base, now + 1000L * result.code);
                }
                return;
            }

            // Not modified (ok): earlier data stays usable here; the entry is stale only if it holds
            // neither fixtures nor standings.
            if (result.ok) {
                entry.stale = !(entry.fixtures != null || entry.standings != null);
                return;
            }

            // A list must parse as valid. An item must be enabled and its key must equal the
            // requested id. Otherwise the entry turns stale and keeps its previous data.
            if (isListResource) {
                if (newList == null || !newList.initialized) {
                    entry.stale = true;
                    return;
                }
            } else {
                if (newItem == null || !newItem.enabled || !resourceId.equals(newItem.key)) {
                    entry.stale = true;
                    return;
                }
            }

            // Both fields are replaced, so the field the other resource kind would use becomes
            // null.
            entry.stale = false;
            entry.fixtures = newList;
            entry.standings = newItem;
            entry.loaded = true;
            // The title is kept only when ResponseCache.isValidEtag accepts it, otherwise the
            // message is empty. getVersion returns this value.
            entry.message = ResponseCache.isValidEtag(result.title) ? result.title : "";
            byte[] payload = result.body;
            // The persisted bytes are the message line followed by the raw payload, joined by two
            // array copies.
            byte[] head = Strings.concatStrings(entry.message, "\n").getBytes(StandardCharsets.UTF_8);
            combined = new byte[head.length + payload.length];
            System.arraycopy(head, 0, combined, 0, head.length);
            System.arraycopy(payload, 0, combined, head.length, payload.length);
            // The new version lets persist drop this write if a later response has already
            // replaced it.
            entry.version++;
            versionSnapshot = entry.version;
        }
        // Runs outside the lock. persist checks the version again itself.
        persist(resourceId, versionSnapshot, combined);
    }

    /**
     * Stale entries retry after 20 s. Entries without standings, and items not found in the list
     * entry, wait 30 min. Reads the list entry straight from entries without creating it. Every
     * shown caller already holds this object's lock.
     */
    @SuppressWarnings("unchecked")
    public long computeRetryDelay(String resourceId, CacheEntry entry) {
        if (entry.stale) return 20000L;
        if (entry.standings == null) return 1800000L;
        CacheEntry listEntry = (CacheEntry) entries.get("lista");
        NamedDuration match = null;
        if (listEntry != null && listEntry.fixtures != null) {
            for (NamedDuration c : (List<NamedDuration>) listEntry.fixtures.value) {
                if (c.label.equals(resourceId)) { match = c; break; }
            }
        }
        if (match == null) return 1800000L;
        // An item whose listed time is later than its standings timestamp refreshes every 60 s,
        // otherwise every 30 min. Example: listed 2000, standings 1500 gives 60000.
        return match.timeMs > entry.standings.timestamp ? 60000L : 1800000L;
    }

    /**
     * The message is returned whenever data is held, even if the entry is stale.
     */
    public synchronized String getVersion(String resourceId) {
        if (!isSupportedKey(resourceId)) return "";
        CacheEntry entry = getEntry(resourceId);
        boolean has = entry.fixtures != null || entry.standings != null;
        return has ? entry.message : "";
    }

    /**
     * Milissegundos até o próximo fetch ser permitido. -1 = não buscar agora;
     * 0 = liberado.
     */
    public synchronized long getWaitMillis(long now, String resourceId) {
        if (!isSupportedKey(resourceId)) return -1L;
        CacheEntry entry = getEntry(resourceId);
        // A request started less than 60 s ago counts as still running, so the answer is -1.
        if (entry.inFlight && entry.lastRequest != Long.MIN_VALUE && now - entry.lastRequest < 60000L) {
            return -1L;
        }
        long wait = 0L;
        // After a request has finished, the retry delay counts from lastRequest. If time remains
        // and the entry holds fresh data, nothing needs fetching (-1). Otherwise the remaining
        // time becomes the wait. Example: delay 20000, request 5000 ms ago gives 15000.
        if (!entry.inFlight && entry.lastRequest != Long.MIN_VALUE) {
            long delay = computeRetryDelay(resourceId, entry);
            long remaining = delay - (now - entry.lastRequest);
            if (remaining > 0L) {
                if (!entry.stale && (entry.fixtures != null || entry.standings != null)) return -1L;
                wait = remaining;
            }
        }
        // A global back-off extends the wait to its end.
        if (tolerance != Long.MIN_VALUE && now < tolerance) {
            wait = Math.max(wait, tolerance - now);
        }
        // Mirrors the refill in consume without changing state: whole 4 s cycles since lastRefill
        // are added, capped at 8.
        long available = (lastRefill == Long.MIN_VALUE)
                ? 8L
                : Math.min(8L, capacity + (now - lastRefill) / 4000L);
        // With no token available, the wait runs to the next refill point.
        if (available <= 0L) {
            wait = Math.max(wait, lastRefill + 4000L - now);
        }
        return wait;
    }

    /**
     * Grava os dados em segundo plano, se a versão ainda for a mais recente.
     */
    public void persist(String resourceId, long versionSnapshot, byte[] data) {
        HostCache store = (HostCache) this.store;
        // Without a store nothing is written.
        if (store == null) return;
        // Locks are taken as pendingKeys, then this. A version that no longer matches means a
        // newer response has replaced the data, so the write is dropped.
        synchronized (pendingKeys) {
            synchronized (this) {
                CacheEntry e = getEntry(resourceId);
                if (versionSnapshot != e.version) return;
            }
            try {
                String notionKey = "lista".equals(resourceId) ? "tabelas_lista" : "tabela_" + resourceId;
                // Task mode 3 is queued on the store's executor. A RuntimeException from
                // submission, such as a rejected task, is swallowed.
                HostCacheTask task = new HostCacheTask(store, 3, notionKey, data);
                ((ExecutorService) store.executor).execute(task);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Every public entry point checks ids here.
     */
    public static boolean isSupportedKey(String resourceId) {
        return "lista".equals(resourceId) || CompetitionParser.isKnownCompetitionId(resourceId);
    }

    public synchronized boolean hasData(String resourceId) {
        return isSupportedKey(resourceId) && getEntry(resourceId).loaded;
    }

    public synchronized LoadRequest getState(String resourceId) {
        // An unsupported id gets an empty state that is stale and loaded and not in flight.
        if (!isSupportedKey(resourceId)) return new LoadRequest(null, null, true, true, false);
        CacheEntry entry = getEntry(resourceId);
        return new LoadRequest(entry.fixtures, entry.standings, entry.stale, entry.loaded, entry.inFlight);
    }

    /**
     * Consome uma ficha do bucket.
     */
    public synchronized boolean tryConsume(long now, String resourceId) {
        // Supplies the lock that consume does not take. With forceRefresh false, the retry delay
        // always applies.
        return consume(false, resourceId, now);
    }

    /**
     * Returns true and records a fetch start only when every check passes: the id is supported, no
     * back-off is active, no request is running, the retry delay has elapsed (skipped when
     * forceRefresh is set and the entry is stale), and a token is left.
     */
    public boolean consume(boolean forceRefresh, String resourceId, long now) {
        if (!isSupportedKey(resourceId)) return false;
        if (tolerance != Long.MIN_VALUE && now < tolerance) return false;
        CacheEntry entry = getEntry(resourceId);
        if (entry.inFlight && entry.lastRequest != Long.MIN_VALUE && now - entry.lastRequest < 60000L) {
            return false;
        }
        if (!entry.inFlight && entry.lastRequest != Long.MIN_VALUE) {
            boolean bypass = forceRefresh && entry.stale;
            if (!bypass) {
                long delay = computeRetryDelay(resourceId, entry);
                if (now - entry.lastRequest < delay) return false;
            }
        }
        // The first call starts the refill clock at now.
        if (lastRefill == Long.MIN_VALUE) lastRefill = now;
        // Each whole 4 s cycle adds one token, up to 8. lastRefill moves by whole cycles only, so
        // partial time carries over. Example: capacity 3 and 9000 ms elapsed give 2 cycles,
        // capacity 5, and lastRefill moves 8000.
        long cycles = (now - lastRefill) / 4000L;
        if (cycles > 0L) {
            capacity = (int) Math.min(8L, capacity + cycles);
            lastRefill += cycles * 4000L;
        }
        // A full bucket restarts the clock, so idle time does not store extra refills.
        if (capacity >= 8) lastRefill = now;
        if (capacity <= 0) return false;
        capacity--;
        // These two fields drive the 60 s in-flight guard until applyResponse clears inFlight.
        entry.inFlight = true;
        entry.lastRequest = now;
        return true;
    }

    /**
     * On first access, creates and stores an entry with an empty message and no request time.
     */
    public CacheEntry getEntry(String resourceId) {
        CacheEntry entry = (CacheEntry) entries.get(resourceId);
        if (entry == null) {
            entry = new CacheEntry();
            entry.message = "";
            entry.lastRequest = Long.MIN_VALUE;
            entries.put(resourceId, entry);
        }
        return entry;
    }

    /**
     * Returns the value under key unless its stored time is more than tolerance from now in either
     * direction; in that case the value is removed. Example: tolerance 10800000, stored at 1000,
     * now 10801500: the gap is 10800500, so the value is removed. A lookup also marks the key as
     * recently used.
     */
    @SuppressWarnings("unchecked")
    public Object get(long now, String key) {
        LinkedHashMap<String, Object[]> s = (LinkedHashMap<String, Object[]>) store;
        Object[] v = s.get(key);
        if (v == null) return null;
        long ts = (Long) v[1];
        if ((now - ts) > tolerance || (ts - now) > tolerance) {
            s.remove(key);
            return null;
        }
        return v[0];
    }

    /**
     * Clears the key from pendingKeys and entries first, so a null value only removes it.
     * Otherwise the value is stored with version as its time, and the least recently used keys are
     * evicted until the size fits capacity.
     */
    @SuppressWarnings("unchecked")
    public void put(Object value, String key, long version) {
        ((HashSet) pendingKeys).remove(key);
        ((LinkedHashMap) entries).remove(key);
        if (value == null) return;

        LinkedHashMap<String, Object[]> s = (LinkedHashMap<String, Object[]>) store;
        s.put(key, new Object[]{value, version});
        while (s.size() > capacity) {
            String oldKey = s.keySet().iterator().next();
            s.remove(oldKey);
        }
    }

    // Cache LRU de valores com validade por entrada.
    public ResourceCache() {
        // Access order makes iteration start at the least recently used key, which put evicts
        // first.
        store = new LinkedHashMap<>(16, 0.75F, true);
        pendingKeys = new HashSet<>();
        entries = new LinkedHashMap<>();
        capacity = Math.max(1, 120);
        // 10800000 ms is three hours of allowed age or clock skew.
        tolerance = 10800000L;
        lastRefill = 30000L;
    }
}
