/*
 * Keeps the panel, the requested URL and a kind. The URL is compared with the panel's
 * lastBackdropUrl when the bitmap arrives, not when the request starts, so a newer request made in
 * the meantime causes this result to be dropped.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Entrega o bitmap de backdrop ao painel só se a URL ainda for a última pedida, evitando que uma
 * carga lenta publique imagem sobre um filme posterior.
 */
public final class BitmapLoadCallback implements BitmapCallback {
    public final int payloadKind;
    public final DiscoverView panel;
    public final String url;

    public BitmapLoadCallback(DiscoverView p, String u, int kind) { payloadKind = kind; panel = p; url = u; }

    @Override public void onBitmapLoaded(Bitmap bitmap) {
        if (payloadKind == 0) {
            if (url.equals(panel.lastBackdropUrl))
                panel.setBackdrop(bitmap, true);
        } else if (url.equals(panel.lastBackdropUrl))
            panel.setBackdrop(bitmap, true);
    }
}
