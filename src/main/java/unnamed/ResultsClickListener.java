/*
 * Tap on a channel search result: closes the search panel and plays that channel on the live TV
 * screen that opened it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ResultsClickListener implements AdapterView.OnItemClickListener {
    public final ChannelSearchView view;
    public final int kind;

    public ResultsClickListener(ChannelSearchView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView parent, View row, int position, long id) {
        if (position < 0 || position >= view.results.size()) return;
        CategoryFilter channel = (CategoryFilter) view.results.get(position);
        LiveTvView live = (LiveTvView) view.listener.target;
        if (live.searchView != null) {
            live.removeView(live.searchView);
            live.searchView = null;
        }
        live.playChannel(channel);
        live.refreshUi();
    }
}
