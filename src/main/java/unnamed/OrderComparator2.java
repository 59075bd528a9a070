/*
 * Orders FilterState or ItemInfo objects using ranks or strings held in lookup, with type choosing
 * the rule. Types 0 and 1 are chains of tie-breakers that mostly run descending, and any other
 * type sorts ItemInfo ascending by its mapped string.
 */
package unnamed;

import java.util.Comparator;
import java.util.HashMap;

public final class OrderComparator2 implements Comparator {
    public final int type;
    public final HashMap lookup;

    public OrderComparator2(HashMap hashMap, int i) {
        this.type = i;
        this.lookup = hashMap;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.type) {
            case 0: {
                FilterState filterState2 = (FilterState) obj;
                FilterState filterState3 = (FilterState) obj2;
                // Boolean.compare orders false before true, so states with a non-empty sortKey
                // sort ahead of those with a null or empty one.
                int result = Boolean.compare(filterState2.sortKey == null || filterState2.sortKey.isEmpty(), filterState3.sortKey == null || filterState3.sortKey.isEmpty());
                if (result == 0) {
                    // Arguments are swapped so larger looked-up values come first, for example 5
                    // before 2. Every compared state must be a key in lookup, because a missing
                    // value unboxes null and throws.
                    result = Integer.compare((Integer) this.lookup.get(filterState3), (Integer) this.lookup.get(filterState2));
                }
                if (result == 0) {
                    result = Integer.compare(filterState3.items.size(), filterState2.items.size());
                }
                if (result == 0) {
                    result = Integer.compare(filterState3.count, filterState2.count);
                }
                if (result == 0) {
                    result = Long.compare(filterState3.timestamp, filterState2.timestamp);
                }
                // After descending item count, count and timestamp, name breaks any remaining tie
                // in ascending order.
                return result == 0 ? filterState2.name.compareTo(filterState3.name) : result;
            }
            case 1: {
                FilterState filterState4 = (FilterState) obj;
                FilterState filterState5 = (FilterState) obj2;
                int result = Boolean.compare(filterState4.sortKey == null || filterState4.sortKey.isEmpty(), filterState5.sortKey == null || filterState5.sortKey.isEmpty());
                if (result == 0) {
                    result = Integer.compare((Integer) this.lookup.get(filterState5), (Integer) this.lookup.get(filterState4));
                }
                // Unlike type 0, recency outranks count here, item size is ignored, and genre is
                // the final tie-breaker.
                if (result == 0) {
                    result = Long.compare(filterState5.timestamp, filterState4.timestamp);
                }
                if (result == 0) {
                    result = Integer.compare(filterState5.count, filterState4.count);
                }
                if (result == 0) {
                    result = filterState4.name.compareTo(filterState5.name);
                }
                return result == 0 ? filterState4.genre.compareTo(filterState5.genre) : result;
            }
            default: {
                ItemInfo itemInfo = (ItemInfo) obj;
                ItemInfo itemInfo2 = (ItemInfo) obj2;
                // Ascending by the string each ItemInfo maps to in lookup; an unmapped item makes
                // this throw.
                return ((String) this.lookup.get(itemInfo)).compareTo((String) this.lookup.get(itemInfo2));
            }
        }
    }
}
