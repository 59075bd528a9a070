/*
 * Pairs a FrameLayout with an integer index in an immutable holder. As the DeviceManager data
 * listener of a sports view it redraws the view when its data changes: index 1 a TeamDetailView
 * (its table or "times:" data), index 2 a StandingsWidget (the competition list or the shown table).
 */
package unnamed;

import android.widget.FrameLayout;

public final class LayoutHolder implements DataListener {
    public final int index;
    public final FrameLayout layout;

    public LayoutHolder(FrameLayout l, int i) { this.index = i; this.layout = l; }

    @Override
    public void onChanged(String name) {
        if (index == 1) {
            TeamDetailView page = (TeamDetailView) layout;
            if (!page.released && (name.isEmpty() || name.equals(page.teamKey) || name.equals("times:" + page.teamKey))) page.render();
        } else if (index == 2) {
            StandingsWidget widget = (StandingsWidget) layout;
            if (name.isEmpty() || name.equals("lista") || name.equals(widget.selectedKey)) new StandingsTask(widget, 1).run();
        }
    }
}
