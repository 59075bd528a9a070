/*
 * Static default versions of AudioSink methods, each taking the sink as its first argument. Every
 * setter and notification here ignores its arguments and does nothing.
 */
package unnamed;

import android.media.AudioDeviceInfo;

import androidx.media3.common.Format;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.exoplayer.audio.AudioSink;

public abstract class AudioSinkListeners {
    /**
     * Always reports offload as unsupported, whatever the format, so any caller relying on this
     * treats no format as offloadable.
     */
    public static AudioOffloadSupport getOffloadSupport(AudioSink audioSink, Format format) {
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    public static void onSinkReset(AudioSink audioSink) {
    }

    public static void setClock(AudioSink audioSink, Clock clock) {
    }

    public static void onBufferSizeChanged(AudioSink audioSink, int first, int second) {
    }

    public static void setSessionId(AudioSink audioSink, int sessionId) {
    }

    public static void onPositionAdvancing(AudioSink audioSink, long time) {
    }

    public static void setPlayerId(AudioSink audioSink, PlayerId playerId) {
    }

    public static void setPreferredDevice(AudioSink audioSink, AudioDeviceInfo device) {
    }
}
