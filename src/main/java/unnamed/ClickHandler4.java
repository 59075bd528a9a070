/*
 * Click listener whose type selects which static value is read into a local. Type 0 reads
 * OptionsDialogView.DEFAULT_INDEX and any other type reads NoticeView.INITIAL_STATE; the method
 * then returns.
 */
package unnamed;

import android.view.View;

public final class ClickHandler4 implements View.OnClickListener {
   public final int type;

   public ClickHandler4(int type) {
      this.type = type;
   }

   @Override
   public final void onClick(View view) {
      switch (this.type) {
         case 0: {
            int index = OptionsDialogView.DEFAULT_INDEX;
            return;
         }
         default: {
            int state = NoticeView.INITIAL_STATE;
            return;
         }
      }

   }
}
