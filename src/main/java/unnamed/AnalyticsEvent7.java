/*
 * Deferred listener call for a ListenerSet. It stores an event time and a MediaMetadata, and for
 * each listener passes them together with that listener to a static DefaultAnalyticsCollector
 * method: kind 0 selects B and every other value selects n.
 */
package unnamed;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEvent7 implements ListenerSet.Event
{
    public final int kind;
    public final AnalyticsListener.EventTime eventTime;
    public final MediaMetadata metadata;
    
    public AnalyticsEvent7(final AnalyticsListener.EventTime eventTime, final MediaMetadata metadata, final int kind) {
        this.kind = kind;
        this.eventTime = eventTime;
        this.metadata = metadata;
    }
    
    @Override
    public final void invoke(final Object o) {
        switch (this.kind) {
            default: {
                // The listener argument is cast to AnalyticsListener before it is passed on.
                DefaultAnalyticsCollector.n(this.eventTime, this.metadata, (AnalyticsListener)o);
                break;
            }
            case 0: {
                DefaultAnalyticsCollector.B(this.eventTime, this.metadata, (AnalyticsListener)o);
                break;
            }
        }
    }
}
