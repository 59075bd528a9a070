/*
 * A ListenerSet event that passes its stored EventTime and the listener to one of the static
 * DefaultAnalyticsCollector methods, chosen by eventType.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEvent implements ListenerSet.Event {
    
    public AnalyticsEvent(AnalyticsListener.EventTime eventTime, int type) {
        this.eventType = type;
        this.eventTime = eventTime;
    }

    public final int eventType;
    public final AnalyticsListener.EventTime eventTime;

    @Override
    public final void invoke(Object listener) {
        // Types 0 to 4 each go to their own method; any other value, negatives included, falls
        // through to Y. A listener that is not an AnalyticsListener fails the cast with
        // ClassCastException.
        switch (this.eventType) {
            case 0:
                DefaultAnalyticsCollector.c0(eventTime, (AnalyticsListener) listener);
                break;
            case 1:
                DefaultAnalyticsCollector.m(eventTime, (AnalyticsListener) listener);
                break;
            case 2:
                DefaultAnalyticsCollector.j0(eventTime, (AnalyticsListener) listener);
                break;
            case 3:
                DefaultAnalyticsCollector.b(eventTime, (AnalyticsListener) listener);
                break;
            case 4:
                DefaultAnalyticsCollector.u(eventTime, (AnalyticsListener) listener);
                break;
            default:
                DefaultAnalyticsCollector.Y(eventTime, (AnalyticsListener) listener);
                break;
        }
    }
}
