/*
 * getPlayerError returns the player's error from getPlayerError_2; getRenderer returns null for
 * every index, so callers must handle null.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;

public abstract class PlayerHelper {

    public static PlaybackException getPlayerError(ExoPlayer player) {
        return player.getPlayerError_2();
    }

    public static Renderer getRenderer(ExoPlayer exoPlayer, int index) {
        return null;
    }
}
