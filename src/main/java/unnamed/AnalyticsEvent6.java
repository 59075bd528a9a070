/*
 * ListenerSet event that passes its event time and audio track config, together with each
 * listener, to one of two static DefaultAnalyticsCollector methods. Kind 0 picks q and any other
 * kind picks i0.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.audio.AudioSink;

// kind escolhe qual notificação de AudioTrackConfig é repassada ao listener
@SuppressWarnings("deprecation")
public final class AnalyticsEvent6
        implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final AudioSink.AudioTrackConfig audioConfig;

    public AnalyticsEvent6(AnalyticsListener.EventTime eventTime, AudioSink.AudioTrackConfig config, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.audioConfig = config;
    }

    /**
     * The listener is cast to AnalyticsListener, so this event must only go to a set of those. The
     * final fields let one instance be invoked for every listener.
     */
    @Override
    public final void invoke(Object listener) {
        switch (kind) {
            case 0:
                DefaultAnalyticsCollector.q(this.eventTime, this.audioConfig, (AnalyticsListener) listener);
                return;
        }
        DefaultAnalyticsCollector.i0(this.eventTime, this.audioConfig, (AnalyticsListener) listener);
    }
}
