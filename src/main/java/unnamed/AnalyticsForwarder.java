/*
 * Receives every media3 analytics callback for a player shown in a LiveTvView. Only bandwidth
 * estimates are handled here: a positive estimate is turned from bits per second into kilobits per
 * second and saved through Analytics.setDurationLimit with the view's Context. Every other
 * callback, including the overloads AnalyticsListener declares side by side, goes unchanged to the
 * interface's default method. No state is kept besides the view.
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

import java.io.IOException;
import java.util.List;

public final class AnalyticsForwarder implements AnalyticsListener {
    /**
     * Read only for its Context when a bandwidth estimate arrives.
     */
    public final LiveTvView view;

    public AnalyticsForwarder(LiveTvView view) {
        this.view = view;
    }

    /**
     * In media3 the three values are the total load time in milliseconds, the bytes loaded and the
     * bitrate estimate in bits per second; here they are named list, first and second, and only
     * second is used.
     */
    @Override public final void onBandwidthEstimate(EventTime eventTime,
                                              int list, long first, long second) {
        // Zero or negative estimates are dropped. 3,200,000 bits per second is reported as 3200 by
        // integer division, while 999 passes this check and is reported as 0.
        if (second > 0) {
            Analytics.setDurationLimit(view.getContext(), second / 1000L);
        }
    }

    /**
     * From here on each callback passes its own arguments in the same order to the
     * AnalyticsListener default; nothing is filtered, converted or caught on the way.
     */
    @Override
    public final void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        AnalyticsListener.super.onAudioAttributesChanged(eventTime, audioAttributes);
    }

    @Override
    public final void onAudioCodecError(EventTime eventTime, Exception exception) {
        AnalyticsListener.super.onAudioCodecError(eventTime, exception);
    }

    /**
     * This three-argument form and the four-argument one near the end are separate overloads, and
     * each reaches the matching default overload, so neither is turned into the other.
     */
    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String string, long l) {
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, string, l);
    }

    @Override
    public final void onAudioDecoderReleased(EventTime eventTime, String string) {
        AnalyticsListener.super.onAudioDecoderReleased(eventTime, string);
    }

    @Override
    public final void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onAudioDisabled(eventTime, decoderCounters);
    }

    @Override
    public final void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onAudioEnabled(eventTime, decoderCounters);
    }

    /**
     * The argument of type Format comes first, then the DecoderReuseEvaluation, and both go on in
     * that order.
     */
    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format decoderReuseEvaluation, DecoderReuseEvaluation decoderReuseEvaluation2) {
        AnalyticsListener.super.onAudioInputFormatChanged(eventTime, decoderReuseEvaluation, decoderReuseEvaluation2);
    }

    @Override
    public final void onAudioPositionAdvancing(EventTime eventTime, long l) {
        AnalyticsListener.super.onAudioPositionAdvancing(eventTime, l);
    }

    @Override
    public final void onAudioSessionIdChanged(EventTime eventTime, int n) {
        AnalyticsListener.super.onAudioSessionIdChanged(eventTime, n);
    }

    @Override
    public final void onAudioSinkError(EventTime eventTime, Exception exception) {
        AnalyticsListener.super.onAudioSinkError(eventTime, exception);
    }

    @Override
    public final void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsListener.super.onAudioTrackInitialized(eventTime, audioTrackConfig);
    }

    @Override
    public final void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsListener.super.onAudioTrackReleased(eventTime, audioTrackConfig);
    }

    /**
     * In media3 these are the buffer size in bytes, the buffer size in milliseconds and the time
     * since the sink was last fed, passed on unchanged.
     */
    @Override
    public final void onAudioUnderrun(EventTime eventTime, int n, long l, long l2) {
        AnalyticsListener.super.onAudioUnderrun(eventTime, n, l, l2);
    }

    @Override
    public final void onAvailableCommandsChanged(EventTime eventTime, Player.Commands commands) {
        AnalyticsListener.super.onAvailableCommandsChanged(eventTime, commands);
    }

    /**
     * The CueGroup form; the overload taking a plain List is forwarded separately further down.
     */
    @Override
    public final void onCues(EventTime eventTime, CueGroup cueGroup) {
        AnalyticsListener.super.onCues(eventTime, cueGroup);
    }

    @Override
    public final void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {
        AnalyticsListener.super.onDeviceInfoChanged(eventTime, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(EventTime eventTime, int n, boolean bl) {
        AnalyticsListener.super.onDeviceVolumeChanged(eventTime, n, bl);
    }

    @Override
    public final void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
    }

    @Override
    public final void onDrmKeysLoaded(EventTime eventTime) {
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

    /**
     * The form without a state; the overload with an int state is forwarded separately further
     * down.
     */
    @Override
    public final void onDrmSessionAcquired(EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime);
    }

    @Override
    public final void onDrmSessionManagerError(EventTime eventTime, Exception exception) {
        AnalyticsListener.super.onDrmSessionManagerError(eventTime, exception);
    }

    @Override
    public final void onDrmSessionReleased(EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionReleased(eventTime);
    }

    /**
     * The dropped-frame count and the elapsed milliseconds go on as received.
     */
    @Override
    public final void onDroppedVideoFrames(EventTime eventTime, int n, long l) {
        AnalyticsListener.super.onDroppedVideoFrames(eventTime, n, l);
    }

    /**
     * Unlike the others it gets the Player and the batched Events instead of an EventTime, and
     * passes both on.
     */
    @Override
    public final void onEvents(Player player, Events events) {
        AnalyticsListener.super.onEvents(player, events);
    }

    /**
     * onIsLoadingChanged and onLoadingChanged below both exist in AnalyticsListener and are
     * forwarded independently.
     */
    @Override
    public final void onIsLoadingChanged(EventTime eventTime, boolean bl) {
        AnalyticsListener.super.onIsLoadingChanged(eventTime, bl);
    }

    @Override
    public final void onIsPlayingChanged(EventTime eventTime, boolean bl) {
        AnalyticsListener.super.onIsPlayingChanged(eventTime, bl);
    }

    @Override
    public final void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public final void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
    }

    /**
     * The IOException is only passed on, never thrown here; the boolean is media3's flag for
     * whether the load was cancelled.
     */
    @Override
    public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException iOException, boolean bl) {
        AnalyticsListener.super.onLoadError(eventTime, loadEventInfo, mediaLoadData, iOException, bl);
    }

    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
    }

    /**
     * The overload that adds an int, in media3 the retry count; the three-argument form above is
     * forwarded on its own.
     */
    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int n) {
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData, n);
    }

    @Override
    public final void onLoadingChanged(EventTime eventTime, boolean bl) {
        AnalyticsListener.super.onLoadingChanged(eventTime, bl);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(EventTime eventTime, long l) {
        AnalyticsListener.super.onMaxSeekToPreviousPositionChanged(eventTime, l);
    }

    @Override
    public final void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int n) {
        AnalyticsListener.super.onMediaItemTransition(eventTime, mediaItem, n);
    }

    @Override
    public final void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onMediaMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public final void onMetadata(EventTime eventTime, Metadata metadata) {
        AnalyticsListener.super.onMetadata(eventTime, metadata);
    }

    /**
     * The play-when-ready flag with its reason here, the playback state alone below, and the
     * combined onPlayerStateChanged further down are three separate callbacks, each forwarded as
     * is.
     */
    @Override
    public final void onPlayWhenReadyChanged(EventTime eventTime, boolean bl, int n) {
        AnalyticsListener.super.onPlayWhenReadyChanged(eventTime, bl, n);
    }

    @Override
    public final void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        AnalyticsListener.super.onPlaybackParametersChanged(eventTime, playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(EventTime eventTime, int n) {
        AnalyticsListener.super.onPlaybackStateChanged(eventTime, n);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(EventTime eventTime, int n) {
        AnalyticsListener.super.onPlaybackSuppressionReasonChanged(eventTime, n);
    }

    @Override
    public final void onPlayerError(EventTime eventTime, PlaybackException playbackException) {
        AnalyticsListener.super.onPlayerError(eventTime, playbackException);
    }

    /**
     * In media3 this may carry null when an error is cleared; the value is forwarded without a
     * null check.
     */
    @Override
    public final void onPlayerErrorChanged(EventTime eventTime, PlaybackException playbackException) {
        AnalyticsListener.super.onPlayerErrorChanged(eventTime, playbackException);
    }

    @Override
    public final void onPlayerReleased(EventTime eventTime) {
        AnalyticsListener.super.onPlayerReleased(eventTime);
    }

    @Override
    public final void onPlayerStateChanged(EventTime eventTime, boolean bl, int n) {
        AnalyticsListener.super.onPlayerStateChanged(eventTime, bl, n);
    }

    @Override
    public final void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onPlaylistMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, int n) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, n);
    }

    /**
     * The form with old and new PositionInfo; the one above carries only the reason code.
     */
    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int n) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, positionInfo, positionInfo2, n);
    }

    /**
     * The Object is the rendering output media3 reports, and the long is the render time in
     * milliseconds.
     */
    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object object, long l) {
        AnalyticsListener.super.onRenderedFirstFrame(eventTime, object, l);
    }

    /**
     * Renderer index, track type and the ready flag, forwarded in that order.
     */
    @Override
    public final void onRendererReadyChanged(EventTime eventTime, int n, int n2, boolean bl) {
        AnalyticsListener.super.onRendererReadyChanged(eventTime, n, n2, bl);
    }

    @Override
    public final void onRepeatModeChanged(EventTime eventTime, int n) {
        AnalyticsListener.super.onRepeatModeChanged(eventTime, n);
    }

    @Override
    public final void onSeekBackIncrementChanged(EventTime eventTime, long l) {
        AnalyticsListener.super.onSeekBackIncrementChanged(eventTime, l);
    }

    @Override
    public final void onSeekForwardIncrementChanged(EventTime eventTime, long l) {
        AnalyticsListener.super.onSeekForwardIncrementChanged(eventTime, l);
    }

    @Override
    public final void onSeekStarted(EventTime eventTime) {
        AnalyticsListener.super.onSeekStarted(eventTime);
    }

    @Override
    public final void onShuffleModeChanged(EventTime eventTime, boolean bl) {
        AnalyticsListener.super.onShuffleModeChanged(eventTime, bl);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(EventTime eventTime, boolean bl) {
        AnalyticsListener.super.onSkipSilenceEnabledChanged(eventTime, bl);
    }

    /**
     * Width and height of the new surface in pixels.
     */
    @Override
    public final void onSurfaceSizeChanged(EventTime eventTime, int n, int n2) {
        AnalyticsListener.super.onSurfaceSizeChanged(eventTime, n, n2);
    }

    @Override
    public final void onTimelineChanged(EventTime eventTime, int n) {
        AnalyticsListener.super.onTimelineChanged(eventTime, n);
    }

    @Override
    public final void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {
        AnalyticsListener.super.onTrackSelectionParametersChanged(eventTime, trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
        AnalyticsListener.super.onTracksChanged(eventTime, tracks);
    }

    @Override
    public final void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onUpstreamDiscarded(eventTime, mediaLoadData);
    }

    @Override
    public final void onVideoCodecError(EventTime eventTime, Exception exception) {
        AnalyticsListener.super.onVideoCodecError(eventTime, exception);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String string, long l) {
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, string, l);
    }

    @Override
    public final void onVideoDecoderReleased(EventTime eventTime, String string) {
        AnalyticsListener.super.onVideoDecoderReleased(eventTime, string);
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onVideoDisabled(eventTime, decoderCounters);
    }

    @Override
    public final void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onVideoEnabled(eventTime, decoderCounters);
    }

    /**
     * In media3 the total processing offset in microseconds and the frame count it covers.
     */
    @Override
    public final void onVideoFrameProcessingOffset(EventTime eventTime, long l, int n) {
        AnalyticsListener.super.onVideoFrameProcessingOffset(eventTime, l, n);
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format decoderReuseEvaluation, DecoderReuseEvaluation decoderReuseEvaluation2) {
        AnalyticsListener.super.onVideoInputFormatChanged(eventTime, decoderReuseEvaluation, decoderReuseEvaluation2);
    }

    /**
     * The form with width, height, unapplied rotation and pixel ratio; the VideoSize form just
     * below is forwarded separately.
     */
    @Override
    public final void onVideoSizeChanged(EventTime eventTime, int n, int n2, int n3, float f) {
        AnalyticsListener.super.onVideoSizeChanged(eventTime, n, n2, n3, f);
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
    }

    /**
     * Player volume as a float, passed on without range checks.
     */
    @Override
    public final void onVolumeChanged(EventTime eventTime, float f) {
        AnalyticsListener.super.onVolumeChanged(eventTime, f);
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String string, long l, long l2) {
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, string, l, l2);
    }

    /**
     * The plain List overload of onCues, forwarded without conversion to a CueGroup.
     */
    @Override
    public final void onCues(EventTime eventTime, List list) {
        AnalyticsListener.super.onCues(eventTime, list);
    }

    /**
     * The int here is the DRM session state in media3.
     */
    @Override
    public final void onDrmSessionAcquired(EventTime eventTime, int n) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime, n);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String string, long l, long l2) {
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, string, l, l2);
    }
}
