/*
 * Background of the selected tab in InicioActivity's tab bar: a filled rounded box and, while the
 * tab has focus, a light ring inside its edge. It holds the focus state it was built with, so
 * updateTabButton builds a new one whenever the tab's focus changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class SelectedTabDrawable extends Drawable {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final float radius;
    public final boolean focused;

    public SelectedTabDrawable(float density, float radius, boolean focused) {
        this.radius = radius;
        this.focused = focused;
        fillPaint.setColor(-13618117);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2.5 dp and at least 2 px, like the focus stroke of the other rounded boxes.
        ringPaint.setStrokeWidth(Math.max(2, Math.round(density * 2.5f)));
        ringPaint.setColor(-789000);
    }

    @Override
    public final void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (focused) {
            // Inset by half the stroke so the whole ring stays inside the bounds.
            float half = ringPaint.getStrokeWidth() / 2.0f;
            rect.inset(half, half);
            canvas.drawRoundRect(rect, radius, radius, ringPaint);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        ringPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        ringPaint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
