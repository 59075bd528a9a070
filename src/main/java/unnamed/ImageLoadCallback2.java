/*
 * Receives a loaded bitmap for a poster card's image view. It sets the bitmap as the cover using
 * the stored fill flag and size, then hides the card's title overlay on that view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageLoadCallback2 implements BitmapCallback {
    public final PosterCard2 card;
    public final ImageView imageView;
    public final boolean fill;
    public final int width;
    public final int height;

    public ImageLoadCallback2(PosterCard2 posterCard2, ImageView imageView, boolean z, int i, int i2) {
        this.card = posterCard2;
        this.imageView = imageView;
        this.fill = z;
        this.width = i;
        this.height = i2;
    }

    @Override // unnamed.BitmapCallback
    public final void onBitmapLoaded(Bitmap bitmap) {
        PosterCard2 posterCard2 = this.card;
        posterCard2.getClass();
        // A null bitmap leaves the view and its overlay as they were.
        if (bitmap == null) {
            return;
        }
        ImageView imageView = this.imageView;
        DimensionUtil.setCoverImage(imageView, bitmap, this.fill, this.width, this.height);
        posterCard2.findTitleOverlay(imageView).setVisibility(8);
    }
}
