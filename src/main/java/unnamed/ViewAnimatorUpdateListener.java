/*
 * Animation listener that copies each frame's Float animated value onto its view, chosen by mode:
 * 0 sets the view's scaleX, 1 sets the scaleX of the MessageBanner's divider, and any other value
 * sets a LinearLayout's translationX. The animator must yield Float values and the view must fit
 * its mode's cast, or the first frame throws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public final class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View view;

    public ViewAnimatorUpdateListener(View view, int i) {
        this.mode = i;
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.mode;
        View view = this.view;
        switch (i) {
            case 0:
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                view.setScaleX(floatValue);
                return;
            case 1:
                ((MessageBanner) view).divider.setScaleX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            default:
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ((LinearLayout) view).setTranslationX(floatValue2);
                return;
        }
    }
}
