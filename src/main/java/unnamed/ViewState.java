/*
 * Mutable view state whose constructor argument picks the defaults: 1 gives empty text and an
 * empty ArrayList in items, and any other value gives empty strings in text, primary and items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class ViewState {
   public boolean loaded;
   public int kind;
   public String text;
   public Serializable primary;
   public Serializable items;
   public boolean active;
   /** The entry's clean title as shown (text holds it normalized, the key the catalogue groups by). */
   public String displayName = "";
   /** The year read from an entry's name, as the catalogue builder groups by it (kind in the list copy); 0 when none. */
   public int index;

   public ViewState(int kind) {
      switch (kind) {
         case 1:
            text = "";
            items = new ArrayList<Serializable>();
            break;
         default:
            text = "";
            primary = "";
            items = "";
            break;
      }
   }
}
