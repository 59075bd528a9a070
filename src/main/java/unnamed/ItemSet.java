/*
 * Snapshot of items, sections and keys, with mutable position, count, time range and extras. Items
 * are copied before wrapping. Sections and keys are only wrapped, so later changes to the passed
 * collections show through.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ItemSet {
   public int position;
   public int count;
   public Set extras = Collections.EMPTY_SET;
   public long endTime;
   public long startTime;
   public final List items;
   public final List sections;
   public final Set keys;

   public ItemSet(List items, List sections, Set keys) {
      this.items = Collections.unmodifiableList(new ArrayList(items));
      this.sections = Collections.unmodifiableList(sections);
      this.keys = Collections.unmodifiableSet(keys);
   }
}
