/*
 * Static helpers that build keystore key specs and configure or feed an AudioTrack, each passing
 * its argument to a single platform call.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.ByteBuffer;

/**
 * Small wrappers around audio playback and keystore key spec calls.
 */
public abstract class AudioKeyHelper {

	public static KeyGenParameterSpec.Builder listasKeySpec() {
		// Builder for an encrypt and decrypt key under a fixed alias; the caller sets the
		// remaining parameters.
		return new KeyGenParameterSpec.Builder("nortavo-listas",
			KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
	}

	public static KeyGenParameterSpec.Builder aparelhoKeySpec() {
		// Builder for a sign and verify key under its own fixed alias.
		return new KeyGenParameterSpec.Builder("nortavo-aparelho",
			KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
	}

	public static KeyGenParameterSpec.Builder withKeySize256(KeyGenParameterSpec.Builder builder) {
		return builder.setKeySize(256);
	}

	public static void setPreferredDevice(AudioTrack track, AudioDeviceInfo device) {
		track.setPreferredDevice(device);
	}

	public static PlaybackParams withAudioFallback(PlaybackParams params) {
		// In this mode, playback fails instead of muting when the requested speed or pitch cannot
		// be rendered.
		return params.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_FAIL);
	}

	public static PlaybackParams newPlaybackParams() {
		return new PlaybackParams();
	}

	public static AudioTrack.Builder withStreamMode(AudioTrack.Builder builder) {
		return builder.setTransferMode(AudioTrack.MODE_STREAM);
	}

	public static int writeAudio(AudioTrack track, ByteBuffer audioData, int size, long timestamp) {
		// This write does not block, so the returned count may be smaller than size, or negative
		// on error. timestamp is the presentation time in nanoseconds.
		return track.write(audioData, size, AudioTrack.WRITE_NON_BLOCKING, timestamp);
	}

}
