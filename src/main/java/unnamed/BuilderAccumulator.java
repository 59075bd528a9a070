/*
 * Adds one element to one of four Guava immutable builder types, selected by kind.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Range;

import java.util.function.BiConsumer;

/**
 * Both arguments are raw Objects, so a builder or element that does not match kind fails with a
 * ClassCastException at the cast.
 */
public final class BuilderAccumulator implements BiConsumer {
    public final int kind;

    public BuilderAccumulator(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object builder, Object element) {
        // Kind 0 expects an ImmutableRangeSet.Builder and a Range. Kind 1 takes a list builder and
        // kind 2 a set builder. Any other value is treated as an ImmutableSortedSet.Builder.
        switch (kind) {
            case 0: {
                ((ImmutableRangeSet.Builder) builder).add((Range) element);
                break;
            }
            case 1: {
                ((ImmutableList.Builder) builder).add(element);
                break;
            }
            case 2: {
                ((ImmutableSet.Builder) builder).add(element);
                break;
            }
            default: {
                ((ImmutableSortedSet.Builder) builder).add(element);
                break;
            }
        }
    }
}
