/*
 * Click handler that opens a movie detail overlay for the card the DiscoverView holds as
 * pendingCard. It acts only when the view shows no detail, is not searching and has no overlay
 * stacked. It then hides the keyboard and, if the card has a source and the view is not destroyed,
 * pushes a new MovieDetailView built from the view's context, repository and listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final int mode;
    public final DiscoverView owner;

    public ActionClickListener(DiscoverView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every mode value takes the same steps, so the mode stored at construction never changes
        // the outcome.
        switch (this.mode) {
            case 0:
                // All three checks must pass; a click while a detail, a search or any overlay is
                // showing does nothing.
                if (owner.detailView == null
                        && !owner.searchMode
                        && owner.overlays.isEmpty()) {
                    ResultItem card = owner.pendingCard;
                    if (card != null) {
                        // The keyboard is hidden as soon as a card exists, even if its source
                        // turns out null and no overlay opens.
                        owner.hideKeyboard();
                        ChannelSource source =
                                card.source;
                        if (source != null
                                && !owner.destroyed) {
                            Context context =
                                    owner.getContext();
                            PlayerUiListener listener =
                                    owner.listener;
                            CatalogManager repository =
                                    owner.repository;
                            owner.pushOverlay(
                                    new MovieDetailView(
                                            context, repository,
                                            listener, source));
                        }
                    }
                }
                return;
            default:
                if (owner.detailView == null
                        && !owner.searchMode
                        && owner.overlays.isEmpty()) {
                    ResultItem card = owner.pendingCard;
                    if (card != null) {
                        owner.hideKeyboard();
                        ChannelSource source =
                                card.source;
                        if (source != null
                                && !owner.destroyed) {
                            Context context =
                                    owner.getContext();
                            PlayerUiListener listener =
                                    owner.listener;
                            CatalogManager repository =
                                    owner.repository;
                            owner.pushOverlay(
                                    new MovieDetailView(
                                            context, repository,
                                            listener, source));
                        }
                    }
                }
        }
    }
}
