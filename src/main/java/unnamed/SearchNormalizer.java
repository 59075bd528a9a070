/*
 * Builds a char lookup table once at class load, then uses it to fold text to lowercase ASCII
 * letters and digits separated by single spaces.
 */
package unnamed;

import java.text.Normalizer;

/**
 * Normalizes search/display text.
 *
 * <p>Characters below U+0250 are looked up in a 592-entry table that maps each
 * one to a lowercase ASCII letter, a digit, or zero. Accented letters fold to
 * the base letter of their NFD form; ß becomes s, æ becomes a, ø becomes o,
 * ł becomes l and đ becomes d. Upper case A-Z maps to lowercase.
 *
 * <p>Characters mapping to zero, and all characters outside the table, act as
 * separators: a run of them between kept characters becomes one space, and
 * leading or trailing separators are dropped.
 */
public abstract class SearchNormalizer {
    public static final char[] asciiTable = new char[592];

    static {
        for (int i = 0; i < asciiTable.length; i++) {
            int mapped;
            // ASCII keeps its own code and then goes through the same lowercase and filter steps
            // as everything else.
            if (i < 128) {
                mapped = i;
            } else {
                String decomposed = Normalizer.normalize(String.valueOf((char) i), Normalizer.Form.NFD);
                // NFD splits an accented letter into its base letter and a combining mark, and
                // only the base letter is kept. For example, 'ç' gives 'c'.
                mapped = decomposed.isEmpty() ? 0 : decomposed.charAt(0);
                if (i == 223) mapped = 115;
                if (i == 198 || i == 230) mapped = 97;
                if (i == 216 || i == 248) mapped = 111;
                if (i == 321 || i == 322) mapped = 108;
                if (i == 272 || i == 273) mapped = 100;
            }
            if (mapped >= 65 && mapped <= 90) {
                mapped += 32;
            }
            // Anything that ends up outside a–z and 0–9, such as punctuation, whitespace or
            // combining marks, becomes 0, which marks a separator.
            if ((mapped < 97 || mapped > 122) && (mapped < 48 || mapped > 57)) {
                mapped = 0;
            }
            asciiTable[i] = (char) mapped;
        }
    }

    public static String normalizeForSearch(String value) {
        if (value == null || value.isEmpty()) return "";
        StringBuilder out = new StringBuilder(value.length());
        boolean pendingSeparator = false;

        for (int i = 0; i < value.length(); i++) {
            int ch = value.charAt(i);
            char mapped = ch < asciiTable.length ? asciiTable[ch] : 0;
            if (mapped == 0) {
                // The flag is set only once output exists, which drops leading separators.
                // Trailing ones are dropped because the flag is never flushed at the end.
                pendingSeparator = out.length() > 0;
                continue;
            }
            if (pendingSeparator) {
                // A run of separators collapses to a single space. For example, "  Olá, mundo!"
                // becomes "ola mundo".
                out.append(' ');
                pendingSeparator = false;
            }
            out.append(mapped);
        }
        return out.toString();
    }
}
