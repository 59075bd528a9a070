/*
 * Receives every media3 analytics callback for a player shown in a LiveTvView. Only bandwidth
 * estimates are handled here: a positive estimate is turned from bits per second into kilobits per
 * second and given to AnalyticsSender with the view's Context. Every other callback, including the
 * overloads AnalyticsListener declares side by side, goes unchanged to the matching static method
 * of AnalyticsDefaults, with this listener as the first argument, so that class decides what each
 * event does. No state is kept besides the view.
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
            AnalyticsSender.recordBandwidthKbps(view.getContext(), second / 1000L);
        }
    }

    /**
     * From here on each callback passes this, then its own arguments in the same order, to
     * AnalyticsDefaults; nothing is filtered, converted or caught on the way.
     */
    @Override
    public final void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
        AnalyticsDefaults.onAudioAttributesChanged(this, eventTime, audioAttributes);
    }

    @Override
    public final void onAudioCodecError(EventTime eventTime, Exception exception) {
        AnalyticsDefaults.onAudioCodecError(this, eventTime, exception);
    }

    /**
     * This three-argument form and the four-argument one near the end are separate overloads, and
     * each reaches the matching AnalyticsDefaults overload, so neither is turned into the other.
     */
    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String string, long l) {
        AnalyticsDefaults.onAudioDecoderInitialized(this, eventTime, string, l);
    }

    @Override
    public final void onAudioDecoderReleased(EventTime eventTime, String string) {
        AnalyticsDefaults.onAudioDecoderReleased(this, eventTime, string);
    }

    @Override
    public final void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsDefaults.onAudioDisabled(this, eventTime, decoderCounters);
    }

    @Override
    public final void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsDefaults.onAudioEnabled(this, eventTime, decoderCounters);
    }

    /**
     * The argument of type Format comes first, then the DecoderReuseEvaluation, and both go on in
     * that order.
     */
    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format decoderReuseEvaluation, DecoderReuseEvaluation decoderReuseEvaluation2) {
        AnalyticsDefaults.onAudioInputFormatChanged(this, eventTime, decoderReuseEvaluation, decoderReuseEvaluation2);
    }

    @Override
    public final void onAudioPositionAdvancing(EventTime eventTime, long l) {
        AnalyticsDefaults.onAudioPositionAdvancing(this, eventTime, l);
    }

    @Override
    public final void onAudioSessionIdChanged(EventTime eventTime, int n) {
        AnalyticsDefaults.onAudioSessionIdChanged(this, eventTime, n);
    }

    @Override
    public final void onAudioSinkError(EventTime eventTime, Exception exception) {
        AnalyticsDefaults.onAudioSinkError(this, eventTime, exception);
    }

    @Override
    public final void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsDefaults.onAudioTrackInitialized(this, eventTime, audioTrackConfig);
    }

    @Override
    public final void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsDefaults.onAudioTrackReleased(this, eventTime, audioTrackConfig);
    }

    /**
     * In media3 these are the buffer size in bytes, the buffer size in milliseconds and the time
     * since the sink was last fed, passed on unchanged.
     */
    @Override
    public final void onAudioUnderrun(EventTime eventTime, int n, long l, long l2) {
        AnalyticsDefaults.onAudioUnderrun(this, eventTime, n, l, l2);
    }

    @Override
    public final void onAvailableCommandsChanged(EventTime eventTime, Player.Commands commands) {
        AnalyticsDefaults.onAvailableCommandsChanged(this, eventTime, commands);
    }

    /**
     * The CueGroup form; the overload taking a plain List is forwarded separately further down.
     */
    @Override
    public final void onCues(EventTime eventTime, CueGroup cueGroup) {
        AnalyticsDefaults.onCues(this, eventTime, cueGroup);
    }

    @Override
    public final void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {
        AnalyticsDefaults.onDeviceInfoChanged(this, eventTime, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(EventTime eventTime, int n, boolean bl) {
        AnalyticsDefaults.onDeviceVolumeChanged(this, eventTime, n, bl);
    }

    @Override
    public final void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsDefaults.onDownstreamFormatChanged(this, eventTime, mediaLoadData);
    }

    @Override
    public final void onDrmKeysLoaded(EventTime eventTime) {
        AnalyticsDefaults.onDrmKeysLoaded(this, eventTime);
    }

    @Override
    public final void onDrmKeysRemoved(EventTime eventTime) {
        AnalyticsDefaults.onDrmKeysRemoved(this, eventTime);
    }

    @Override
    public final void onDrmKeysRestored(EventTime eventTime) {
        AnalyticsDefaults.onDrmKeysRestored(this, eventTime);
    }

    /**
     * The form without a state; the overload with an int state is forwarded separately further
     * down.
     */
    @Override
    public final void onDrmSessionAcquired(EventTime eventTime) {
        AnalyticsDefaults.onDrmSessionAcquired(this, eventTime);
    }

    @Override
    public final void onDrmSessionManagerError(EventTime eventTime, Exception exception) {
        AnalyticsDefaults.onDrmSessionManagerError(this, eventTime, exception);
    }

    @Override
    public final void onDrmSessionReleased(EventTime eventTime) {
        AnalyticsDefaults.onDrmSessionReleased(this, eventTime);
    }

    /**
     * The dropped-frame count and the elapsed milliseconds go on as received.
     */
    @Override
    public final void onDroppedVideoFrames(EventTime eventTime, int n, long l) {
        AnalyticsDefaults.onDroppedVideoFrames(this, eventTime, n, l);
    }

    /**
     * Unlike the others it gets the Player and the batched Events instead of an EventTime, and
     * passes both on.
     */
    @Override
    public final void onEvents(Player player, Events events) {
        AnalyticsDefaults.onEvents(this, player, events);
    }

    /**
     * onIsLoadingChanged and onLoadingChanged below both exist in AnalyticsListener and are
     * forwarded independently.
     */
    @Override
    public final void onIsLoadingChanged(EventTime eventTime, boolean bl) {
        AnalyticsDefaults.onIsLoadingChanged(this, eventTime, bl);
    }

    @Override
    public final void onIsPlayingChanged(EventTime eventTime, boolean bl) {
        AnalyticsDefaults.onIsPlayingChanged(this, eventTime, bl);
    }

    @Override
    public final void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsDefaults.onLoadCanceled(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public final void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsDefaults.onLoadCompleted(this, eventTime, loadEventInfo, mediaLoadData);
    }

    /**
     * The IOException is only passed on, never thrown here; the boolean is media3's flag for
     * whether the load was cancelled.
     */
    @Override
    public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException iOException, boolean bl) {
        AnalyticsDefaults.onLoadError(this, eventTime, loadEventInfo, mediaLoadData, iOException, bl);
    }

    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsDefaults.onLoadStarted(this, eventTime, loadEventInfo, mediaLoadData);
    }

    /**
     * The overload that adds an int, in media3 the retry count; the three-argument form above is
     * forwarded on its own.
     */
    @Override
    public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int n) {
        AnalyticsDefaults.onLoadStarted(this, eventTime, loadEventInfo, mediaLoadData, n);
    }

    @Override
    public final void onLoadingChanged(EventTime eventTime, boolean bl) {
        AnalyticsDefaults.onLoadingChanged(this, eventTime, bl);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(EventTime eventTime, long l) {
        AnalyticsDefaults.onMaxSeekToPreviousPositionChanged(this, eventTime, l);
    }

    @Override
    public final void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int n) {
        AnalyticsDefaults.onMediaItemTransition(this, eventTime, mediaItem, n);
    }

    @Override
    public final void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsDefaults.onMediaMetadataChanged(this, eventTime, mediaMetadata);
    }

    @Override
    public final void onMetadata(EventTime eventTime, Metadata metadata) {
        AnalyticsDefaults.onMetadata(this, eventTime, metadata);
    }

    /**
     * The play-when-ready flag with its reason here, the playback state alone below, and the
     * combined onPlayerStateChanged further down are three separate callbacks, each forwarded as
     * is.
     */
    @Override
    public final void onPlayWhenReadyChanged(EventTime eventTime, boolean bl, int n) {
        AnalyticsDefaults.onPlayWhenReadyChanged(this, eventTime, bl, n);
    }

    @Override
    public final void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
        AnalyticsDefaults.onPlaybackParametersChanged(this, eventTime, playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(EventTime eventTime, int n) {
        AnalyticsDefaults.onPlaybackStateChanged(this, eventTime, n);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(EventTime eventTime, int n) {
        AnalyticsDefaults.onPlaybackSuppressionReasonChanged(this, eventTime, n);
    }

    @Override
    public final void onPlayerError(EventTime eventTime, PlaybackException playbackException) {
        AnalyticsDefaults.onPlayerError(this, eventTime, playbackException);
    }

    /**
     * In media3 this may carry null when an error is cleared; the value is forwarded without a
     * null check.
     */
    @Override
    public final void onPlayerErrorChanged(EventTime eventTime, PlaybackException playbackException) {
        AnalyticsDefaults.onPlayerErrorChanged(this, eventTime, playbackException);
    }

    @Override
    public final void onPlayerReleased(EventTime eventTime) {
        AnalyticsDefaults.onPlayerReleased(this, eventTime);
    }

    @Override
    public final void onPlayerStateChanged(EventTime eventTime, boolean bl, int n) {
        AnalyticsDefaults.onPlayerStateChanged(this, eventTime, bl, n);
    }

    @Override
    public final void onPlaylistMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsDefaults.onPlaylistMetadataChanged(this, eventTime, mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, int n) {
        AnalyticsDefaults.onPositionDiscontinuity(this, eventTime, n);
    }

    /**
     * The form with old and new PositionInfo; the one above carries only the reason code.
     */
    @Override
    public final void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int n) {
        AnalyticsDefaults.onPositionDiscontinuity(this, eventTime, positionInfo, positionInfo2, n);
    }

    /**
     * The Object is the rendering output media3 reports, and the long is the render time in
     * milliseconds.
     */
    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object object, long l) {
        AnalyticsDefaults.onRenderedFirstFrame(this, eventTime, object, l);
    }

    /**
     * Renderer index, track type and the ready flag, forwarded in that order.
     */
    @Override
    public final void onRendererReadyChanged(EventTime eventTime, int n, int n2, boolean bl) {
        AnalyticsDefaults.onRendererReadyChanged(this, eventTime, n, n2, bl);
    }

    @Override
    public final void onRepeatModeChanged(EventTime eventTime, int n) {
        AnalyticsDefaults.onRepeatModeChanged(this, eventTime, n);
    }

    @Override
    public final void onSeekBackIncrementChanged(EventTime eventTime, long l) {
        AnalyticsDefaults.onSeekBackIncrementChanged(this, eventTime, l);
    }

    @Override
    public final void onSeekForwardIncrementChanged(EventTime eventTime, long l) {
        AnalyticsDefaults.onSeekForwardIncrementChanged(this, eventTime, l);
    }

    @Override
    public final void onSeekStarted(EventTime eventTime) {
        AnalyticsDefaults.onSeekStarted(this, eventTime);
    }

    @Override
    public final void onShuffleModeChanged(EventTime eventTime, boolean bl) {
        AnalyticsDefaults.onShuffleModeChanged(this, eventTime, bl);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(EventTime eventTime, boolean bl) {
        AnalyticsDefaults.onSkipSilenceEnabledChanged(this, eventTime, bl);
    }

    /**
     * Width and height of the new surface in pixels.
     */
    @Override
    public final void onSurfaceSizeChanged(EventTime eventTime, int n, int n2) {
        AnalyticsDefaults.onSurfaceSizeChanged(this, eventTime, n, n2);
    }

    @Override
    public final void onTimelineChanged(EventTime eventTime, int n) {
        AnalyticsDefaults.onTimelineChanged(this, eventTime, n);
    }

    @Override
    public final void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {
        AnalyticsDefaults.onTrackSelectionParametersChanged(this, eventTime, trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
        AnalyticsDefaults.onTracksChanged(this, eventTime, tracks);
    }

    @Override
    public final void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsDefaults.onUpstreamDiscarded(this, eventTime, mediaLoadData);
    }

    @Override
    public final void onVideoCodecError(EventTime eventTime, Exception exception) {
        AnalyticsDefaults.onVideoCodecError(this, eventTime, exception);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String string, long l) {
        AnalyticsDefaults.onVideoDecoderInitialized(this, eventTime, string, l);
    }

    @Override
    public final void onVideoDecoderReleased(EventTime eventTime, String string) {
        AnalyticsDefaults.onVideoDecoderReleased(this, eventTime, string);
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsDefaults.onVideoDisabled(this, eventTime, decoderCounters);
    }

    @Override
    public final void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsDefaults.onVideoEnabled(this, eventTime, decoderCounters);
    }

    /**
     * In media3 the total processing offset in microseconds and the frame count it covers.
     */
    @Override
    public final void onVideoFrameProcessingOffset(EventTime eventTime, long l, int n) {
        AnalyticsDefaults.onVideoFrameProcessingOffset(this, eventTime, l, n);
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format decoderReuseEvaluation, DecoderReuseEvaluation decoderReuseEvaluation2) {
        AnalyticsDefaults.onVideoInputFormatChanged(this, eventTime, decoderReuseEvaluation, decoderReuseEvaluation2);
    }

    /**
     * The form with width, height, unapplied rotation and pixel ratio; the VideoSize form just
     * below is forwarded separately.
     */
    @Override
    public final void onVideoSizeChanged(EventTime eventTime, int n, int n2, int n3, float f) {
        AnalyticsDefaults.onVideoSizeChanged(this, eventTime, n, n2, n3, f);
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        AnalyticsDefaults.onVideoSizeChanged(this, eventTime, videoSize);
    }

    /**
     * Player volume as a float, passed on without range checks.
     */
    @Override
    public final void onVolumeChanged(EventTime eventTime, float f) {
        AnalyticsDefaults.onVolumeChanged(this, eventTime, f);
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String string, long l, long l2) {
        AnalyticsDefaults.onAudioDecoderInitialized(this, eventTime, string, l, l2);
    }

    /**
     * The plain List overload of onCues, forwarded without conversion to a CueGroup.
     */
    @Override
    public final void onCues(EventTime eventTime, List list) {
        AnalyticsDefaults.onCues(this, eventTime, list);
    }

    /**
     * The int here is the DRM session state in media3.
     */
    @Override
    public final void onDrmSessionAcquired(EventTime eventTime, int n) {
        AnalyticsDefaults.onDrmSessionAcquired(this, eventTime, n);
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String string, long l, long l2) {
        AnalyticsDefaults.onVideoDecoderInitialized(this, eventTime, string, l, l2);
    }
}
