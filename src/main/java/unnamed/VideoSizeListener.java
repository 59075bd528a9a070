/*
 * Resizes the video in PlayerAntigoActivity when its player reports new dimensions, and stores a
 * resolution label for those dimensions on the current plan item.
 */
package unnamed;

import android.media.MediaPlayer;

import app.nortavo.filmes.PlayerAntigoActivity;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final PlayerAntigoActivity activity;

    public VideoSizeListener(PlayerAntigoActivity activity) { this.activity = activity; }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Ignores events from a player that is no longer the activity's current one.
        if (player != activity.player) return;
        activity.fitVideoSize(width, height);
        // Guarda a resolução real do stream no item atual do plano.
        if (activity.planItemIndex >= 0
                && activity.planItemIndex < activity.plan.sources.size()
                && !PlaylistUtils2.formatResolution(width, height).isEmpty()) {
            activity.plan.sources.get(activity.planItemIndex).resolution =
                    PlaylistUtils2.formatResolution(width, height);
        }
    }
}
