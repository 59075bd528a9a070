/*
 * Turns a genre line as the details sources send it ("Ação|Drama", "Ação / Drama", "Ação, Drama")
 * into the hero's comma-separated text, without empty or repeated entries.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class GenreFormatter {
    public static String format(String genres) {
        LinkedHashSet<String> parts = new LinkedHashSet<>();
        for (String part : genres.split("[,|/;]")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) parts.add(trimmed);
        }
        return String.join(", ", parts);
    }
}
