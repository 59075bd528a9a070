/*
 * Supplier that returns a new, empty Guava builder or mutable collection on every get(), picked by
 * kind. Nothing is cached, so each caller gets its own instance to fill.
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
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.LinkedHashMultiset;

import java.util.LinkedHashMap;
import java.util.function.Supplier;

// kind escolhe qual builder/coleção nova é devolvida
@SuppressWarnings({
		"deprecation",
		"cast",
		"varargs",
		"rawtypes",
		"unchecked"
})
public final class BuilderSupplier2
		implements Supplier {
	public final int kind;

	public BuilderSupplier2(int n) {
		this.kind = n;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 0: {
				return ImmutableRangeMap.builder();
			}
			case 1: {
				return new ImmutableBiMap.Builder();
			}
			case 2: {
				return ImmutableList.builder();
			}
			case 3: {
				return ImmutableRangeSet.builder();
			}
			case 4: {
				return ImmutableSet.builder();
			}
			case 5: {
				// Kinds 5 and 9 return ordinary mutable collections that keep insertion order, not
				// builders.
				return LinkedHashMultiset.create();
			}
			case 6: {
				return new ImmutableMap.Builder();
			}
			case 7: {
				return ImmutableListMultimap.builder();
			}
			case 8: {
				return ImmutableSetMultimap.builder();
			}
			case 9: {
				return new LinkedHashMap();
			}
		}
		// Kind 10 and any other value outside 0 to 9 get an ImmutableTable builder.
		return new ImmutableTable.Builder();
	}
}
