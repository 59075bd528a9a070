/*
 * Deferred playback start for PlayerActivity. It plays url only while the activity is not handing
 * off and token still equals playAttempt, so a request made before a newer play attempt is dropped.
 */
package unnamed;

import android.os.SystemClock;

import app.nortavo.filmes.PlayerActivity;

public final class PlayerRunnable implements Runnable {

    /**
     * Modes 0, 1 and 2 behave the same; any other value also needs a non-null url and stamps the
     * start time.
     */
    public final int mode;
    public final PlayerActivity activity;
    public final int token;
    public final String url;

    public PlayerRunnable(PlayerActivity activity, int token, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.token = token;
        this.url = url;
    }

    public void run() {
        switch (mode) {
            case 0: {
                PlayerActivity a = activity;
                if (!a.handingOff && token == a.playAttempt) {
                    a.startPlayback(url);
                }
                break;
            }
            case 1: {
                PlayerActivity a = activity;
                if (!a.handingOff && token == a.playAttempt) {
                    a.startPlayback(url);
                }
                break;
            }
            case 2: {
                PlayerActivity a = activity;
                if (!a.handingOff && token == a.playAttempt) {
                    a.startPlayback(url);
                }
                break;
            }
            default: {
                PlayerActivity a = activity;
                if (!a.handingOff && token == a.playAttempt && url != null) {
                    // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do
                    // not affect this stamp.
                    a.lastStallAt = SystemClock.elapsedRealtime();
                    a.startPlayback(url);
                }
                break;
            }
        }
    }
}
