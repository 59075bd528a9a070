/*
 * The list-side data of one catalogue entry while the catalogue is built: its names (title is
 * its category in the list, which the builder reads tags from), the list it came from, its cover
 * address, rating and when it was added.
 */
package unnamed;

public final class FilmRow {
    public String title = "";
    public String displayTitle = "";
    public String sortName = "";
    public String sourceName = "";
    public String url = "";
    public String rating = "";
    public String releaseDate = "";
    public String genres = "";
    /** The entry's stream id in its list (variants are played by it). */
    public String streamId = "";
    public long timestamp;

    /** The entry as the catalogue builder reads it, from a list copy's record (PlayerEventAction). */
    public static FilmRow from(AppConfig entry, ViewState view) {
        FilmRow row = new FilmRow();
        row.title = entry.group;
        row.displayTitle = view.displayName.isEmpty() ? entry.name : view.displayName;
        row.sortName = row.displayTitle;
        row.streamId = entry.id;
        row.url = entry.logoUrl;
        row.rating = entry.rating;
        row.releaseDate = entry.releaseDate;
        row.genres = entry.genre;
        row.timestamp = entry.addedAt;
        return row;
    }
}
