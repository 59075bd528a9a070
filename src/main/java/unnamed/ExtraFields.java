/*
 * The parts of a title's metadata reply beyond the summary: status, release dates in Brazil,
 * money, crew names, languages, keywords, the last and next episodes, seasons, videos, similar
 * titles and creators, and whether the title is unavailable.
 */
package unnamed;

import java.util.ArrayList;

public final class ExtraFields {
    /** The title must not be shown (an adult title of the metadata service). */
    public boolean unavailable;
    public String status = "";
    public boolean feminine;
    public String releaseDate = "";
    public String cinemaDate = "";
    public String streamingDate = "";
    public String homeVideoDate = "";
    public String tvDate = "";
    public long budget;
    public long revenue;
    public String cinematographer = "";
    public String editor = "";
    public String spokenLanguages = "";
    public final ArrayList<String> keywords = new ArrayList<>();
    public final ArrayList cast = new ArrayList();
    public final ArrayList<String> creators = new ArrayList<>();
    public String creatorsText = "";
    public EpisodeInfo lastEpisode;
    public EpisodeInfo nextEpisode;
    public final ArrayList<SeasonEntry> seasons = new ArrayList<>();
    public final ArrayList<MediaEntry2> trailers = new ArrayList<>();
    public final ArrayList similar = new ArrayList();
}
