/*
 * Runnable that hands a stream choice back to a player screen. Kind 0 calls PlayerActivity and any
 * other kind calls PlayerAntigoActivity, and both receive the same onLockOverlayResult arguments,
 * with false as the second.
 */
package unnamed;

import android.app.Activity;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class PlayerLaunchTask implements Runnable {

    /**
     * Chooses the class that run casts activity to; it must match the activity's real type, or the
     * cast throws ClassCastException.
     */
    public final int kind;
    public final Activity activity;
    /**
     * Only the first element is passed on, so the array must hold at least one entry.
     */
    public final OptionsDialogView[] streams;
    public final int index;
    public final DisabledChannel info;
    public final String url;
    public final int position;

    public PlayerLaunchTask(Activity activity, OptionsDialogView[] streams, int index, DisabledChannel info, String url, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.streams = streams;
        this.index = index;
        this.info = info;
        this.url = url;
        this.position = position;
    }

    @Override
    public final void run() {
        DisabledChannel info =
                this.info;
        OptionsDialogView[] streams =
                this.streams;
        Activity act = this.activity;
        switch (this.kind) {
            case 0:
                int[][] l = PlayerActivity.BUFFER_PROFILES;
                PlayerActivity player =
                        (PlayerActivity)act;
                player.getClass();
                // info is dereferenced for its id, so a null info fails here with
                // NullPointerException.
                player.onLockOverlayResult(
                        streams[0], false, this.index,
                        info.id, this.url,
                        this.position);
                return;
            default:
                ContentSummary meta =
                        PlayerAntigoActivity.sharedMenuLock;
                PlayerAntigoActivity clone =
                        (PlayerAntigoActivity)act;
                clone.getClass();
                clone.onLockOverlayResult(
                        streams[0], false, this.index,
                        info.id, this.url,
                        this.position);
        }
    }
}
