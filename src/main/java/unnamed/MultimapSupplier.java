/*
 * Builds a new collection on each get call, chosen by kind. Kind 0 and kind 1 call build on a list
 * or set multimap builder, and any other kind passes source as a comparator to
 * ImmutableSortedMultiset.b. source must have the type its kind expects, or the cast throws.
 */
package unnamed;

import com.google.common.collect.ImmutableSortedMultiset;
import com.google.common.collect.MultimapBuilder;

import java.util.Comparator;
import java.util.function.Supplier;

/** Supplier that builds a multimap or a sorted multiset from the held source. */
public final class MultimapSupplier implements Supplier {
	public final int kind;
	public final Object source;

	public MultimapSupplier(Object source, int kind) {
		this.source = source;
		this.kind = kind;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 0:
				return ((MultimapBuilder.ListMultimapBuilder<Object, Object>) source).build();
			case 1:
				return ((MultimapBuilder.SetMultimapBuilder<Object, Object>) source).build();
			default:
				return ImmutableSortedMultiset.b((Comparator) source);
		}
	}

}
