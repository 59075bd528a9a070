/*
 * One season of a series as the metadata service lists it: number, name, episode count, first air
 * date and poster.
 */
package unnamed;

public final class SeasonEntry {
    public int number;
    public String name = "";
    public int episodeCount;
    public String airDate = "";
    public String posterUrl = "";
}
