/*
 * A Runnable posted by PlayerActivity whose job takes effect only if the activity's playAttempt
 * still equals the id captured when the task was created. This makes tasks left over from an
 * earlier playback session do nothing. Kind 0 and the default kind finish the activity; kind 1
 * reports an unsupported-format error.
 */
package unnamed;

import app.nortavo.filmes.PlayerActivity;

public final class PlayerActionTask implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final int expectedId;

    public PlayerActionTask(PlayerActivity activity, int expectedId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.expectedId = expectedId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    PlayerActivity player = this.activity;
                    int sessionId = player.playAttempt;
                    if (this.expectedId == sessionId) {
                        player.finish();
                    }
                    return;
                }
            case 1:
                {
                    PlayerActivity player = this.activity;
                    int sessionId = player.playAttempt;
                    if (this.expectedId == sessionId && player.player != null) {
                        // The timeout callback is removed first so it does not fire as well. The
                        // error code is 1 when the source is neither running nor prepared, and 5
                        // otherwise. The track selection stays active only when the source was not
                        // prepared.
                        player.handler.removeCallbacks(player.startTimeoutTask);
                        PlayerFlags flags = player.buildStatus(player.attemptedIndex);
                        TrackSelectionState state = player.trackSelectionState;
                        boolean prepared = flags.prepared;
                        state.active = !prepared;
                        player.onSourceFailure("formato que o app não abre", !flags.running && !prepared ? 1 : 5,
                                "formato que o app não abre");
                    }
                    return;
                }
            default:
                {
                    PlayerActivity player = this.activity;
                    int sessionId = player.playAttempt;
                    if (this.expectedId == sessionId) {
                        player.finish();
                    }
                    return;
                }
        }
    }
}
