/*
 * Delivers an asynchronously loaded bitmap to a MatchCard and redraws it: kind 0 fills the
 * home-team image and any other kind fills the away-team image.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Recebe o bitmap carregado para um card; {@code kind} escolhe qual imagem
 * recebe o bitmap, aplicado so se o card ainda mostra o mesmo item.
 */
public final class ImageLoadCallback implements BitmapCallback {
    public final int kind;
    public final MatchCard target;
    public final GameRowItem request;

    public ImageLoadCallback(MatchCard target, GameRowItem item, int kind) {
        this.kind = kind;
        this.target = target;
        this.request = item;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        switch (kind) {
            case 0:
                // The card may have been bound to another match while loading, so the bitmap is
                // dropped unless the card still shows the requested team.
                if (target.item != null && request.homeTeam.equals(target.item.homeTeam)) {
                    target.primaryImage = bitmap;
                    target.invalidate();
                }
                break;
            default:
                if (target.item != null && request.awayTeam.equals(target.item.awayTeam)) {
                    target.secondaryImage = bitmap;
                    target.invalidate();
                }
                break;
        }
    }
}
