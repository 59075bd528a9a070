/*
 * Lets a ListenerSet deliver an event. invoke casts each listener and passes it, with the stored
 * event time and counters, to one of four static DefaultAnalyticsCollector methods chosen by
 * caseIndex.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/** Forwards decoder-counter events to DefaultAnalyticsCollector. */
public final class AnalyticsEvent2 implements ListenerSet.Event {
    public final int caseIndex;

    public final AnalyticsListener.EventTime eventTime;
    public final DecoderCounters counters;


    public AnalyticsEvent2(AnalyticsListener.EventTime eventTime, DecoderCounters
            counters, int caseIndex) {
        this.caseIndex = caseIndex;
        this.eventTime = eventTime;
        this.counters = counters;
    }

    @Override
    public final void invoke(Object listener) {
        // A listener that is not an AnalyticsListener fails here with ClassCastException before
        // any dispatch.
        AnalyticsListener alListener = (AnalyticsListener) listener;
        switch (caseIndex) {
            case 0: DefaultAnalyticsCollector.K(eventTime, counters, alListener); break;
            case 1: DefaultAnalyticsCollector.D(eventTime, counters, alListener); break;
            case 2: DefaultAnalyticsCollector.T(eventTime, counters, alListener); break;
            // Any index other than 0, 1 or 2 goes to C.
            default: DefaultAnalyticsCollector.C(eventTime, counters, alListener); break;
        }
    }
}
