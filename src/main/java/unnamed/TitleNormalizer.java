/*
 * Reduces titles to matching keys: it strips accents, lowercases, turns "&" into " and ", splits
 * on non-alphanumeric runs and drops stop words. normalize joins the surviving parts into one
 * string for map lookups. tokenize returns a cached token list, which containsAnyToken and
 * normalizedKey use for fuzzier comparisons.
 */
package unnamed;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class TitleNormalizer {
    public static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    public static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^a-z0-9]+");
    public static final Pattern FILE_EXTENSION = Pattern.compile("(?i)\\.[a-z]{2}$");
    public static final HashSet STOP_WORDS = new HashSet(Arrays.asList("hd", "fhd", "sd", "uhd", "4k", "h265", "hevc", "br", "pt", "us", "tv", "canal", "the", "de", "da", "do", "alt", "backup", "ao", "vivo", "plus", "hdr", "1080p", "720p", "sinal", "com", "e", "and", "a", "o", "h", "24h", "24"));
    public static final HashSet SHORT_STOP_WORDS = new HashSet(Arrays.asList("hd", "fhd", "sd", "uhd", "4k", "h265", "hevc", "br", "pt", "us", "alt", "backup", "tv", "canal", "hdr", "1080p", "720p"));

    public static String lookupByKey(String name, Map map) {
        String key = normalize(name);
        // Keys under 3 characters count as no match. "HD TV" normalizes to "" because both parts
        // are short stop words.
        return key.length() >= 3 ? (String) map.get(key) : null;
    }

    public static boolean containsAnyToken(String name, List tokens, boolean requireMinLength) {
        String joined = "";
        for (String tok : (List<String>) tokens) joined += tok;
        // Whole-title check first: tokens ["star", "wars"] join to "starwars", which is matched in
        // either direction against name.
        if (joined.length() >= 3 && (name.contains(joined) || joined.contains(name))) return true;

        // Otherwise accept any single token (or its 4-char prefix) found in the name
        for (String tok : (List<String>) tokens) {
            if (tok.length() >= 3 && name.contains(tok)) return true;
            // With requireMinLength set, a token of 4 or more characters also matches on its first
            // four letters, so "globo" matches through "glob".
            if (requireMinLength && tok.length() >= 4 && name.contains(tok.substring(0, 4))) return true;
        }
        return false;
    }

    public static String normalizedKey(String name) {
        String joined = "";
        for (String tok : (List<String>) tokenize(name)) joined += tok;
        return joined;
    }

    public static String normalize(String name) {
        if (name == null || name.isEmpty()) return "";
        name = stripAccents(name).toLowerCase(Locale.ROOT).replace("&", " and ");
        String result = "";
        for (String part : NON_ALPHANUMERIC.split(name)) {
            // Uses the smaller stop list and keeps parts of any length, unlike tokenize.
            if (!part.isEmpty() && !SHORT_STOP_WORDS.contains(part)) {
                result += part;
            }
        }
        return result;
    }

    public static List tokenize(String name) {
        if (name == null || name.isEmpty()) return Collections.EMPTY_LIST;

        List cached = (List) ThreadLocalCounters.get2(3, name);
        // A copy is returned here and a copy is stored, so a caller that edits its list cannot
        // alter the cached entry.
        if (cached != null) return new ArrayList(cached);

        String normalized = stripAccents(name).toLowerCase(Locale.ROOT).replace("&", " and ");
        ArrayList result = new ArrayList();
        for (String part : NON_ALPHANUMERIC.split(normalized)) {
            // Example: "Canal & Filmes HD" splits into canal, and, filmes and hd. All but "filmes"
            // are stop words, so only "filmes" is kept.
            if (part.length() >= 2 && !STOP_WORDS.contains(part)) {
                result.add(part);
            }
        }
        ThreadLocalCounters.put3(3, name, new ArrayList(result));
        return result;
    }

    public static String stripAccents(String s) {
        boolean ascii = true;
        for (int i = 0; i < s.length() && ascii; i++) {
            if (s.charAt(i) >= 128) ascii = false;
        }
        // Pure-ASCII input comes back unchanged. Otherwise NFD splits letters from their combining
        // marks and DIACRITICS removes the marks, so "Série" becomes "Serie".
        return ascii ? s : DIACRITICS.matcher(Normalizer.normalize(s, Normalizer.Form.NFD)).replaceAll("");
    }
}
