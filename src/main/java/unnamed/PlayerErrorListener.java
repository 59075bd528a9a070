/*
 * Handles MediaPlayer errors for one of two activities chosen by kind: 0 treats the activity as
 * PlayerAntigoActivity and moves on to another source, any other value treats it as TesteActivity
 * and records the error code. Passing an activity of the other type fails with a
 * ClassCastException only when an error arrives.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;

import app.nortavo.filmes.PlayerAntigoActivity;
import app.nortavo.filmes.TesteActivity;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Activity activity;

    public PlayerErrorListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0: {
                PlayerAntigoActivity activity = (PlayerAntigoActivity) this.activity;
                // so reage ao erro do player atual
                if (mp == activity.player) {
                    // cursor is zero-based, so index 0 of three sources logs "fonte 1 de 3".
                    AppUtil.logInfo("player: erro " + what + "/" + extra + " na fonte " + (activity.cursor + 1) + " de " + activity.candidates.size());
                    activity.reportError("falhou");
                    // The reason depends on playerReady: a failure after the player became ready
                    // is logged as stopping midway, one before it as the video never opening.
                    activity.switchToNextSource(activity.playerReady ? "parou no meio" : "n\u00e3o abriu o v\u00eddeo");
                }
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // its completion listener.
                return true;
            }
            default: {
                TesteActivity activity = (TesteActivity) this.activity;
                activity.errorCode = what;
                activity.errorExtra = extra;
                // Both codes are stored before reportResult so they are set when it runs.
                activity.reportResult("erro");
                return true;
            }
        }
    }
}
