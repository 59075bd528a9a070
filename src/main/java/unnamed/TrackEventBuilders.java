/*
 * Static wrappers around android.media.metrics builders, a package added in API level 31. Two
 * methods create new playback state and error event builders. The others set fields on a
 * TrackChangeEvent.Builder that the caller passes in.
 */
package unnamed;

import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public abstract class TrackEventBuilders {
	/** Returns a new {@link PlaybackStateEvent.Builder}. */
	public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
		return new PlaybackStateEvent.Builder();
	}

	/** Returns a new {@link PlaybackErrorEvent.Builder}. */
	public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder() {
		return new PlaybackErrorEvent.Builder();
	}

	/**
	 * Sets the track state to {@link TrackChangeEvent#TRACK_STATE_OFF OFF}.
	 *
	 * @param builder The builder.
	 */
	public static void setTrackStateOff(
			TrackChangeEvent.Builder builder) {
		// 0 is the platform value of TRACK_STATE_OFF.
		builder.setTrackState(0);
	}

	/**
	 * Sets the track state to {@link TrackChangeEvent#TRACK_STATE_ON ON}.
	 *
	 * @param builder The builder.
	 */
	public static void setTrackStateOn(
			TrackChangeEvent.Builder builder) {
		// 1 is the platform value of TRACK_STATE_ON.
		builder.setTrackState(1);
	}


	/**
	 * There is no range check here; the frame rate goes straight to the builder.
	 */
	public static void setVideoFrameRate(
			TrackChangeEvent.Builder trackChangeEventBuilder, float frameRate) {
		trackChangeEventBuilder.setVideoFrameRate(frameRate);
	}

	/**
	 * Sets the reason why the player changed the track.
	 *
	 * @param builder The builder.
	 */
	public static void setTrackChangeReason(
			TrackChangeEvent.Builder builder,
			int reason) {
		// The reason is passed on unchanged, with no check here.
		builder.setTrackChangeReason(reason);
	}


}
