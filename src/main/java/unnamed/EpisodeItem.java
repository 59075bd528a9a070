/*
 * One episode of a series as read from a panel's get_series_info answer or from the metadata
 * service: its stream id and container, season and episode numbers, titles, plot and length.
 */
package unnamed;

public final class EpisodeItem {
    /** Stream id on the panel; the episode's play URL is built from it. */
    public String id = "";
    public String url = "";
    public String containerExtension = "";
    public int season;
    public int episode;
    public String title = "";
    public String subtitle = "";
    public String name = "";
    public String description = "";
    public String imageUrl = "";
    /** Length in minutes, 0 when unknown. */
    public int durationMinutes;
}
