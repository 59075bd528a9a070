/*
 * Mutable start/end pair, both starting at 0, with a label that starts empty.
 */
package unnamed;

public final class TimeSpan {
    public long start;
    public long end;
    public String label = "";
}
