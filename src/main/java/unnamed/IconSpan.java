/*
 * Draws a drawable inline in text, sized to a fraction of the paint's text size and tinted with
 * the text colour. getSize and draw derive the same width from the drawable's aspect ratio, so the
 * space reserved at layout matches what is drawn, with padding added after it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public final class IconSpan extends ReplacementSpan {
    public boolean disabled;
    /**
     * Fraction of the text size used as the icon height: with text size 40 the icon is round(32.8)
     * = 33 px tall.
     */
    public float scale;
    public final int padding;
    public final Drawable icon;

    public IconSpan(Drawable icon, int padding) {
        scale = 0.82f;
        this.icon = icon;
        this.padding = padding;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A disabled span still reserves its width through getSize, so it leaves a blank gap.
        if (disabled) {
            return;
        }
        int height = Math.round(paint.getTextSize() * scale);
        Drawable drawable = icon;
        // Clamped to 1 so a drawable reporting no intrinsic height never divides by zero or a
        // negative; a 24x24 icon at height 33 comes out 33 wide.
        int intrinsicHeight = Math.max(1, drawable.getIntrinsicHeight());
        int width = Math.round(drawable.getIntrinsicWidth() * (float) height / intrinsicHeight);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Midpoint of ascent and descent relative to the baseline; ascent is negative, so this
        // usually lies above the baseline.
        float center = (fontMetricsInt.ascent + fontMetricsInt.descent) / 2.0f;
        drawable.setBounds(0, 0, width, height);
        drawable.setTint(paint.getColor());
        // save and restore keep the translation from leaking into later drawing on the same
        // canvas.
        canvas.save();
        // Puts the icon's vertical centre on that midpoint, so it lines up with the middle of the
        // text rather than sitting on the baseline.
        canvas.translate(x, (y + center) - (height / 2.0f));
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fmi) {
        // Copying the paint's own metrics keeps the line height from being changed by the icon.
        if (fmi != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            fmi.ascent = fontMetricsInt.ascent;
            fmi.descent = fontMetricsInt.descent;
            fmi.top = fontMetricsInt.top;
            fmi.bottom = fontMetricsInt.bottom;
        }
        int height = Math.round(paint.getTextSize() * scale);
        Drawable drawable = icon;
        return Math.round((float) height * drawable.getIntrinsicWidth() / Math.max(1, drawable.getIntrinsicHeight())) + padding;
    }
}
