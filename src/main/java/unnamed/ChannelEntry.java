/*
 * One entry of an M3U list as M3uParser reads it (#EXTINF attributes and the address after it):
 * name, address, group, logo, guide id, channel number, catch-up, request headers, and, for
 * episodes, the series name, season and episode. type is 1 for a live channel, 2 for a film and
 * 3 for a series episode.
 */
package unnamed;

public final class ChannelEntry {
    public int type;
    public String name = "";
    public String url = "";
    public String group = "";
    public String logoUrl = "";
    public String epgId = "";
    public String extension = "";
    public int channelNumber;
    public boolean catchup;
    public int catchupDays;
    public String userAgent = "";
    public String referrer = "";
    public String seriesName = "";
    public int season;
    public int episode;
    public String episodeTitle = "";
}
