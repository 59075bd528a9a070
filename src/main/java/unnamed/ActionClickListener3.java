/*
 * Click listener for a HomeView in which mode picks the action: 0 selects a tab, 1 stores a remove-menu
 * option and calls confirmRemoval, and any other value stores a category index and calls
 * openMenuCategory. value is the tab or row index passed on to HomeView. In mode 0, menus close
 * first. If the pressed tab is already current and scrolled down, the view animates back to offset
 * zero instead of switching tabs.
 */
package unnamed;

import android.view.View;
import android.widget.OverScroller;

public final class ActionClickListener3 implements View.OnClickListener {
   public final int mode;
   public final HomeView target;
   public final int value;

   public ActionClickListener3(HomeView target, int value, int mode) {
      this.mode = mode;
      this.target = target;
      this.value = value;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case 0: {
            HomeView home = this.target;
            // While an overlay is open, the click does nothing, so no menu or tab state changes.
            if (home.pinPad != null) return;
            if (home.categoryMenu != null) home.closeCategoryMenu();
            if (home.actionPanel != null) home.closeActionPanel();
            // Outside search mode, the home state is reset before the tab changes.
            if (!home.searchMode) home.resetState();
            int value = this.value;
            home.tabIndex = value;
            // Pressing the current tab again scrolls it back to the top
            if (value == home.tab && (value == 0 || value == 3) && home.rowScrollY > 0) {
               home.stopFling();
               home.flingRowTitle = null;
               OverScroller scroller = home.scroller;
               int offset = home.rowScrollY;
               // Scrolls from rowScrollY by its negative over 350 ms; for example, offset 800
               // gives dy -800 and ends at 0.
               scroller.startScroll(0, offset, 0, 0 - offset, 350);
               home.isFlinging = true;
               ScrollAnimationRunnable scrollRunnable = home.scrollRunnable;
               // Removing the runnable before posting it keeps only one scroll runnable pending
               // per animation frame.
               home.removeCallbacks(scrollRunnable);
               home.postOnAnimation(scrollRunnable);
               return;
            }
            home.onTabPressed(value);
            // Tab 4 also calls focusSearchField after the normal tab switch.
            if (value == 4) home.focusSearchField();
            return;
         }
         case 1: {
            HomeView home = this.target;
            home.optionIndex = this.value;
            home.confirmRemoval();
            return;
         }
         default: {
            HomeView home = this.target;
            home.menuIndex = this.value;
            home.openMenuCategory();
         }
      }
   }
}
