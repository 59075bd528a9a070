/*
 * BiConsumer that passes the stored key and count functions, the multiset and the element to
 * ImmutableSortedMultiset.c.
 */
package unnamed;

import com.google.common.collect.ImmutableSortedMultiset;
import com.google.common.collect.Multiset;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;

@SuppressWarnings({
        "deprecation",
        "cast",
        "unchecked"
})
public final class MultisetAdder
        implements BiConsumer {
    public final Function keyFunction;
    public final ToIntFunction countFunction;

    public MultisetAdder(Function function, ToIntFunction toIntFunction) {
        this.keyFunction = function;
        this.countFunction = toIntFunction;
    }

    // The first argument must be a Multiset or the cast fails. The functions are fixed at
    // construction, so one adder serves every element.
    @Override
    public final void accept(Object multiset, Object element) {
        ImmutableSortedMultiset.c(this.keyFunction, this.countFunction, (Multiset)multiset, element);
    }
}
