/*
 * Listens to a Media3 player for TesteMedia3Activity and records startup timing. Most callbacks
 * pass straight to the matching PlayerListeners helper with this listener as the first argument;
 * only three do their own work. Playback state changes log the time since the activity's
 * startTimeMs, store the first delay to ready and count later rebuffers; a player error logs its
 * code name and has the activity release the player; a video size change stores a width×height
 * string on the activity.
 */
package unnamed;

import android.os.SystemClock;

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

import app.nortavo.filmes.TesteMedia3Activity;

import java.util.List;

public final class MediaPlayerListener implements Player.Listener {

    /**
     * All state this listener touches lives on this activity: startTimeMs is read, while
     * readyDelayMs, bufferPauses and videoInfo are written.
     */
    public final TesteMedia3Activity activity;
    public MediaPlayerListener(TesteMedia3Activity t) {
        this.activity = t;
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        PlayerListeners.onAudioAttributesChanged(this, audioAttributes);
    }

    @Override
    public final void onAudioSessionIdChanged(int i) {
        PlayerListeners.onAudioSessionIdChanged(this, i);
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        PlayerListeners.onAvailableCommandsChanged(this, commands);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        PlayerListeners.onCues(this, cueGroup);
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        PlayerListeners.onDeviceInfoChanged(this, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(int i, boolean z) {
        PlayerListeners.onDeviceVolumeChanged(this, i, z);
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
        PlayerListeners.onEvents(this, player, events);
    }

    @Override
    public final void onIsLoadingChanged(boolean z) {
        PlayerListeners.onIsLoadingChanged(this, z);
    }

    @Override
    public final void onIsPlayingChanged(boolean z) {
        PlayerListeners.onIsPlayingChanged(this, z);
    }

    @Override
    public final void onLoadingChanged(boolean z) {
        // onLoadingChanged is the older form of onIsLoadingChanged; both are forwarded, each to
        // its own helper.
        PlayerListeners.onLoadingChanged(this, z);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long j) {
        PlayerListeners.onMaxSeekToPreviousPositionChanged(this, j);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int i) {
        PlayerListeners.onMediaItemTransition(this, mediaItem, i);
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        PlayerListeners.onMediaMetadataChanged(this, mediaMetadata);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        PlayerListeners.onMetadata(this, metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean z, int i) {
        PlayerListeners.onPlayWhenReadyChanged(this, z, i);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        PlayerListeners.onPlaybackParametersChanged(this, playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        // Every state change is logged with the milliseconds since startTimeMs, e.g. start at 1000
        // and a change at 1850 logs 850 ms.
        StringBuilder append = new StringBuilder("media3: estado ").append(i).append(" em ");
        long elapsedRealtime = SystemClock.elapsedRealtime();
        TesteMedia3Activity activityCopy = this.activity;
        Strings.logAppendedLong(append, elapsedRealtime - activityCopy.startTimeMs, " ms");
        // State 3 (ready) sets readyDelayMs only while it is still negative, so only the first
        // ready is kept; the delay comes from a second clock call and can be a millisecond past
        // the logged value. This relies on readyDelayMs starting below zero for each run.
        if (i == 3 && activityCopy.readyDelayMs < 0) {
            activityCopy.readyDelayMs = SystemClock.elapsedRealtime() - activityCopy.startTimeMs;
        } else if (i == 2 && activityCopy.readyDelayMs >= 0) {
            activityCopy.bufferPauses++;
        }
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int i) {
        PlayerListeners.onPlaybackSuppressionReasonChanged(this, i);
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        // The error's code name is logged before the player is released, so the cause is recorded
        // even though the player is gone afterwards.
        String concat = "media3: erro ".concat(String.valueOf(playbackException.getErrorCodeName()));
        AppUtil.logInfo(concat);
        int i = TesteMedia3Activity.DEFAULT_CODE;
        this.activity.releasePlayer();
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        PlayerListeners.onPlayerErrorChanged(this, playbackException);
    }

    @Override
    public final void onPlayerStateChanged(boolean z, int i) {
        // onPlayerStateChanged is the older combined play-when-ready and state callback; only
        // onPlaybackStateChanged above does the timing work.
        PlayerListeners.onPlayerStateChanged(this, z, i);
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        PlayerListeners.onPlaylistMetadataChanged(this, mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(int i) {
        // The single-argument onPositionDiscontinuity goes to onLegacyPositionDiscontinuity,
        // keeping it apart from the three-argument form at the end.
        PlayerListeners.onLegacyPositionDiscontinuity(this, i);
    }

    @Override
    public final void onRenderedFirstFrame() {
        PlayerListeners.onRenderedFirstFrame(this);
    }

    @Override
    public final void onRepeatModeChanged(int i) {
        PlayerListeners.onRepeatModeChanged(this, i);
    }

    @Override
    public final void onSeekBackIncrementChanged(long j) {
        PlayerListeners.onSeekBackIncrementChanged(this, j);
    }

    @Override
    public final void onSeekForwardIncrementChanged(long j) {
        PlayerListeners.onSeekForwardIncrementChanged(this, j);
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean z) {
        PlayerListeners.onShuffleModeEnabledChanged(this, z);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean z) {
        PlayerListeners.onSkipSilenceEnabledChanged(this, z);
    }

    @Override
    public final void onSurfaceSizeChanged(int i, int i2) {
        PlayerListeners.onSurfaceSizeChanged(this, i, i2);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int i) {
        PlayerListeners.onTimelineChanged(this, timeline, i);
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        PlayerListeners.onTrackSelectionParametersChanged(this, trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        PlayerListeners.onTracksChanged(this, tracks);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // Only the text is stored on the activity, e.g. a 1920 by 1080 video gives 1920×1080; this
        // callback updates no view itself.
        String info = videoSize.width + "×" + videoSize.height;
        activity.videoInfo = info;
    }

    @Override
    public final void onVolumeChanged(float f) {
        PlayerListeners.onVolumeChanged(this, f);
    }

    @Override
    public final void onCues(List list) {
        // The list form of onCues goes to onCueList so it stays distinct from the CueGroup form
        // forwarded through onCues.
        PlayerListeners.onCues(this, list);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        // Forwards the old and new positions with the reason code unchanged.
        PlayerListeners.onPositionDiscontinuity(this, positionInfo, positionInfo2, i);
    }
}
