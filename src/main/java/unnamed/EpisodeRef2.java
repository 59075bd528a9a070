/*
 * One playable source of a title or episode in a play plan: the list it comes from (key, title),
 * the entry's label, group and category, its quality tags and the stream address.
 */
package unnamed;

public final class EpisodeRef2 {
    /** Key of the list (ChannelEntry2.key) this source comes from. */
    public String key = "";
    /** Name of that list. */
    public String title = "";
    /** Name of the entry inside the list. */
    public String label = "";
    public String name = "";
    public String group = "";
    public String category = "";
    public int priority;
    public boolean enabled = true;
    public String detail = "";
    public String url = "";
    public String sourceId = "";
    public String variant = "";
    public String seriesId = "";
    public String channelKey = "";
    public String channelName = "";
    public String episodeKey = "";
    public String quality = "";
    public String resolution = "";
    public String hdrFormat = "";
    public String sourceType = "";
    public String suffix = "";
    public boolean dubbed;
    public boolean isPackLabel;

    /** The list's name followed by the entry label when they differ, e.g. "Lista 1 · Filme HD". */
    public String displayName() {
        if (label == null || label.isEmpty() || label.equals(title)) return title;
        if (title == null || title.isEmpty()) return label;
        return title + " \u00b7 " + label;
    }
}
