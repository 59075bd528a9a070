/*
 * One-shot pre-draw hook on the activity's container: it unregisters itself on the first pre-draw,
 * logs an event and posts a UiTask built with itself and 10 (the first-frame step that runs
 * InicioActivity.onFirstFrame) to run after the current pass.
 */
package unnamed;

import android.view.ViewTreeObserver;

import app.nortavo.filmes.InicioActivity;

public final class ScreenMeasureListener implements ViewTreeObserver.OnPreDrawListener {
    public final InicioActivity activity;

    public ScreenMeasureListener(InicioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreDraw() {
        InicioActivity home = this.activity;
        // Removing the listener first makes it run once, not before every frame.
        home.container.getViewTreeObserver().removeOnPreDrawListener(this);
        home.traceMark("medir a tela");
        home.container.post(new UiTask(this, 10));
        // Returning true lets the pending frame draw.
        return true;
    }
}
