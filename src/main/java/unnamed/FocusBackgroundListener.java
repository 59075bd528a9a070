/*
 * Focus listener that gives a button one background while it has focus and another otherwise. Both
 * drawables are passed in once and the same instances are set on every change, so any state
 * changed on them shows wherever they are used.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import app.nortavo.filmes.InicioActivity;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    public final Button button; public final GradientDrawable focusedBackground, unfocusedBackground;
    public FocusBackgroundListener(Button button, GradientDrawable focused, GradientDrawable unfocused) {
        this.button = button;
        focusedBackground = focused;
        unfocusedBackground = unfocused;
    }
    @Override public void onFocusChange(View view, boolean hasFocus) {
        final String[] inicio = InicioActivity.SECTION_NAMES;
        button.setBackground(hasFocus ? focusedBackground : unfocusedBackground);
    }
}
