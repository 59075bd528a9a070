/*
 * One diagnostic event of PlaybackMonitor: when it happened, its kind (EVENT_KINDS), the list it
 * concerns ("" for none) and the channel or detail text; written as an "e" snapshot line.
 */
package unnamed;

public final class PlaybackEvent {
    public final long time;
    public final String kind;
    public final String target;
    public final String detail;

    public PlaybackEvent(long time, String kind, String target, String detail) {
        this.time = time;
        this.kind = kind;
        this.target = target;
        this.detail = detail;
    }
}
