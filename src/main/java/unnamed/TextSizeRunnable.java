/*
 * Runnable that sets a pixel text size on a TextView and, when singleLine is false, turns off
 * single-line mode just once. A shared one-element boolean array serves as the flag, so among
 * runnables sharing it only the first calls setSingleLine(false).
 */
package unnamed;

import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

public final class TextSizeRunnable implements Runnable {
   public final TextView view;
   public final float textSize;
   public final boolean singleLine;
   public final boolean[] applied;

   public TextSizeRunnable(TextView view, float textSize, boolean singleLine, boolean[] applied) {
      this.view = view;
      this.textSize = textSize;
      this.singleLine = singleLine;
      this.applied = applied;
   }

   @Override
   public final void run() {
      String[] sectionNames = InicioActivity.SECTION_NAMES;
      TextView textView = this.view;
      // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize is in raw pixels.
      textView.setTextSize(0, this.textSize);
      if (!this.singleLine) {
         boolean[] flags = this.applied;
         if (!flags[0]) {
            flags[0] = true;
            textView.setSingleLine(false);
         }
      }
   }
}
