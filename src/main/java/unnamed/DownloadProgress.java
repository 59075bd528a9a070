/*
 * Watch progress of one title or episode as kept by ProgressStore: position and length in
 * milliseconds, when it was last seen, and for an episode its key (title) and its label (url, "T2:E5";
 * nextEpisode and label are that same label: a finished episode with one stays to offer the next).
 */
package unnamed;

public final class DownloadProgress {
    public String key = "";
    public String title = "";
    public String url = "";
    /** Position reached, in milliseconds. */
    public long downloaded;
    /** Length of the stream, in milliseconds; 0 when unknown. */
    public long total;
    public long lastSeen;
    public String nextEpisode = "";
    public String label = "";

    /** Watched to within the last 5% (or the last two minutes) of a known length. */
    public boolean finished() {
        return total > 0 && (downloaded >= total * 95 / 100 || total - downloaded <= 120000L);
    }

    public int percent() {
        if (total <= 0) return 0;
        return (int) Math.max(0, Math.min(100, downloaded * 100 / total));
    }
}
