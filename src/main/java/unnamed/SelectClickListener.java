/*
 * Click handler for one item of a FocusMenuView: unless the owner has work pending, it marks the
 * item selected, moves the shared SlotHolder to the item's group and redraws.
 */
package unnamed;

import android.view.View;

import androidx.annotation.Nullable;

public final class SelectClickListener implements View.OnClickListener {
    public final FocusMenuView owner;
    public final int itemIndex;
    public final SlotHolder focus;
    public final int group;
    @Nullable public final Runnable action;

    public SelectClickListener(FocusMenuView owner, int itemIndex, SlotHolder focus, int group, @Nullable Runnable action) {
        this.owner = owner;
        this.itemIndex = itemIndex;
        this.focus = focus;
        this.group = group;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (owner.pending) return;
        // In touch mode the selection state is left alone, and only the action runs.
        if (!owner.touchMode) {
            owner.selectedIndex = itemIndex;
            focus.position = group;
            owner.refreshVisuals();
        }
        if (action != null) action.run();
    }
}
