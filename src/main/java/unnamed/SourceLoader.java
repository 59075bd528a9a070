/*
 * The season request of the metadata service and its reply: the season's episodes by number, each
 * with name, air date, synopsis, runtime and still image.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.TreeMap;

public abstract class SourceLoader {
    public static String seasonUrl(int seriesId, int seasonNumber) {
        return TmdbApi.buildUrl("/tv/" + seriesId + "/season/" + seasonNumber);
    }

    public static TreeMap parseEpisodes(Reader source) throws IOException {
        TreeMap episodes = new TreeMap();
        JsonReader json = new JsonReader(source);
        if (!json.isBeginObject()) throw new TmdbResponseException("temporada sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            if (!json.nextName().equals("episodes") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                EpisodeInfo episode = new EpisodeInfo();
                episode.title = "";
                episode.description = "";
                episode.imageUrl = "";
                json.beginObject();
                while (json.hasNext()) {
                    String key = json.nextName();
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
                        case "air_date": episode.airDate = value; break;
                        case "overview": episode.description = value.trim(); break;
                        case "runtime": episode.duration = MediaUtils2.parseIntSafe(value); break;
                        case "still_path": episode.imageUrl = TmdbApi.imageUrl(value.trim(), "w300"); break;
                    }
                }
                json.endObject();
                if (episode.episode > 0) episodes.put(Integer.valueOf(episode.episode), episode);
            }
            json.endArray();
        }
        json.endObject();
        return episodes;
    }
}
