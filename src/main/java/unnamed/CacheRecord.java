/*
 * Immutable record of one cached entry; the constructor turns a null text into an empty string,
 * while key and value may stay null.
 */
package unnamed;

public final class CacheRecord {

    public final String key;
    public final long timestamp;
    public final boolean fresh;
    public final String text;
    public final String value;

    public CacheRecord(String key, long timestamp, boolean fresh, String text, String value) {
        this.key = key;
        this.timestamp = timestamp;
        this.fresh = fresh;
        this.text = text == null ? "" : text;
        this.value = value;
    }
}
