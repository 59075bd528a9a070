/*
 * Turns a string of genre tags into Portuguese display labels. A static table maps lower-cased
 * English tags to their labels. translateGenres splits the input, sends each piece through
 * translateGenre, drops empty pieces and repeated labels, and joins the rest.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public abstract class GenreTranslator {

    /**
     * Keys are lower-case English tags and values are labels. The map is public, static and
     * mutable, so anything that changes it changes every later translation.
     */
    public static final HashMap genreTranslations;

    static {
        genreTranslations = new HashMap();
        // The compound tags contain "&" rather than a separator character, so they reach the
        // lookup whole. Two keys share the science-fiction label; the set in translateGenres
        // merges them.
        String[][] pairs = {
                {"action & adventure", "Ação e aventura"},
                {"sci-fi & fantasy", "Ficção científica"},
                {"war & politics", "Guerra e política"},
                {"action", "Ação"},
                {"adventure", "Aventura"},
                {"animation", "Animação"},
                {"comedy", "Comédia"},
                {"crime", "Crime"},
                {"documentary", "Documentário"},
                {"drama", "Drama"},
                {"family", "Família"},
                {"fantasy", "Fantasia"},
                {"history", "História"},
                {"horror", "Terror"},
                {"music", "Música"},
                {"mystery", "Mistério"},
                {"romance", "Romance"},
                {"science fiction", "Ficção científica"},
                {"thriller", "Suspense"},
                {"war", "Guerra"},
                {"western", "Faroeste"},
                {"kids", "Infantil"},
                {"news", "Notícias"},
                {"soap", "Novela"},
                {"talk", "Entrevistas"},
                {"reality", "Reality"},
                {"tv movie", "Filme para TV"},
        };
        for (String[] pair : pairs) {
            genreTranslations.put(pair[0], pair[1]);
        }
    }

    public static String translateGenres(String rawGenres) {
        // Only null returns early with ""; an empty string still goes through the split and join.
        if (rawGenres == null) return "";
        // Keeps first-seen order and merges duplicates. For example, "Sci-Fi & Fantasy, Science
        // Fiction" yields one "Ficção científica".
        Set translated = new LinkedHashSet();
        // Splits on any of , / ; or |. For example, "Action & Adventure/Drama" becomes "Action &
        // Adventure" and "Drama", which come out as "Ação e aventura, Drama".
        for (String part : rawGenres.split("[,/;|]")) {
            String genre = translateGenre(part);
            if (!genre.isEmpty()) translated.add(genre);
        }
        return PlaylistUtils2.joinStrings(", ", translated);
    }

    public static String translateGenre(String genre) {
        String trimmed = genre.trim();
        if (trimmed.isEmpty()) return "";
        // Lower-casing with Locale.ROOT keeps the match from depending on the device language. The
        // key is the trimmed text, so " Comedy " still finds "comedy".
        String known = (String) genreTranslations.get(trimmed.toLowerCase(Locale.ROOT));
        if (known != null) return known;
        // unknown tag: upper-case its first letter
        return Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }
}
