/*
 * One title from the metadata service (TMDB-style search, discover and collection answers), or a
 * saved list row of the tag screen: id, kind, titles, dates, vote data and image paths.
 */
package unnamed;

import java.util.ArrayList;

public final class ChannelSource {
    public int id;
    public boolean series;
    public boolean secure;
    public String title = "";
    public String label = "";
    public String overview = "";
    public String posterPath = "";
    public String backdropPath = "";
    /** ISO date "yyyy-mm-dd" of the first release or first air date, "" when unknown. */
    public String releaseDate = "";
    public int voteCount;
    public String voteAverage = "";
    /** Age ratings as [country, certification] pairs. */
    public ArrayList ratings = new ArrayList();
    public String url = "";
    public String group = "";
    public boolean enabled;
    public int position;
    /** Filled by MediaParser2.parseMediaList from TMDB list items. */
    public String originalTitle = "";
    /** Original language code of the title ("en"), "" when unknown. */
    public String language = "";
    public boolean adult;
    public double popularity;
    public final ArrayList genreIds = new ArrayList();
    public boolean isTalkOrNews;
    /** Character or crew role of a person's credit, "" otherwise. */
    public String role = "";
    /** Genre names of the title, as the details gave them (kept with a reminder). */
    public ArrayList tags = new ArrayList();
    public int total;

    /** Release year taken from releaseDate, 0 when there is none. */
    public int year() {
        if (releaseDate == null || releaseDate.length() < 4) return 0;
        try {
            return Integer.parseInt(releaseDate.substring(0, 4));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int currentTotal() {
        return total;
    }
}
