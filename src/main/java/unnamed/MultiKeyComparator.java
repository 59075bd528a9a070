/*
 * A Comparator whose kind chooses how source is read. It orders Integer indexes by a long array,
 * or FilterState objects or strings by descending mapped values.
 */
package unnamed;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;

public final class MultiKeyComparator implements Comparator {

    public final int kind;
    public final Object source;



    public MultiKeyComparator(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }


    @Override
    public final int compare(final Object o, final Object o1) {
            switch (kind) {
                // Each Integer is an index into the long array in source, and the result is
                // ascending by the stored value. An index outside the array throws.
                case 0: {
                        final Integer index1 = (Integer) o;
                        final Integer index2 = (Integer) o1;
                        int intValue = index1;
                        final long[] array = (long[]) this.source;
                        return Long.compare(array[intValue], array[index2]);
                }
                // library-internal branch removed: see README
                // The arguments are swapped, so FilterState objects with larger Double values come
                // first. The map matches keys by identity, and a key with no entry fails when its
                // null is unboxed.
                case 1: {
                    final FilterState filterState = (FilterState) o;
                    final FilterState filterState2 = (FilterState) o1;
                    return Double.compare((double) ((IdentityHashMap) this.source).get(filterState2), (double) ((IdentityHashMap) this.source).get(filterState));
                }
            // Also swapped, so strings with larger Integer counts come first. Each compared string
            // needs an entry in the map.
            default: {
                            final String s = (String) o;
                            final String s2 = (String) o1;
                            return Integer.compare((Integer) ((LinkedHashMap) this.source).get(s2), (Integer) ((LinkedHashMap) this.source).get(s));
            }
            }
    }
}
