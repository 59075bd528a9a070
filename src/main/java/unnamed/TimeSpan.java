/*
 * Mutable start/end pair, both starting at 0, with a label and a description that start empty.
 */
package unnamed;

public final class TimeSpan {
    public long start;
    public long end;
    public String label = "";
    public String description = "";
}
