/*
 * Packs one analytics event, an EventTime with a string value, as a ListenerSet.Event for delivery
 * to each AnalyticsListener. Kind 0 forwards through DefaultAnalyticsCollector.q0 and every other
 * kind through f0.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker implements ListenerSet.Event {

  public final int kind;
  public final AnalyticsListener.EventTime eventTime;
  public final String value;

  public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, String value, int kind) {
    this.kind = kind;
    this.eventTime = eventTime;
    this.value = value;
  }

  @Override
  public final void invoke(Object listenerObj) {
    int k = kind;
    AnalyticsListener listener = (AnalyticsListener) listenerObj;
    switch (k) {
      case 0:
        DefaultAnalyticsCollector.q0(eventTime, value, listener);
        break;
      default:
        DefaultAnalyticsCollector.f0(eventTime, value, listener);
        break;
    }
  }
}
