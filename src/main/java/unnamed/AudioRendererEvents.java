/*
 * One static method for each event in media3's AudioRendererEventListener, each taking the
 * listener and that event's details. Every body shown is empty, so a call returns at once without
 * invoking the listener or reading its arguments. This keeps calling sites uniform whatever the
 * event.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;

public abstract class AudioRendererEvents {

    public static void reportAudioCodecError(
            AudioRendererEventListener listener, Exception audioCodecError) {}

    /**
     * The timestamp marks when initialization finished, and the duration is how long it took, both
     * in milliseconds.
     */
    public static void reportAudioDecoderInitialized(
            AudioRendererEventListener listener,
            String decoderName,
            long initializedTimestampMs,
            long initializationDurationMs) {}

    public static void reportAudioDecoderReleased(
            AudioRendererEventListener listener, String decoderName) {}

    public static void reportAudioDisabled(
            AudioRendererEventListener listener, DecoderCounters decoderCounters) {}

    public static void reportAudioEnabled(
            AudioRendererEventListener listener, DecoderCounters decoderCounters) {}

    /**
     * Carries the new input format and the evaluation of whether the current decoder can be
     * reused.
     */
    public static void reportAudioInputFormatChanged(
            AudioRendererEventListener listener,
            Format format,
            DecoderReuseEvaluation decoderReuseEvaluation) {}

    public static void reportAudioPositionAdvancing(
            AudioRendererEventListener listener, long playoutStartSystemTimeMs) {}

    public static void reportAudioSessionId(
            AudioRendererEventListener listener, int audioSessionId) {}

    public static void reportAudioSinkError(
            AudioRendererEventListener listener, Exception audioSinkError) {}

    public static void reportAudioSinkInitialized(
            AudioRendererEventListener listener, AudioSink.AudioTrackConfig audioTrackConfig) {}

    public static void reportAudioSinkReleased(
            AudioRendererEventListener listener,
            AudioSink.AudioTrackConfig audioTrackConfig) {}

    public static void reportAudioSkipSilence(
            AudioRendererEventListener audioRendererEventListener,
            boolean skipSilenceEnabled) {}

    /**
     * bufferSize is in bytes and bufferSizeMs is the same buffer as a duration;
     * elapsedSinceLastFeedMs is the time since data was last written.
     */
    public static void reportAudioUnderrun(AudioRendererEventListener listener,
            int bufferSize,
            long bufferSizeMs,
            long elapsedSinceLastFeedMs) {}
}
