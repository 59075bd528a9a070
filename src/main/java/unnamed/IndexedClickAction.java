/*
 * A tap on one entry of the standings rail: a competition entry becomes the selected table
 * (headers do nothing). The index points into the rail's current choice list.
 */
package unnamed;

import android.view.View;

public final class IndexedClickAction implements View.OnClickListener {
    public final StandingsWidget widget;
    public final int index;
    public final int kind;

    public IndexedClickAction(StandingsWidget widget, int index, int kind) {
        this.widget = widget;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        StandingsWidget w = widget;
        java.util.ArrayList choices = w.settings.showSidebar ? w.rows : w.uniqueRows;
        if (index < 0 || index >= choices.size()) return;
        TeamSlot slot = (TeamSlot) choices.get(index);
        if (slot.key.isEmpty()) return;
        w.clearAutoSelect();
        w.selectedIndex = index;
        w.selectKey(slot.key, false);
    }
}
