/*
 * Draws a ring with a highlighted quarter and spins it with a rotation animator while spinning is
 * on.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.nortavo.filmes.InicioActivity;

/** Ring-shaped loading spinner. */
public final class SpinnerView extends View {
	public final Paint paint = new Paint(
		Paint.ANTI_ALIAS_FLAG);
	public final RectF arcBounds = new RectF();
	public final int frontColor, backColor;
	public ObjectAnimator spinAnimator;

	public SpinnerView(InicioActivity activity, int size,
			int frontColor, int backColor) {
		super(activity);
		this.frontColor = frontColor;
		this.backColor = backColor;
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is a seventh of size but never under 2 pixels; size 42 gives 6.
		paint.setStrokeWidth(Math.max(2f, size / 7f));
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Inset by half the stroke so the ring's outer edge stays inside the view.
		float inset = paint.getStrokeWidth() / 2f;
		arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setColor(frontColor);
		canvas.drawArc(arcBounds, 0f, 360f, false, paint);
		paint.setColor(backColor);
		// A quarter arc starting at the top, drawn over the full ring in the second color.
		canvas.drawArc(arcBounds, -90f, 90f, false, paint);
	}

	public final void setSpinning(boolean spinning) {
		// Any running animator is cancelled and the rotation reset first, so repeated calls never
		// stack animators.
		if (spinAnimator != null) {
			spinAnimator.cancel();
			spinAnimator = null;
			setRotation(0f);
		}

		if (!spinning) return;
		spinAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
		// One full linear turn every 800 ms, repeating until cancelled.
		spinAnimator.setDuration(800);
		spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
		spinAnimator.setInterpolator(new LinearInterpolator());
		spinAnimator.start();
	}

	@Override
	public final void onDetachedFromWindow() {
		// Stops the endless animator once the view leaves its window.
		setSpinning(false);
		super.onDetachedFromWindow();
	}

}
