/*
 * Custom View that draws a rounded track across its full size and, on top of it, a rounded fill
 * whose width is progress out of 1000 of the view's width.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ProgressBarView extends View {
    /**
     * The flag value 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded edges.
     */
    public final Paint trackPaint = new Paint(1);
    public final Paint progressPaint = new Paint(1);
    public final float cornerRadius;
    public final RectF bounds = new RectF();
    public int progress;


    public ProgressBarView(Context context, int height) {
        super(context);
        // A radius of half the bar height makes both ends fully round.
        this.cornerRadius = height / 2.0f;
        this.trackPaint.setColor(872415231);
        this.progressPaint.setColor(-670614);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        RectF rectF = this.bounds;
        rectF.set(0.0f, 0.0f, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.trackPaint);
        // Zero or negative progress draws only the track.
        if (this.progress <= 0) {
            return;
        }
        // The fill width is width × progress / 1000, but never less than the height so the rounded
        // ends fit: width 300 and progress 250 give 75.
        rectF.right = Math.max(getHeight(), (getWidth() * this.progress) / 1000.0f);
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.progressPaint);
    }

    public ValueAnimator animator;

    /**
     * While on, the fill runs from empty to full every 1.6 s, for waits of unknown length (the
     * splash); turning it off stops the fill where it is.
     */
    public final void setAnimating(boolean on) {
        if (!on) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            return;
        }
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofInt(0, 1000);
        animator.setDuration(1600L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            progress = (Integer) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }
}
