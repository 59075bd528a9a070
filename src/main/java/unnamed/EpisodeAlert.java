/*
 * A new-episode reminder for one series: the series id, its title, details URL, kind and poster,
 * when it was created, whether it is active, and its check state (-2 until first checked).
 */
package unnamed;

public final class EpisodeAlert {
    public int seriesId;
    public boolean active;
    public String title = "";
    public String url = "";
    public MediaType2 mediaType;
    public String posterPath = "";
    public long createdAt;
    public int state;
}
