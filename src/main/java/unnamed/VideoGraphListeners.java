/*
 * Static notification entry points, each taking a PlaybackVideoGraphWrapper listener and, for
 * errors and size changes, the event value. Every body is empty, so calling any of them has no
 * effect on the listener.
 */
package unnamed;

import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper;

public abstract class VideoGraphListeners {
    public static void notifyEnded(PlaybackVideoGraphWrapper.Listener listener) {
    }

    public static void notifyError(PlaybackVideoGraphWrapper.Listener listener, VideoFrameProcessingException videoFrameProcessingException) {
    }

    public static void notifyFirstFrame(PlaybackVideoGraphWrapper.Listener listener) {
    }

    public static void notifyReady(PlaybackVideoGraphWrapper.Listener listener) {
    }

    public static void notifyVideoSizeChanged(PlaybackVideoGraphWrapper.Listener listener, VideoSize videoSize) {
    }
}
