/*
 * BinaryOperator that merges two Guava immutable-collection builders, the kind of combiner a
 * parallel Collector needs. mode fixes the builder type when the operator is built: 0 range map, 1
 * sorted map, 2 bimap, 3 range set, 4 list, 5 set, 6 map, 7 sorted set, 8 list multimap, 9 set
 * multimap, 10 sorted multiset, and any other value table.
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
import com.google.common.collect.ImmutableSortedMultiset;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Multiset;

import java.util.function.BinaryOperator;

public final class BuilderCombiner implements BinaryOperator
{
    public final int mode;
    
    public BuilderCombiner(final int mode) {
        this.mode = mode;
    }
    
    @Override
    public final Object apply(final Object o, final Object o2) {
        // Each case casts both operands to its builder type, so an operand of another type throws
        // ClassCastException. combine returns the merged builder, which the caller keeps using.
        switch (this.mode) {
            // Every mode not listed below, including negative values, is treated as a table
            // builder.
            default: {
                return ((ImmutableTable.Builder)o).combine((ImmutableTable.Builder)o2);
            }
            case 9: {
                return ((ImmutableSetMultimap.Builder)o).combine((ImmutableSetMultimap.Builder)o2);
            }
            case 8: {
                return ((ImmutableListMultimap.Builder)o).combine((ImmutableListMultimap.Builder)o2);
            }
            case 7: {
                return ((ImmutableSortedSet.Builder)o).combine((ImmutableSortedSet.Builder)o2);
            }
            case 6: {
                return ((ImmutableMap.Builder)o).combine((ImmutableMap.Builder)o2);
            }
            case 5: {
                return ((ImmutableSet.Builder)o).combine((ImmutableSet.Builder)o2);
            }
            case 4: {
                return ((ImmutableList.Builder)o).combine((ImmutableList.Builder)o2);
            }
            case 3: {
                return ((ImmutableRangeSet.Builder)o).combine((ImmutableRangeSet.Builder)o2);
            }
            case 2: {
                return ((ImmutableBiMap.Builder)o).combine((ImmutableBiMap.Builder)o2);
            }
            case 1: {
                return ((ImmutableSortedMap.Builder)o).combine((ImmutableSortedMap.Builder)o2);
            }
            case 0: {
                return ((ImmutableRangeMap.Builder)o).combine((ImmutableRangeMap.Builder)o2);
            }
            case 10: {
                // Mode 10 takes plain Multiset values instead of builders and merges them through
                // ImmutableSortedMultiset.f.
                return ImmutableSortedMultiset.f((Multiset)o, (Multiset)o2);
            }
        }
    }
}
