/*
 * Focus listener InicioActivity keeps for its tabs, rows, items and buttons: the view that gains
 * focus becomes the one focusPreferred returns to, and a tab of the tab bar is redrawn, since the
 * selected tab's background shows whether it has focus.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import app.nortavo.filmes.InicioActivity;

public final class ActivityListener implements View.OnFocusChangeListener {
    public final InicioActivity activity;

    public ActivityListener(InicioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        InicioActivity activity = this.activity;
        if (hasFocus) {
            activity.preferredFocusView = view;
            activity.lastFocusTime = SystemClock.uptimeMillis();
        }
        int tab = activity.tabButtons.indexOf(view);
        if (tab >= 0) {
            activity.updateTabButton(tab);
        }
    }
}
