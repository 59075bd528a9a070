/*
 * Static hooks for VideoGraph listener events (errors, available frames, frame timestamps, output
 * size and scale changes) whose bodies are empty, so every call returns without touching the
 * listener or its arguments.
 */
package unnamed;

import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.VideoGraph;

public abstract class VideoGraphListeners2 {
    public static void notifyError(VideoGraph.Listener listener,
                                   VideoFrameProcessingException videoFrameProcessingException) {
    }

    public static void notifyFrameAvailable(VideoGraph.Listener listener, long framePresentationTimeUs) {
    }

    public static void notifyFrameTimestamp(VideoGraph.Listener listener, long framePresentationTimeUs,
                                            boolean isOutputFrame) {
    }

    public static void notifyOutputSizeChanged(VideoGraph.Listener listener, int outputWidth, int outputHeight) {
    }

    public static void notifyScaleChanged(
            VideoGraph.Listener listener, float scale) {
    }
}
