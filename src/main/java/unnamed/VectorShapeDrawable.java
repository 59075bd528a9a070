/*
 * Builds and paints one filled vector shape, chosen by an integer mode. The constructor sets up an
 * anti-aliased fill paint. onBoundsChange rebuilds the shared path for the new bounds, and draw
 * only replays that path, so nothing shows until bounds are set. Mode 0 gives two four-pointed
 * sparkles, mode 1 a ring with teeth and a hole, and any other mode a bell-like outline with two
 * circles.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class VectorShapeDrawable extends Drawable {
    public final int mode;
    public final Path path;
    public final Paint paint;

    /**
     * Every branch builds the same anti-aliased fill paint (flag 1) with the same color, so the
     * mode only changes the geometry; mode 0 takes the default branch here.
     */
    public VectorShapeDrawable(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                Paint paint2 = new Paint(1);
                this.paint = paint2;
                this.path = new Path();
                paint2.setColor(-1117450);
                paint2.setStyle(Paint.Style.FILL);
                return;
            case 2:
                Paint paint3 = new Paint(1);
                this.paint = paint3;
                this.path = new Path();
                paint3.setColor(-1117450);
                paint3.setStyle(Paint.Style.FILL);
                return;
            default:
                Paint paint4 = new Paint(1);
                this.paint = paint4;
                this.path = new Path();
                paint4.setColor(-1117450);
                paint4.setStyle(Paint.Style.FILL);
                return;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                canvas.drawPath(this.path, this.paint);
                return;
            case 1:
                canvas.drawPath(this.path, this.paint);
                return;
            default:
                canvas.drawPath(this.path, this.paint);
                return;
        }
    }

    @Override
    public int getOpacity() {
        // -3 is Android's PixelFormat.TRANSLUCENT, returned in every mode because the shapes leave
        // transparent areas inside the bounds.
        switch (this.mode) {
            case 0:
                return -3;
            case 1:
                return -3;
            default:
                return -3;
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        switch (this.mode) {
            case 0:
                // addDiamond only appends, so without this reset, shapes from earlier bounds would
                // pile up in the path.
                this.path.reset();
                // The shape is anchored at the top-left corner and scaled by the shorter side. For
                // a 100 by 100 box, the large sparkle is centred at (42, 58) with half-size 42,
                // and the small one at (82, 20) with half-size 18.
                float min = Math.min((float) bounds.width(), (float) bounds.height());
                float f = bounds.left;
                float f2 = 0.42f * min;
                float f3 = bounds.top;
                float f4 = 0.58f * min;
                addDiamond(f + f2, f3 + f4, f2);
                float f5 = bounds.left;
                float f6 = 0.82f * min;
                float f7 = bounds.top;
                float f8 = 0.2f * min;
                addDiamond(f5 + f6, f7 + f8, 0.18f * min);
                return;
            case 1:
                Path path = this.path;
                path.reset();
                float fExactCenterX = (float) bounds.exactCenterX();
                float fExactCenterY = (float) bounds.exactCenterY();
                // fMin is half the shorter side, so the outer radius fits the bounds; the inner
                // radius is 74 percent of it.
                float fMin = Math.min((float) bounds.width(), (float) bounds.height()) / 2.0f;
                float f9 = 0.74f * fMin;
                for (int i = 0; i < 16; i++) {
                    // Each of the 16 steps covers one sixteenth of the circle, from π/16 before
                    // its angle to π/16 after. Both ends sit on the same radius, so even steps
                    // make flat outer tooth tops and odd steps make flat gaps, eight teeth in all.
                    // For 100 by 100 bounds the teeth reach radius 50 and the gaps radius 37.
                    double d = ((i * 6.283185307179586d) / 16.0d) - 0.19634954084936207d;
                    double d2 = ((i * 6.283185307179586d) / 16.0d) + 0.19634954084936207d;
                    float f10 = (i % 2 == 0) ? fMin : f9;
                    float fCos = fExactCenterX + (((float) Math.cos(d)) * f10);
                    float fSin = fExactCenterY + (((float) Math.sin(d)) * f10);
                    float fCos2 = fExactCenterX + (((float) Math.cos(d2)) * f10);
                    float fSin2 = fExactCenterY + (((float) Math.sin(d2)) * f10);
                    if (i == 0) {
                        path.moveTo(fCos, fSin);
                    } else {
                        path.lineTo(fCos, fSin);
                    }
                    path.lineTo(fCos2, fSin2);
                }
                path.close();
                // Under EVEN_ODD fill, this circle of radius 0.3 × fMin (15 in the example) lies
                // inside the ring and is cut out as a hole.
                path.addCircle(fExactCenterX, fExactCenterY, fMin * 0.3f, Path.Direction.CCW);
                path.setFillType(Path.FillType.EVEN_ODD);
                return;
            default:
                Path path2 = this.path;
                path2.reset();
                float fMin2 = Math.min((float) bounds.width(), (float) bounds.height());
                float fExactCenterX2 = (float) bounds.exactCenterX();
                // This is the top edge of a square of the shorter side, centred in the bounds;
                // every vertical offset below is a fraction of fMin2 measured from this line.
                float fExactCenterY2 = bounds.exactCenterY() - (fMin2 / 2.0f);
                float f11 = 0.42f * fMin2;
                path2.moveTo(fExactCenterX2 - f11, fExactCenterY2 + (0.76f * fMin2));
                float f12 = 0.31f * fMin2;
                float f13 = fExactCenterX2 - f12;
                float f14 = fExactCenterY2 + (0.68f * fMin2);
                float f15 = fExactCenterY2 + (0.5f * fMin2);
                path2.quadTo(f13, f14, f13, f15);
                float f16 = fExactCenterY2 + (0.44f * fMin2);
                path2.lineTo(f13, f16);
                float f17 = fExactCenterY2 + (0.24f * fMin2);
                float f18 = 0.18f * fMin2;
                float f19 = fExactCenterY2 + (0.13f * fMin2);
                path2.cubicTo(f13, f17, fExactCenterX2 - f18, f19, fExactCenterX2, f19);
                float f20 = fExactCenterX2 + f12;
                path2.cubicTo(fExactCenterX2 + f18, f19, f20, f17, f20, f16);
                path2.lineTo(f20, f15);
                path2.quadTo(f20, f14, fExactCenterX2 + f11, fExactCenterY2 + (0.76f * fMin2));
                path2.close();
                float f21 = 0.09f * fMin2;
                // Both circles are added clockwise under the default nonzero winding fill, so
                // where the top knob overlaps the body it stays filled rather than becoming a
                // hole.
                Path.Direction direction = Path.Direction.CW;
                path2.addCircle(fExactCenterX2, fExactCenterY2 + f21, 0.07f * fMin2, direction);
                path2.addCircle(fExactCenterX2, fExactCenterY2 + (0.86f * fMin2), fMin2 * 0.1f, direction);
                return;
        }
    }

    /**
     * Appends a closed sparkle without resetting the path. Each quadratic uses the centre as its
     * control point, so the edges bow inward between the four tips, which lie at distance half
     * from the centre.
     */
    public void addDiamond(float cx, float cy, float half) {
        this.path.moveTo(cx, cy - half);
        this.path.quadTo(cx, cy, cx + half, cy);
        this.path.quadTo(cx, cy, cx, cy + half);
        this.path.quadTo(cx, cy, cx - half, cy);
        this.path.quadTo(cx, cy, cx, cy - half);
        this.path.close();
    }

    @Override
    public void setAlpha(int alpha) {
        switch (this.mode) {
            case 0:
                this.paint.setAlpha(alpha);
                return;
            case 1:
                this.paint.setAlpha(alpha);
                return;
            default:
                this.paint.setAlpha(alpha);
                return;
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        switch (this.mode) {
            case 0:
                this.paint.setColorFilter(colorFilter);
                return;
            case 1:
                this.paint.setColorFilter(colorFilter);
                return;
            default:
                this.paint.setColorFilter(colorFilter);
                return;
        }
    }
}
