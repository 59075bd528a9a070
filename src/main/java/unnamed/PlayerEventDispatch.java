/*
 * Carries an event time, a playback error and a selector type. When ListenerSet delivers the
 * event, invoke passes all three to one of two static DefaultAnalyticsCollector methods, with the
 * listener cast to AnalyticsListener.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class PlayerEventDispatch implements ListenerSet.Event {
    public final int type;
    public final AnalyticsListener.EventTime eventTime;
    public final PlaybackException error;

    public PlayerEventDispatch(AnalyticsListener.EventTime eventTime, PlaybackException error, int type) {
        this.type = type;
        this.eventTime = eventTime;
        this.error = error;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Type 0 picks the first target, and every other value falls through to the second.
        switch (this.type) {
            case 0:
                DefaultAnalyticsCollector.S(this.eventTime, this.error, (AnalyticsListener) obj);
                return;
            default:
                DefaultAnalyticsCollector.g(this.eventTime, this.error, (AnalyticsListener) obj);
                return;
        }
    }
}
