/*
 * A mutable holder of player state flags, timestamps and counters with no behavior of its own.
 */
package unnamed;

public final class PlayerFlags {
    public boolean hasError;
    public boolean ended;
    public String label;
    public boolean seeking;
    public boolean running;
    public long startTime;
    public long endTime;
    public boolean prepared;
    public boolean buffering;
    public long position;
    public boolean muted;
    public int retryCount;
    /** Short text of the player error that ended the attempt. */
    public String errorText = "";
}
