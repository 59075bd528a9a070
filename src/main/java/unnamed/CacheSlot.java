/*
 * Pairs a Selection with a timestamp and an active flag, plus a key computed once from the item by
 * ProbeCache.pendingKey.
 */
package unnamed;

public final class CacheSlot {
    /**
     * HomeResultCallback compares this key with equals to find the same notice again after a
     * reload.
     */
    public final String key;
    public final Selection item;
    public boolean active;
    public long timestamp;

    public CacheSlot(Selection item, long timestamp, boolean active) {
        this.item = item;
        this.key = ProbeCache.pendingKey(item);
        this.timestamp = timestamp;
        this.active = active;
    }
}
