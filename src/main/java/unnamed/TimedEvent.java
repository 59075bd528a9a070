/*
 * A diagnostic event queued by Analytics.record: once the monitor is loaded it records the kind,
 * the list and the detail at the time it happened, corrected by the monitor's clock skew.
 */
package unnamed;

public final class TimedEvent implements ResultListener {
    public final long time;
    public final String kind;
    public final String list;
    public final String detail;

    public TimedEvent(long time, String kind, String list, String detail) {
        this.time = time;
        this.kind = kind;
        this.list = list;
        this.detail = detail;
    }

    @Override
    public final void onResult(PlaybackMonitor monitor) {
        monitor.recordEvent(monitor.clockSkew + time, kind, list, detail);
    }
}
