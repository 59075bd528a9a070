/*
 * Delivers one analytics event to each AnalyticsListener by calling a DefaultAnalyticsCollector
 * static method with the captured event time, code and time. Which constructor was used decides
 * the method: type 0 calls e and type 1 calls b0.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEvent5 implements ListenerSet.Event {
    public final int type;
    public final AnalyticsListener.EventTime eventTime;
    public final int code;
    public final long time;

    /**
     * Argument order picks the type: (eventTime, int, long) gives type 0.
     */
    public AnalyticsEvent5(AnalyticsListener.EventTime eventTime, int i, long j) {
        this.type = 0;
        this.eventTime = eventTime;
        this.code = i;
        this.time = j;
    }

    @Override
    public final void invoke(Object listener) {
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        switch (this.type) {
            case 0:
                DefaultAnalyticsCollector.e(this.eventTime, this.code, this.time, analyticsListener);
                return;
            default:
                AnalyticsListener.EventTime eventTime = this.eventTime;
                long j = this.time;
                DefaultAnalyticsCollector.b0(eventTime, this.code, j, analyticsListener);
                return;
        }
    }

    /**
     * The reversed order (eventTime, long, int) gives type 1, which routes to b0 with the same
     * values.
     */
    public AnalyticsEvent5(AnalyticsListener.EventTime eventTime, long j, int i) {
        this.type = 1;
        this.eventTime = eventTime;
        this.time = j;
        this.code = i;
    }
}
