/*
 * Outline of a match card for its elevation shadow: the card's bounds with the rounded corners of
 * the layout's inner padding.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CardOutlineProvider extends ViewOutlineProvider {
    public final MatchCard card;

    public CardOutlineProvider(MatchCard card) {
        this.card = card;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), card.host.layoutSpec.innerPadding);
    }
}
