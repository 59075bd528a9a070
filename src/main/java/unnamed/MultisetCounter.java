/*
 * A ToIntFunction whose kind picks the mapping: 0 applies ImmutableMultiset.a, and any other value
 * applies ImmutableSortedMultiset.d.
 */
package unnamed;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSortedMultiset;

import java.util.function.ToIntFunction;

public final class MultisetCounter implements ToIntFunction {
   public final int kind;

   public MultisetCounter(int i) {
      kind = i;
   }

   public final int applyAsInt(Object obj) {
      switch(kind) {
      case 0:
         return ImmutableMultiset.a(obj);
      default:
         return ImmutableSortedMultiset.d(obj);
      }
   }
}
