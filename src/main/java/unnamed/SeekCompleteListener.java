/*
 * Reacts to MediaPlayer seek completion for one of two activities, chosen by kind.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;

import app.nortavo.filmes.PlayerAntigoActivity;
import app.nortavo.filmes.TesteActivity;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    public final int kind;
    public final Activity activity;

    public SeekCompleteListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        switch (kind) {
            case 0:
                PlayerAntigoActivity act = (PlayerAntigoActivity) activity;
                // Callbacks from a player that is no longer act.player are ignored. Playback
                // resumes only when userPaused was set, the player is ready and it is not already
                // playing. userPaused is cleared and the controls are shown either way.
                if (mp == act.player) {
                    if (act.userPaused && act.playerReady && !mp.isPlaying()) {
                        mp.start();
                    }
                    act.userPaused = false;
                    act.setControlsVisible(true);
                }
                break;
            default:
                TesteActivity testeActivity = (TesteActivity) activity;
                // Nothing happens while positionMs is zero or less. advancedMs is set only while
                // it is still negative, so later seeks keep the first value: elapsedRealtime minus
                // positionMs.
                if (testeActivity.positionMs <= 0L) {
                    return;
                }
                if (testeActivity.advancedMs < 0L) {
                    testeActivity.advancedMs = SystemClock.elapsedRealtime() - testeActivity.positionMs;
                }
                break;
        }
    }
}
