/*
 * Draws a placeholder figure: a circle above a wide rounded rectangle, both in one anti-aliased
 * paint and sized from the bounds; alpha and color filter apply to that one paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class PlaceholderDrawable extends Drawable {
    public final Paint circlePaint = new Paint(1);
    public final RectF rect = new RectF();

    public PlaceholderDrawable() {
        this.circlePaint.setColor(872415231);
    }

    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float w = bounds.width(), h = bounds.height();
        // For 100 by 100 bounds at the origin the circle sits at (50, 38) with radius 20; the
        // rectangle spans x 16 to 84 and y 58 to 148, its height taken from width so it reaches
        // past the bottom of square bounds, with corner radius 34.
        float cx = bounds.left + w / 2f, cy = bounds.top + h * 0.38f, r = Math.min(w, h) * 0.20f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        float rectLeft = bounds.left + w * 0.16f, rectRight = bounds.right - w * 0.16f;
        float rectTop = bounds.top + h * 0.58f, rectBottom = rectTop + w * 0.90f;
        rect.set(rectLeft, rectTop, rectRight, rectBottom);
        float corner = w * 0.34f;
        canvas.drawRoundRect(rect, corner, corner, circlePaint);
    }

    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public final void setAlpha(int i) {
        this.circlePaint.setAlpha(i);
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        this.circlePaint.setColorFilter(colorFilter);
    }
}
