/*
 * Holds a mutable timestamp next to a text buffer that callers append to.
 */
package unnamed;

public final class TimedBuffer {
    public long timestamp;
    public final StringBuilder buffer = new StringBuilder();
}
