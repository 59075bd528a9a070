/*
 * One title of a collection (saga) from the metadata service: id, titles, poster and release.
 */
package unnamed;

public final class CollectionPart {
    public int tmdbId;
    public String title = "";
    public String originalTitle = "";
    public String posterUrl = "";
    public String releaseDate = "";
    public int year;
}
