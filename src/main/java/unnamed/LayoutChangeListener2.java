/*
 * Reacts to layout changes on one of three screens chosen by type: 0 for a LiveTvView, 1 for a
 * PlayerActivity, and any other value for a PlayerAntigoActivity, with target cast to match. Every
 * branch acts only when the view's size differs from its previous size, so a pure move that keeps
 * width and height does nothing.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final int type;
    public final KeyEvent.Callback target;

    public LayoutChangeListener2(KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = callback;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.type) {
            case 0:
                LiveTvView liveTvView = (LiveTvView) this.target;
                // New width is right minus left and old width is oldRight minus oldLeft; for
                // example, bounds 0..1920 replacing 0..1280 differ, so the branch goes on.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    int width = liveTvView.videoWidth;
                    // Nothing happens while videoWidth is zero or negative, and the current
                    // videoHeight is passed back unchanged.
                    if (width > 0) {
                        liveTvView.setVideoSize(width, liveTvView.videoHeight);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                boolean resized = (right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop);
                // Work is posted through the activity's handler instead of running inside the
                // layout pass, and nothing is posted until videoWidth is positive.
                if (resized && playerActivity.videoWidth > 0) {
                    playerActivity.handler.post(new PlayerAction(playerActivity, 19));
                    return;
                }
                return;
            default:
                PlayerAntigoActivity antigoActivity = (PlayerAntigoActivity) this.target;
                // Same size test written as a negation; the follow-up is posted on rootLayout
                // rather than on a handler.
                if (!((right - left) == (oldRight - oldLeft) && (bottom - top) == (oldBottom - oldTop)) && antigoActivity.videoWidth > 0) {
                    antigoActivity.rootLayout.post(new PlayerActionTask2(antigoActivity, 7));
                    return;
                }
                return;
        }
    }
}
