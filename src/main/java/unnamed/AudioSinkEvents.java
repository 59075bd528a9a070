/*
 * Each method takes a listener and the event's data but touches neither, so callers get no
 * callback and no error whatever they pass, null included.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioSink;

/** No-op defaults for audio sink listener callbacks. */
public abstract class AudioSinkEvents {
    public static void notifyCompleted(AudioSink.Listener l) {
    }

    /**
     * sessionId is accepted but neither stored nor checked.
     */
    public static void notifySessionId(AudioSink.Listener l, int sessionId) {
    }

    public static void notifyError(AudioSink.Listener l, Exception e) {
    }

    public static void notifyTrackInitialized(AudioSink.Listener l, AudioSink.AudioTrackConfig
            config) {
    }

    public static void notifyTrackReleased(AudioSink.Listener l, AudioSink.AudioTrackConfig config) {
    }

    public static void notifyFlushed(AudioSink.Listener l) {
    }

    public static void notifyPositionChanged(AudioSink.Listener l) {
    }

    public static void notifyUnderrun(AudioSink.Listener l, long bufferSizeUs) {
    }

    public static void notifySkipped(AudioSink.Listener l) {
    }
}
