/*
 * Holds one ordered list of entries and works it in two ways. As CacheSlot records, entries are
 * merged in from Selection batches with the newest at the front, counted, marked read, labelled
 * for display and pruned by age under the object's lock. As PendingItem records, entries are
 * toggled by key and timestamp, renamed through an alias map, filtered by a source tag and
 * round-tripped through a tab-separated text form by parse and serialize. Whichever record type a
 * caller's methods cast to must be the type the list holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class NoticeCache {
    /**
     * Shared by every method and cast to CacheSlot or PendingItem by each, so mixing both types in
     * one list makes the casts throw ClassCastException.
     */
    public final ArrayList items;

    // Both kinds start out with an empty list.
    public NoticeCache(int kind) {
        switch (kind) {
            case 1:
                items = new ArrayList();
                return;
            default:
                items = new ArrayList();
                return;
        }
    }

    /**
     * Returns true only for a found slot that was still unread, so a second call for the same key
     * returns false.
     */
    public synchronized boolean markRead(String key) {
        int idx = indexOfKey(key);
        if (idx >= 0 && !((CacheSlot) items.get(idx)).active) {
            ((CacheSlot) items.get(idx)).active = true;
            return true;
        }
        return false;
    }

    public synchronized ArrayList copyItems() {
        return new ArrayList(items);
    }

    /**
     * Linear scan with no lock of its own. The synchronized callers here run it under theirs. A
     * null key returns -1 without scanning.
     */
    public int indexOfKey(String key) {
        if (key != null) {
            for (int i = 0; i < items.size(); i++) {
                if (((CacheSlot) items.get(i)).key.equals(key)) return i;
            }
        }
        return -1;
    }

    public synchronized int countUnread() {
        int n = 0;
        for (Object o : items) if (!((CacheSlot) o).active) n++;
        return n;
    }

    public synchronized int merge(ArrayList sel, long now) {
        // Pruning first seals any zero-stamped slots, so the max taken below already sees their
        // sealed times.
        pruneExpired(now);

        // Trusted clock: new entries are stamped no earlier than the newest
        // entry already in the cache. Untrusted clock: stamp 0, and the first
        // trusted prune seals them with the current time.
        long baseTs = now >= 1793491200000L ? now : 0;
        if (baseTs > 0) {
            // Raising the stamp to the newest existing timestamp keeps stamps from decreasing
            // toward the front. For example, if now is 1000 ms behind an existing slot, new slots
            // get that slot's later stamp.
            for (Object o : items) baseTs = Math.max(baseTs, ((CacheSlot) o).timestamp);
        }

        int fresh = 0;
        for (Object o : sel) {
            Selection it = (Selection) o;
            // Null entries, non-positive positions and titles that are blank after sanitizing are
            // never inserted.
            if (it == null || it.item.position <= 0 || sanitize(it.item.title).isEmpty()) continue;
            String key = ProbeCache.pendingKey(it);
            int idx = indexOfKey(key);
            if (idx >= 0 && idx < fresh) continue; // already merged this batch: keep upstream rank
            // Here idx is at least fresh, so removing the older copy leaves the block already
            // inserted at the front in place and keeps each key unique.
            if (idx >= 0) items.remove(idx);
            items.add(fresh++, new CacheSlot(it, baseTs, false));
        }
        while (items.size() > 300) items.remove(items.size() - 1);
        return fresh;
    }

    public static String sanitize(String s) {
        if (s == null) return "";
        return s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').trim();
    }

    public static String describeStatus(CacheSlot c, long now) {
        if (c == null) return "";
        String base = "Chegou nas suas listas";
        // A row of 2005 gives "T2:E5" (2005 / 1000 = 2, 2005 % 1000 = 5). A non-negative column
        // replaces the base text, and otherwise the tag is appended to it.
        if (c.item.item.enabled && c.item.row > 0) {
            String ep = "T" + (c.item.row / 1000) + ":E" + (c.item.row % 1000);
            base = c.item.column >= 0 ? "Epis\u00f3dio novo " + ep : base + " \u00b7 at\u00e9 " + ep;
        }
        return base + " \u00b7 " + typoName(now, c.timestamp);
    }

    private static String typoName(long now, long tsMillis) {
        // A zero stamp or an untrusted now gives no age. Otherwise a difference of 7200000 ms
        // yields "há 2 h", and exactly one whole day yields "ontem".
        if (tsMillis == 0 || now < 1793491200000L) return "agora mesmo";
        long d = now - tsMillis;
        if (d < 60000) return "agora mesmo";
        if (d < 3600000) return "h\u00e1 " + (d / 60000) + " min";
        if (d < 86400000) return "h\u00e1 " + (d / 3600000) + " h";
        long dd = d / 86400000;
        return dd == 1 ? "ontem" : "h\u00e1 " + dd + " dias";
    }

    /**
     * Acts as a toggle. It returns 0 after removing every matching non-long-lived entry, 2 when
     * the target is not after trustedNow, 3 when 50 entries are already held, and 1 after
     * appending a new entry.
     */
    public int addOrRemove(String itemKey, String itemValue, String itemLabel, long targetMs, long trustedNow, ApiCallbackAdapter aliases) {
        boolean removed = false;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            PendingItem p = (PendingItem) it.next();
            if (!p.longLived && p.timestamp == targetMs && PlaylistUtils2.matchesAlias(p.key, itemKey, aliases)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) return 0;
        if (targetMs <= trustedNow) return 2;
        if (items.size() >= 50) return 3;
        PendingItem p = new PendingItem();
        p.timestamp = targetMs;
        p.key = itemKey;
        p.label = itemLabel != null ? itemLabel : "";
        p.value = itemValue != null ? itemValue : "";
        items.add(p);
        return 1;
    }

    public boolean renameKeys(Map aliases) {
        boolean any = false;
        for (Object o : items) {
            PendingItem p = (PendingItem) o;
            if (aliases.containsKey(p.key)) { p.key = (String) aliases.get(p.key); any = true; }
        }
        // Returns before deduplicating when no key was renamed. Otherwise the first entry per
        // timestamp, key and source tag survives.
        if (!any) return false;
        HashSet seen = new HashSet();
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            PendingItem p = (PendingItem) it.next();
            if (!seen.add(p.timestamp + "\t" + p.key + "\t" + (p.longLived ? "J:" + p.source : ""))) it.remove();
        }
        return true;
    }

    public boolean removeByTag(String tag) {
        boolean any = false;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            PendingItem p = (PendingItem) it.next();
            // Only long-lived entries can match, and their source must equal the tag exactly.
            if (p.longLived && p.source.equals(tag)) { it.remove(); any = true; }
        }
        return any;
    }

    public ArrayList getFlagged() {
        ArrayList out = new ArrayList();
        for (Object o : items) {
            PendingItem p = (PendingItem) o;
            if (p.longLived) out.add(p);
        }
        // Sorts a new list, so the order of items is unchanged.
        Collections.sort(out, new SortComparator2(18));
        return out;
    }

    // Trusted clock: seal timestamp-0 entries with `now`, drop ones older
    // than 30 days. Untrusted clock leaves everything untouched.
    public synchronized boolean pruneExpired(long now) {
        if (now < 1793491200000L) return false;
        boolean changed = false;
        // Walking backward lets remove(i) run without skipping the entry that shifts into slot i.
        // The limit is 30 days, or 2592000000 ms.
        for (int i = items.size() - 1; i >= 0; i--) {
            CacheSlot c = (CacheSlot) items.get(i);
            if (c.timestamp == 0) {
                c.timestamp = now;
                changed = true;
            } else if (now - c.timestamp > 30L * 60 * 60 * 1000 * 24) {
                items.remove(i);
                changed = true;
            }
        }
        return changed;
    }

    public static String countLabel(int fresh) {
        // Zero or negative counts get the bare label, and only 1 gets the singular form.
        if (fresh <= 0) return "Avisos";
        if (fresh == 1) return "Avisos, 1 novo";
        return "Avisos, " + fresh + " novos";
    }

    public static NoticeCache parse(String raw) {
        NoticeCache out = new NoticeCache(1);
        if (raw == null) return out;
        for (String line : raw.split("\n")) {
            // The -1 limit keeps trailing empty fields, so a line with empty label and value still
            // has four fields. Lines with fewer fields, or with an unparsable timestamp, are
            // skipped.
            String[] f = line.split("\t", -1);
            if (f.length < 4) continue;
            PendingItem p = new PendingItem();
            try { p.timestamp = Long.parseLong(f[0]); } catch (NumberFormatException e) { continue; }
            p.key = f[1];
            p.label = f[2];
            p.value = f[3];
            if (f.length >= 5 && f[4].startsWith("J:")) {
                p.longLived = true;
                p.source = f[4].substring(2);
            }
            // An entry with an empty key is kept only when it is long-lived with a non-empty
            // source.
            if (p.key.isEmpty() && (!p.longLived || p.source.isEmpty())) continue;
            out.items.add(p);
        }
        return out;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) {
            PendingItem p = (PendingItem) o;
            // Writes the layout parse reads back, and stripping tabs and newlines keeps each entry
            // on one line with its field count intact.
            sb.append(p.timestamp).append('\t').append(stripLineBreaks(p.key)).append('\t')
              .append(stripLineBreaks(p.label)).append('\t').append(stripLineBreaks(p.value));
            if (p.longLived) sb.append("\tJ:").append(stripLineBreaks(p.source));
            sb.append('\n');
        }
        return sb.toString();
    }

    public static String stripLineBreaks(String s) {
        // A null value becomes an empty field rather than the text "null".
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ');
    }
}
