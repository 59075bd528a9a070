/*
 * Focus listener that updates a stored view's focus look and scales it up while it has focus. kind
 * picks the view type: 0 treats the view as an ActionButton and any other value as a
 * StyledEditText. The view passed to onFocusChange is ignored in favour of the stored one, and a
 * view of the wrong type throws ClassCastException.
 */
package unnamed;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener
{
    public final int kind;
    public final View view;
    
    public FocusScaleListener(final View view, final int kind) {
        this.kind = kind;
        this.view = view;
    }
    
    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                ((ActionButton)this.view).applyBackground(hasFocus);
                float scale;
                // The ActionButton grows to 1.05 on focus and returns to 1.0 when focus is lost.
                // With reduced motion the scale is set at once; otherwise it animates over 200 ms
                // with the activation easing.
                if (hasFocus) {
                    scale = 1.05f;
                }
                else {
                    scale = 1.0f;
                }
                final ActionButton actionButton = (ActionButton)this.view;
                final ActivationView activation = actionButton.screen;
                if (activation.isReducedMotion()) {
                    actionButton.setScaleX(scale);
                    actionButton.setScaleY(scale);
                    break;
                }
                actionButton.animate().scaleX(scale).scaleY(scale).setDuration(200L).setInterpolator(activation.easing).start();
                break;
            }
            default: {
                ((StyledEditText)this.view).updateBackground(hasFocus);
                float scale2;
                // The edit text grows only to 1.015 and animates with the default interpolator.
                if (hasFocus) {
                    scale2 = 1.015f;
                }
                else {
                    scale2 = 1.0f;
                }
                final StyledEditText styledEditText = (StyledEditText)this.view;
                if (styledEditText.style.isReducedMotion()) {
                    styledEditText.setScaleX(scale2);
                    styledEditText.setScaleY(scale2);
                    break;
                }
                styledEditText.animate().scaleX(scale2).scaleY(scale2).setDuration(200L).start();
                break;
            }
        }
    }
}
