/*
 * Mutable holder for a title's descriptive text, stats and sections. Strings default to empty, so
 * countNonEmptyFields can test them without null checks.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public final class ContentSummary {
    public String title = "";
    public String originalTitle = "";
    public String posterUrl = "";
    public String backdropUrl = "";
    public String overview = "";
    public String releaseDate = "";
    public String genre = "";
    public String language = "";
    public MediaInfo2 stats = new MediaInfo2();
    public final TreeMap sections = new TreeMap<>();
    public int flagCount;
    public String tagline = "";
    /** Average vote ("7.3") or the list's rating text, "" when unknown. */
    public String rating = "";
    /** Director names, or the creators of a series, joined with ", ". */
    public String director = "";
    /** Cast names joined with ", ". */
    public String cast = "";
    /** Runtime in minutes, 0 when unknown. */
    public int runtimeMinutes;
    /** Genre names of the title. */
    public java.util.ArrayList tags = new java.util.ArrayList();

    // Conta os campos preenchidos, mais uma por seção não vazia.
    public int countNonEmptyFields() {
        int sum = 0;
        // releaseDate, language and tagline are not counted. With title and overview set,
        // flagCount 2 and one non-empty section, the total is 4.
        for (String s : new String[] {
                title, originalTitle, posterUrl, backdropUrl,
                overview, genre }) if (!s.isEmpty()) sum++;
        if (flagCount > 0) sum++;
        // Every section value must be a List, or the cast fails.
        for (List s : (Collection<List>) sections.values()) {
            sum += s.size() > 0 ? 1 : 0;
        }
        return sum;
    }

}
