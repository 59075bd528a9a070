/*
 * Static notification helpers that take a VideoFrameProcessor.Listener and the arguments of one
 * event each: end of stream, an error, an input format change, a reached timestamp, a frame rate
 * and an output size. Every method body is empty, so each call returns at once without invoking
 * the listener.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.VideoFrameProcessor;

import java.util.List;

public abstract class VideoFrameProcessorListeners {
    public static void notifyEnded(VideoFrameProcessor.Listener listener) {
    }

    public static void notifyError(VideoFrameProcessor.Listener listener, VideoFrameProcessingException videoFrameProcessingException) {
    }

    public static void notifyInputFormatChanged(VideoFrameProcessor.Listener listener, int inputType, Format format, List list) {
    }

    public static void notifyTimestampReached(VideoFrameProcessor.Listener listener, long presentationTimeUs, boolean redrawn) {
    }

    public static void notifyFrameRate(VideoFrameProcessor.Listener listener, float frameRate) {
    }

    public static void notifyOutputSizeChanged(VideoFrameProcessor.Listener listener, int width, int height) {
    }
}
