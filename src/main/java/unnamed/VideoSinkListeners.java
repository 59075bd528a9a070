/*
 * Static, empty versions of the VideoSink.Listener callbacks, each taking the listener as its
 * first argument. Calling any of them ignores its arguments and does nothing.
 */
package unnamed;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.video.VideoSink;

public abstract class VideoSinkListeners {
    public static void onError(VideoSink.Listener listener, VideoSink.VideoSinkException exception) {
    }

    public static void onFirstFrameRendered(VideoSink.Listener listener) {
    }

    public static void onFrameDropped(VideoSink.Listener listener) {
    }

    public static void onRenderStarted(VideoSink.Listener listener) {
    }

    public static void onVideoSizeChanged(VideoSink.Listener listener, VideoSize size) {
    }
}
