/*
 * Reads the names lists give their entries: "Filme (2020) [Dublado] 4K" becomes the clean title,
 * year, quality, language and dubbed/subtitled flags (parseTitle), and gives the normal forms the
 * catalogue matches titles by (normalizeTitle, normalizeKey). Also repairs text a panel sent in the
 * wrong encoding and decodes HTML entities.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TitleParser {
    private static final Pattern YEAR = Pattern.compile("[(\\[]?\\b(19[0-9]{2}|20[0-9]{2})\\b[)\\]]?");
    private static final Pattern QUALITY = Pattern.compile("(?i)\\b(4k|uhd|2160p|fhd|1080p|hd|720p|sd|480p|cam|ts|hdr)\\b");
    private static final Pattern DUBBED = Pattern.compile("(?i)\\b(dublado|dub|dual(?: audio)?|pt-?br|nacional)\\b");
    private static final Pattern SUBTITLED = Pattern.compile("(?i)\\b(legendado|leg|subbed)\\b");
    private static final Pattern LANGUAGE = Pattern.compile("(?i)\\b(ingl[eê]s|espanhol|original)\\b");
    /** Bracketed tags and list markers such as "[L]", "|BR|", "★". */
    private static final Pattern MARKERS = Pattern.compile("\\[[^\\]]{0,12}\\]|\\|[A-Z0-9 ]{1,6}\\||[\u2605\u2606\u25cf\u2022]");
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

    private TitleParser() {
    }

    /** Lower case, no accents, only letters and digits separated by single spaces. */
    public static String normalizeTitle(String s) {
        if (s == null) return "";
        String t = stripDiacritics(s.toLowerCase(Locale.ROOT));
        return t.replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** normalizeTitle without spaces, the key titles are indexed under. */
    public static String normalizeKey(String s) {
        return normalizeTitle(s).replace(" ", "");
    }

    public static String stripDiacritics(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    /** Text sent as UTF-8 but read as Latin-1 ("Ã§" for "ç") is read again as UTF-8. */
    public static String repairEncoding(String s) {
        if (s == null) return "";
        if (s.indexOf('\u00c3') < 0 && s.indexOf('\u00c2') < 0) return s;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 0xff) return s;
        String fixed = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        return fixed.indexOf('\ufffd') >= 0 ? s : fixed;
    }

    public static String removeMarkers(String s) {
        if (s == null) return "";
        return MARKERS.matcher(s).replaceAll(" ").replaceAll("\\s{2,}", " ");
    }

    public static String decodeEntities(String s) {
        if (s == null) return "";
        if (s.indexOf('&') < 0) return s;
        Matcher m = ENTITY.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "amp": r = "&"; break;
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                case "nbsp": r = " "; break;
                default:
                    try {
                        int cp = e.startsWith("#x") || e.startsWith("#X") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
                        r = new String(Character.toChars(cp));
                    } catch (IllegalArgumentException ex) {
                        r = m.group();
                    }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static boolean isAdultContent(String s) {
        String t = " " + normalizeTitle(s) + " ";
        return t.contains(" adulto") || t.contains(" xxx ") || t.contains(" 18 ") || t.contains(" +18 ") || t.contains(" hot ");
    }

    /**
     * Splits an entry name into a ViewState: displayName is the clean title and text its normalized
     * form, primary the quality, items
     * the language, kind and index the year (0 when none), loaded dubbed and active subtitled. The
     * group counts for the language and dub flags when the name says nothing.
     */
    public static ViewState parseTitle(String name, String group) {
        ViewState v = new ViewState(0);
        String raw = removeMarkers(decodeEntities(repairEncoding(name == null ? "" : name)));
        String g = group == null ? "" : group;
        int year = 0;
        Matcher y = YEAR.matcher(raw);
        while (y.find()) year = Integer.parseInt(y.group(1));
        Matcher q = QUALITY.matcher(raw);
        String quality = q.find() ? q.group(1).toUpperCase(Locale.ROOT) : "";
        boolean dubbed = DUBBED.matcher(raw).find() || DUBBED.matcher(g).find();
        boolean subtitled = SUBTITLED.matcher(raw).find() || !dubbed && SUBTITLED.matcher(g).find();
        Matcher l = LANGUAGE.matcher(raw);
        String language = l.find() ? l.group(1).toLowerCase(Locale.ROOT) : dubbed ? "pt" : "";
        String title = YEAR.matcher(raw).replaceAll(" ");
        title = QUALITY.matcher(title).replaceAll(" ");
        title = DUBBED.matcher(title).replaceAll(" ");
        title = SUBTITLED.matcher(title).replaceAll(" ");
        title = title.replaceAll("[()\\[\\]]", " ").replaceAll("[\\s\\-–|:.]+$", "").replaceAll("^[\\s\\-–|:.]+", "")
                .replaceAll("\\s{2,}", " ").trim();
        v.displayName = title.isEmpty() ? raw.trim() : title;
        v.text = normalizeTitle(v.displayName);
        v.primary = quality;
        v.items = language;
        v.kind = v.index = year;
        v.loaded = dubbed;
        v.active = subtitled;
        return v;
    }
}
