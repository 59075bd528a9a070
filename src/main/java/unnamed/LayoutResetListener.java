/*
 * When an animation ends, sets the stored layout params back to wrap-content height (-2 is
 * ViewGroup.LayoutParams.WRAP_CONTENT) and reapplies them to the owner's pagesHolder.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

public final class LayoutResetListener
        extends AnimatorListenerAdapter {
    public final ActivationView owner;
    public final ViewGroup.LayoutParams params;

    public LayoutResetListener(ActivationView owner, ViewGroup.LayoutParams layoutParams) {
        this.owner = owner;
        this.params = layoutParams;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.params.height = -2;
        // Setting the params again is what makes the view lay out with the new height; changing
        // the field alone would not.
        this.owner.pagesHolder.setLayoutParams(this.params);
    }
}
