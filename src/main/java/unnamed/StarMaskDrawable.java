/*
 * Draws a square alpha mask that fills the shorter side of the bounds, is centred in them and is
 * tinted with the paint colour. onBoundsChange rebuilds the mask each time the bounds change. It
 * fills a circle, clears the starOutline shape and the five starLimb shapes (the limbs trimmed to
 * 90% of the radius), then clears thin lines between outline points and limbs and between
 * neighbouring limbs. Point arrays are unit coordinates, scaled by the radius and shifted to the
 * centre. draw only blits the cached bitmap, so nothing shows until the bounds have a positive
 * size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class StarMaskDrawable extends Drawable {
    /**
     * Flags 3 are ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG.
     */
    public final Paint paint = new Paint(3);
    public Bitmap mask;
    public float offsetX;
    public float offsetY;

    public StarMaskDrawable() {
        // The mask is ALPHA_8, so drawBitmap paints this paint's colour wherever the mask is
        // opaque.
        paint.setColor(-1117450);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (mask != null) {
            canvas.drawBitmap(mask, offsetX, offsetY, paint);
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the cleared holes show through.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        int shortest = Math.min(rect.width(), rect.height());
        // createBitmap rejects zero sizes, so an empty side leaves mask null and draw paints
        // nothing.
        if (shortest <= 0) {
            mask = null;
            return;
        }
        mask = Bitmap.createBitmap(shortest, shortest, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        float half = shortest / 2.0f;
        // Pulling the radius in by half a pixel keeps the antialiased edge inside the bitmap. For
        // example, bounds of 100 give half 50 and radius 49.5.
        float radius = half - 0.5f;
        Paint fillPaint = new Paint(1);
        // Only alpha is kept in ALPHA_8, so opaque black fills the circle at full alpha.
        fillPaint.setColor(-16777216);
        canvas.drawCircle(half, half, radius, fillPaint);
        Paint clearPaint = new Paint(1);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Path keepPath = new Path();
        addStarPath(keepPath, PlaylistUtils2.starOutline(), half, half, radius);
        Path limbPath = new Path();
        for (int i = 0; i < 5; i++) {
            float[] q = PlaylistUtils2.starLimb(i);
            addStarPath(limbPath, q, half, half, radius);
        }
        Path clipPath = new Path();
        clipPath.addCircle(half, half, 0.9f * radius, Path.Direction.CW);
        // Only the limb shapes are clipped to 0.9 of the radius; the outline shape is cleared
        // unclipped.
        limbPath.op(clipPath, Path.Op.INTERSECT);
        keepPath.addPath(limbPath);
        // The CLEAR xfermode sets alpha to zero wherever the path covers, punching the shape out
        // of the circle.
        canvas.drawPath(keepPath, clearPaint);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.BUTT);
        // The stroke grows with the radius but is never thinner than 1px. For example, a radius of
        // 49.5 gives 2.97.
        clearPaint.setStrokeWidth(Math.max(1.0f, 0.06f * radius));
        float[] p0 = PlaylistUtils2.starOutline();
        // Per limb: a line from the outline point to the limb, and a line joining the closest points of neighbouring limbs.
        float[] pts = new float[40];
        // Each limb adds two segments of four floats, so five limbs fill exactly 40 entries for
        // drawLines.
        int n = 0;
        for (int i = 0; i < 5; i++) {
            float[] q = PlaylistUtils2.starLimb(i);
            float[] qNext = PlaylistUtils2.starLimb((i + 1) % 5);
            // Outline point i is joined to the first point of limb i, so starOutline must hold at
            // least 10 floats.
            pts[n++] = p0[i * 2];
            pts[n++] = p0[(i * 2) + 1];
            pts[n++] = q[0];
            pts[n++] = q[1];
            int bi = 0;
            int bj = 0;
            double best = Double.MAX_VALUE;
            // This brute-force search reads the first five points of each limb, so every starLimb
            // array needs at least 10 floats. On ties the first pair found wins.
            for (int a = 0; a < 5; a++) {
                for (int b = 0; b < 5; b++) {
                    double dist = Math.hypot(q[a * 2] - qNext[b * 2], q[(a * 2) + 1] - qNext[(b * 2) + 1]);
                    if (dist < best) {
                        best = dist;
                        bi = a;
                        bj = b;
                    }
                }
            }
            pts[n++] = q[bi * 2];
            pts[n++] = q[(bi * 2) + 1];
            pts[n++] = qNext[bj * 2];
            pts[n++] = qNext[(bj * 2) + 1];
        }
        float[] scaled = new float[40];
        // This uses the same mapping as addStarPath. With radius 49.5 and half 50, the unit point
        // (1, 0) lands at (99.5, 50).
        for (int k = 0; k < 40; k += 2) {
            scaled[k] = (pts[k] * radius) + half;
            scaled[k + 1] = (pts[k + 1] * radius) + half;
        }
        canvas.drawLines(scaled, clearPaint);
        // Centres the square in the bounds. For example, a 200x100 rect gives shortest 100 and
        // offsetX = left + 50.
        offsetX = rect.left + ((rect.width() - shortest) / 2.0f);
        offsetY = rect.top + ((rect.height() - shortest) / 2.0f);
    }

    /**
     * Appends one closed polygon: the first point is a moveTo and the rest are lineTo, each scaled
     * by scale about (cx, cy).
     */
    public static void addStarPath(Path path, float[] pts, float cx, float cy, float scale) {
        for (int j = 0; j < pts.length; j += 2) {
            float px = (pts[j] * scale) + cx;
            float py = (pts[j + 1] * scale) + cy;
            if (j == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
    }
}
