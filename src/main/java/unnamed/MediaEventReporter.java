/*
 * The constructor's parameter order fixes the mode: (String, String, long, boolean) gives kind 0,
 * which records a pause, and (String, String, boolean, long) gives kind 1, which updates the
 * monitor's per-key list status and may log an event. Both modes take their timestamp as
 * monitor.clockSkew plus delay.
 */
package unnamed;

import java.util.LinkedHashMap;

/** Records a pause or a list status change on a {@link PlaybackMonitor}. */
public final class MediaEventReporter implements ResultListener {
  public final int kind;
  public final String key;
  public final String status;
  public final boolean isSeries;
  public final long delay;

  public MediaEventReporter(String key, String status, long delay, boolean isSeries) {
    this.kind = 0;
    this.key = key;
    this.status = status;
    this.delay = delay;
    this.isSeries = isSeries;
  }

  public MediaEventReporter(String key, String reason, boolean isSeries, long delay) {
    this.kind = 1;
    this.key = key;
    this.status = reason;
    this.isSeries = isSeries;
    this.delay = delay;
  }

  @Override
  public void onResult(PlaybackMonitor monitor) {
    switch (kind) {
      case 0:
        {
          long now = monitor.clockSkew + delay;
          // The category label passed to recordPause is "serie" or "filme".
          String kind = isSeries ? "serie" : "filme";
          monitor.recordPause(now, key, status, kind);
          return;
        }
      default:
        {
          String kind;
          long now = monitor.clockSkew + delay;
          // The update is dropped if the key fails isValidToken, the status is not in LIST_STATES,
          // or the computed time is not positive.
          if (!PlaybackMonitor.isValidToken(key) || !PlaybackMonitor.LIST_STATES.contains(status) || now <= 0) {
            return;
          }
          LinkedHashMap<String, TimedValue> map = monitor.listStatus;
          TimedValue prior = map.get(key);
          // A repeat of the stored status changes nothing and logs no event.
          if (prior != null && prior.key.equals(status)) {
            return;
          }
          // Removing before putting moves the key to the end of insertion order, so the map
          // iterates from the least recently updated key.
          map.remove(key);
          map.put(key, new TimedValue(status, now));
          // Keep only the 40 most recent entries.
          while (map.size() > 40) {
            // The first key in iteration order is the least recently updated, so that entry is
            // evicted.
            map.remove(map.keySet().iterator().next());
          }
          // Statuses with no mapping are still stored but produce no event.
          if ("fora".equals(status)) {
            kind = isSeries ? "dns_fora" : "lista_fora";
          } else {
            kind =
                "login".equals(status) ? "lista_login"
                    : "vencida".equals(status) ? "lista_vencida"
                    : "lotada".equals(status) ? "lista_lotada"
                    : null;
          }
          if (kind != null) {
            monitor.recordEvent(now, kind, key, "");
          }
        }
    }
  }
}
