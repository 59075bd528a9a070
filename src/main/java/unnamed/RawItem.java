/*
 * One live channel of a list as kept in the list's channel copy (the panel's get_live_streams
 * entry or an M3U channel line): stream id, name, category, logo, guide id, number and catch-up.
 */
package unnamed;

public final class RawItem {
    public String streamId = "";
    public String name = "";
    public String categoryId = "";
    public String icon = "";
    public String epgChannelId = "";
    public int num;
    public boolean tvArchive;
    /** Catch-up days, 0 to 365. */
    public int archiveDuration;
    /** Hidden from the live list by the user. */
    public boolean hidden;
    /** Request headers an M3U channel asks for (#EXTVLCOPT), "" when none. */
    public String userAgent = "";
    public String referrer = "";
}
