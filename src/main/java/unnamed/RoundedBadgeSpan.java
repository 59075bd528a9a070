/*
 * Draws a span of text as a rounded pill badge with its own fill, optional border and text colour,
 * optionally in bold. getSize reports the width and widens the line's font metrics by the vertical
 * padding. draw paints the background, border and text using a private copy of the incoming paint,
 * prepared by prepareTextPaint. All spacing is given in dp and scaled by the density passed in.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public final class RoundedBadgeSpan extends ReplacementSpan {
    public final RectF backgroundRect = new RectF();
    public final float cornerRadius;
    public final float extraWidth;
    public final int backgroundColor;
    public final float horizontalPadding;
    public final boolean bold;
    public final Paint measurePaint = new Paint();
    public Typeface boldTypeface;
    public Typeface boldTypefaceCache;
    public final int textColor;
    public final int borderColor;
    public final float verticalPadding;

    public RoundedBadgeSpan(int backgroundColor, int textColor, int borderColor, boolean bold, float density) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.bold = bold;
        // Example at density 2: padding of 18 by 6 px, a corner radius of 16 px, and 8 px of extra
        // width.
        this.horizontalPadding = 9.0f * density;
        this.verticalPadding = 3.0f * density;
        this.cornerRadius = 8.0f * density;
        this.extraWidth = 4.0f * density;
    }

    /**
     * Copies the caller's paint into measurePaint, so colour and style changes never touch the
     * original. The bold typeface is rebuilt only when the incoming typeface changes; style 1 is
     * Typeface.BOLD.
     */
    public final Paint prepareTextPaint(Paint paint) {
        Paint measure = this.measurePaint;
        measure.set(paint);
        if (this.bold) {
            if ((this.boldTypeface != paint.getTypeface()) || this.boldTypefaceCache == null) {
                Typeface typeface = paint.getTypeface();
                this.boldTypeface = typeface;
                this.boldTypefaceCache = Typeface.create(typeface, 1);
            }
            measure.setTypeface(this.boldTypefaceCache);
        }
        return measure;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint textPaint = prepareTextPaint(paint);
        float textWidth = textPaint.measureText(charSequence, start, end);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        RectF rect = this.backgroundRect;
        float baseY = y;
        // The box spans the text plus padding on both sides but not extraWidth, which stays as a
        // gap after the badge. Vertically it reaches the padding beyond ascent and descent, less 1
        // px at each edge.
        rect.set(x, (fontMetrics.ascent + baseY) - this.verticalPadding + 1.0f, (this.horizontalPadding * 2.0f) + (textWidth + x), (fontMetrics.descent + baseY) + this.verticalPadding - 1.0f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(this.backgroundColor);
        float radius = this.cornerRadius;
        canvas.drawRoundRect(rect, radius, radius, textPaint);
        // A border colour of 0 means no border is drawn.
        if (this.borderColor != 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            // Stroke width is half the vertical padding, but at least 1 px: 3 px at density 2.
            textPaint.setStrokeWidth(Math.max(1.0f, this.verticalPadding / 2.0f));
            textPaint.setColor(this.borderColor);
            canvas.drawRoundRect(rect, radius, radius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        textPaint.setColor(this.textColor);
        // Text starts after the left padding, on the caller's baseline.
        canvas.drawText(charSequence, start, end, x + this.horizontalPadding, baseY, textPaint);
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fmi) {
        if (fmi != null) {
            Paint.FontMetricsInt parentMetrics = paint.getFontMetricsInt();
            // Ascent and descent come from the caller's paint rather than the bold copy, pushed
            // out by the vertical padding so the line is tall enough for the box. Top and bottom
            // only ever grow.
            fmi.ascent = Math.round(parentMetrics.ascent - this.verticalPadding);
            fmi.descent = Math.round(parentMetrics.descent + this.verticalPadding);
            fmi.top = Math.min(fmi.ascent, parentMetrics.top);
            fmi.bottom = Math.max(fmi.descent, parentMetrics.bottom);
        }
        float textWidth = prepareTextPaint(paint).measureText(charSequence, start, end);
        // Example at density 2 with 100 px of text: 36 + 100 + 8 = 144.
        return Math.round((this.horizontalPadding * 2.0f) + textWidth + this.extraWidth);
    }
}
