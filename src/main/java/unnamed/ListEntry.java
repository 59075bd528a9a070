/*
 * One list row, built from a RawItem plus the given key, url and series flag; only label and
 * displayName can change later.
 */
package unnamed;

/**
 * Uma linha da lista.
 */
public final class ListEntry {
    public final String key;
    public final String url;
    public String label;
    public final String name;
    public final String group;
    public final String imageUrl;
    public final boolean isSeries;
    public final String extra;
    public final boolean hidden;
    public final int sortOrder;
    public String displayName;
    /** Live channel variants: quality word ("FHD", "HD", "SD", "4K" or ""), and the title and key that name merging kept. */
    public String quality = "";
    public String titleOverride;
    public String canonicalOverride = "";
    /** Request headers of a live channel's stream (an M3U's #EXTVLCOPT user-agent and referrer), "" when none. */
    public String userAgent = "";
    public String referrer = "";

    public ListEntry(String key, RawItem item, String url, boolean isSeries) {
        this.label = "";
        this.key = key;
        this.name = item.name;
        this.url = url;
        String avatar = item.icon;
        this.imageUrl = avatar;
        this.displayName = avatar;
        this.group = item.categoryId;
        this.isSeries = isSeries;
        String epgId = "";
        // extra holds the tvgId only for entries that are not series; series entries and entries
        // with no tvgId get "".
        if (!isSeries) {
            String tvgId = item.epgChannelId;
            if (tvgId != null) {
                epgId = tvgId;
            }
        }
        this.extra = epgId;
        this.hidden = item.hidden;
        this.sortOrder = item.num;
        this.userAgent = item.userAgent;
        this.referrer = item.referrer;
    }

    /** A live channel variant from a playlist entry of list key; an inconsistent EPG id is left out. */
    public ListEntry(String key, ChannelEntry entry, String quality, boolean inconsistentEpg) {
        this.label = "";
        this.key = key;
        this.name = entry.name;
        this.url = entry.url;
        this.group = entry.group;
        this.imageUrl = entry.logoUrl;
        this.displayName = entry.logoUrl;
        this.isSeries = false;
        this.extra = inconsistentEpg || entry.epgId == null ? "" : entry.epgId;
        this.hidden = false;
        this.sortOrder = 0;
        this.quality = quality;
        this.userAgent = entry.userAgent;
        this.referrer = entry.referrer;
    }
}
