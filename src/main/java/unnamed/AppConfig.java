/*
 * One film, series or episode entry of a list as kept in the list's copy ("copia_<key>"): stream
 * id, name, group (category name), logo, address, guide id, container, when it was added, the
 * panel's category and series ids, plus the descriptive fields a panel sends with it.
 */
package unnamed;

public final class AppConfig {
    public String id = "";
    public String name = "";
    public String group = "";
    public String logoUrl = "";
    public String url = "";
    public String epgId = "";
    public String extension = "";
    public long addedAt;
    public String categoryId = "";
    public String seriesId = "";
    public String backdrop = "";
    public String genre = "";
    public String plot = "";
    public String cast = "";
    public String director = "";
    public String releaseDate = "";
    public String year = "";
    public String rating = "";
}
