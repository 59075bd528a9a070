/*
 * Carries one event time and error to every listener that ListenerSet invokes it for. invoke casts
 * the listener and forwards all three to a DefaultAnalyticsCollector static method chosen by kind.
 * The fields are final, so repeated invokes pass identical values.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/** Evento com erro repassado a um {@link AnalyticsListener}. */
public final class AnalyticsEvent4 implements ListenerSet.Event {

    /** Momento do evento. */
    public final AnalyticsListener.EventTime eventTime;
    /** Erro repassado ao listener. */
    public final Exception error;
    /**
     * 0, 1 and 2 select k, e0 and Z; every other value selects m0.
     */
    public final int kind;

    public AnalyticsEvent4(AnalyticsListener.EventTime eventTime, Exception error, int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.error = error;
    }

    @Override
    public final void invoke(Object listener) {
        int i = this.kind;
        // A listener of another type fails here with ClassCastException before any forwarding.
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.k(eventTime, error, analyticsListener);
                break;
            case 1:
                DefaultAnalyticsCollector.e0(eventTime, error, analyticsListener);
                break;
            case 2:
                DefaultAnalyticsCollector.Z(eventTime, error, analyticsListener);
                break;
            default:
                DefaultAnalyticsCollector.m0(eventTime, error, analyticsListener);
                break;
        }
    }
}
