/*
 * Mutable record of an item's label, url, note, rank, count and two flags; the strings default to
 * empty.
 */
package unnamed;

public final class ItemInfo {
   public String label = "";
   public String url = "";
   public String note = "";
   public int rank;
   public int count;
   public boolean hidden;
   public boolean checked;
}
