/*
 * Plain mutable holder for a start and end time with catch-up and live flags.
 */
package unnamed;

public final class PlaybackWindow {
    public long startTime;
    public long endTime;
    public boolean isCatchup;
    public boolean isLive;
}
