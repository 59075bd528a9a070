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

    public LayoutChangeListener2(KeyEvent.Callback callback, int i) {
        this.type = i;
        this.target = callback;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        boolean z = false;
        switch (this.type) {
            case 0:
                LiveTvView liveTvView = (LiveTvView) this.target;
                liveTvView.getClass();
                // New width is right minus left and old width is oldRight minus oldLeft; for
                // example, bounds 0..1920 replacing 0..1280 differ, so the branch goes on.
                if ((i3 - i) != (i7 - i5) || (i4 - i2) != (i8 - i6)) {
                    int i9 = liveTvView.videoWidth;
                    // Nothing happens while videoWidth is zero or negative, and the current
                    // videoHeight is passed back unchanged.
                    if (i9 > 0) {
                        liveTvView.setVideoSize(i9, liveTvView.videoHeight);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                int[][] iArr = PlayerActivity.BUFFER_PROFILES;
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                if ((i3 - i) != (i7 - i5) || (i4 - i2) != (i8 - i6)) {
                    z = true;
                }
                // Work is posted through the activity's handler instead of running inside the
                // layout pass, and nothing is posted until videoWidth is positive.
                if (z && playerActivity.videoWidth > 0) {
                    playerActivity.handler.post(new PlayerAction(playerActivity, 19));
                    return;
                }
                return;
            default:
                ContentSummary contentSummary = PlayerAntigoActivity.sharedMenuLock;
                PlayerAntigoActivity antigoActivity = (PlayerAntigoActivity) this.target;
                // Same size test written as a negation; the follow-up is posted on rootLayout
                // rather than on a handler.
                if (!((i3 - i) == (i7 - i5) && (i4 - i2) == (i8 - i6)) && antigoActivity.videoWidth > 0) {
                    antigoActivity.rootLayout.post(new PlayerActionTask2(antigoActivity, 7));
                    return;
                }
                return;
        }
    }
}
