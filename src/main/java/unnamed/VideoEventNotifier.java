/*
 * Static hooks, one per video renderer event, each taking a VideoRendererEventListener plus that
 * event's data. Every body is empty, so a call never reaches the listener and has no effect.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/**
 * The class has only static members and is used through its name; no method reads, checks or keeps
 * its arguments.
 */
public abstract class VideoEventNotifier {
   public static void notifyDroppedFrames(VideoRendererEventListener listener, int droppedFrameCount, long elapsedMs) {
   }

   public static void notifyRenderedFirstFrame(VideoRendererEventListener listener, Object output, long renderTimeMs) {
   }

   public static void notifyVideoCodecError(VideoRendererEventListener listener, Exception error) {
   }

   public static void notifyVideoDecoderInitialized(VideoRendererEventListener listener, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
   }

   public static void notifyVideoDecoderReleased(VideoRendererEventListener listener, String decoderName) {
   }

   public static void notifyVideoDisabled(VideoRendererEventListener listener, DecoderCounters decoderCounters) {
   }

   public static void notifyVideoEnabled(VideoRendererEventListener listener, DecoderCounters decoderCounters) {
   }

   public static void notifyVideoFrameProcessingOffset(VideoRendererEventListener listener, long totalProcessingOffsetUs, int frameCount) {
   }

   public static void notifyVideoInputFormatChanged(VideoRendererEventListener listener, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
   }

   public static void notifyVideoSizeChanged(VideoRendererEventListener listener, VideoSize videoSize) {
   }
}
