/*
 * Back button of the channel search opened from the live TV screen: removes the search panel and
 * refreshes the live TV screen, as the remote's back key does.
 */
package unnamed;

import android.view.View;

public final class TaskClickListener implements View.OnClickListener {
    public final TaskWrapper listener;
    public final int kind;

    public TaskClickListener(TaskWrapper listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        LiveTvView live = (LiveTvView) listener.target;
        if (live.searchView == null) return;
        live.removeView(live.searchView);
        live.searchView = null;
        live.refreshUi();
    }
}
