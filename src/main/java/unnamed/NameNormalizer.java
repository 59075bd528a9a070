/*
 * Name helpers for list entries that ChannelNames and the catalogue rules share: removeMarkers
 * drops the decorative symbols lists put around names (emoji, stars, superscript letters such as
 * "ᴴᴰ"), and isAdultContent spots the explicit adult markers ("+18", "18+", "adulto").
 */
package unnamed;

import java.util.Locale;

public final class NameNormalizer {
    public static String removeMarkers(String name) {
        if (name == null) return "";
        StringBuilder out = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            int type = Character.getType(c);
            boolean marker = type == Character.OTHER_SYMBOL || type == Character.MODIFIER_SYMBOL
                    || type == Character.MODIFIER_LETTER || type == Character.FORMAT
                    || type == Character.PRIVATE_USE || type == Character.SURROGATE;
            out.append(marker ? ' ' : c);
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    public static boolean isAdultContent(String name) {
        if (name == null || name.isEmpty()) return false;
        String s = " " + ChannelNames.normalizeSearchText(name) + " ";
        String raw = name.toLowerCase(Locale.ROOT);
        return raw.contains("+18") || raw.contains("18+") || s.contains(" adulto ") || s.contains(" adultos ")
                || s.contains(" adult ") || s.contains(" adults ");
    }
}
