/*
 * Forwards a status event to a player screen. Both onProgress and onComplete call playSelection on
 * PlayerActivity when kind is 1, or on PlayerAntigoActivity for any other kind. Each call passes
 * the first dialog in tracks, the stored index, the entry's url, the title and the start position.
 * onProgress passes true as the second argument only when its argument is 0, while onComplete
 * always passes false.
 */
package unnamed;

import android.app.Activity;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class PlayerCallback implements StatusCallback {
    /**
     * Picks the target activity: 1 means PlayerActivity, and every other value means
     * PlayerAntigoActivity.
     */
    public final int kind;
    public Object activity;
    public final int index;

    public Object entry;
    public final Object tracks;
    public String title;
    public int startPosition;

    public PlayerCallback(Activity activity, OptionsDialogView[] dialogs, int i, DisabledChannel entry, String title, int startPosition, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.tracks = dialogs;
        this.index = i;
        this.entry = entry;
        this.title = title;
        this.startPosition = startPosition;
    }
    public PlayerCallback(int i, EpisodeRef episode) {
        this.kind = 0;
        this.title = "";
        index = i;
        tracks = episode;
    }

    @Override
    public void onProgress(final int i) {
        switch (kind) {
            case 1:
                ((PlayerActivity) activity).onLockOverlayResult(((OptionsDialogView[]) tracks)[0], i == 0, index, ((DisabledChannel) entry).id, title, startPosition);
                break;
            default:
                ((PlayerAntigoActivity) activity).onLockOverlayResult(((OptionsDialogView[]) tracks)[0], i == 0, index, ((DisabledChannel) entry).id, title, startPosition);
        }
    }

    @Override
    public void onComplete() {
        switch (kind) {
            case 1:
                ((PlayerActivity) activity).onLockOverlayResult(((OptionsDialogView[]) tracks)[0], false, index, ((DisabledChannel) entry).id, title, startPosition);
                break;
            default:
                ((PlayerAntigoActivity) activity).onLockOverlayResult(((OptionsDialogView[]) tracks)[0], false, index, ((DisabledChannel) entry).id, title, startPosition);
                break;
        }
    }
}
