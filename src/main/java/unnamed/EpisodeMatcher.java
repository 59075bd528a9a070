/*
 * Chooses the text to show for an episode by spotting placeholder data: titles that are only
 * episode labels, and titles, subtitles or images repeated across episodes. buildLookupIndexes
 * runs first over all seasons to collect the repeated keys. resolveEpisode then checks one episode
 * against those sets and falls back to EpisodeInfo, the series text or a generated label.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public abstract class EpisodeMatcher {
    /**
     * Matched against the whole lowercased title, it recognises generic labels such as "episódio
     * 3", "ep. 12", "s1e02", "t2:ep5" and "1x04".
     */
    public static final Pattern EPISODE_PATTERN = Pattern.compile("(?:epis[oó]dio|episode|ep\\.?|e)\\s*\\d{1,4}|[st]\\d{1,3}\\s*[:.\\-]?\\s*e(?:p)?\\s*\\d{1,4}|\\d{1,3}x\\d{1,4}");

    /**
     * For a value containing image.tmdb.org/t/p/, the size segment after it is dropped, so
     * .../t/p/w500/x.jpg and .../t/p/original/x.jpg both become tmdb:/x.jpg. Other values are only
     * trimmed and lowercased, and null gives an empty string.
     */
    public static String normalizeTmdbKey(@Nullable String value) {
        if (value == null) return "";
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        int tmdbIndex = normalized.indexOf("image.tmdb.org/t/p/");
        if (tmdbIndex < 0) return normalized;
        int pathStart = tmdbIndex + "image.tmdb.org/t/p/".length();
        int pathEnd = normalized.indexOf('/', pathStart);
        return pathEnd <= 0 ? normalized : "tmdb:" + normalized.substring(pathEnd);
    }

    /**
     * From the second occurrence of a key on, it is added to duplicates, so the set holds exactly
     * the keys seen more than once.
     */
    public static void countKeyOccurrence(HashMap<String, Integer> counts, String key, HashSet<String> duplicates) {
        Integer previous = counts.get(key);
        counts.put(key, previous == null ? 1 : previous + 1);
        if (previous != null) duplicates.add(key);
    }

    /**
     * True when the title has no name of its own: it is null, blank, a generic label, or a number
     * of up to four digits equal to episode. For episode 7, "0007" gives true, while "8" and
     * "Pilot" give false.
     */
    public static boolean matchesEpisodeNumber(int episode, @Nullable String title) {
        if (title == null) return true;
        String normalized = title.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty() || EPISODE_PATTERN.matcher(normalized).matches()) return true;
        return normalized.length() <= 4 && normalized.matches("\\d+") && Integer.parseInt(normalized) == episode;
    }

    @SuppressWarnings("unchecked")
    public static EpisodeIndexes buildLookupIndexes(TreeMap<Integer, ArrayList<EpisodeItem>> seasons) {
        EpisodeIndexes indexes = new EpisodeIndexes(2);
        if (seasons == null) return indexes;
        HashMap<String, Integer> titleCounts = new HashMap<>();
        HashMap<String, Integer> titleKeyCounts = new HashMap<>();
        HashMap<String, Integer> subtitleKeyCounts = new HashMap<>();
        for (Map.Entry<Integer, ArrayList<EpisodeItem>> season : seasons.entrySet()) {
            if (season.getValue() == null) continue;
            for (EpisodeItem item : season.getValue()) {
                String url = normalizeTmdbKey(item.url);
                if (!url.isEmpty()) countKeyOccurrence(titleCounts, url, (HashSet<String>) indexes.titles);
                // matchesEpisodeNumber is true for a null title, so item.title is non-null on the
                // next line.
                if (!EpisodeMatcher.matchesEpisodeNumber(item.episode, item.title)) {
                    countKeyOccurrence(titleKeyCounts, season.getKey() + "|" + item.title.trim().toLowerCase(Locale.ROOT), (HashSet<String>) indexes.titlesByKey);
                }
                if (item.subtitle != null && !item.subtitle.trim().isEmpty()) {
                    countKeyOccurrence(subtitleKeyCounts, season.getKey() + "|" + item.subtitle.trim(), (HashSet<String>) indexes.subtitlesByKey);
                }
            }
        }
        return indexes;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static MediaSettings resolveEpisode(EpisodeItem item, @Nullable EpisodeInfo info, @Nullable EpisodeIndexes indexes, @Nullable String seriesTitle, @Nullable String seriesSynopsis, boolean discardSeriesSynopsis) {
        MediaSettings settings = new MediaSettings();
        String synopsis = seriesSynopsis == null ? "" : seriesSynopsis.trim();
        String providerTitle = item.title == null ? "" : item.title.trim();
        if (!EpisodeMatcher.matchesEpisodeNumber(item.episode, providerTitle) && (indexes == null || providerTitle == null || !((HashSet<String>) indexes.titlesByKey).contains(item.season + "|" + providerTitle.trim().toLowerCase(Locale.ROOT)))) {
            settings.title = providerTitle;
        } else if (info != null && !EpisodeMatcher.matchesEpisodeNumber(info.episode, info.title)) {
            settings.title = info.title.trim();
        } else {
            settings.title = "Episódio " + item.episode;
        }
        String providerSubtitle = item.subtitle == null ? "" : item.subtitle.trim();
        if (providerSubtitle.isEmpty() || (indexes != null && ((HashSet<String>) indexes.subtitlesByKey).contains(item.season + "|" + providerSubtitle.trim()))) {
            if (info != null && info.subtitle != null) settings.subtitle = info.subtitle.trim();
        } else {
            settings.subtitle = providerSubtitle;
        }
        // A positive provider duration wins; otherwise the info duration is used, clamped at 0, or
        // 0 when there is no info.
        settings.count = item.durationMinutes > 0 ? item.durationMinutes : info == null ? 0 : Math.max(0, info.duration);
        String contentSynopsis = info != null && info.description != null ? info.description.trim() : "";
        String providerUrl = EpisodeMatcher.normalizeTmdbKey(item.url);
        boolean providerUrlIsDuplicate = providerUrl.isEmpty()
            || (indexes != null && ((HashSet<String>) indexes.titles).contains(providerUrl))
            || providerUrl.equals(EpisodeMatcher.normalizeTmdbKey(seriesTitle))
            || providerUrl.equals(EpisodeMatcher.normalizeTmdbKey(synopsis));
        // The provider url is not used: the info description, or else the series synopsis unless
        // it is discarded, fills url instead.
        if (providerUrlIsDuplicate) {
            if (!contentSynopsis.isEmpty()) {
                settings.url = contentSynopsis;
                settings.language = synopsis;
            } else if (!discardSeriesSynopsis) {
                settings.url = synopsis;
                settings.enabled = synopsis.isEmpty();
            }
            return settings;
        }
        settings.url = item.url.trim();
        settings.language = !contentSynopsis.isEmpty() ? contentSynopsis : discardSeriesSynopsis ? "" : synopsis;
        return settings;
    }
}
