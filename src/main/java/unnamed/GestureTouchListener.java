/*
 * Handles touches for one target whose type depends on kind. onTouch casts without checking, so
 * target must be a GestureDetector for kinds 0 and 1 and a LiveTvView for any other kind.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listener de toque conforme o tipo ({@link #kind}): nos tipos 0 e 1 encaminha o
 * gesto ao {@link GestureDetector} e consome o evento; nos demais reagenda o
 * ocultamento do menu de {@link LiveTvView} e não consome o evento.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public GestureTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                ((GestureDetector) target).onTouchEvent(event);
                return true;
            case 1:
                ((GestureDetector) target).onTouchEvent(event);
                return true;
            default:
                ((LiveTvView) target).scheduleMenuHide();
                // Returning false lets the view handle the touch as usual, after the menu-hide
                // timer has been reset.
                return false;
        }
    }
}
