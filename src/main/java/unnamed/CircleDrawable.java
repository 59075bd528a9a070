/*
 * A Drawable that paints a filled, anti-aliased circle centred in its bounds, with a diameter
 * equal to the shorter side. size only sets the intrinsic width and height reported to layout, not
 * the drawn circle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class CircleDrawable extends Drawable {
    public final Paint paint = new Paint(1);
    public final int size;

    public CircleDrawable(int size) {
        this.paint.setColor(-42417);
        this.size = size;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2.0F;
        canvas.drawCircle(centerX, centerY, radius, this.paint);
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the corners outside the circle stay transparent.
        return -3;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter filter) {
        this.paint.setColorFilter(filter);
    }
}
