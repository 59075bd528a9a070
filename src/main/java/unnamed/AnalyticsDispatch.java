/*
 * Carries an event time and a boolean for later delivery through a media3 ListenerSet. On invoke
 * it forwards both, with the listener, to one of four static DefaultAnalyticsCollector methods
 * chosen by eventType.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsDispatch implements ListenerSet.Event {

  /** Which collector callback to invoke (0 to 3). */
  public final int eventType;
  /** Time of the reported event. */
  public final AnalyticsListener.EventTime eventTime;
  /** Boolean value passed to the callback. */
  public final boolean enabled;

  public AnalyticsDispatch(
      AnalyticsListener.EventTime eventTime, int eventType, boolean enabled) {
    this.eventType = eventType;
    this.eventTime = eventTime;
    this.enabled = enabled;
  }

  @Override
  public void invoke(Object listener) {
    // Values 0, 1 and 2 each select their own method; any other value, including negatives, takes
    // the default branch. The listener is cast, so a non-AnalyticsListener throws
    // ClassCastException.
    switch (eventType) {
      case 0:
        DefaultAnalyticsCollector.G(eventTime, enabled, (AnalyticsListener) listener);
        break;
      case 1:
        DefaultAnalyticsCollector.N(eventTime, enabled, (AnalyticsListener) listener);
        break;
      case 2:
        DefaultAnalyticsCollector.t0(eventTime, enabled, (AnalyticsListener) listener);
        break;
      default:
        DefaultAnalyticsCollector.V(eventTime, enabled, (AnalyticsListener) listener);
        break;
    }
  }
}
