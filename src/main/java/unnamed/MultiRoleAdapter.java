/*
 * Small adapter for the cover loader, chosen by kind: 26 prepares a cover download connection
 * (timeouts, app user agent); 27 is the completion of a preload, which only has to keep the
 * decoded cover in the memory cache, as CoverCache already did, and counts it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiRoleAdapter implements ConnectionCallback, BitmapCallback {
    /** Covers preloaded this session (kind 27), for the diagnostics. */
    public static final AtomicInteger preloaded = new AtomicInteger();
    public final int kind;

    public MultiRoleAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        connection.setRequestProperty("User-Agent", "NortaVo (Android " + Build.VERSION.SDK_INT + ")");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) preloaded.incrementAndGet();
    }
}
