/*
 * Provides static methods, one per Player.Listener callback, that take the listener plus that
 * callback's arguments and do nothing. None of them reads or changes any state, so every call here
 * returns at once with no effect on playback or on the listener.
 */
package unnamed;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import java.util.List;

/** No-op handlers for Player.Listener callbacks. */
public abstract class PlayerListeners {
   public static void onAudioAttributesChanged(Player.Listener listener, AudioAttributes attributes) {
   }

   public static void onAudioSessionIdChanged(Player.Listener listener, int sessionId) {
   }

   public static void onAvailableCommandsChanged(Player.Listener listener, Player.Commands commands) {
   }

   /**
    * The two onCues overloads mirror Player.Listener's two cue callbacks, one taking a CueGroup
    * and one a plain List. Both ignore their argument, so cues routed here are dropped.
    */
   public static void onCues(Player.Listener listener, CueGroup group) {
   }

   public static void onCues(Player.Listener listener, List cues) {
   }

   public static void onDeviceInfoChanged(Player.Listener listener, DeviceInfo info) {
   }

   public static void onDeviceVolumeChanged(Player.Listener listener, int volume, boolean muted) {
   }

   /**
    * onEvents receives the player and the set of events raised together in one step; nothing
    * reacts to them here.
    */
   public static void onEvents(Player.Listener listener, Player player, Player.Events events) {
   }

   public static void onIsLoadingChanged(Player.Listener listener, boolean loading) {
   }

   public static void onIsPlayingChanged(Player.Listener listener, boolean playing) {
   }

   /**
    * Both loading callbacks take the same boolean, and both do nothing.
    */
   public static void onLoadingChanged(Player.Listener listener, boolean loading) {
   }

   public static void onMaxSeekToPreviousPositionChanged(Player.Listener listener, long positionMs) {
   }

   public static void onMediaItemTransition(Player.Listener listener, MediaItem item, int reason) {
   }

   public static void onMediaMetadataChanged(Player.Listener listener, MediaMetadata metadata) {
   }

   public static void onMetadata(Player.Listener listener, Metadata metadata) {
   }

   public static void onPlayWhenReadyChanged(Player.Listener listener, boolean playWhenReady, int reason) {
   }

   public static void onPlaybackParametersChanged(Player.Listener listener, PlaybackParameters parameters) {
   }

   public static void onPlaybackStateChanged(Player.Listener listener, int state) {
   }

   public static void onPlaybackSuppressionReasonChanged(Player.Listener listener, int reason) {
   }

   /**
    * Errors passed to onPlayerError or onPlayerErrorChanged are discarded, so nothing is logged or
    * shown when playback fails through this path.
    */
   public static void onPlayerError(Player.Listener listener, PlaybackException error) {
   }

   public static void onPlayerErrorChanged(Player.Listener listener, PlaybackException error) {
   }

   /**
    * Carries playWhenReady and the playback state together, the same values onPlayWhenReadyChanged
    * and onPlaybackStateChanged take separately.
    */
   public static void onPlayerStateChanged(Player.Listener listener, boolean playWhenReady, int state) {
   }

   public static void onPlaylistMetadataChanged(Player.Listener listener, MediaMetadata metadata) {
   }

   public static void onPlaybackSuppressionChanged(Player.Listener listener, int reason) {
   }

   /**
    * Receives the old and new PositionInfo and a reason code; all three are ignored.
    */
   public static void onPositionDiscontinuity(Player.Listener listener, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
   }

   /** The older one-argument form of the discontinuity callback; the reason is dropped too. */
   public static void onLegacyPositionDiscontinuity(Player.Listener listener, int reason) {
   }

   public static void onRenderedFirstFrame(Player.Listener listener) {
   }

   public static void onRepeatModeChanged(Player.Listener listener, int repeatMode) {
   }

   public static void onSeekBackIncrementChanged(Player.Listener listener, long incrementMs) {
   }

   public static void onSeekForwardIncrementChanged(Player.Listener listener, long incrementMs) {
   }

   public static void onShuffleModeEnabledChanged(Player.Listener listener, boolean enabled) {
   }

   public static void onSkipSilenceEnabledChanged(Player.Listener listener, boolean enabled) {
   }

   public static void onSurfaceSizeChanged(Player.Listener listener, int width, int height) {
   }

   public static void onTimelineChanged(Player.Listener listener, Timeline timeline, int reason) {
   }

   public static void onTrackSelectionParametersChanged(Player.Listener listener, TrackSelectionParameters parameters) {
   }

   public static void onTracksChanged(Player.Listener listener, Tracks tracks) {
   }

   public static void onVideoSizeChanged(Player.Listener listener, VideoSize size) {
   }

   public static void onVolumeChanged(Player.Listener listener, float volume) {
   }
}
