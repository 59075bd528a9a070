/*
 * Click listener for a DetailPageView. Mode 0 toggles the summary between 3 and 60 lines, using
 * the owner's summaryExpanded flag as the expanded state. Any other mode calls dismissMenu.
 */
package unnamed;

import android.view.View;

public final class DescriptionToggleListener implements View.OnClickListener {
    public final int mode;
    public final DetailPageView owner;

    public DescriptionToggleListener(DetailPageView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                DetailPageView detailPageView = this.owner;
                boolean currentExpanded = detailPageView.summaryExpanded;
                detailPageView.summaryExpanded = !currentExpanded;
                // The old value picks the limit: an expanded summary collapses to 3 lines and a
                // collapsed one expands to 60.
                detailPageView.summaryView.setMaxLines(currentExpanded ? 3 : 60);
                return;
            default:
                this.owner.dismissMenu();
                return;
        }
    }
}
