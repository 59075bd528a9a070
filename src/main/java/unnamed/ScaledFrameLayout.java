/*
 * Builds a frame around one MediaCardView sized from the menu's spacing fields. It binds the
 * card's item lazily through the Task interface and lets the card draw beyond the frame, because
 * children are not clipped.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

// Contém um cartão de mídia; os dados só são ligados na primeira execução.
public final class ScaledFrameLayout extends android.widget.FrameLayout implements Task {
    public boolean started;
    public final ResultItem item;
    public final MediaCardView card;

    public ScaledFrameLayout(FocusMenuView menu, Context context, ResultItem item) {
        super(context);
        this.item = item;
        setClipChildren(false);
        MediaCardView card = new MediaCardView(context);
        this.card = card;
        // The card's height comes from itemSpacing and its width from verticalSpacing.
        int cardHeight = menu.itemSpacing;
        int cardWidth = menu.verticalSpacing;
        card.imageWidth = cardWidth;
        card.imageHeight = cardHeight;
        card.setPivotX(0.0f);
        // The pivot sits at the left edge and 8% down, so a height of 200 puts it 16 px from the
        // top.
        card.setPivotY((float) cardHeight * 0.08f);
        if (!menu.rtl) {
            // Layer type 2 is a hardware layer, used only when light mode (rtl) is off.
            card.setLayerType(2, null);
        }
        // The card is cleared so it starts empty until execute binds the item.
        card.clear();
        addView(card, new android.widget.FrameLayout.LayoutParams(cardWidth, cardHeight));
    }


    @Override
    public final void execute() {
        if (this.started) return;
        // The flag is set before bind, so repeated calls do nothing even if bind throws.
        this.started = true;
        // The generation is read when binding happens, not at construction.
        int generation = CatalogManager.generation();
        MediaCardView mediaCardView = this.card;
        ResultItem resultItem = this.item;
        mediaCardView.bind(resultItem, generation, false, false);
    }
}
