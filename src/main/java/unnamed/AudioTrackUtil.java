/*
 * Returns the AudioTrack channel configuration that Util gives for the channel count; the provider
 * argument is not used.
 */
package unnamed;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public abstract class AudioTrackUtil {
    public static int channelConfig(DefaultAudioSink.AudioTrackProvider audioTrackProvider, int i) {
        return Util.getAudioTrackChannelConfig(i);
    }
}
