/*
 * Failures of one channel of one list counted by PlaybackMonitor since the first one; written as a
 * "C" snapshot line.
 */
package unnamed;

public final class ChannelFailure {
    public int count;
    public final long since;
    public final String list;
    public final String channel;

    public ChannelFailure(int count, long since, String list, String channel) {
        this.count = count;
        this.since = since;
        this.list = list;
        this.channel = channel;
    }
}
