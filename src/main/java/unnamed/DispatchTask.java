/*
 * Runs one of three actions on a TeamDetailView, chosen by mode: 0 calls scheduleRefresh2, 1 asks
 * the data source to refresh the team, and any other value calls openGameTable on the view's callback.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final TeamDetailView view;

    public DispatchTask(TeamDetailView view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                this.view.scheduleRefresh2();
                return;
            }
            case 1: {
                TeamDetailView view = this.view;
                // Skipped once the view is released or detached from its window, so a late post
                // does not start a refresh.
                if (view.released || !view.isAttachedToWindow()) return;
                DeviceManager it = view.dataSource;
                it.refreshTimes(view.teamKey);
                return;
            }
            default: {
                ProgressListener it = this.view.callback;
                // The callback may be unset, and then this mode does nothing.
                if (it != null) {
                    it.openGameTable();
                    return;
                }
                return;
            }
        }
    }
}
