/*
 * Holds one analytics event's data (event time, window index and two long values) so that a
 * ListenerSet can replay it on each registered AnalyticsListener through invoke.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker3 implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final int windowIndex;
    public final long positionMs;
    public final long durationMs;

    public AnalyticsEventInvoker3(
            AnalyticsListener.EventTime eventTime,
            int windowIndex,
            long positionMs,
            long durationMs,
            int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }

    @Override
    public final void invoke(Object receiver) {
        // Kind 0 forwards the stored values and the listener to DefaultAnalyticsCollector.c, and
        // every other kind goes to DefaultAnalyticsCollector.r. The receiver is cast to
        // AnalyticsListener, so any other type throws a ClassCastException.
        switch (kind) {
            case 0:
                DefaultAnalyticsCollector.c(
                        eventTime, windowIndex, positionMs, durationMs, (AnalyticsListener) receiver);
                break;
            default:
                DefaultAnalyticsCollector.r(
                        eventTime, windowIndex, positionMs, durationMs, (AnalyticsListener) receiver);
                break;
        }
    }
}
