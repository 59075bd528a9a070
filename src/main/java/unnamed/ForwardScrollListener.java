/*
 * Scroll listener of the channel search results: when the user starts scrolling the list the
 * keyboard is closed so it does not cover the results.
 */
package unnamed;

import android.widget.AbsListView;

public final class ForwardScrollListener implements AbsListView.OnScrollListener {
    public final ChannelSearchView view;
    public final int kind;

    public ForwardScrollListener(ChannelSearchView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onScrollStateChanged(AbsListView list, int state) {
        if (state != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) view.hideKeyboard();
    }

    @Override
    public final void onScroll(AbsListView list, int first, int visible, int total) {
    }
}
