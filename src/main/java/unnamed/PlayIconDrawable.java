/*
 * Draws a round play button: a filled near-white circle sized to the shorter side of the bounds,
 * with a near-black right-pointing triangle on top. The triangle path is rebuilt only in
 * onBoundsChange. If draw runs before bounds are set, the empty path adds nothing and only the
 * circle shows.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class PlayIconDrawable extends Drawable {
    public final Paint trianglePaint;
    public final Paint circlePaint;
    /**
     * The path is reset and refilled on each bounds change instead of being reallocated, so draw
     * does no path work.
     */
    public final Path trianglePath;

    public PlayIconDrawable() {
        // Paint to draw the circle.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFF3F5F8); // Near white
        circlePaint = paint;

        // Paint to draw the triangle.
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(0xFF0E1013); // Near black
        trianglePaint = paint2;

        // Path of the triangle.
        trianglePath = new Path();
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Calculate the basic dimensions.
        float diameter = Math.min(bounds.width(), bounds.height());
        float radius = diameter / 2;
        // pointyX is shifted right of centre by 9% of the radius. For 100x100 bounds at the
        // origin, this gives radius 50, pointyX 54.5, pointyY 50, triangleH 23 and triangleW 18.4.
        float pointyX = bounds.exactCenterX() + radius * .09f;
        float pointyY = bounds.exactCenterY();
        float triangleH = radius * .46f;
        float triangleW = triangleH * .8f;

        // Calculate the triangle position.
        Path path = trianglePath;
        path.reset();
        float x = pointyX - triangleW, y = pointyY - triangleH; // Top corner
        path.moveTo(x, y);
        // The tip lies triangleH, not triangleW, to the right of pointyX, so the span from the
        // back edge to the tip is triangleW + triangleH. In the example, the corners are (36.1,
        // 27), (77.5, 50) and (36.1, 73).
        path.lineTo(pointyX + triangleH, pointyY); // Right tip
        y = pointyY + triangleH; // Bottom corner
        path.lineTo(x, y);
        path.close();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Draw the circle.
        float radius = Math.min(bounds.width(), bounds.height()) / 2.0F;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);

        // Draw the triangle.
        canvas.drawPath(trianglePath, trianglePaint);
    }

    /**
     * Alpha and color filter requests are ignored, so both paints always keep their fixed colors.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * The corners of the bounds outside the circle are left undrawn.
     */
    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
