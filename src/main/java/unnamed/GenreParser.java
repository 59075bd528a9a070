/*
 * Splits a genre text ("Ação, Drama" or "Ação / Drama") into its trimmed, non-empty names.
 */
package unnamed;

import java.util.HashSet;

public abstract class GenreParser {
    public static HashSet parse(String text) {
        HashSet genres = new HashSet();
        for (String part : text.split("[,/|;]")) {
            String genre = part.trim();
            if (!genre.isEmpty()) genres.add(genre);
        }
        return genres;
    }
}
