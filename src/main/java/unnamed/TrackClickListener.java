/*
 * Click handler shared by a grid's cells, where the action code picks the behaviour. Action 0
 * applies the clicked position as a new sort order on the owning grid. Any other action maps the
 * cell position to an item index and opens that item's channel detail view through the grid's
 * navigator.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public final class TrackClickListener implements View.OnClickListener {
    public final MovieGridView owner;
    public final int position;
    public final int action;

    public TrackClickListener(MovieGridView owner, int position, int action) {
        this.action = action;
        this.owner = owner;
        this.position = position;
    }

    /**
     * Returns -1 for a position outside cellItemIndex, so stale positions after a relayout are
     * ignored instead of throwing.
     */
    private int getItemIndexAt(int position) {
        int[] cellItemIndex = owner.cellItemIndex;
        if (position >= 0 && position < cellItemIndex.length) {
            return cellItemIndex[position];
        }
        return -1;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MovieGridView owner = this.owner;
                int position = this.position;
                // Records that the user touched the grid before the new sort order is applied.
                owner.interacted = true;
                owner.setSortOrder(position);
                return;
            default:
                MovieGridView owner2 = this.owner;
                int position2 = this.position;
                // Example: position 4 with cellItemIndex[4] == 7 opens items[7], but only if items
                // has more than seven entries.
                int item = getItemIndexAt(position2);
                if (item >= 0) {
                    ArrayList items = owner2.items;
                    // Clicks are ignored once the grid is marked exhausted.
                    if (item < items.size() && !owner2.exhausted) {
                        ResultItem result = (ResultItem) items.get(item);
                        DiscoverView navigator = owner2.selectionListener.view;
                        if (result != null) {
                            // hideKeyboard runs even when no detail view ends up being
                            // pushed.
                            navigator.hideKeyboard();
                            ChannelSource source = result.source;
                            // Open the detail screen unless navigation is currently locked
                            if (source != null && !navigator.destroyed) {
                                Context context = navigator.getContext();
                                PlayerUiListener callbacks = navigator.listener;
                                CatalogManager repository = navigator.repository;
                                navigator.pushOverlay(new MovieDetailView(context, repository, callbacks, source));
                            }
                        }
                    }
                }
        }
    }
}
