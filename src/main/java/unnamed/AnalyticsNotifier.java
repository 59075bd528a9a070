/*
 * Sends one analytics event to one listener at a time, for use with a ListenerSet. The stored
 * event time, index and flag are passed to one of three static methods of
 * DefaultAnalyticsCollector, chosen by kind.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsNotifier implements ListenerSet.Event {
    /**
     * Value 0 goes to o0, value 1 to k0, and any other value to H.
     */
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final boolean flag;
    public final int index;

    public AnalyticsNotifier(AnalyticsListener.EventTime eventTime, int index, int kind, boolean flag) {
        super();
        this.kind = kind;
        this.eventTime = eventTime;
        this.flag = flag;
        this.index = index;
    }

    @Override
    public final void invoke(Object object) {
        switch (this.kind) {
            default: {
                DefaultAnalyticsCollector.H(this.eventTime, this.index, this.flag, (AnalyticsListener)object);
                return;
            }
            case 1: {
                DefaultAnalyticsCollector.k0(this.eventTime, this.index, this.flag, (AnalyticsListener)object);
                return;
            }
            case 0: 
        }
        DefaultAnalyticsCollector.o0(this.eventTime, this.index, this.flag, (AnalyticsListener)object);
    }

    /**
     * Shorter form that always uses kind 1, so invoke calls k0.
     */
    public AnalyticsNotifier(AnalyticsListener.EventTime eventTime, int index, boolean flag) {
        this.kind = 1;
        this.eventTime = eventTime;
        this.index = index;
        this.flag = flag;
    }
}
