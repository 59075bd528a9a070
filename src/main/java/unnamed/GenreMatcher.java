/*
 * Genre matching for similar titles: the known genre names of the metadata service, a title's
 * genres joined with extra ones, and a weight per genre (0 for an unknown one, 1 for the broad
 * ones that alone say little, 2 for the rest).
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

public abstract class GenreMatcher {
    public static final HashSet KNOWN = new HashSet();
    public static final HashSet BROAD = new HashSet(Arrays.asList("Drama", "Comédia", "Ação", "Aventura", "Família"));

    static {
        KNOWN.addAll(MediaParser2.MOVIE_GENRES.values());
        KNOWN.addAll(MediaParser2.TV_GENRES.values());
    }

    public static LinkedHashSet genresOf(FilterState item, HashSet extra) {
        LinkedHashSet genres = new LinkedHashSet(item.selectedIds);
        if (extra != null) genres.addAll(extra);
        return genres;
    }

    public static int weight(String genre) {
        if (!KNOWN.contains(genre)) return 0;
        return BROAD.contains(genre) ? 1 : 2;
    }
}
