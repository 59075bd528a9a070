/*
 * Keeps a LinkedHashMap at a bounded entry count chosen by an integer profile. After each
 * insertion, LinkedHashMap asks removeEldestEntry whether to drop its eldest entry.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap bounded by entry count. The limit profile given at construction
 * decides how many entries are kept before the eldest one is dropped after a put.
 */
public final class SizeLimitedLruMap extends LinkedHashMap {
    public final int limitProfile;

    /**
     * The arguments are in a different order from the LinkedHashMap constructor. With accessOrder
     * true, a read moves the entry to the end, so the eldest entry is the least recently used one.
     */
    public SizeLimitedLruMap(float loadFactor, int initialCapacity, int limitProfile, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.limitProfile = limitProfile;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldestEntry) {
        // Returning true drops one eldest entry. Profile 8 therefore holds 16 entries, and the
        // 17th put evicts the oldest. Any unlisted profile uses 48.
        switch (limitProfile) {
            case 0: return size() > 500;
            case 1: return size() > 500;
            case 2: return size() > 60;
            case 3: return size() > 400;
            case 4: return size() > 3500;
            case 5: return size() > 40;
            case 6: return size() > 30;
            case 7: return size() > 40;
            case 8: return size() > 16;
            case 9: return size() > 300;
            case 10: return size() > 300;
            default: return size() > 48;
        }
    }
}
