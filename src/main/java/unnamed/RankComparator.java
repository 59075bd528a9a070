/*
 * Orders Integer indices into two parallel lists: keys holds an int pair for each index, and items
 * holds the catalogue title (FilterState) whose name breaks ties.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;

public final class RankComparator implements Comparator
{
    public final ArrayList keys;
    public final ArrayList items;
    
    public RankComparator(final ArrayList keys, final ArrayList items) {
        this.keys = keys;
        this.items = items;
    }
    
    // ascending by the first key, descending by the second, then by name
    @Override
    public final int compare(final Object o, final Object o2) {
        final int first = (Integer) o;
        final int second = (Integer) o2;
        final ArrayList keys = this.keys;
        final int compare = Integer.compare(((int[]) keys.get(first))[0], ((int[]) keys.get(second))[0]);
        if (compare != 0) {
            return compare;
        }
        // The arguments are swapped here to reverse the order: for pairs {1,5} and {1,9}, the
        // index with 9 sorts first.
        final int compare2 = Integer.compare(((int[]) keys.get(second))[1], ((int[]) keys.get(first))[1]);
        if (compare2 != 0) {
            return compare2;
        }
        final ArrayList items = this.items;
        // The final tie-break is String.compareTo on the names (key), which is case-sensitive.
        return ((FilterState) items.get(first)).name.compareTo(((FilterState) items.get(second)).name);
    }
}
