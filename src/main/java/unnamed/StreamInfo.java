/*
 * Plain mutable record of a stream's name, time span, size, active flag and source.
 */
package unnamed;

public final class StreamInfo {
    public String name;
    public long startMillis;
    public long endMillis;
    public long sizeBytes;
    public boolean active;
    public ParsedConfig source;
}
