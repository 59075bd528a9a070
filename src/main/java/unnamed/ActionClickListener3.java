/*
 * Click listener for a HomeView in which mode picks the action: 0 selects a tab, 1 stores a row
 * index and calls removeSavedChoice, and any other value stores an index and calls
 * openSelectedRow. value is the tab or row index passed on to HomeView. In mode 0, menus close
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
            if (home.overlay != null) return;
            if (home.categoryMenu != null) home.dismissCategoryMenu();
            if (home.optionsMenu != null) home.dismissOptionsMenu();
            // Outside search mode, the home state is reset before the tab changes.
            if (!home.searchActive) home.resetState();
            int value = this.value;
            home.selectedTab = value;
            // Pressing the current tab again scrolls it back to the top
            if (value == home.currentTab && (value == 0 || value == 3) && home.scrollOffset > 0) {
               home.stopScroll();
               home.flingRowTitle = null;
               OverScroller scroller = home.scroller;
               int offset = home.scrollOffset;
               // Scrolls from scrollOffset by its negative over 350 ms; for example, offset 800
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
            // Tab 4 also calls focusSearch after the normal tab switch.
            if (value == 4) home.focusSearch();
            return;
         }
         case 1: {
            HomeView home = this.target;
            home.pendingRowIndex = this.value;
            home.removeSavedChoice();
            return;
         }
         default: {
            HomeView home = this.target;
            home.pendingIndex = this.value;
            home.openSelectedRow();
         }
      }
   }
}
