/*
 * Builds the shared set of anti-aliased text paints once from LayoutMetrics, turning each dp size
 * into pixels with metrics.dpToPx. The paints are public and mutable, so a change one caller makes
 * is seen by every other user. Heading and body share smallTextSize, and only the heading is bold.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class TextPaints {

    public final TextPaint headingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint subheadingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint bodyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint durationPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint badgePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextPaints(LayoutMetrics metrics) {
        headingPaint.setTextSize(metrics.dpToPx(metrics.smallTextSize));
        headingPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Uses the same base size as the heading, scaled to 92%, with letter spacing of 0.06 em,
        // the unit Paint uses for spacing.
        subheadingPaint.setTextSize(metrics.dpToPx(metrics.smallTextSize) * 0.92f);
        subheadingPaint.setTypeface(Typeface.DEFAULT_BOLD);
        subheadingPaint.setLetterSpacing(0.06f);
        bodyPaint.setTextSize(metrics.dpToPx(metrics.smallTextSize));
        captionPaint.setTextSize(metrics.dpToPx(metrics.bodyTextSize));
        captionPaint.setTypeface(Typeface.DEFAULT_BOLD);
        timePaint.setTextSize(metrics.dpToPx(metrics.captionTextSize));
        timePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Right alignment makes the x passed to drawText the right edge of the text, so times and
        // durations sit flush against a right bound.
        timePaint.setTextAlign(Paint.Align.RIGHT);
        durationPaint.setTextSize(metrics.dpToPx(metrics.largeTextSize));
        durationPaint.setTypeface(Typeface.DEFAULT_BOLD);
        durationPaint.setTextAlign(Paint.Align.RIGHT);
        badgePaint.setTextSize(metrics.dpToPx(metrics.tagTextSize));
        badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
