/*
 * Filter state for one named category: display strings, a default category, a selected index, an
 * item list, and a short list of recent terms that addRecentTerm fills with at most three distinct
 * values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CategoryFilter {
   public boolean isSelected;
   public final String name;
   public String title;
   public String category;
   public String excludedTerm;
   public String source;
   public int selectedIndex;
   public final ArrayList items;
   /**
    * Copy-on-write list; iterators see a snapshot, so iteration and addRecentTerm can overlap
    * without ConcurrentModificationException.
    */
   public final CopyOnWriteArrayList recentTerms;
   /** Live channel id: the list key and the stream id ("key:id"). */
   public String id = "";
   /** Hidden from the live list by the user. */
   public boolean hidden;
   /** The saved channel's form (AppUtil.saveChannelList): kind, switched on, place, other names, sources. */
   public String kind = "";
   public boolean enabled;
   public int order;
   public final ArrayList<String> aliases = new ArrayList<>();
   public final ArrayList<FilterEntry> entries = new ArrayList<>();

   public CategoryFilter(String name) {
      this.title = "";
      this.category = "Outros";
      this.excludedTerm = "";
      this.source = "";
      this.items = new ArrayList<>();
      this.recentTerms = new CopyOnWriteArrayList<>();
      this.name = name;
   }

   public final void addRecentTerm(String term) {
      // Null, empty, or excludedTerm-equal input is ignored.
      if (term != null && !term.isEmpty() && !term.equals(this.excludedTerm)) {
         CopyOnWriteArrayList recent = this.recentTerms;
         // Once three terms are stored, new ones are dropped rather than rotated in, and
         // duplicates are ignored.
         if (!recent.contains(term) && recent.size() < 3) {
            recent.add(term);
         }
      }
   }
}
