/*
 * Both return the multiset's distinct elements, each counted once, as Guava's elementSet view,
 * typed as a Set or a SortedSet.
 */
package unnamed;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public abstract class MultisetViews {
   public static Set asSet(SortedMultiset multiset) {
      return multiset.elementSet();
   }

   public static SortedSet asSortedSet(SortedMultiset multiset) {
      return multiset.elementSet();
   }
}
