/*
 * One-shot pre-draw hook of FocusMenuView: once its content has been measured it removes itself
 * from the content's view tree observer and posts the pending scroll to the view.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FocusMenuView view;
    public final Runnable scroll;

    public PreDrawListener(FocusMenuView view, Runnable scroll) {
        this.view = view;
        this.scroll = scroll;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver observer = view.content.getViewTreeObserver();
        if (observer.isAlive()) observer.removeOnPreDrawListener(this);
        view.post(scroll);
        return true;
    }
}
