/*
 * Empty static hooks for pre-cache progress, failure, item transition and error events; each
 * ignores its arguments and returns at once, so calling them has no effect.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;

import java.io.IOException;

public abstract class PreCacheCallbacks {
    public static void notifyProgress(PreCacheHelper.Listener listener, MediaItem mediaItem, long j, long j2, float f) {
    }

    public static void notifyFailed(PreCacheHelper.Listener listener, MediaItem mediaItem, IOException iOException) {
    }

    public static void notifyItemTransition(PreCacheHelper.Listener listener, MediaItem mediaItem, MediaItem mediaItem2) {
    }

    public static void notifyError(PreCacheHelper.Listener listener, MediaItem mediaItem, IOException iOException) {
    }
}
