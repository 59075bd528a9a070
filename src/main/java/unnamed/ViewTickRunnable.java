/*
 * Runnable posted on a DiscoverView that does one of two jobs, chosen by mode. Mode 0 is an idle
 * check that reposts itself every 10 seconds and calls syncFavorites(false) once the view and
 * activity have been idle for 30 seconds. Any other mode advances a fling by one frame through the
 * view's OverScroller.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.OverScroller;

import app.nortavo.filmes.InicioActivity;

import java.util.Locale;

public final class ViewTickRunnable implements Runnable {
    public final int mode;
    public final DiscoverView view;

    public ViewTickRunnable(DiscoverView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        DiscoverView view = this.view;
        switch (mode) {
            case 0:
                // Periodic check: re-sync when idle for 30 s, then reschedule every 10 s
                view.removeCallbacks(this);
                if (!view.destroyed) {
                    // 0 is View.VISIBLE. The check also needs pending keys and no overlay or
                    // detail view showing.
                    if (!view.unavailableKeys.isEmpty() && view.overlays.isEmpty() && view.detailView == null && view.getWindowVisibility() == 0 && view.getVisibility() == 0) {
                        InicioActivity activity = view.navigator.activity;
                        if (activity.activeRequest == null && activity.dialogHelper == null && activity.catalogView == null && activity.activeOverlay == null && activity.autoRefreshEnabled && !AppUtil.anyTrue(InicioActivity.isVisible(activity.scrollView), InicioActivity.isVisible(activity.header), InicioActivity.isVisible(activity.overlayFrame))) {
                            long now = SystemClock.elapsedRealtime();
                            long lastInteraction = view.lastInteraction;
                            Locale locale = MovieFormatter.LOCALE_PT_BR;
                            // Example: last interaction at 100000 ms and now at 131000 ms gives
                            // 31000, so a sync runs. A last time later than now also counts as
                            // idle.
                            if (now - lastInteraction >= 30000 || now < lastInteraction) {
                                view.syncFavorites(false);
                            }
                        }
                    }
                    // Reposted on every tick until the view is destroyed, whether or not a sync
                    // ran.
                    view.postDelayed(this, 10000);
                }
                break;
            default:
                if (view.flinging) {
                    OverScroller scroller = view.scroller;
                    boolean running = scroller.computeScrollOffset();
                    String cardKey = view.flingCardKey;
                    // A null card key means a vertical list fling, which uses Y. Otherwise X is
                    // saved as that card's offset.
                    if (cardKey == null) {
                        view.scrollOffsetHolder = scroller.getCurrY();
                    } else {
                        view.seekOffsets.put(cardKey, scroller.getCurrX());
                    }
                    view.updateScrollPosition();
                    if (running && !scroller.isFinished()) {
                        view.postOnAnimation(this);
                    } else {
                        view.flinging = false;
                        // Only vertical flings trigger a prefetch.
                        if (view.flingCardKey == null) {
                            view.prefetchVisible();
                        }
                    }
                }
                break;
        }
    }
}
