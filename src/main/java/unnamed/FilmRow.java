/*
 * The list-side data of one catalogue entry while the catalogue is built: its names, the list it
 * came from, its cover address, rating and when it was added.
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
}
