/*
 * Immutable card data for one FilterState item: title, image path, adult flag, season and episode
 * counts, availability and description.
 */
package unnamed;

public final class MediaCard {

    public final FilterState item;
    public final String title;
    public final String imagePath;                  // caminho da imagem
    public final boolean adult;
    public final int seasonCount;
    public final int episodeCount;
    public final boolean available;
    public final String description;

    public MediaCard(FilterState item, String title, String imagePath,
                     boolean adult, int seasonCount, int episodeCount,
                     boolean available, String description) {
        this.item = item;
        // Null strings become "" for title, imagePath and description, so readers need no null
        // checks on them; item itself is stored unchecked and may be null.
        this.title = title == null ? "" : title;
        this.imagePath = imagePath == null ? "" : imagePath;
        this.adult = adult;
        this.seasonCount = seasonCount;
        this.episodeCount = episodeCount;
        this.available = available;
        this.description = description == null ? "" : description;
    }
}
