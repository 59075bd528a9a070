/*
 * Deferred UI action: kind 0 forwards keyCode and value as the two setVideoSize arguments; any
 * other kind goes to the PlayerActivity branch.
 */
package unnamed;

import android.view.KeyEvent;

import app.nortavo.filmes.PlayerActivity;

// kind 0 = setVideoSize na LiveTvView; kind 1 = aplica o valor no PlayerActivity se a chave ainda for a atual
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
        // A run that was posted before a newer key arrived finds pendingKey changed and does
        // nothing: posted with 5 while pendingKey is now 6, so no value is applied. A destroyed
        // activity is skipped too.
        if (!playerActivity.destroyed) {
            int current = playerActivity.pendingKey;
            if (this.keyCode == current) {
                playerActivity.applyValue(this.value);
                playerActivity.updateOverlay(null);
            }
        }
    }
}
