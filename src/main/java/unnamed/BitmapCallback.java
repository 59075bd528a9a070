/*
 * Single-method callback that is handed a Bitmap through onBitmapLoaded.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
