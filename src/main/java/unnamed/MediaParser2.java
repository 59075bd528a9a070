/*
 * Builds request URLs for TmdbApi and turns its JSON, read with the streaming JsonReader, into
 * EpisodeInfo, ChannelSource, Person and ExtraFields values labelled in Brazilian Portuguese. The parsers
 * check each token type before reading it and skip anything unexpected, so the reader stays
 * aligned with the JSON structure and a bad field drops only itself. parsePerson drives
 * parseMediaList on one nested key. Both rely on the static genre maps and the SPECIAL_CREDITS
 * set, which are built once when the class loads and only read afterwards. Out-of-range ids and
 * malformed values give null, an empty string or an empty object rather than an exception.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

public abstract class MediaParser2 {

    /**
     * Fixed locale for lowercasing search text, so case mapping does not follow the device's
     * default locale.
     */
    public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

    /**
     * Maps a genre id (a boxed Integer) to its pt-BR label, in the order listed in the static
     * block; genreName reads it.
     */
    public static final LinkedHashMap MOVIE_GENRES;
    public static final LinkedHashMap TV_GENRES;

    /**
     * Ranks a video for sorting, lower first: "Trailer" with link "pt" is 0, any other "Trailer"
     * is 1, "Teaser" is 2 for "pt" and 3 otherwise, and everything else is 4. Both subtitle and
     * link must be non-null, since equals is called on them.
     */
    public static int trailerPriority(MediaEntry2 video) {
        boolean officialTrailer = video.subtitle.equals("Trailer");
        boolean ptBr = video.link.equals("pt");
        if (officialTrailer && ptBr) return 0;
        if (officialTrailer) return 1;
        if (video.subtitle.equals("Teaser")) return ptBr ? 2 : 3;
        return 4;
    }

    public static String buildSearchUrl(String query, boolean isTv) {
        // A null query is treated as empty, then normalized and lowercased before the checks, so
        // the length limit applies to the final text.
        query = TmdbApi.normalizeTitle(query == null ? "" : query);
        query = query.toLowerCase(LOCALE_PT_BR);
        // Counting code points makes a character outside the BMP count once, so the limit is 200
        // characters rather than 200 UTF-16 units; an empty or longer query yields null instead of
        // a URL.
        int len = query.codePointCount(0, query.length());
        if (query.isEmpty() || len > 200) return null;
        String path = isTv ? "/search/tv" : "/search/movie";
        return TmdbApi.buildUrl(path, "query", query);
    }

    // Returns the smaller string, ignoring an empty first one
    public static String minString(String s1, String s2) {
        // Comparison is plain String order, and a tie returns s1. An empty s1 always yields s2,
        // but an empty s2 wins over a non-empty s1 because "" sorts first. Example: ("2021-05-01",
        // "2019-01-01") gives "2019-01-01", and ("", "x") gives "x".
        if (!s1.isEmpty() && s2.compareTo(s1) >= 0) return s1;
        return s2;
    }

    /**
     * Accepts only the exact yyyy-MM-dd shape (10 chars, dashes at index 4 and 7) and returns
     * {year, month, day}. Any other shape, a non-numeric part or a date that
     * PlaylistUtils2.isValidDate rejects gives null. Example: "2023-7-01" has length 9, so it
     * returns null without parsing.
     */
    public static int[] parseDateParts(String dateStr) {
        if (dateStr.length() != 10
                || dateStr.charAt(4) != '-' || dateStr.charAt(7) != '-') return null;
        try {
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(5, 7));
            int day = Integer.parseInt(dateStr.substring(8, 10));
            if (PlaylistUtils2.isValidDate(year, month, day))
                return new int[]{year, month, day};
        } catch (NumberFormatException e) {
        }
        return null;
    }

    public static EpisodeInfo parseEpisode(JsonReader reader) throws IOException {
        // A non-object value is skipped so the caller's reader moves past it, and null signals
        // that no episode was read.
        if (!reader.isBeginObject()) {
            reader.skipValue();
            return null;
        }
        EpisodeInfo episode = new EpisodeInfo();
        // Defaults keep title and airDate non-null when the keys are missing or their values are
        // null.
        episode.title = "";
        episode.airDate = "";
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            // Nested objects or arrays are skipped whole. Keys the switch does not match still
            // have their primitive value consumed, which keeps the reader in sync.
            if (!reader.isPrimitiveValue()) {
                reader.skipValue();
                continue;
            }
            String value = reader.nextValueString();
            if (value == null) continue;
            switch (key) {
                case "season_number":
                    episode.season = MediaUtils2.parseIntSafe(value);
                    break;
                case "episode_number":
                    episode.episode = MediaUtils2.parseIntSafe(value);
                    break;
                case "name":
                    episode.title = value.trim();
                    break;
                case "air_date":
                    episode.airDate = value;
                    break;
            }
        }
        reader.endObject();
        // The episode is returned only if episode_number set episode above zero; otherwise
        // callers get null.
        return episode.episode > 0 ? episode : null;
    }

    public static String buildDetailsUrl(int id, boolean isTv) {
        // A non-positive id gives null rather than a URL.
        if (id <= 0) return null;
        String path = isTv ? "/tv/" : "/movie/";
        // One request fetches everything: TV asks for content_ratings and movies for
        // release_dates, and the other sections are shared. Image languages include the literal
        // "null" alongside pt and en, and videos are limited to pt and en, the code
        // trailerPriority ranks on.
        String append = isTv
                ? "credits,content_ratings,images,videos,keywords,recommendations"
                : "credits,release_dates,images,videos,keywords,recommendations";
        return TmdbApi.buildUrl(path + id, "append_to_response", append,
                "include_image_language", "pt,en,null",
                "include_video_language", "pt,en");
    }

    /**
     * Keeps a ", "-separated list of at most three unique trimmed names; a blank candidate, a
     * duplicate or a fourth name leaves current unchanged. Example: "A, B" plus " C " gives "A, B,
     * C", and adding "D" then returns "A, B, C". Both arguments must be non-null.
     */
    public static String appendUniqueName(String current, String candidate) {
        if (candidate.trim().isEmpty()) return current;
        candidate = candidate.trim();
        if (current.isEmpty()) return candidate;
        String[] parts = current.split(", ");
        for (String part : parts) if (part.equals(candidate)) return current;
        if (parts.length < 3) return Strings.concatThree(current, ", ", candidate);
        return current;
    }

    /**
     * Appends up to limit ChannelSource items from a JSON array to out. When forceTv is non-null it
     * sets isTv for every item; when it is null, media_type decides and only "tv" and "movie"
     * entries are kept. A non-array value is skipped and out is left untouched.
     */
    public static void parseMediaList(JsonReader reader, Boolean forceTv,
                                      ArrayList out, int limit) throws IOException {
        if (!reader.isBeginArray()) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (!reader.isBeginObject()) {
                reader.skipValue();
                continue;
            }
            ChannelSource item = new ChannelSource();
            // These per-item temporaries feed the type and role decisions made after the object
            // closes, because keys can arrive in any order.
            String mediaType = "";
            String character = "";
            String job = "";
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("genre_ids")) {
                    if (!reader.isBeginArray()) {
                        reader.skipValue();
                        continue;
                    }
                    reader.beginArray();
                    while (reader.hasNext()) {
                        if (reader.isPrimitiveValue()) {
                            int id = MediaUtils2.parseIntSafe(reader.nextValueString());
                            // Up to six positive ids are kept, but the talk-or-news flag is
                            // checked on every id, including those past the cap. 10767 and 10763
                            // are the "Entrevistas" and "Jornalismo" keys in TV_GENRES. Example:
                            // [18, 10767] gives genreIds [18, 10767] and isTalkOrNews true.
                            if (id > 0 && item.genreIds.size() < 6) item.genreIds.add(id);
                            if (id == 10767 || id == 10763) item.isTalkOrNews = true;
                        } else reader.skipValue();
                    }
                    reader.endArray();
                } else if (reader.isPrimitiveValue()) {
                    String value = reader.nextValueString();
                    if (value == null) continue;
                    switch (key) {
                        case "id":
                            item.id = MediaUtils2.parseIntSafe(value);
                            break;
                        case "media_type":
                            mediaType = value;
                            break;
                        case "title":
                        case "name":
                            // Whichever of title or name first arrives with non-blank text wins;
                            // later ones are ignored.
                            if (item.title.isEmpty()) item.title = value.trim();
                            break;
                        case "release_date":
                        case "first_air_date":
                            // Empty dates are ignored so they cannot overwrite one already read,
                            // and longer values are cut to the date part, e.g. "2021-03-04T10:00"
                            // becomes "2021-03-04".
                            if (!value.isEmpty()) {
                                if (value.length() > 10) value = value.substring(0, 10);
                                item.releaseDate = value;
                            }
                            break;
                        case "backdrop_path":
                            item.backdropPath = TmdbApi.imageUrl(value.trim(), "w780");
                            break;
                        case "poster_path":
                            item.posterPath = TmdbApi.imageUrl(value.trim(), "w342");
                            break;
                        case "original_language":
                            item.language = value.trim();
                            break;
                        case "character":
                            character = value.trim();
                            break;
                        case "job":
                            job = value;
                            break;
                        case "popularity":
                            // An unparseable popularity falls back to 0.0 instead of failing the
                            // item.
                            try {
                                item.popularity = Double.parseDouble(value);
                            } catch (NumberFormatException e) {
                                item.popularity = 0.0;
                            }
                            break;
                        case "original_title":
                        case "original_name":
                            item.originalTitle = value.trim();
                            break;
                        case "adult":
                            item.adult = value.equals("true");
                            break;
                        case "overview":
                            item.overview = value.trim();
                            break;
                        case "vote_average":
                            item.voteAverage = value;
                            break;
                        case "vote_count":
                            item.voteCount = MediaUtils2.parseIntSafe(value);
                            break;
                    }
                } else reader.skipValue();
            }
            reader.endObject();
            // People never become items. An explicit forceTv then overrides media_type, and
            // without it anything but "tv" or "movie" is dropped.
            if (mediaType.equals("person")) continue;
            if (forceTv != null) item.series = forceTv;
            else if (mediaType.equals("tv")) item.series = true;
            else if (!mediaType.equals("movie")) continue;

            // A character credit becomes the role, with English credit markers replaced by
            // Portuguese ones. Otherwise the job is mapped to a department label: any unlisted
            // non-empty job becomes "Equipe", and an empty job leaves the role empty.
            if (!character.isEmpty()) {
                item.role = character
                        .replace("(voice)", "(voz)")
                        .replace("(Voice)", "(voz)")
                        .replace("(uncredited)", "(sem crédito)")
                        .replace("(archive footage)", "(imagens de arquivo)")
                        .replace("(edited)", "(editado)");
            } else {
                String role = "";
                switch (job) {
                    case "Director":
                        role = "Direção";
                        break;
                    case "Characters":
                    case "Original Story":
                    case "Comic Book":
                        role = "Criação dos personagens";
                        break;
                    case "Co-Executive Producer":
                    case "Executive Producer":
                        role = "Produção executiva";
                        break;
                    case "Writer":
                    case "Story":
                    case "Novel":
                    case "Screenplay":
                    case "Teleplay":
                        role = "Roteiro";
                        break;
                    case "Associate Producer":
                    case "Co-Producer":
                    case "Producer":
                    case "Consulting Producer":
                        role = "Produção";
                        break;
                    case "Original Music Composer":
                    case "Music":
                        role = "Música";
                        break;
                    case "Director of Photography":
                        role = "Fotografia";
                        break;
                    case "Creator":
                        role = "Criação";
                        break;
                    case "Editor":
                        role = "Montagem";
                        break;
                    default:
                        if (!job.isEmpty()) role = "Equipe";
                        break;
                }
                item.role = role;
            }
            // Items without a positive id, marked adult, or with no title are discarded only after
            // the whole object was read, so the reader stays aligned.
            if (item.id <= 0) continue;
            if (item.adult) continue;
            if (item.title.isEmpty()) continue;
            // Crew entries whose job is in SPECIAL_CREDITS and that have no character are dropped,
            // e.g. job "Thanks".
            if (character.isEmpty() && SPECIAL_CREDITS.contains(job)) continue;
            // Once out reaches limit, later items are still parsed and then discarded, because the
            // rest of the array must be consumed before endArray.
            if (out.size() < limit) out.add(item);
        }
        reader.endArray();
    }

    public static String genreName(int id, boolean isTv) {
        // The int id autoboxes to Integer, matching the map keys; an unknown id yields "".
        Object name = (isTv ? TV_GENRES : MOVIE_GENRES).get(id);
        return name == null ? "" : (String) name;
    }

    public static boolean isValidPage(int page) {
        // Pages 1 to 20 inclusive are accepted; 0 and 21 are not.
        return page >= 1 && page <= 20;
    }

    public static String buildPersonUrl(int id) {
        // A non-positive id gives null; otherwise one request returns the person with
        // combined_credits appended.
        if (id <= 0) return null;
        return TmdbApi.buildUrl(Strings.appendInt("/person/", id),
                "append_to_response", "combined_credits");
    }

    /**
     * Always returns a Person, which stays empty when the top-level value is not an object.
     */
    public static Person parsePerson(Reader reader) throws IOException {
        Person person = new Person();
        JsonReader jr = new JsonReader(reader);
        if (!jr.isBeginObject()) {
            jr.skipValue();
            return person;
        }
        jr.beginObject();
        while (jr.hasNext()) {
            String name = jr.nextName();
            if (name.equals("parts")) {
                // Forcing false marks every credit under "parts" as non-TV, and the 40-item cap is
                // applied in input order. The sort below runs after the cap, so it reorders the 40
                // kept items but does not choose them.
                parseMediaList(jr, false, person.credits, 40);
            } else if (name.equals("name") && jr.isPrimitiveValue()) {
                String value = jr.nextValueString();
                if (value != null) person.name = value.trim();
            } else {
                jr.skipValue();
            }
        }
        jr.endObject();
        Collections.sort(person.credits, new SortComparator(6));
        return person;
    }

    /**
     * Does nothing for null info. status must be non-null, since switching on a null String throws
     * NullPointerException.
     */
    public static void fillShowStatus(ExtraFields info, String status) {
        if (info == null) return;
        ArrayList cast = info.cast;
        // Sorting before trimming means the eight kept cast members are the first eight under
        // SortComparator(5), not the first eight received.
        Collections.sort(cast, new SortComparator(5));
        while (cast.size() > 8) cast.remove(cast.size() - 1);

        // The feminine flag picks gendered forms only for "Planned" and "Canceled"; "Ended" is
        // always "Finalizada", and unknown statuses give "".
        boolean fem = info.feminine;
        String text;
        switch (status) {
            case "Rumored":
                text = "Anunciado";
                break;
            case "Planned":
                text = fem ? "Planejada" : "Planejado";
                break;
            case "In Production":
                text = "Em produção";
                break;
            case "Post Production":
                text = "Pós-produção";
                break;
            case "Canceled":
                text = fem ? "Cancelada" : "Cancelado";
                break;
            case "Released":
                text = "Lançado";
                break;
            case "Returning Series":
                text = "Em exibição";
                break;
            case "Pilot":
                text = "Piloto";
                break;
            case "Ended":
                text = "Finalizada";
                break;
            default:
                text = "";
                break;
        }
        info.status = text;

        StringBuilder creatorsText = new StringBuilder();
        for (Object o : info.creators) {
            String c = (String) o;
            // Names are de-duplicated by searching the text built so far. An empty name is
            // skipped, and so is one contained in an earlier name, such as "Ann" after "Anna".
            if (c.isEmpty() || creatorsText.indexOf(c) >= 0) continue;
            if (creatorsText.length() > 0) creatorsText.append(", ");
            creatorsText.append(c);
        }
        info.creatorsText = creatorsText.toString();
    }

    static {
        // Each genre table is written as flat id, label pairs and loaded two entries at a time, so
        // each array must have even length; LinkedHashMap keeps the listed order.
        MOVIE_GENRES = new LinkedHashMap();
        Object[] movieGenres = {28, "Ação", 12, "Aventura", 16, "Animação", 35, "Comédia",
                80, "Crime", 99, "Documentário", 18, "Drama", 10751, "Família",
                14, "Fantasia", 36, "História", 27, "Terror", 10402, "Música",
                9648, "Mistério", 10749, "Romance", 878, "Ficção científica",
                10770, "Filme de TV", 53, "Suspense", 10752, "Guerra", 37, "Faroeste"};
        for (int i = 0; i < movieGenres.length; i += 2)
            MOVIE_GENRES.put(movieGenres[i], movieGenres[i + 1]);
        TV_GENRES = new LinkedHashMap();
        Object[] tvGenres = {10759, "Ação e aventura", 16, "Animação", 35, "Comédia",
                80, "Crime", 99, "Documentário", 18, "Drama", 10751, "Família",
                10762, "Infantil", 9648, "Mistério", 10763, "Jornalismo", 10764, "Reality",
                10765, "Ficção científica e fantasia", 10766, "Novela", 10767, "Entrevistas",
                10768, "Guerra e política", 37, "Faroeste"};
        for (int i = 0; i < tvGenres.length; i += 2)
            TV_GENRES.put(tvGenres[i], tvGenres[i + 1]);
    }

    /**
     * Job titles that parseMediaList drops unless the credit also has a character.
     */
    public static final HashSet SPECIAL_CREDITS = new HashSet(Arrays.asList(
            "Thanks", "In Memory Of", "Dedicated To", "Special Thanks"));
}
