/*
 * Receives Media3 playback analytics callbacks on behalf of a PlayerActivity and acts on only one
 * of them. Each bandwidth estimate above zero is converted to kilobits per second and passed to
 * Analytics.setDurationLimit along with the activity's application context. Every other callback
 * forwards to the interface's default implementation, so those events have no effect here. This
 * includes the paired overloads that report the same event in two shapes. The activity reference
 * is the only state, and it is read only to get the application context.
 */
package unnamed;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import app.nortavo.filmes.PlayerActivity;

import java.io.IOException;
import java.util.List;

/**
 * Every callback is implemented explicitly and marked final. Only onBandwidthEstimate differs from
 * the interface default, so adding behaviour means editing the matching method body here.
 */
public final class PlayerAnalyticsListener implements AnalyticsListener {
    /**
     * Set once in the constructor and read only by onBandwidthEstimate, which needs it for
     * getApplicationContext. The reference keeps the activity reachable for as long as this
     * listener is.
     */
    public final PlayerActivity activity;

    public PlayerAnalyticsListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        // Audio attribute changes go to the interface default and are not acted on, as are the
        // other audio callbacks that follow.
        AnalyticsListener.super.onAudioAttributesChanged(eventTime, audioAttributes);
    }

    @Override
    public final void onAudioCodecError(EventTime eventTime, Exception audioCodecError) {
        AnalyticsListener.super.onAudioCodecError(eventTime, audioCodecError);
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        // This overload and the four-argument one below report the same decoder initialization
        // with different detail. Both forward to the default, so neither the decoder name nor the
        // timing is kept.
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName, initializationDurationMs);
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public final void onAudioDecoderReleased(EventTime eventTime, String decoderName) {
        AnalyticsListener.super.onAudioDecoderReleased(eventTime, decoderName);
    }

    @Override
    public final void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        // The DecoderCounters passed on disable and on enable are not read, so no audio decoder
        // statistics are collected.
        AnalyticsListener.super.onAudioDisabled(eventTime, decoderCounters);
    }

    @Override
    public final void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onAudioEnabled(eventTime, decoderCounters);
    }

    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public final void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs) {
        AnalyticsListener.super.onAudioPositionAdvancing(eventTime, playoutStartSystemTimeMs);
    }

    @Override
    public final void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        AnalyticsListener.super.onAudioSessionIdChanged(eventTime, audioSessionId);
    }

    @Override
    public final void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {
        // Audio sink and codec errors are only forwarded to the default, so nothing is logged or
        // recovered in this class when audio output fails.
        AnalyticsListener.super.onAudioSinkError(eventTime, audioSinkError);
    }

    @Override
    public final void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsListener.super.onAudioTrackInitialized(eventTime, audioTrackConfig);
    }

    @Override
    public final void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsListener.super.onAudioTrackReleased(eventTime, audioTrackConfig);
    }

    @Override
    public final void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Underrun details, such as the buffer size and the time since the last feed, are ignored;
        // only bandwidth data leaves this listener.
        AnalyticsListener.super.onAudioUnderrun(eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    @Override
    public final void onAvailableCommandsChanged(EventTime eventTime, Player.Commands commands) {
        AnalyticsListener.super.onAvailableCommandsChanged(eventTime, commands);
    }

    @Override
    public final void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Unlike the other callbacks, this one does not call the interface default. The guard
        // skips estimates of zero or below. The estimate is in bits per second, and integer
        // division by 1000 truncates it to kilobits per second: 2,500,000 becomes 2500. A value of
        // 999 becomes 0 and is still saved, because the guard tests the value before dividing.
        if (bitrateEstimate > 0L) {
            // Every positive estimate is saved as it arrives, with no averaging or rate limiting
            // here, so how repeated values are combined depends on Analytics.setDurationLimit.
            Analytics.setDurationLimit(this.activity.getApplicationContext(), bitrateEstimate / 1000);
        }
    }

    @Override
    public final void onCues(EventTime eventTime, CueGroup cueGroup) {
        AnalyticsListener.super.onCues(eventTime, cueGroup);
    }

    @Override
    public final void onCues(EventTime eventTime, List cues) {
        // This List overload and the CueGroup overload above both carry subtitle cues; both are
        // forwarded, so this listener handles no subtitles.
        AnalyticsListener.super.onCues(eventTime, cues);
    }

    @Override
    public final void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {
        AnalyticsListener.super.onDeviceInfoChanged(eventTime, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(EventTime eventTime, int volume, boolean muted) {
        AnalyticsListener.super.onDeviceVolumeChanged(eventTime, volume, muted);
    }

    @Override
    public final void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
    }

    @Override
    public final void onDrmKeysLoaded(EventTime eventTime) {
        // DRM key and session callbacks, down to onDrmSessionReleased, are all forwarded without
        // effect, including both onDrmSessionAcquired overloads.
        AnalyticsListener.super.onDrmKeysLoaded(eventTime);
    }

    @Override
    public final void onDrmKeysRemoved(EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRemoved(eventTime);
    }

    @Override
    public final void onDrmKeysRestored(EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRestored(eventTime);
    }

    @Override
    public final void onDrmSessionAcquired(EventTime eventTime, int state) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime, state);
    }

    @Override
    public final void onDrmSessionAcquired(EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime);
    }

    @Override
    public final void onDrmSessionManagerError(EventTime eventTime, Exception error) {
        // A DRM session manager error only reaches the default, so this class records nothing
        // about it.
        AnalyticsListener.super.onDrmSessionManagerError(eventTime, error);
    }

    @Override
    public final void onDrmSessionReleased(EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionReleased(eventTime);
    }

    @Override
    public final void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Dropped-frame counts and the elapsed time they cover are discarded.
        AnalyticsListener.super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs);
    }

    @Override
    public final void onEvents(Player player, Events events) {
        // onEvents receives the Player and the set of events reported together after the
        // individual callbacks. It is forwarded, so no combined handling happens here.
        AnalyticsListener.super.onEvents(player, events);
    }

    @Override
    public final void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
        // This callback and the older-style onLoadingChanged further down both report the loading
        // flag; neither is acted on.
        AnalyticsListener.super.onIsLoadingChanged(eventTime, isLoading);
    }

    @Override
    public final void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        AnalyticsListener.super.onIsPlayingChanged(eventTime, isPlaying);
    }

    @Override
    public final void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Load lifecycle callbacks (canceled, completed, error, started) are forwarded. Bandwidth
        // figures come only from onBandwidthEstimate, not from per-load byte counts.
        AnalyticsListener.super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public final void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // The load IOException and the wasCanceled flag are not inspected, so a failed load
        // produces no action in this listener.
        AnalyticsListener.super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int retryCount) {
        // The retryCount overload and the three-argument one below both describe a load start;
        // both are forwarded.
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData, retryCount);
    }

    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public final void onLoadingChanged(EventTime eventTime, boolean isLoading) {
        AnalyticsListener.super.onLoadingChanged(eventTime, isLoading);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(EventTime eventTime, long maxSeekToPreviousPositionMs) {
        AnalyticsListener.super.onMaxSeekToPreviousPositionChanged(eventTime, maxSeekToPreviousPositionMs);
    }

    @Override
    public final void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
        AnalyticsListener.super.onMediaItemTransition(eventTime, mediaItem, reason);
    }

    @Override
    public final void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onMediaMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public final void onMetadata(EventTime eventTime, Metadata metadata) {
        AnalyticsListener.super.onMetadata(eventTime, metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        AnalyticsListener.super.onPlayWhenReadyChanged(eventTime, playWhenReady, reason);
    }

    @Override
    public final void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        AnalyticsListener.super.onPlaybackParametersChanged(eventTime, playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(EventTime eventTime, int state) {
        // Playback state changes are not tracked, so this listener keeps no notion of buffering,
        // ready or ended.
        AnalyticsListener.super.onPlaybackStateChanged(eventTime, state);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
        AnalyticsListener.super.onPlaybackSuppressionReasonChanged(eventTime, playbackSuppressionReason);
    }

    @Override
    public final void onPlayerError(EventTime eventTime, PlaybackException error) {
        // onPlayerError and onPlayerErrorChanged both forward to the default, so playback failures
        // trigger nothing here.
        AnalyticsListener.super.onPlayerError(eventTime, error);
    }

    @Override
    public final void onPlayerErrorChanged(EventTime eventTime, PlaybackException error) {
        AnalyticsListener.super.onPlayerErrorChanged(eventTime, error);
    }

    @Override
    public final void onPlayerReleased(EventTime eventTime) {
        // Player release does not clear the activity reference; the field stays set for the
        // listener's lifetime.
        AnalyticsListener.super.onPlayerReleased(eventTime);
    }

    @Override
    public final void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
        // This combined playWhenReady-and-state callback carries the same information as
        // onPlayWhenReadyChanged and onPlaybackStateChanged, and is forwarded like them.
        AnalyticsListener.super.onPlayerStateChanged(eventTime, playWhenReady, playbackState);
    }

    @Override
    public final void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onPlaylistMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, oldPosition, newPosition, reason);
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // Both discontinuity overloads are forwarded, so seeks and period transitions leave no
        // trace here.
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, reason);
    }

    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        // First-frame rendering, including the output object and the render time, is not recorded.
        AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
    }

    @Override
    public final void onRendererReadyChanged(EventTime eventTime, int rendererIndex, int rendererTrackType, boolean isRendererReady) {
        AnalyticsListener.super.onRendererReadyChanged(eventTime, rendererIndex, rendererTrackType, isRendererReady);
    }

    @Override
    public final void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
        AnalyticsListener.super.onRepeatModeChanged(eventTime, repeatMode);
    }

    @Override
    public final void onSeekBackIncrementChanged(EventTime eventTime, long seekBackIncrementMs) {
        AnalyticsListener.super.onSeekBackIncrementChanged(eventTime, seekBackIncrementMs);
    }

    @Override
    public final void onSeekForwardIncrementChanged(EventTime eventTime, long seekForwardIncrementMs) {
        AnalyticsListener.super.onSeekForwardIncrementChanged(eventTime, seekForwardIncrementMs);
    }

    @Override
    public final void onSeekStarted(EventTime eventTime) {
        AnalyticsListener.super.onSeekStarted(eventTime);
    }

    @Override
    public final void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
        AnalyticsListener.super.onShuffleModeChanged(eventTime, shuffleModeEnabled);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
        AnalyticsListener.super.onSkipSilenceEnabledChanged(eventTime, skipSilenceEnabled);
    }

    @Override
    public final void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
        AnalyticsListener.super.onSurfaceSizeChanged(eventTime, width, height);
    }

    @Override
    public final void onTimelineChanged(EventTime eventTime, int reason) {
        AnalyticsListener.super.onTimelineChanged(eventTime, reason);
    }

    @Override
    public final void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {
        AnalyticsListener.super.onTrackSelectionParametersChanged(eventTime, trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
        // Track changes are ignored, so this listener never influences track selection even though
        // it saves bitrate data.
        AnalyticsListener.super.onTracksChanged(eventTime, tracks);
    }

    @Override
    public final void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onUpstreamDiscarded(eventTime, mediaLoadData);
    }

    @Override
    public final void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {
        // Video codec errors are forwarded like the audio ones, with no logging in this class.
        AnalyticsListener.super.onVideoCodecError(eventTime, videoCodecError);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName, initializationDurationMs);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // As with audio, both video decoder initialization overloads forward to the default.
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public final void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
        AnalyticsListener.super.onVideoDecoderReleased(eventTime, decoderName);
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        // Video enable and disable counters, including dropped and rendered buffer totals, are not
        // read.
        AnalyticsListener.super.onVideoDisabled(eventTime, decoderCounters);
    }

    @Override
    public final void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onVideoEnabled(eventTime, decoderCounters);
    }

    @Override
    public final void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        // The total processing offset in microseconds and the frame count it covers are ignored.
        AnalyticsListener.super.onVideoFrameProcessingOffset(eventTime, totalProcessingOffsetUs, frameCount);
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The VideoSize overload above and this per-field overload report the same size change;
        // both are forwarded.
        AnalyticsListener.super.onVideoSizeChanged(eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public final void onVolumeChanged(EventTime eventTime, float volume) {
        // Like every callback except onBandwidthEstimate, volume changes only reach the interface
        // default.
        AnalyticsListener.super.onVolumeChanged(eventTime, volume);
    }
}
