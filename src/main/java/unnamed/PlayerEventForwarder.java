/*
 * The live TV player's listener: state changes, errors and video size go to the LiveTvView. A live
 * HLS source whose playlist turns out finite (a VOD playlist, the list's maintenance video rather
 * than the channel) is failed over through CallbackRunnable3 23 unless it already played.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;

public final class PlayerEventForwarder implements Player.Listener {
    public final LiveTvView owner;
    public final Timeline.Window window = new Timeline.Window();

    public PlayerEventForwarder(LiveTvView owner) {
        this.owner = owner;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        owner.onPlayerState(state);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        owner.onStreamFailed(error.getErrorCodeName());
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        owner.post(new DelayedAction(owner, 19));
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        ListEntry source = owner.currentSource();
        if (source == null || timeline.isEmpty() || !source.url.toLowerCase(java.util.Locale.ROOT).contains(".m3u8")) return;
        timeline.getWindow(0, window);
        if (!window.isLive() && !window.isDynamic && window.durationUs != C.TIME_UNSET) {
            owner.post(new CallbackRunnable3(23, this, source));
        }
    }
}
