/*
 * Static track-selection hooks that never use the selection passed in. shouldCancelChunkLoad
 * always returns false, the three void methods return at once, and getBitrateEstimate always
 * returns the same fixed negative constant.
 */
package unnamed;

import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import java.util.List;

public abstract class TrackSelectionHelper2 {
    public static boolean shouldCancelChunkLoad(ExoTrackSelection exoTrackSelection, long playbackPositionUs, Chunk chunk, List list) {
        return false;
    }

    public static void onPlaybackStarted(ExoTrackSelection exoTrackSelection) {
    }

    public static void setAllowAdaptation(ExoTrackSelection exoTrackSelection, boolean enabled) {
    }

    public static void resetSelection(ExoTrackSelection exoTrackSelection) {
    }

    public static long getBitrateEstimate(ExoTrackSelection exoTrackSelection) {
        return -2147483647L;
    }
}
