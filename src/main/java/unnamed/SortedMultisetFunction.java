/*
 * Function that turns a Multiset into an ImmutableSortedMultiset ordered by the comparator given
 * at construction, by passing both to ImmutableSortedMultiset.e.
 */
package unnamed;

import com.google.common.collect.ImmutableSortedMultiset;
import com.google.common.collect.Multiset;

import java.util.Comparator;
import java.util.function.Function;

public final class SortedMultisetFunction implements Function
{
    public final Comparator comparator;
    
    public SortedMultisetFunction(final Comparator comparator) {
        this.comparator = comparator;
    }
    
    @Override
    public final Object apply(final Object o) {
        return ImmutableSortedMultiset.e(this.comparator, (Multiset)o);
    }
}
