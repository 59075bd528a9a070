/*
 * Immutable pair of a timestamp and text; the diagnostic report writes one T line per such value
 * in the last-play map.
 */
package unnamed;

public final class TimestampedValue {
    public final long timestamp;
    public final String text;

    public TimestampedValue(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
