/*
 * The season request of the metadata service and its reply: the season's episodes by number, each
 * with name (title), air date (imageUrl), synopsis (subtitle), runtime and still image (description).
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.TreeMap;

public abstract class SourceLoader {
    /**
     * Builds the season path from both numbers and lets TmdbApi.buildUrl finish the address; for
     * example, series 10 and season 2 give "/tv/10/season/2".
     */
    public static String seasonUrl(int seriesId, int seasonNumber) {
        return TmdbApi.buildUrl("/tv/" + seriesId + "/season/" + seasonNumber);
    }

    /**
     * Only the top-level "episodes" array is walked and every other field is skipped. The TreeMap
     * keys episodes by number, so they come out in ascending order, and a later entry with the
     * same number replaces the earlier one.
     */
    public static TreeMap parseEpisodes(Reader source) throws IOException {
        TreeMap episodes = new TreeMap();
        JsonReader json = new JsonReader(source);
        // A reply that is not a JSON object fails before anything is read.
        if (!json.isBeginObject()) throw new TmdbResponseException("temporada sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            if (!json.nextName().equals("episodes") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                // Array items that are not objects, such as a null, are skipped rather than
                // failing the whole season.
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                EpisodeInfo episode = new EpisodeInfo();
                // The text fields start as "", so a key that is missing or null never leaves them
                // null for the screens.
                episode.title = "";
                episode.subtitle = "";
                episode.description = "";
                episode.imageUrl = "";
                json.beginObject();
                while (json.hasNext()) {
                    String key = json.nextName();
                    // Nested objects or arrays inside an episode are skipped, so only primitive
                    // values reach the switch.
                    if (!json.isPrimitiveValue()) {
                        json.skipValue();
                        continue;
                    }
                    String value = json.nextValueString();
                    if (value == null) continue;
                    switch (key) {
                        case "season_number": episode.season = MediaUtils2.parseIntSafe(value); break;
                        case "episode_number": episode.episode = MediaUtils2.parseIntSafe(value); break;
                        case "name": episode.title = value.trim(); break;
                        // The screens read the air date from imageUrl, the synopsis from subtitle and the still from description.
                        case "air_date": episode.imageUrl = value; break;
                        case "overview": episode.subtitle = value.trim(); break;
                        case "runtime": episode.duration = MediaUtils2.parseIntSafe(value); break;
                        case "still_path": episode.description = TmdbApi.imageUrl(value.trim(), "w300"); break;
                    }
                }
                json.endObject();
                // An entry without episode_number keeps the int default 0, so it is dropped here
                // along with any number not above zero.
                if (episode.episode > 0) episodes.put(Integer.valueOf(episode.episode), episode);
            }
            json.endArray();
        }
        json.endObject();
        return episodes;
    }
}
