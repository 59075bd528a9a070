/*
 * Runnable that passes its stored list to a ScreenResultHandler's accept; both kind branches make
 * the same call, so kind does not change the result.
 */
package unnamed;

import java.util.ArrayList;

public final class AdapterUpdater implements Runnable {
   public final int kind;
   public final ScreenResultHandler adapter;
   public final ArrayList items;

   public AdapterUpdater(ScreenResultHandler adapter, ArrayList items, int kind) {
      this.kind = kind;
      this.adapter = adapter;
      this.items = items;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            this.adapter.accept(this.items);
            break;
         default:
            this.adapter.accept(this.items);
      }
   }
}
