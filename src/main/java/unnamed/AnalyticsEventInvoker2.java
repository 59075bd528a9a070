/*
 * A media3 ListenerSet.Event that delivers one analytics callback to each AnalyticsListener in the
 * set. invoke casts the listener and passes it, with the stored EventTime and int i, to one of six
 * static DefaultAnalyticsCollector methods chosen by kind: 0 to F, 1 to L, 2 to s, 3 to d, 4 to U,
 * and any other value to s0.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker2 implements ListenerSet.Event {
    public final int i;
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;

    /**
     * The second argument is i, which is passed through to the callback, and the third is kind,
     * which selects the method.
     */
    public AnalyticsEventInvoker2(AnalyticsListener.EventTime eventTime, int i, int i2) {
        this.kind = i2;
        this.eventTime = eventTime;
        this.i = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        int i = this.kind;
        AnalyticsListener.EventTime eventTime = this.eventTime;
        int i2 = this.i;
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.F(eventTime, i2, analyticsListener);
                return;
            case 1:
                DefaultAnalyticsCollector.L(eventTime, i2, analyticsListener);
                return;
            case 2:
                DefaultAnalyticsCollector.s(eventTime, i2, analyticsListener);
                return;
            case 3:
                DefaultAnalyticsCollector.d(eventTime, i2, analyticsListener);
                return;
            case 4:
                DefaultAnalyticsCollector.U(eventTime, i2, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.s0(eventTime, i2, analyticsListener);
                return;
        }
    }
}
