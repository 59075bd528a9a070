/*
 * Deferred jobs of the standings panel, by mode: 0 brings the selected competition into view once
 * attached, 1 refreshes the table (after a fetch delay or a quick move through the rail), and 2 runs
 * when the table stops scrolling and loads the crests of the rows on screen.
 */
package unnamed;

public final class StandingsTask implements Runnable {
    public final StandingsWidget widget;
    public final int mode;

    public StandingsTask(StandingsWidget widget, int mode) {
        this.widget = widget;
        this.mode = mode;
    }

    @Override
    public final void run() {
        StandingsWidget w = widget;
        switch (mode) {
            case 0:
                w.updateSelection(true);
                return;
            case 1:
                if (!w.isAttachedToWindow()) return;
                w.scheduleRefresh(false);
                w.reloadTable();
                w.updateHeader();
                return;
            default: {
                ScheduleView table = w.tableView;
                int size = w.settings.badgeMaxWidth;
                if (table.schedule == null || table.layout == null || size <= 0) return;
                for (int[] cell : LayoutMetrics2.findVisibleCells(table.layout, table.scrollOffset, table.scrollOffset + table.viewportHeight())) {
                    Match item = table.itemAt(cell);
                    // Each crest is asked for once per table; CallbackAdapter 8 keeps it while the table is the same.
                    if (item == null || item.badge.isEmpty() || !table.loadedKeys.add(item.badge)) continue;
                    CoverCache.getInstance(w.getContext()).load(item.badge, size, size,
                            new CallbackAdapter(table, item.badge, 8, table.schedule), null);
                }
            }
        }
    }
}
