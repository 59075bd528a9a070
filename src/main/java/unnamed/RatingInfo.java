/*
 * Cleans a title's star rating for display in the HomeView hero: a number from 0 to 10 with one
 * decimal, or an empty text when there is none.
 */
package unnamed;

import java.util.Locale;

public final class RatingInfo {
    // Nota de 0 a 10 com uma casa ("8.1"); vazia quando ausente, zero ou inválida.
    public static String normalize(String rating) {
        if (rating == null) return "";
        String text = rating.trim().replace(',', '.');
        if (text.isEmpty()) return "";
        try {
            double value = Double.parseDouble(text);
            if (!(value > 0.0) || value > 10.0) return "";
            return String.format(Locale.ROOT, "%.1f", value);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
