/*
 * Animator update listener that writes each animated integer into a layout dimension of one of the
 * owning ActivationView's views.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class SizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Mode 0 drives the height of pagesHolder; any other value drives the width of underline.
     */
    public final int mode;
    public final ActivationView owner;
    public final ViewGroup.LayoutParams params;

    public SizeAnimatorListener(ActivationView codeEntryScreen, ViewGroup.LayoutParams layoutParams, int i) {
        this.mode = i;
        this.owner = codeEntryScreen;
        this.params = layoutParams;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0: {
                // Animates the page container's height
                int height = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = this.params;
                // The animated value must be an Integer, or the unboxing cast fails. Setting the
                // field alone does not trigger a new layout, so the params are passed back through
                // setLayoutParams on every frame.
                layoutParams.height = height;
                this.owner.pagesHolder.setLayoutParams(layoutParams);
                return;
            }
            default: {
                // Animates the underline's width
                int width = (Integer) valueAnimator.getAnimatedValue();
                // In the non-zero mode the params must be FrameLayout.LayoutParams, or this cast
                // throws on the first frame.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.params;
                layoutParams.width = width;
                this.owner.underline.setLayoutParams(layoutParams);
                return;
            }
        }
    }
}
