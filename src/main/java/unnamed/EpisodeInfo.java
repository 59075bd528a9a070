/*
 * Plain holder for one episode's display metadata, all fields left at their defaults.
 */
package unnamed;

public final class EpisodeInfo {
	public String imageUrl;
	public String title;
	public String subtitle;
	public String description;
	public int duration;
	public int season;
	public int episode;
	/** First air date, yyyy-MM-dd, "" when unknown. */
	public String airDate = "";

	public EpisodeInfo() {
	}
}
