/*
 * A list's last reported state (PlaybackMonitor.LIST_STATES) and the time it took that state; the
 * diagnostic snapshot writes one "L" line per value.
 */
package unnamed;

public final class TimedValue {
    public final String key;
    public final long since;

    public TimedValue(String key, long since) {
        this.key = key;
        this.since = since;
    }
}
