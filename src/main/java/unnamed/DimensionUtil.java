/*
 * Layout arithmetic of the home rows and the category panel that UiMath does not cover: the
 * vertical scroll limit, the first visible row, snapping to items, scrolling a range into view,
 * and the card background and cover image of a poster.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public final class DimensionUtil {
    private DimensionUtil() {
    }

    /** Largest vertical scroll of rows below top, leaving bottom free under the last one. */
    public static int maxScroll(int top, int rows, int rowHeight, int bottom, int screenHeight) {
        return Math.max(0, top + rows * rowHeight + bottom - screenHeight);
    }

    /** The row whose larger half is on screen at this scroll. */
    public static int firstVisibleRow(int scrollY, int rowsTop, int rowHeight) {
        if (rowHeight <= 0) return 0;
        return Math.max(0, (scrollY - rowsTop + rowHeight / 2) / rowHeight);
    }

    /** offset rounded to the nearest whole item. */
    public static int snap(int offset, int stride) {
        if (stride <= 0) return 0;
        return Math.round(offset / (float) stride) * stride;
    }

    /** The scroll closest to current that shows [start, end] with padding, within 0..max. */
    public static int scrollToReveal(int current, int start, int end, int viewport, int padding, int max) {
        int target = current;
        if (start - padding < current) target = start - padding;
        else if (end + padding > current + viewport) target = end + padding - viewport;
        return Math.max(0, Math.min(target, max));
    }

    /** The dark rounded card behind menus, with a faint outline. */
    public static GradientDrawable makeCardBackground(int radius, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(0xF0171A1F);
        d.setCornerRadius(radius);
        d.setStroke(Math.max(1, stroke), 0x33FFFFFF);
        return d;
    }

    /** Shows a cover filling the box (cropped) or whole inside it. */
    public static void setCoverImage(ImageView view, Bitmap bitmap, boolean fill, int width, int height) {
        view.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(bitmap);
    }
}
