/*
 * The metadata API (TMDB-style): builds request URLs on BASE (CatalogManager.openTmdbStream puts
 * the "tmdb_endereco" preference in its place when set), builds image URLs, and reads the replies
 * (search results, details with append_to_response, collections, person search, external ids)
 * into the app's records.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Request URLs all pass through buildUrl, which fixes the pt-BR language and encodes each value.
 * Every image path the readers meet passes through imageUrl, so parsed records hold full image
 * addresses or an empty string. The reply readers share one pattern: check that the top value is
 * an object (else TmdbResponseException), walk its names, read primitives as strings and skip any
 * value they do not use, so the JsonReader stays in step. parseDetails hands each nested value to
 * a read* helper that fills the MediaInfo2 and ExtraFields it is given. It derives its summary
 * fields only after the whole object is read, so the order of keys in the reply does not change
 * them.
 */
public abstract class TmdbApi {
    /**
     * Every request built here starts from this, and buildUrl appends the path straight after it,
     * so a path must begin with a slash.
     */
    public static final String BASE = "https://api.themoviedb.org/3";
    /**
     * Ends with a slash: imageUrl appends a size and then the file path, and also uses this prefix
     * to recognise an image address it should re-size.
     */
    public static final String IMAGE_BASE = "https://image.tmdb.org/t/p/";

    // BASE + path + "?language=pt-BR" and the given name/value pairs; a null value drops its pair.
    public static String buildUrl(String path, String... params) {
        // The language pair always comes first, so each later pair can be joined with '&'.
        // Example: buildUrl("/movie/top_rated", "page", "3") gives BASE +
        // "/movie/top_rated?language=pt-BR&page=3".
        StringBuilder url = new StringBuilder(BASE).append(path).append("?language=pt-BR");
        // Pairs are read two at a time; with an odd count the last name has no value, and the
        // condition i + 1 < length leaves it out.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) continue;
            try {
                // Only the value is encoded: a space in a title becomes '+' and an accented letter
                // its UTF-8 percent escapes. Names are appended as written.
                url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch only
                // satisfies the checked exception.
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    public static String buildPath(String path, String[] params) {
        // The array is passed on as the varargs of buildUrl, so it must hold name/value pairs in
        // the same order.
        return buildUrl(path, params);
    }

    // Top rated titles of one page (1 to 20, else null); tv picks series.
    public static String topRatedUrl(int page, boolean tv) {
        // The range check belongs to MediaParser2.isValidPage; a null return tells the caller that
        // no URL was built.
        if (!MediaParser2.isValidPage(page)) return null;
        return buildUrl(tv ? "/tv/top_rated" : "/movie/top_rated", "page", String.valueOf(page));
    }

    public static String collectionUrl(int id) {
        // The id is appended in decimal as given, with no further parameters, so the URL carries
        // only the language pair besides it.
        return buildUrl("/collection/" + id);
    }

    // Search for a catalogue title by its name, as a series or a film.
    public static String searchUrl(FilterState item) {
        // Only MediaType2.SERIE searches series; every other type searches films.
        return MediaParser2.buildSearchUrl(item.name, item.type == MediaType2.SERIE);
    }

    // One page of films (series) released (first aired) between the dates from and to, yyyy-MM-dd.
    public static String discoverUrl(boolean series, String from, int page, String to) {
        // A null from or to drops that bound through buildUrl, leaving the range open on that
        // side. Only films carry region BR. Example: discoverUrl(true, null, 2, to) gives only the
        // upper first_air_date bound, the sort, include_adult and page=2.
        return series
                ? buildUrl("/discover/tv", "first_air_date.gte", from, "first_air_date.lte", to,
                        "sort_by", "popularity.desc", "include_adult", "false", "page", String.valueOf(page))
                : buildUrl("/discover/movie", "primary_release_date.gte", from, "primary_release_date.lte", to,
                        "region", "BR", "sort_by", "popularity.desc", "include_adult", "false", "page", String.valueOf(page));
    }

    // "" for an empty path; otherwise the image at the given size ("w342", "w780", "h632"...). An
    // image URL of the service is re-sized; any other full URL is kept as it is.
    public static String imageUrl(String path, String size) {
        // An empty string rather than null, so callers can test the result with isEmpty.
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith(IMAGE_BASE)) {
            // Finds the slash that ends the size segment after the prefix. Example: IMAGE_BASE +
            // "w500/abc.jpg" with size "w342" gives IMAGE_BASE + "w342/abc.jpg". With no such
            // slash the address is returned unchanged.
            int slash = path.indexOf('/', IMAGE_BASE.length());
            return slash < 0 ? path : IMAGE_BASE + size + path.substring(slash);
        }
        // A bare path gets the prefix and the size, with a slash added only when missing:
        // "abc.jpg" and "/abc.jpg" both give IMAGE_BASE + size + "/abc.jpg". The "http" test also
        // matches https addresses.
        return path.startsWith("http") ? path : IMAGE_BASE + size + (path.startsWith("/") ? "" : "/") + path;
    }

    // Title text fit for a query: NFC form, no control characters, single spaces, trimmed.
    public static String normalizeTitle(String title) {
        // NFC joins a letter and a separate accent mark into one character, so the same title
        // typed the two ways gives one query.
        String s = Normalizer.normalize(title, Normalizer.Form.NFC);
        // Control characters such as tabs and line breaks become spaces before runs of whitespace
        // collapse, so two words split by a newline stay two words.
        return s.replaceAll("\\p{Cntrl}", " ").replaceAll("\\s+", " ").trim();
    }

    // Days since 1970-01-01 of a yyyy-MM-dd date; 0 when the date is not valid.
    public static int dateToDays(String date) {
        // The parts are used as year, month and day. A null date skips the parse and gives 0, just
        // like an unparseable one.
        int[] parts = date == null ? null : MediaParser2.parseDateParts(date);
        if (parts == null) return 0;
        // UTC and clear() drop the local zone and the current time of day, so the millis are a
        // whole number of days. Calendar months start at 0, hence parts[1] - 1. Example: a date
        // two days after the epoch gives 172 800 000 ms, which divides to 2.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(parts[0], parts[1] - 1, parts[2]);
        return (int) (c.getTimeInMillis() / 86400000L);
    }

    // Reads the "results" of a search or list reply. Throws TmdbResponseException when the reply
    // is not an object.
    public static ArrayList<MediaEntry> parseSearchResults(Reader source, boolean series) throws IOException {
        ArrayList<MediaEntry> out = new ArrayList<>();
        JsonReader json = new JsonReader(source);
        // Checked before beginObject, so a reply whose top value is an array or a primitive is
        // reported as TmdbResponseException.
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            // Any other key, or a results value that is not an array, is skipped whole, so the
            // reader moves on to the next name.
            if (!json.nextName().equals("results") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                // A result that is not an object is skipped, and the list goes on with the next
                // one.
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                MediaEntry entry = new MediaEntry();
                // The caller's series flag is copied into every entry of the list.
                entry.flagged = series;
                // Fields start empty, not null, so the trim and isEmpty checks below never meet
                // null when the reply leaves a key out.
                entry.title = "";
                entry.subtitle = "";
                entry.url = "";
                entry.date = "";
                json.beginObject();
                while (json.hasNext()) {
                    String key = json.nextName();
                    // Arrays and objects inside a result are skipped; only strings, numbers and
                    // booleans are read.
                    if (!json.isPrimitiveValue()) {
                        json.skipValue();
                        continue;
                    }
                    String value = json.nextValueString();
                    // A null value leaves the field as it was, so a JSON null never overwrites
                    // text.
                    if (value == null) continue;
                    switch (key) {
                        // Films send title and series send name; when both appear, the one read
                        // last wins. original_title and original_name fill subtitle the same way.
                        case "title": case "name": entry.title = value.trim(); break;
                        case "original_title": case "original_name": entry.subtitle = value.trim(); break;
                        case "poster_path": entry.url = imageUrl(value.trim(), "w342"); break;
                        case "release_date": case "first_air_date": entry.date = value; break;
                    }
                }
                json.endObject();
                // Computed only after the object closes, when all of its fields have been read.
                entry.year = entry.getYear();
                // Entries without a title are dropped, so the list can be shorter than the reply's
                // results.
                if (!entry.title.isEmpty()) out.add(entry);
            }
            json.endArray();
        }
        json.endObject();
        return out;
    }

    public static ArrayList<MediaEntry> collectResults(Reader source, boolean series) throws IOException {
        // The same reader under a second name; both give the same list.
        return parseSearchResults(source, series);
    }

    // The "results" of a list reply as ChannelSource items (forceTv as in MediaParser2.parseMediaList).
    public static ArrayList parseResultList(Reader source, Boolean forceTv, int limit) throws IOException {
        ArrayList out = new ArrayList();
        JsonReader json = new JsonReader(source);
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            // parseMediaList reads the results value itself, with forceTv and limit passed
            // straight through; every other key is skipped.
            if (json.nextName().equals("results")) MediaParser2.parseMediaList(json, forceTv, out, limit);
            else json.skipValue();
        }
        json.endObject();
        return out;
    }

    // The person of a /search/person reply whose name matches; the first result when none matches
    // and the name was not typed by the system (deSistema false). Null when there is none.
    public static ProfileData findPersonByName(Reader source, String name, boolean deSistema) throws IOException {
        // The wanted name and every candidate go through TitleNormalizer.normalize, so any
        // difference that normalize removes does not stop a match.
        String wanted = TitleNormalizer.normalize(name);
        // The fallback: the first usable result in reply order.
        ProfileData first = null;
        JsonReader json = new JsonReader(source);
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            if (!json.nextName().equals("results") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                ProfileData person = new ProfileData();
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
                        // The person's id is stored in count; a person whose count ends at 0 or
                        // below is dropped further down.
                        case "id": person.count = MediaUtils2.parseIntSafe(value); break;
                        case "name": person.title = value.trim(); break;
                        // Only acting and directing get a label; any other department leaves
                        // subtitle empty.
                        case "known_for_department": person.subtitle = value.equals("Acting") ? "Atuação" : value.equals("Directing") ? "Direção" : ""; break;
                        case "profile_path": person.imageUrl = imageUrl(value.trim(), "h632"); break;
                    }
                }
                json.endObject();
                // Without an id and a name, a person can be neither matched nor kept as the
                // fallback.
                if (person.count <= 0 || person.title.isEmpty()) continue;
                // On a match the rest of the reply is drained (the remaining results, the array
                // end, every later key of the outer object and its end), so the reader finishes at
                // the end of the reply, as it does on the normal path.
                if (TitleNormalizer.normalize(person.title).equals(wanted)) {
                    while (json.hasNext()) json.skipValue();
                    json.endArray();
                    while (json.hasNext()) { json.nextName(); json.skipValue(); }
                    json.endObject();
                    return person;
                }
                // Only the first usable person is kept; later ones that do not match are ignored.
                if (first == null) first = person;
            }
            json.endArray();
        }
        json.endObject();
        // Example: a name that no result matches returns the first result when deSistema is false,
        // and null when it is true.
        return deSistema ? null : first;
    }

    // imdb_id of an /external_ids reply, "" when absent.
    public static String parseImdbId(Reader source) throws IOException {
        // Starts empty, so a reply with no imdb_id, or with a null one, returns "".
        String imdb = "";
        JsonReader json = new JsonReader(source);
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            String key = json.nextName();
            // A non-primitive imdb_id is skipped like any other key; if the key repeats, the last
            // non-null value wins.
            if (key.equals("imdb_id") && json.isPrimitiveValue()) {
                String value = json.nextValueString();
                if (value != null) imdb = value.trim();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return imdb;
    }

    // The parts of a /collection reply, in the order received.
    public static ArrayList<CollectionPart> parseCollectionParts(Reader source) throws IOException {
        ArrayList<CollectionPart> parts = new ArrayList<>();
        JsonReader json = new JsonReader(source);
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            if (!json.nextName().equals("parts") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                CollectionPart part = new CollectionPart();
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
                        case "id": part.tmdbId = MediaUtils2.parseIntSafe(value); break;
                        case "title": part.title = value.trim(); break;
                        case "original_title": part.originalTitle = value.trim(); break;
                        case "poster_path": part.posterUrl = imageUrl(value.trim(), "w342"); break;
                        case "release_date":
                            part.releaseDate = value;
                            // The year is the first four characters of the release date; a shorter
                            // date gives 0.
                            part.year = value.length() >= 4 ? MediaUtils2.parseIntSafe(value.substring(0, 4)) : 0;
                            break;
                    }
                }
                json.endObject();
                // Parts without a positive id or a title are left out, so the list can be shorter
                // than the reply's parts.
                if (part.tmdbId > 0 && !part.title.isEmpty()) parts.add(part);
            }
            json.endArray();
        }
        json.endObject();
        return parts;
    }

    // A collection as a QueryState: its name as query and its parts as results.
    public static QueryState parseCollectionInfo(Reader source) throws IOException {
        // The reply is read by MediaParser2.parsePerson; the record's name and credits become the
        // query and the results.
        Person collection = MediaParser2.parsePerson(source);
        QueryState info = new QueryState();
        info.query = collection.name;
        info.results.addAll(collection.credits);
        return info;
    }

    // Details and the extra fields together, for fetchCached.
    public static PairHolder parseDetails(Reader source) throws IOException {
        // A fresh ExtraFields collects what does not fit in ContentSummary, and both are returned
        // together in one PairHolder.
        ExtraFields extra = new ExtraFields();
        ContentSummary summary = parseDetails(source, extra);
        return new PairHolder(summary, extra);
    }

    // A /movie or /tv details reply with credits, videos, recommendations and the rest that
    // append_to_response names; an adult title is marked unavailable.
    public static ContentSummary parseDetails(Reader source, ExtraFields extra) throws IOException {
        // stats is the summary's own MediaInfo2, so the helpers that fill stats fill the returned
        // summary too.
        ContentSummary summary = new ContentSummary();
        MediaInfo2 stats = summary.stats;
        JsonReader json = new JsonReader(source);
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        // Set once a name key appears (series send name, films title). It is read only after the
        // loop, so key order does not affect it.
        boolean tv = false;
        json.beginObject();
        while (json.hasNext()) {
            String key = json.nextName();
            // Primitive values go to the first switch and the loop continues. Everything else
            // falls to the second switch, which hands it to a helper or skips it.
            if (json.isPrimitiveValue()) {
                String value = json.nextValueString();
                if (value == null) continue;
                switch (key) {
                    // Both ids take the same value.
                    case "id": stats.tmdbId = stats.recordId = MediaUtils2.parseIntSafe(value); break;
                    // Only the exact text true marks the title unavailable.
                    case "adult": extra.unavailable = value.equals("true"); break;
                    // Fills both summary.title and stats.tmdbTitle; the |= keeps tv set once any
                    // name key has been seen.
                    case "title": case "name": summary.title = stats.tmdbTitle = value.trim(); tv |= key.equals("name"); break;
                    case "original_title": case "original_name": summary.originalTitle = value.trim(); stats.originalTitle = value.trim(); break;
                    case "poster_path": summary.posterUrl = imageUrl(value.trim(), "w342"); break;
                    case "backdrop_path": summary.backdropUrl = imageUrl(value.trim(), "w780"); break;
                    case "overview": summary.overview = value.trim(); break;
                    case "release_date": case "first_air_date":
                        summary.releaseDate = value;
                        // The same four-character year rule as in parseCollectionParts: a short
                        // date gives 0.
                        stats.tmdbYear = value.length() >= 4 ? MediaUtils2.parseIntSafe(value.substring(0, 4)) : 0;
                        break;
                    // The summary keeps the raw language code, and stats keeps the name that
                    // MediaInfo2.languageName gives for it.
                    case "original_language": summary.language = value; stats.language = MediaInfo2.languageName(value); break;
                    case "tagline": summary.tagline = value.trim(); stats.tagline = value.trim(); break;
                    case "vote_count": stats.votes = MediaUtils2.parseIntSafe(value); break;
                    // The average is kept as the text the reply sent; it is not parsed.
                    case "vote_average": summary.rating = value; break;
                    // Fills both the summary's minutes and stats.duration. For a series,
                    // episode_run_time can fill stats.duration instead while it is still 0 or
                    // below.
                    case "runtime": summary.runtimeMinutes = stats.duration = MediaUtils2.parseIntSafe(value); break;
                    case "number_of_seasons": stats.season = MediaUtils2.parseIntSafe(value); break;
                    case "number_of_episodes": stats.episodes = MediaUtils2.parseIntSafe(value); break;
                    case "status": stats.status = value; break;
                    // parseAmount turns a number text such as 1.5E8 into 150000000, and any
                    // non-number into 0.
                    case "budget": extra.budget = parseAmount(value); break;
                    case "revenue": extra.revenue = parseAmount(value); break;
                }
                continue;
            }
            switch (key) {
                case "genres":
                    // Each genre name goes three ways: the stats list, the summary tags and the
                    // joined genre text, in which appendUniqueName keeps each name once.
                    for (String name : readNames(json, "name")) {
                        stats.genres.add(name);
                        summary.tags.add(name);
                        summary.genre = MediaParser2.appendUniqueName(summary.genre, name);
                    }
                    break;
                case "production_countries":
                    // Country codes become names through countryName, with the code itself as the
                    // fallback.
                    for (String name : readNames(json, "iso_3166_1")) stats.country = MediaParser2.appendUniqueName(stats.country, MediaInfo2.countryName(name, name));
                    break;
                case "production_companies":
                    for (String name : readNames(json, "name")) stats.production = MediaParser2.appendUniqueName(stats.production, name);
                    break;
                case "networks":
                    for (String name : readNames(json, "name")) stats.broadcaster = MediaParser2.appendUniqueName(stats.broadcaster, name);
                    break;
                case "episode_run_time":
                    // A series' runtime per episode: the first of the list.
                    json.beginArray();
                    // A value that is neither number nor string is skipped, and values are still
                    // read after duration is set, so the array is consumed to its end before
                    // endArray.
                    while (json.hasNext()) {
                        if (!json.isPrimitiveValue()) json.skipValue();
                        else if (stats.duration <= 0) stats.duration = MediaUtils2.parseIntSafe(json.nextValueString());
                        else json.nextValueString();
                    }
                    json.endArray();
                    break;
                case "belongs_to_collection":
                    // readCollection keeps only the collection's id and name; its other fields are
                    // skipped.
                    readCollection(json, stats);
                    break;
                case "credits":
                    // Cast and crew are read together; readCredits decides which crew jobs are
                    // kept.
                    readCredits(json, stats, extra);
                    break;
                case "created_by":
                    extra.creators.addAll(readNames(json, "name"));
                    break;
                case "spoken_languages":
                    // Language codes become names, joined without repeats into one text.
                    for (String name : readNames(json, "iso_639_1")) extra.spokenLanguages = MediaParser2.appendUniqueName(extra.spokenLanguages, MediaInfo2.languageName(name));
                    break;
                case "keywords":
                    readKeywords(json, extra.keywords);
                    break;
                case "images":
                    // Backdrops go into stats.posterUrls and the chosen logo into stats.
                    readImages(json, stats.posterUrls, stats);
                    break;
                case "last_episode_to_air":
                    // The last and the next aired episode use the same episode reader.
                    extra.lastEpisode = MediaParser2.parseEpisode(json);
                    break;
                case "videos":
                    // videos and recommendations share one helper, and the list passed as null
                    // picks the branch: trailers here, titles below.
                    readResults(json, extra.trailers, null);
                    break;
                case "recommendations":
                case "similar":
                    // recommendations and similar both add to extra.similar, so a reply that has
                    // both gives one merged list.
                    readResults(json, null, extra.similar);
                    break;
                case "seasons":
                    readSeasons(json, extra.seasons);
                    break;
                case "next_episode_to_air":
                    extra.nextEpisode = MediaParser2.parseEpisode(json);
                    break;
                case "release_dates":
                case "content_ratings":
                    // Films send release_dates and series content_ratings. Both give the Brazilian
                    // certification, and for films the helper also fills the Brazilian release
                    // dates in extra.
                    stats.classification = readCertification(json, extra);
                    break;
                default:
                    json.skipValue();
            }
        }
        json.endObject();
        // The trailers were already sorted by readResults, so the first one's video key becomes
        // trailerUrl; a trailerUrl that is already set is kept.
        for (MediaEntry2 video : extra.trailers) {
            if (stats.trailerUrl.isEmpty()) stats.trailerUrl = video.imageUrl;
        }
        // The overlay's runtime chip; the cinema texts read the Brazilian cinema date, none for a series.
        summary.flagCount = stats.duration;
        // cinemaDate is filled during the loop by readReleaseDates, so it can only be read here,
        // after the whole object.
        extra.releaseDate = tv ? "" : extra.cinemaDate;
        // "série" is feminine in Portuguese, so a series' status reads "Cancelada", "Planejada".
        extra.feminine = tv;
        // Cast order is kept as received.
        for (ProfileData person : stats.principalCredits) extra.cast.add(person);
        for (ProfileData person : stats.extraCredits) {
            // Directors come from the crew, joined without repeats.
            if (person.subtitle.equals("Direção")) summary.director = MediaParser2.appendUniqueName(summary.director, person.title);
        }
        // Runs after the loop, so it sees the final status value.
        MediaParser2.fillShowStatus(extra, stats.status);
        // For a series, a non-empty creatorsText replaces the directors gathered from the crew.
        if (tv && !extra.creatorsText.isEmpty()) summary.director = extra.creatorsText;
        return summary;
    }

    // The given field of each object of an array.
    public static ArrayList<String> readNames(JsonReader json, String field) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        // A value that is not an array is skipped and gives an empty list, so callers can loop
        // over the result without checks.
        if (!json.isBeginArray()) {
            json.skipValue();
            return names;
        }
        json.beginArray();
        while (json.hasNext()) {
            if (!json.isBeginObject()) {
                json.skipValue();
                continue;
            }
            json.beginObject();
            while (json.hasNext()) {
                String key = json.nextName();
                // Example: [{"name":" Drama "},{"id":3},{"name":""}] read with field "name" gives
                // just "Drama". Values are trimmed, blank ones dropped, and every other key
                // skipped.
                if (key.equals(field) && json.isPrimitiveValue()) {
                    String value = json.nextValueString();
                    if (value != null && !value.trim().isEmpty()) names.add(value.trim());
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        }
        json.endArray();
        return names;
    }

    public static void readCollection(JsonReader json, MediaInfo2 stats) throws IOException {
        // A null or non-object value is skipped, which leaves collectionId and collectionName as
        // they were.
        if (!json.isBeginObject()) {
            json.skipValue();
            return;
        }
        json.beginObject();
        while (json.hasNext()) {
            String key = json.nextName();
            if (!json.isPrimitiveValue()) {
                json.skipValue();
                continue;
            }
            String value = json.nextValueString();
            if (value == null) continue;
            if (key.equals("id")) stats.collectionId = MediaUtils2.parseIntSafe(value);
            else if (key.equals("name")) stats.collectionName = value.trim();
        }
        json.endObject();
    }

    // credits.cast goes to principalCredits (by order) and credits.crew to extraCredits.
    public static void readCredits(JsonReader json, MediaInfo2 stats, ExtraFields extra) throws IOException {
        if (!json.isBeginObject()) {
            json.skipValue();
            return;
        }
        json.beginObject();
        while (json.hasNext()) {
            String key = json.nextName();
            // cast and crew share one object loop; the flag decides which person fields count and
            // which list gets the person.
            boolean cast = key.equals("cast");
            if (!(cast || key.equals("crew")) || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                ProfileData person = new ProfileData();
                json.beginObject();
                while (json.hasNext()) {
                    String name = json.nextName();
                    if (!json.isPrimitiveValue()) {
                        json.skipValue();
                        continue;
                    }
                    String value = json.nextValueString();
                    if (value == null) continue;
                    switch (name) {
                        case "id": person.count = MediaUtils2.parseIntSafe(value); break;
                        case "name": person.title = value.trim(); break;
                        // character is used only under cast, and job only under crew.
                        case "character": if (cast) person.subtitle = value.trim(); break;
                        // Example: job Writer gives Roteiro, so the name is appended to
                        // stats.writer and the person joins extraCredits. Job Sound gives an empty
                        // label, and the person is dropped at the check below.
                        case "job": if (!cast) person.subtitle = value.equals("Director") ? "Direção" : value.equals("Screenplay") || value.equals("Writer") ? "Roteiro" : value.equals("Original Music Composer") ? "Música" : value.equals("Producer") ? "Produção" : value.equals("Director of Photography") ? "Fotografia" : value.equals("Editor") ? "Montagem" : ""; break;
                        case "profile_path": person.imageUrl = imageUrl(value.trim(), "h632"); break;
                    }
                }
                json.endObject();
                // The role texts are filled from crew entries only, before the drop check;
                // appendUniqueName keeps each name once.
                if (!cast && person.subtitle.equals("Fotografia")) extra.cinematographer = MediaParser2.appendUniqueName(extra.cinematographer, person.title);
                if (!cast && person.subtitle.equals("Montagem")) extra.editor = MediaParser2.appendUniqueName(extra.editor, person.title);
                if (!cast && person.subtitle.equals("Roteiro")) stats.writer = MediaParser2.appendUniqueName(stats.writer, person.title);
                if (!cast && person.subtitle.equals("Música")) stats.musicComposer = MediaParser2.appendUniqueName(stats.musicComposer, person.title);
                // A cast member needs only a name; a crew member also needs one of the mapped job
                // labels.
                if (person.title.isEmpty() || !cast && person.subtitle.isEmpty()) continue;
                (cast ? stats.principalCredits : stats.extraCredits).add(person);
            }
            json.endArray();
        }
        json.endObject();
    }

    // {"results": [...]}: YouTube videos into videos, titles (ChannelQuery) into titles.
    public static void readResults(JsonReader json, ArrayList<MediaEntry2> videos, ArrayList titles) throws IOException {
        if (!json.isBeginObject()) {
            json.skipValue();
            return;
        }
        json.beginObject();
        while (json.hasNext()) {
            // Only results is read; other keys are skipped.
            if (!json.nextName().equals("results")) {
                json.skipValue();
            } else if (titles != null) {
                // With a titles list, the results go to parseMediaList with 20 as the limit, and
                // the video branch is not used.
                MediaParser2.parseMediaList(json, null, titles, 20);
            } else if (!json.isBeginArray()) {
                json.skipValue();
            } else {
                json.beginArray();
                while (json.hasNext()) {
                    if (!json.isBeginObject()) {
                        json.skipValue();
                        continue;
                    }
                    MediaEntry2 video = new MediaEntry2();
                    video.link = "";
                    video.title = "";
                    video.subtitle = "";
                    video.imageUrl = "";
                    String site = "";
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
                            // The video's language code is kept in link, its type text in subtitle
                            // and its video key in imageUrl.
                            case "iso_639_1": video.link = value; break;
                            case "name": video.title = value.trim(); break;
                            case "type": video.subtitle = value; break;
                            case "key": video.imageUrl = value.trim(); break;
                            case "site": site = value; break;
                        }
                    }
                    json.endObject();
                    // Only YouTube videos with a key are kept.
                    if (site.equals("YouTube") && !video.imageUrl.isEmpty()) videos.add(video);
                }
                json.endArray();
                // Sorted after the array ends, lowest trailerPriority first. Collections.sort is
                // stable, so videos of equal priority keep the reply's order.
                java.util.Collections.sort(videos, (a, b) -> Integer.compare(MediaParser2.trailerPriority(a), MediaParser2.trailerPriority(b)));
            }
        }
        json.endObject();
    }

    // Seasons of a series: number, name, episode count, first air date and poster.
    public static void readSeasons(JsonReader json, ArrayList<SeasonEntry> out) throws IOException {
        if (!json.isBeginArray()) {
            json.skipValue();
            return;
        }
        json.beginArray();
        while (json.hasNext()) {
            if (!json.isBeginObject()) {
                json.skipValue();
                continue;
            }
            SeasonEntry season = new SeasonEntry();
            // -1 marks a season without season_number, which is dropped below; season 0 is kept
            // because the check is >= 0.
            season.number = -1;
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
                    case "season_number": season.number = MediaUtils2.parseIntSafe(value); break;
                    case "episode_count": season.episodeCount = MediaUtils2.parseIntSafe(value); break;
                    case "name": season.name = value.trim(); break;
                    case "air_date": season.airDate = value; break;
                    case "poster_path": season.posterUrl = imageUrl(value.trim(), "w342"); break;
                }
            }
            json.endObject();
            if (season.number >= 0) out.add(season);
        }
        json.endArray();
    }

    // The Brazilian certification of release_dates (movies) or content_ratings (series), "" if none.
    public static String readCertification(JsonReader json, ExtraFields extra) throws IOException {
        // Starts empty, so a reply with no Brazilian entry gives "".
        String found = "";
        if (!json.isBeginObject()) {
            json.skipValue();
            return found;
        }
        json.beginObject();
        while (json.hasNext()) {
            if (!json.nextName().equals("results") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                // country and rating start empty again for each entry.
                String country = "";
                String rating = "";
                json.beginObject();
                while (json.hasNext()) {
                    String key = json.nextName();
                    if (key.equals("iso_3166_1") && json.isPrimitiveValue()) {
                        String value = json.nextValueString();
                        country = value == null ? "" : value;
                    } else if (key.equals("rating") && json.isPrimitiveValue()) {
                        String value = json.nextValueString();
                        rating = value == null ? "" : value.trim();
                    } else if (key.equals("release_dates") && json.isBeginArray()) {
                        // The Brazil flag comes from the country read so far in this entry, so the
                        // dates are filled only when iso_3166_1 comes before release_dates. The
                        // returned text becomes this entry's rating.
                        rating = readReleaseDates(json, extra, country.equals("BR"), rating);
                    } else {
                        json.skipValue();
                    }
                }
                json.endObject();
                // Each BR entry that has a rating overwrites found, so the last one wins.
                if (country.equals("BR") && !rating.isEmpty()) found = rating;
            }
            json.endArray();
        }
        json.endObject();
        return found;
    }

    // The release dates of one country; for Brazil they fill the cinema (type 3), streaming (4),
    // home video (5) and TV (6) dates. Returns the first certification found, or rating.
    public static String readReleaseDates(JsonReader json, ExtraFields extra, boolean brazil, String rating) throws IOException {
        // Callers reach this only after checking that the value is an array.
        json.beginArray();
        while (json.hasNext()) {
            if (!json.isBeginObject()) {
                json.skipValue();
                continue;
            }
            String certification = "";
            String date = "";
            int type = 0;
            json.beginObject();
            while (json.hasNext()) {
                String key = json.nextName();
                if (!json.isPrimitiveValue()) {
                    json.skipValue();
                    continue;
                }
                String value = json.nextValueString();
                if (value == null) continue;
                // A release_date longer than 10 characters keeps its first 10, the yyyy-MM-dd part
                // before the time.
                if (key.equals("certification")) certification = value.trim();
                else if (key.equals("release_date")) date = value.length() >= 10 ? value.substring(0, 10) : value;
                else if (key.equals("type")) type = MediaUtils2.parseIntSafe(value);
            }
            json.endObject();
            // A certification fills rating only while rating is still empty; an empty
            // certification leaves it empty for a later date to fill.
            if (rating.isEmpty()) rating = certification;
            // Dates are kept only for Brazil, and only when one is present.
            if (!brazil || date.isEmpty()) continue;
            // Only the first date of each type is kept, and any other type number is ignored.
            // Example: two type 3 dates leave cinemaDate at the first one.
            if (type == 3 && extra.cinemaDate.isEmpty()) extra.cinemaDate = date;
            else if (type == 4 && extra.streamingDate.isEmpty()) extra.streamingDate = date;
            else if (type == 5 && extra.homeVideoDate.isEmpty()) extra.homeVideoDate = date;
            else if (type == 6 && extra.tvDate.isEmpty()) extra.tvDate = date;
        }
        json.endArray();
        return rating;
    }

    // keywords: {"keywords": [...]} for films, {"results": [...]} for series.
    public static void readKeywords(JsonReader json, ArrayList<String> out) throws IOException {
        if (!json.isBeginObject()) {
            json.skipValue();
            return;
        }
        json.beginObject();
        while (json.hasNext()) {
            String key = json.nextName();
            // keywords and results both hold objects with a name, so either shape adds its names
            // in reply order.
            if (key.equals("keywords") || key.equals("results")) out.addAll(readNames(json, "name"));
            else json.skipValue();
        }
        json.endObject();
    }

    // A JSON number as a whole amount; 0 when it is not a number.
    public static long parseAmount(String value) {
        try {
            // Parsed as a double so decimal and exponent forms are accepted; the cast drops any
            // fraction, so 1234.9 gives 1234.
            return (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // images.backdrops as w780 URLs, at most 8; the first Portuguese logo, else the first English
    // one, into stats (logo, logoLanguage).
    public static void readImages(JsonReader json, ArrayList<String> out, MediaInfo2 stats) throws IOException {
        if (!json.isBeginObject()) {
            json.skipValue();
            return;
        }
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            // readLogos consumes the logos array itself, so the loop goes straight on to the next
            // name.
            if (name.equals("logos")) {
                readLogos(json, stats);
                continue;
            }
            if (!name.equals("backdrops")) {
                json.skipValue();
                continue;
            }
            // readNames reads the whole array even past the eighth path, which keeps the reader in
            // step. The cap also counts URLs already in out.
            for (String path : readNames(json, "file_path")) {
                if (out.size() < 8) out.add(imageUrl(path, "w780"));
            }
        }
        json.endObject();
    }

    // images.logos (file_path, iso_639_1): a pt logo is kept over an en one, other languages left out.
    public static void readLogos(JsonReader json, MediaInfo2 stats) throws IOException {
        if (!json.isBeginArray()) {
            json.skipValue();
            return;
        }
        json.beginArray();
        while (json.hasNext()) {
            if (!json.isBeginObject()) {
                json.skipValue();
                continue;
            }
            String path = "";
            String language = "";
            json.beginObject();
            while (json.hasNext()) {
                String key = json.nextName();
                if (!json.isPrimitiveValue()) {
                    json.skipValue();
                    continue;
                }
                String value = json.nextValueString();
                if (value == null) continue;
                if (key.equals("file_path")) path = value.trim();
                else if (key.equals("iso_639_1")) language = value;
            }
            json.endObject();
            // The first pt logo; the first en one while there is none.
            if (path.isEmpty() || stats.logoLanguage.equals("pt") || !language.equals("pt") && !(language.equals("en") && stats.logo.isEmpty())) continue;
            // Logos use the w500 size.
            stats.logo = imageUrl(path, "w500");
            stats.logoLanguage = language;
        }
        json.endArray();
    }

    // A /combined_credits reply as ChannelSource titles: cast credits carry the character as role,
    // crew credits their department label. language names the reply's language (informational).
    public static ArrayList parseJson(Reader source, String language) throws IOException {
        ArrayList credits = new ArrayList();
        JsonReader json = new JsonReader(source);
        // language appears only in the message of this exception.
        if (!json.isBeginObject()) throw new TmdbResponseException("créditos sem objeto (" + language + ")");
        json.beginObject();
        while (json.hasNext()) {
            String key = json.nextName();
            // cast and crew are both read by parseMediaList into one list, with 4000 as the limit
            // for each call.
            if (key.equals("cast") || key.equals("crew")) MediaParser2.parseMediaList(json, null, credits, 4000);
            else json.skipValue();
        }
        json.endObject();
        return credits;
    }
}
