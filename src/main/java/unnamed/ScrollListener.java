/*
 * One scroll listener shared by two overlay kinds. Mode 0 treats the target as the LiveTvView (its
 * channel list panel): it keeps a position label current, restarts its hide timer and prefetches
 * when scrolling stops.
 * Other modes treat it as the ChannelSearchView, whose keyboard closes when scrolling starts. A
 * target of the wrong kind fails with a ClassCastException.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ScrollListener implements AbsListView.OnScrollListener {
    public final int mode;
    public final FrameLayout target;

    public ScrollListener(FrameLayout target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private void onScrollIgnored(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        switch (this.mode) {
            case 0: {
                LiveTvView panel = (LiveTvView) this.target;
                TextView textView = panel.positionLabel;
                // The label is 1-based, and its last number is capped at the total. Example:
                // firstVisible 0, visibleCount 10 and totalCount 7 give "1–7 / 7".
                if (textView != null && totalCount > 0) {
                    textView.setText(firstVisible + 1 + "–" + Math.min(totalCount, firstVisible + visibleCount) + " / " + totalCount);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (this.mode) {
            case 0:
                LiveTvView panel = (LiveTvView) this.target;
                DelayedAction delayedAction = panel.hideMenuRunnable;
                // Every scroll state change restarts the 8-second hide timer. Removing it first
                // keeps only one pending, and it is posted only while an overlay exists.
                panel.removeCallbacks(delayedAction);
                if (panel.miniListLayout != null) {
                    panel.postDelayed(delayedAction, 8000L);
                }
                // State 0 is SCROLL_STATE_IDLE, so prefetching happens once scrolling stops, for
                // the group's channels from the first visible position over the child count.
                if (scrollState == 0) {
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    panel.prefetchVisible(new java.util.ArrayList(panel.currentChannels()), firstVisiblePosition, firstVisiblePosition + view.getChildCount());
                }
                return;
            default:
                // Every non-idle state, whether touch scroll or fling, notifies the overlay; idle
                // does nothing.
                if (scrollState != 0) {
                    ((ChannelSearchView) this.target).hideKeyboard();
                }
                return;
        }
    }
}
