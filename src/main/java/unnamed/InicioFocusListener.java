/*
 * Restyles the given Fader through InicioActivity.setFieldError on every focus change, passing true
 * only when the view's tag equals Boolean.TRUE.
 */
package unnamed;

import android.view.View;

import app.nortavo.filmes.InicioActivity;

public final class InicioFocusListener implements View.OnFocusChangeListener {
    public final InicioActivity activity;
    public final Fader view;

    public InicioFocusListener(InicioActivity activity, Fader view) {
        this.activity = activity;
        this.view = view;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        String[] sections = InicioActivity.SECTION_NAMES;
        // A null or non-Boolean tag counts as false, because Boolean.TRUE.equals returns false for
        // it.
        activity.setFieldError(view, Boolean.TRUE.equals(view.getTag()));
    }
}
