/*
 * Routes item clicks from an AdapterView to one of three hosting views, chosen by the kind fixed
 * at construction. Kind 0 opens a program on a LiveTvView, and kind 1 moves and activates a
 * NoticeView selection. Any other value treats the target as a ChannelSearchView, whose chosen
 * result is then played on its LiveTvView host.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    /**
     * Decides how target is cast in onItemClick, so a kind that does not match the target's real
     * class throws ClassCastException on the first click.
     */
    public final int kind;
    public final FrameLayout target;

    public ItemClickDispatcher(FrameLayout layout, int kind) {
        this.kind = kind;
        this.target = layout;
    }

    @Override  // android.widget.AdapterView$OnItemClickListener
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch(this.kind) {
            case 0: {
                ((LiveTvView)this.target).openProgramAt(position);
                return;
            }
            case 1: {
                NoticeView noticeView = (NoticeView)this.target;
                // Focus is cleared and the selection set before activateSelected is called, so it
                // acts on the clicked row.
                noticeView.focused = false;
                noticeView.selection = position;
                noticeView.activateSelected();
                return;
            }
            default: {
                ChannelSearchView searchView = (ChannelSearchView)this.target;
                // Clicks past the end of results are ignored.
                if(position < searchView.results.size()) {
                    searchView.hideKeyboard();
                    CategoryFilter selected = (CategoryFilter)searchView.results.get(position);
                    LiveTvView liveTv = (LiveTvView)searchView.listener.target;
                    ChannelSearchView openSearch = liveTv.searchView;
                    // The open search overlay is removed from the host and the UI is refreshed
                    // before the channel lookup, so playback never starts with the overlay still
                    // attached.
                    if(openSearch != null) {
                        liveTv.removeView(openSearch);
                        liveTv.searchView = null;
                        liveTv.refreshUi();
                    }
                    // The channel is matched by name, and a miss leaves the host with search
                    // closed and nothing playing.
                    CategoryFilter channel = liveTv.findChannel(selected.name);
                    if(channel != null) {
                        liveTv.viewMode = 1;
                        liveTv.refreshUi();
                        liveTv.playChannel(channel);
                    }
                }
            }
        }
    }
}
