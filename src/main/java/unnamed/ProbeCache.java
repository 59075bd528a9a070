/*
 * A size-bounded, synchronized cache whose insertion-ordered map serves one of three roles. It can
 * store ItemState records under cacheKey, per-host probe outcomes as long arrays that buildReport
 * turns into JSON, or per-key TransferStats whose weights decay over time. Eviction always removes
 * the first key in iteration order. Because values are removed and re-put before each update, the
 * first key is the one written longest ago. A single instance is expected to hold only one kind of
 * value, since each method casts entries to its own type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class ProbeCache {
    // Values are ItemState, long[] or TransferStats depending on how the cache is used
    public final LinkedHashMap entries;

    /**
     * Every kind creates the same empty insertion-ordered map.
     */
    public ProbeCache(final int kind) {
        switch(kind) {
            case 1: {
                this.entries = new LinkedHashMap<>();
                return;
            }
            case 0:
            default: {
                    this.entries = new LinkedHashMap<>();
                return;
            }
            case 2: {
                    this.entries = new LinkedHashMap<>();
                return;
            }
            case 3: {
                    this.entries = new LinkedHashMap<>();
                return;
            }
        }
    }

    /**
     * Prefixes "s" when focused and "f" otherwise. For example (5, true) gives "s5" and (5, false)
     * gives "f5".
     */
    public static String cacheKey(final int selected, final boolean focused) {
        return ((focused) ? "s" : "f") + selected;
    }

    // Halves the weight for every elapsed half-life
    public static double decayFactor(final long since, final double halfLife, final long now) {
        final long elapsed = now - since;
        // A start time at or after now gives no decay, so weights never grow. Otherwise an elapsed
        // time of two half-lives gives 0.25, using floating-point division.
        if (elapsed <= 0L) {
            return 1.0;
        }
        return Math.pow(0.5, elapsed / halfLife);
    }

    // Emits indices round by round so that each round has at most one index per scheme
    public static void dedupeIndices(ArrayList pending, final ArrayList schemes, final ArrayList result) {
        // Example: pending [0, 1, 2] with schemes "a", "a", "b" emits 0 and 2 in the first round
        // and 1 in the second, so result becomes [0, 2, 1]. Each round emits at least its first
        // index, so the loop always ends.
        while (!pending.isEmpty()) {
            final HashSet<String> seen = new HashSet<>();
            final ArrayList rest = new ArrayList();
            for (Object o : pending) {
                final Integer index = (Integer) o;
                if (seen.add((String) schemes.get(index))) {
                    result.add(index);
                }
                else {
                    rest.add(index);
                }
            }
            pending = rest;
        }
    }


    /**
     * Null becomes "". Tabs and line breaks become spaces and the ends are trimmed, but inner
     * spaces are kept.
     */
    public static String stripWhitespace(final String str) {
        if (str == null) {
            return "";
        }
        return str.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Appends the selection row to the item's cache key, so position 5, enabled, row 2 gives
     * "s5:2".
     */
    public static String pendingKey(final Selection selection) {
        final ItemState item = selection.item;
        return cacheKey(item.position, item.enabled) + ":" + selection.row;
    }

    /**
     * Rejects non-positive positions, duplicate keys and any addition once 300 records exist. The
     * first record stored under a key is kept.
     */
    public synchronized boolean addRecord(final ItemState item) {
        if (item.position <= 0 || this.entries.size() >= 300 || this.entries.containsKey(cacheKey(item.position, item.enabled))) {
            return false;
        }
        this.entries.put(cacheKey(item.position, item.enabled), item);
        return true;
    }

    public synchronized boolean hasEntry(final int position, final boolean enabled) {
        return this.entries.containsKey(cacheKey(position, enabled));
    }

    /**
     * Reverses insertion order, so the most recently added records come first.
     */
    public synchronized ArrayList snapshot() {
        final ArrayList arrayList = new ArrayList(this.entries.values());
        Collections.reverse(arrayList);
        return arrayList;
    }

    /**
     * indices.target must be a HashMap from cache key to Integer. A missing or negative index
     * skips the item. A disabled item yields a Selection of (0, -1). A selected value of -2 adopts
     * the index in place without yielding anything, and only a larger index yields (index, old
     * selected).
     */
    public synchronized ArrayList pendingProbes(final ApiCallbackAdapter indices) {
        final ArrayList result = new ArrayList<>();
        for (final ItemState item : (Collection<ItemState>) this.entries.values()) {
            final String key = cacheKey(item.position, item.enabled);
            final Integer stored = (Integer) ((HashMap) indices.target).get(key);
            int index;
            if (stored != null) {
                index = stored;
            } else {
                index = -1;
            }
            if (index < 0) {
                continue;
            }
            if (!item.enabled) {
                result.add(new Selection(item, 0, -1));
            } else if (item.selected == -2) {
                item.selected = index;
            } else if (index > item.selected) {
                result.add(new Selection(item, index, item.selected));
            }
        }
        return result;
    }

    /**
     * Lowercases and trims the URL, then drops any scheme prefix and one trailing slash. The
     * outcome is recorded only when the remainder matches HOST_PATTERN.
     */
    public synchronized void recordOutcome(final boolean success, final String url, final long elapsedMs, final long timestamp) {
        final Pattern hashPattern = PlaylistUtils.HASH_PATTERN;
        final String lowerCase = url.trim().toLowerCase(Locale.ROOT);
        String name;
        final int index = lowerCase.indexOf("://");
        if (index >= 0) {
            name = lowerCase.substring(index + 3);
        } else {
            name = lowerCase;
        }
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        String host;
        if (PlaylistUtils.HOST_PATTERN.matcher(name).matches()) {
            host = name;
        } else {
            host = null;
        }
        if (host == null) {
            return;
        }
        // Removing before putting moves the host to the end of iteration order. Elapsed time is
        // clamped to 0..600000 ms, and beyond 80 hosts the oldest entries are evicted.
        this.entries.remove(host);
        this.entries.put(host, new long[]{(long) (success ? 1 : 0), Math.max(0L, Math.min(600000L, elapsedMs)), timestamp});
        while (this.entries.size() > 80) {
            this.entries.remove(this.entries.keySet().iterator().next());
        }
    }

    /**
     * Adds one to peakSpeed for this attempt. It sets totalBytes to the time the cooldown ends and
     * lastBytes to now. A previous attempt less than 1800000 ms ago gives a 300000 ms cooldown,
     * otherwise the cooldown is 120000 ms. For example, an attempt ten minutes after the last one
     * is blocked for five minutes.
     */
    public synchronized void markAttempt(final long now, final String key) {
        final TransferStats entryFor = this.entryFor(now, key);
        ++entryFor.peakSpeed;
        final long previous = entryFor.lastBytes;
        long cooldown;
        if (previous > 0L && now >= previous && now - previous < 1800000L) {
            cooldown = 300000L;
        }
        else {
            cooldown = 120000L;
        }
        entryFor.totalBytes = now + cooldown;
        entryFor.lastBytes = now;
    }

    /**
     * Returns the entry for key and moves it to the end of iteration order, capping the map at 100
     * entries. An existing entry has its speed decayed with a 2.592E8 ms half-life and its
     * peakSpeed with a 3600000 ms half-life. An entry whose lastMillis is more than 86400000 ms
     * ahead of now is replaced by a new TransferStats. lastMillis never moves backwards.
     */
    public TransferStats entryFor(final long now, final String key) {
        TransferStats stats = (TransferStats) this.entries.remove(key);
        if (stats != null && stats.lastMillis - now <= 86400000L) {
            stats.speed *= decayFactor(stats.lastMillis, 2.592E8, now);
            stats.peakSpeed *= decayFactor(stats.lastMillis, 3600000.0, now);
        } else {
            stats = new TransferStats();
        }
        stats.lastMillis = Math.max(stats.lastMillis, now);
        this.entries.put(key, stats);
        while (this.entries.size() > 100) {
            this.entries.remove(this.entries.keySet().iterator().next());
        }
        return stats;
    }

    /**
     * True only when now is before the stored end time and that end time is no more than 300000 ms
     * away. An entry stamped over 86400000 ms ahead of now never counts as cooling down.
     */
    public synchronized boolean isCoolingDown(final long now, final String key) {
        final TransferStats transferStats;
        return (transferStats = (TransferStats) this.entries.get(key)) != null && transferStats.lastMillis - now <= 86400000L && now < transferStats.totalBytes && transferStats.totalBytes - now <= 300000L;
    }

    public void clear() {
        this.entries.clear();
    }

    // Drops outcomes older than two minutes and reports the last 20 as JSON
    public synchronized ProbeReport buildReport(final long now) {
        final ArrayList recent = new ArrayList();
        final Iterator iterator = this.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            // Keeps only outcomes stamped within 120000 ms before now. Outcomes stamped in the
            // future are removed as well.
            if (now - ((long[]) entry.getValue())[2] <= 120000L && ((long[]) entry.getValue())[2] <= now) {
                recent.add(entry);
                continue;
            }
            iterator.remove();
        }
        final HashMap times = new HashMap();
        if (recent.isEmpty()) {
            // With nothing recent, the report carries an empty string and an empty time map.
            return new ProbeReport("", 5, times, false);
        }
        final StringBuilder builder = new StringBuilder("[");
        // Reports the last 20 kept entries, which are the most recently written hosts. Only those
        // hosts go into the times map.
        for (int i = Math.max(0, recent.size() - 20); i < recent.size(); i++) {
            final Map.Entry entry = (Map.Entry) recent.get(i);
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append("{\"h\":");
            builder.append(ChannelEntry2.quote((String) entry.getKey()));
            builder.append(",\"ok\":");
            builder.append(((long[]) entry.getValue())[0] == 1L ? "true" : "false");
            builder.append(",\"ms\":");
            builder.append(((long[]) entry.getValue())[1]);
            builder.append('}');
            times.put((String) entry.getKey(), ((long[]) entry.getValue())[2]);
        }
        return new ProbeReport(builder.append(']').toString(), 5, times, false);
    }

    /**
     * The score is decayed speed, minus twice the decayed peakSpeed, plus a start bonus. A
     * startMillis of 2000 gives (1 - 2000/8000) * 0.5 = 0.375 before decay, and a negative
     * startMillis gives no bonus. Missing keys, entries more than 86400000 ms ahead of now and
     * results with magnitude below 0.05 all score 0.0.
     */
    public double score(final long now, final String key) {
        final TransferStats transferStats = (TransferStats) this.entries.get(key);
        if (transferStats != null) {
            if (transferStats.lastMillis - now > 86400000L) {
                return 0.0;
            }
            final double value = transferStats.speed * decayFactor(transferStats.lastMillis, 2.592E8, now) - transferStats.peakSpeed * 2.0 * decayFactor(transferStats.lastMillis, 3600000.0, now) + ((transferStats.startMillis < 0L) ? 0.0 : ((1.0 - Math.min(transferStats.startMillis, 8000L) / 8000.0) * 0.5 * decayFactor(transferStats.lastMillis, 2.592E8, now)));
            if (!(Math.abs(value) < 0.05)) {
                return value;
            }
        }
        return 0.0;
    }
}
