/*
 * Deferred UI action: kind 0 forwards keyCode and value as the two setVideoSize arguments; any
 * other kind goes to the PlayerActivity branch.
 */
package unnamed;

import android.view.KeyEvent;

import app.nortavo.filmes.PlayerActivity;

// kind 0 = setVideoSize na LiveTvView; kind 1 = retoma o PlayerActivity pela fonte dada se a tentativa ainda for a atual
public final class DeferredAction3
        implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;
    public final int keyCode;
    public final int value;

    public DeferredAction3(KeyEvent.Callback target, int keyCode, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.keyCode = keyCode;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((LiveTvView)this.target).setVideoSize(this.keyCode, this.value);
                return;
        }
        PlayerActivity playerActivity = (PlayerActivity)this.target;
        // A run posted for an older attempt finds playAttempt changed and does nothing: posted
        // with 5 while playAttempt is now 6, so no source is resumed. An activity handing off is
        // skipped too.
        if (!playerActivity.handingOff) {
            int current = playerActivity.playAttempt;
            if (this.keyCode == current) {
                playerActivity.setStartIndex(this.value);
                playerActivity.tryNextSource(null);
            }
        }
    }
}
