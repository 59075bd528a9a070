/*
 * Applies a loaded bitmap to a DetailPageView according to mode. Mode 0 passes it to showBackdrop,
 * or schedules auto-hide when loading failed. Mode 1 may replace the title text with the image.
 * Other modes fade the image into the backdrop view. Modes 1 and the default ignore the result
 * once the page is destroyed or its current searchTerm or backdropUrl no longer equals url, so
 * stale loads change nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public final class PosterLoadCallback implements BitmapCallback {
    public final DetailPageView page;
    public final String url;
    public final int mode;

    public PosterLoadCallback(DetailPageView page, String url, int mode) {
        this.page = page;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        switch (mode) {
            case 0:
                if (bitmap != null) page.onBackdropLoaded(bitmap, url);
                else page.scheduleBackdrop();
                break;

            case 1:
                // A capa só substitui o título quando a amostra de 40×12 pixels
                // tem pixels visíveis suficientes e não é quase toda escura.
                if (!page.destroyed && url.equals(page.searchTerm) && bitmap != null) {
                    final int width = bitmap.getWidth(), height = bitmap.getHeight();
                    if (width > 0 && height > 0) {
                        final int sampleWidth = 40, sampleHeight = 12;
                        // Samples an evenly spaced 40×12 grid; for a 400-pixel-wide bitmap, x
                        // steps by 10 pixels.
                        final int[] pixels = new int[sampleWidth * sampleHeight];
                        int index = 0;
                        for (int y = 0; y < sampleHeight; y++) {
                            for (int x = 0; x < sampleWidth; x++) {
                                pixels[index++] = bitmap.getPixel(
                                        Math.min(width - 1, x * width / sampleWidth),
                                        Math.min(height - 1, y * height / sampleHeight));
                            }
                        }
                        double luminance = 0;
                        int visible = 0;
                        for (int pixel : pixels) {
                            // Pixels with alpha of at least 128 count as visible. Their channels
                            // pass through srgbToLinear and are weighted by the Rec. 709 luminance
                            // coefficients.
                            if ((pixel >>> 24) >= 128) {
                                pixel |= 0xFF000000;
                                luminance += (PlaylistUtils2.srgbToLinear((pixel >> 16) & 255) * 0.2126) +
                                        (PlaylistUtils2.srgbToLinear((pixel >> 8) & 255) * 0.7152) +
                                        (PlaylistUtils2.srgbToLinear(pixel & 255) * 0.0722);
                                visible++;
                            }
                        }
                        // The image needs at least 10 visible samples out of 480 and an average
                        // linear luminance of at least 0.06.
                        if (visible >= 10 && !(luminance / visible < 0.06)) {
                            page.logoView.setImageBitmap(bitmap);
                            page.logoView.setContentDescription(page.item.originalTitle);
                            page.logoView.setVisibility(View.VISIBLE);
                            page.titleView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            default:
                // A null bitmap still clears the view and runs the fade, but backdropShown is set
                // only for a real bitmap. The fade takes alpha from 0 to 1 over 300 ms.
                if (!page.destroyed && url.equals(page.backdropUrl)) {
                    ImageView view = page.backdropView;
                    view.setImageBitmap(bitmap);
                    if (bitmap != null) page.backdropShown = true;
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(300).start();
                }
                break;
        }
    }
}
