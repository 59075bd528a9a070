/*
 * Holds one load event's time, load info and media data so that a ListenerSet can replay the event
 * to each AnalyticsListener, with kind choosing which of two static collector methods receives it.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

public final class LoadEventNotifier3 implements ListenerSet.Event {
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaLoadData;

    public LoadEventNotifier3(AnalyticsListener.EventTime eventTime, LoadEventInfo loadInfo, MediaLoadData mediaLoadData, int i) {
        kind = i;
        this.eventTime = eventTime;
        this.loadInfo = loadInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        int i = kind;
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        // Kind 0 routes to DefaultAnalyticsCollector.t and every other value routes to a0; both
        // receive the same three fields plus the cast listener.
        switch (i) {
            case 0:
                DefaultAnalyticsCollector.t(this.eventTime, this.loadInfo, this.mediaLoadData, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.a0(this.eventTime, this.loadInfo, this.mediaLoadData, analyticsListener);
                return;
        }
    }
}
