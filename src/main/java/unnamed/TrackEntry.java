/*
 * One playable entry: title, URL, live flag and source ChannelEntry2. selected is the only mutable
 * field and starts false.
 */
package unnamed;

public final class TrackEntry {
    public final String title;
    public final String url;
    public final boolean isLive;
    public boolean selected;
    public final ChannelEntry2 item;

    public TrackEntry(boolean isLive, String title, String url, ChannelEntry2 item) {
        this.isLive = isLive;
        this.title = title;
        this.url = url;
        this.item = item;
    }
}
