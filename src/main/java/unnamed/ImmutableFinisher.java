/*
 * Turns a mutable accumulator into its final Guava immutable collection. The kind value says which
 * builder or mutable collection the input is and which finishing call to use. Kinds 0 to 13 each
 * handle one type, and any other kind treats the input as an ImmutableTable builder. If the input
 * does not match the kind, the cast throws a ClassCastException.
 */
package unnamed;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableRangeMap;
import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.SetMultimap;

import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.function.Function;

public final class ImmutableFinisher
implements Function {
    public final int kind;

    public ImmutableFinisher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object builder) {
        switch (this.kind) {
            case 0: {
                return ((ImmutableRangeMap.Builder)builder).build();
            }
            case 1: {
                // Kinds 1, 2 and 9 use buildOrThrow, which throws IllegalArgumentException when a
                // key was added twice instead of picking one value. For the bimap in kind 2, a
                // repeated value also throws.
                return ((ImmutableSortedMap.Builder)builder).buildOrThrow();
            }
            case 2: {
                return ((ImmutableBiMap.Builder)builder).buildOrThrow();
            }
            case 3: {
                return ((ImmutableRangeSet.Builder)builder).build();
            }
            case 4: {
                return ((ImmutableList.Builder)builder).build();
            }
            case 5: {
                return ((ImmutableSet.Builder)builder).build();
            }
            case 6: {
                // Kinds 6, 7, 8 and 13 take a collection that is already filled and copy it.
                // copyOfSorted keeps the TreeMap's comparator, and ImmutableMap.copyOf keeps the
                // LinkedHashMap's insertion order.
                return ImmutableListMultimap.copyOf((ListMultimap)builder);
            }
            case 7: {
                return ImmutableSetMultimap.copyOf((SetMultimap)builder);
            }
            case 8: {
                return ImmutableSortedMap.copyOfSorted((TreeMap)builder);
            }
            case 9: {
                return ((ImmutableMap.Builder)builder).buildOrThrow();
            }
            case 10: {
                return ((ImmutableSortedSet.Builder)builder).build();
            }
            case 11: {
                return ((ImmutableListMultimap.Builder)builder).build();
            }
            case 12: {
                return ((ImmutableSetMultimap.Builder)builder).build();
            }
            case 13: {
                return ImmutableMap.copyOf((LinkedHashMap)builder);
            }
        }
        return ((ImmutableTable.Builder)builder).build();
    }
}
