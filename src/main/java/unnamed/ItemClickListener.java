/*
 * Handles a click on one Continue Watching item: it marks that position as selected, refreshes the
 * row's selection, and passes the item to the presenter.
 */
package unnamed;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final ContinueWatchingRow adapter;
    public final int position;
    public final InicioActionHandler presenter;

    public ItemClickListener(ContinueWatchingRow adapter, int position, InicioActionHandler presenter) {
        this.adapter = adapter;
        this.position = position;
        this.presenter = presenter;
    }

    @Override public void onClick(View v) {
        adapter.selectedIndex = position;
        adapter.updateSelection();
        // The item at this position must be a PlaylistSourcePair, or the cast throws.
        PlaylistSourcePair item = (PlaylistSourcePair) adapter.items.get(position);
        presenter.continueWatching(item);
    }
}
