/*
 * Draws one of two small icons straight onto the Canvas, chosen by which constructor ran. The
 * kind-0 constructor links the view to a LabeledIconView and draws a circle that is filled with a
 * check mark or only outlined, depending on that owner's shown flag. The kind-1 constructor draws
 * an outlined screen on a stand with a coloured dot, using a second Paint kept in data. The main
 * paint is reused across draws, so each branch sets the style it needs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.nortavo.filmes.InicioActivity;

/**
 * Drawn icon: kind 0 is the check circle of a {@link LabeledIconView}, kind 1 a screen symbol
 * with a dot.
 */
public final class IconView extends View {
    public final int kind;

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; this one paint is reconfigured for each shape drawn.
     */
    public final Paint paint = new Paint(1);

    // the LabeledIconView for kind 0, the dot's Paint for kind 1
    public final Object data;

    public IconView(LabeledIconView labeledIconView, InicioActivity activity) {
        super(activity);
        this.kind = 0;
        this.data = labeledIconView;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.kind) {
            case 0: {
                LabeledIconView owner = (LabeledIconView) this.data;
                float w = (float) getWidth();
                float h = (float) getHeight();
                // The stroke is never thinner than 2 pixels, even when the dp conversion gives
                // less.
                int stroke = Math.max(2, owner.theme.dp(3.0f));
                // The style is set on every draw because the check mark below leaves the paint in
                // STROKE style.
                this.paint.setStyle(owner.shown ? Paint.Style.FILL : Paint.Style.STROKE);
                this.paint.setStrokeWidth((float) stroke);
                this.paint.setColor(owner.shown ? -10958464 : -9736329);
                // The radius is reduced by half the stroke so the outline stays inside the view.
                // For example, a 48 by 48 view with a 3-pixel stroke draws radius 22.5 at (24,
                // 24).
                canvas.drawCircle(w / 2.0f, h / 2.0f, (Math.min(w, h) / 2.0f) - (((float) stroke) / 2.0f), this.paint);
                if (owner.shown) {
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setColor(-15783399);
                    this.paint.setStrokeCap(Paint.Cap.ROUND);
                    // The check is two joined lines through fixed fractions of width and height,
                    // so it scales with the view and stretches if the view is not square.
                    canvas.drawLine(0.3f * w, 0.52f * h, 0.45f * w, 0.66f * h, this.paint);
                    canvas.drawLine(0.45f * w, 0.66f * h, w * 0.72f, 0.36f * h, this.paint);
                }
                return;
            }
            default: {
                // Only the smaller side is used, so in a non-square view the icon stays square,
                // anchored at the top left, and the extra space is left empty.
                float size = (float) Math.min(getWidth(), getHeight());
                // For size 100 the stroke is 7, the screen spans from (7, 12) to (93, 74), the
                // stand runs down to y 92, and the dot of radius 7 sits at (78, 26).
                float stroke = size * 0.07f;
                this.paint.setStrokeWidth(stroke);
                float screenBottom = size * 0.74f;
                float corner = 0.08f * size;
                canvas.drawRoundRect(new RectF(stroke, 0.12f * size, size - stroke, screenBottom), corner, corner, this.paint);
                float baseY = 0.92f * size;
                canvas.drawLine(0.32f * size, baseY, 0.68f * size, baseY, this.paint);
                float centerX = size * 0.5f;
                canvas.drawLine(centerX, screenBottom, centerX, baseY, this.paint);
                // The dot uses the separate paint in data, which keeps the default fill style, so
                // it is drawn solid while the outline uses the stroked main paint.
                canvas.drawCircle(0.78f * size, size * 0.26f, stroke, (Paint) this.data);
                return;
            }
        }
    }

    /**
     * The stroke style, round cap and colour are set once here because the kind-1 drawing never
     * changes them.
     */
    public IconView(Context context) {
        super(context);
        this.kind = 1;
        this.data = new Paint(1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-4933440);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        ((Paint) this.data).setColor(-30080);
    }
}
