/*
 * Click listener for a DiscoverView: mode 0 sets the on-screen keyboard index to value and presses
 * that key, and any other mode selects the tab at value.
 */
package unnamed;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {
	public final int mode;
	public final DiscoverView target;
	public final int value;

	public SelectionClickListener(DiscoverView target, int value, int mode) {
		this.mode = mode;
		this.target = target;
		this.value = value;
	}

	@Override
	public final void onClick(View view) {
		DiscoverView discover;
		switch(mode) {
		    case 0: {
		        discover = this.target;
		        discover.keyboardIndex = this.value;
		        discover.pressKey();
		        return;
		    }
		    default: {
		        discover = this.target;
		        // Tab clicks are ignored while a detail view or any overlay is open.
		        if (discover.detailView != null || !discover.overlays.isEmpty()) {
		            return;
		        }

		        // Outside grid layout, beginFreeScroll runs before tabIndex and selectTab change.
		        if (!discover.useGridLayout) {
		            discover.beginFreeScroll();
		        }

		        discover.tabIndex = this.value;
		        discover.selectTab(this.value);
		    }
		}
	}
}
