/*
 * Rounded focus highlight: a rectangle of the given corner radius filled with fillColor and, when
 * strokeWidth is positive, outlined with strokeColor, drawn inset by inset pixels on every side.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class FocusDrawable extends Drawable {
    public final float radius;
    public final float strokeWidth;
    public final float inset;
    public final int flags;
    public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public FocusDrawable(float radius, int fillColor, int strokeColor, float strokeWidth, float inset, int flags) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.inset = inset;
        this.flags = flags;
        fill.setColor(fillColor);
        stroke.setColor(strokeColor);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is centred on the edge, so the outline is pulled in by half its width.
        float half = strokeWidth / 2.0F;
        rect.set(getBounds());
        rect.inset(inset + half, inset + half);
        canvas.drawRoundRect(rect, radius, radius, fill);
        if (strokeWidth > 0.0F) canvas.drawRoundRect(rect, radius, radius, stroke);
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        stroke.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        fill.setColorFilter(filter);
        stroke.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
