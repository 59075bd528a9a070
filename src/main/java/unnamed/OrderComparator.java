/*
 * Orders Game objects by sortKey, ascending or reversed by the sign of direction, with flagged
 * games before unflagged ones when keys are equal.
 */
package unnamed;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
   public final int direction;

   public OrderComparator(int direction) {
      this.direction = direction;
   }

   @Override
   public final int compare(Object first, Object second) {
      Game left = (Game)first;
      Game right = (Game)second;
      long leftKey = left.sortKey;
      long rightKey = right.sortKey;
      int result;
      if (leftKey != rightKey) {
         result = Long.compare(leftKey, rightKey);
         // Long.compare gives only -1, 0 or 1, so multiplying by -1 reverses the order without
         // overflow.
         result *= this.direction;
      } else {
         // Ties put flagged entries first
         result = Boolean.compare(right.flagged, left.flagged);
      }

      return result;
   }
}
