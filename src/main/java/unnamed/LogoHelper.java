/*
 * Builds the app logo at a requested height, keeps one scaled bitmap per height, and adds small
 * drawing helpers. loadLogo decodes the drawable named logo, scales it to keep its aspect ratio,
 * recycles intermediate bitmaps and caches the result. createLogoView sizes an ImageView from that
 * bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LogoHelper {
    /**
     * Keyed by the boxed height and guarded by its own lock in loadLogo. The cached bitmaps are
     * the ones returned to callers, so a caller that recycles one breaks later calls for that
     * height.
     */
    public static final HashMap bitmapCache = new HashMap();

    public static final ExecutorService executor;
    static {
        new SizeLimitedLruMap(0.75f, 64, 11, true);
        // Runs submitted tasks one at a time, in order, on a single thread.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(9));
        new Handler(Looper.getMainLooper());
    }

    public static void drawBackground(FrameLayout bar, Canvas c) {
        // On a hardware-accelerated canvas this does nothing.
        if (!c.isHardwareAccelerated()) {
            Drawable bg = bar.getBackground();
            if (bg != null) {
                bg.setBounds(0, 0, bar.getWidth(), bar.getHeight());
                bg.draw(c);
            }
        }
    }

    public static Bitmap loadLogo(Context ctx, int height) {
        synchronized (bitmapCache) {
            Bitmap cached = (Bitmap) bitmapCache.get(height);
            if (cached != null) return cached;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            int resId = ctx.getResources().getIdentifier("logo", "drawable", ctx.getPackageName());
            Bitmap logo = resId == 0 ? null :
                    BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
            // A missing resource, a failed decode or a non-positive height returns null without
            // caching, so each such call tries again.
            if (logo == null || height <= 0) return null;
            // Width keeps the aspect ratio: an 800x200 logo at height 48 gives round(800*48/200) =
            // 192, and never less than 1.
            int nw = Math.max(1, Math.round(
                    (float) (logo.getWidth() * height) / logo.getHeight()));
            // Reduz pela metade até a altura ficar abaixo do dobro da altura alvo.
            Bitmap cur = logo;
            // For that logo the height goes 200 to 100 to 50; 25 would be below 48, so the loop
            // stops at 200x50 and the final step scales to 192x48.
            while (cur.getHeight() / 2 >= height) {
                Bitmap half = Bitmap.createScaledBitmap(
                        cur, Math.max(1, cur.getWidth() / 2), cur.getHeight() / 2, true);
                // Only intermediate bitmaps are recycled here; the decoded logo is kept until the
                // final size exists.
                if (cur != logo && half != cur) cur.recycle();
                cur = half;
            }
            Bitmap scaled =
                    (cur.getWidth() == nw && cur.getHeight() == height)
                    ? cur
                    : Bitmap.createScaledBitmap(cur, nw, height, true);
            if (cur != scaled && cur != logo) cur.recycle();
            if (logo != scaled) logo.recycle();
            bitmapCache.put(height, scaled);
            return scaled;
        }
    }

    public static ImageView createLogoView(Context ctx, int size) {
        ImageView icon = new ImageView(ctx);
        Bitmap bmp = loadLogo(ctx, size);
        icon.setImageBitmap(bmp);
        icon.setContentDescription("Lumora");
        int w = bmp == null ? size : bmp.getWidth();
        icon.setLayoutParams(new LinearLayout.LayoutParams(w, size));
        return icon;
    }

    public static GradientDrawable createGradientBackground(float radius) {
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] { 0xFF2C3036, 0xFF1C1E23, 0xFF111317 });
        bg.setCornerRadius(radius);
        return bg;
    }
}
