/*
 * Parses two JSON payloads from UTF-8 byte arrays: a list of competitions, and one competition's
 * standings split into groups of team rows. It also holds the fixed catalog of supported
 * competitions as parallel arrays. The two public entry points check the body size, open a
 * JsonReader and walk the top-level object. They hand each nested object to parseCompetitionHeader
 * or parseCompetition, which must start at that object and leave the reader just past its end.
 * Scalars come through readNextString and names through cleanName, and codes count only if found
 * in COMPETITION_IDS; any failure becomes a null result.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class CompetitionParser {
    /**
     * Cap on list entries kept; further entries in the list response are skipped rather than
     * rejected.
     */
    static final int MAX_COMPETITIONS = 15;
    /**
     * Bodies larger than 524288 bytes are refused before any parsing starts.
     */
    static final int MAX_RESPONSE_BYTES = 512 * 1024;
    /**
     * Unlike MAX_COMPETITIONS, going past the group or row caps throws, which rejects the whole
     * competition.
     */
    static final int MAX_GROUPS = 16;
    /**
     * Also the upper bound for a row's pos value, so positions run from 1 to 64.
     */
    static final int MAX_ROWS_PER_GROUP = 64;
    /**
     * cleanName returns null for names longer than this once whitespace has been collapsed.
     */
    static final int MAX_NAME_LENGTH = 60;

    public static final String[] SECTION_LABELS = { "Em jogo hoje", "Brasil", "América do Sul", "Europa", "Outros" };
    /**
     * Index i in COMPETITION_IDS, COMPETITION_NAMES, COMPETITION_SHORT_NAMES, COMPETITION_LEVELS
     * and COMPETITION_ALIASES describes the same competition, so entries must be added, removed or
     * reordered in all five arrays together. Ids are matched exactly and case-sensitively.
     */
    public static final String[] COMPETITION_IDS = {
        "bra.1",
        "bra.2",
        "conmebol.libertadores",
        "conmebol.sudamericana",
        "arg.1",
        "uefa.champions",
        "uefa.europa",
        "uefa.europa.conf",
        "eng.1",
        "esp.1",
        "ita.1",
        "ger.1",
        "fra.1",
        "por.1",
        "ksa.1"
    };
    public static final String[] COMPETITION_NAMES = {
        "Brasileirão Série A",
        "Brasileirão Série B",
        "Libertadores",
        "Sul-Americana",
        "Campeonato Argentino",
        "Champions League",
        "Europa League",
        "Conference League",
        "Campeonato Inglês",
        "Campeonato Espanhol",
        "Campeonato Italiano",
        "Campeonato Alemão",
        "Campeonato Francês",
        "Campeonato Português",
        "Campeonato Saudita"
    };
    public static final String[] COMPETITION_SHORT_NAMES = {
        "Brasileirão A",
        "Brasileirão B",
        "Libertadores",
        "Sul-Americana",
        "Argentino",
        "Champions",
        "Europa League",
        "Conference",
        "Inglês",
        "Espanhol",
        "Italiano",
        "Alemão",
        "Francês",
        "Português",
        "Saudita"
    };
    public static final int[] COMPETITION_LEVELS = { 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4 };
    /**
     * Aliases must already be in normalizeAlias output form (lowercase, no accents, single spaces
     * between words), because idForAlias compares them with equals, so an alias stored with an
     * accent or a capital letter could never match. The scan runs in catalog order, so an alias
     * repeated under two competitions resolves to the earlier one.
     */
    public static final String[][] COMPETITION_ALIASES = {
        { "brasileirao serie a", "brasileirao", "brazilian serie a", "campeonato brasileiro", "campeonato brasileiro serie a", "serie a brasil" },
        { "brasileirao serie b", "brazilian serie b", "campeonato brasileiro serie b", "serie b brasil" },
        { "libertadores", "copa libertadores", "conmebol libertadores", "copa conmebol libertadores" },
        { "sul americana", "copa sul americana", "sudamericana", "copa sudamericana", "conmebol sudamericana", "copa conmebol sudamericana" },
        { "campeonato argentino", "argentine liga profesional", "liga profesional", "liga profesional argentina", "primera division argentina" },
        { "champions league", "uefa champions league", "liga dos campeoes", "ucl" },
        { "europa league", "uefa europa league", "liga europa", "uel" },
        { "conference league", "uefa conference league", "uefa europa conference league", "liga conferencia", "uecl" },
        { "campeonato ingles", "premier league", "english premier league", "premier league inglesa", "epl" },
        { "campeonato espanhol", "la liga", "laliga", "spanish la liga", "la liga espanhola" },
        { "campeonato italiano", "italian serie a", "italy serie a", "campeonato italiano serie a", "serie a italiana" },
        { "campeonato alemao", "bundesliga", "german bundesliga", "germany bundesliga", "bundesliga alema" },
        { "campeonato frances", "ligue 1", "french ligue 1", "france ligue 1", "ligue 1 francesa" },
        { "campeonato portugues", "primeira liga", "liga portugal", "portuguese liga", "primeira liga portuguesa" },
        { "campeonato saudita", "saudi pro league", "liga saudita", "roshn saudi league", "saudi professional league" }
    };
    /**
     * Only a path of exactly this shape becomes a badge URL in parseCompetition; anything else,
     * including a full URL, leaves the badge empty.
     */
    public static final Pattern LOGO_PATH_PATTERN = Pattern.compile("^/escudos/espn-[0-9]{1,12}\\.png$");
    /**
     * Team ids must be 1 to 12 ASCII digits; they stay strings and are compared as text.
     */
    public static final Pattern NUMERIC_ID_PATTERN = Pattern.compile("^[0-9]{1,12}$");
    /**
     * Accepts a four-digit year with an optional two-digit suffix, such as 2024 or 2024/25.
     */
    public static final Pattern SEASON_PATTERN = Pattern.compile("^[0-9]{4}(/[0-9]{2})?$");

    /**
     * Order matters: parseCompetition maps indexes 0 to 8 onto position, played, wins, draws,
     * losses, goals for, goals against, goal difference and points. Every row must carry all nine
     * keys exactly once.
     */
    public static final String[] STANDINGS_COLUMNS = { "pos", "j", "v", "e", "d", "gp", "gc", "sg", "p" };

    /**
     * Rejects rather than repairs: any ISO control character (tab and newline included) or Unicode
     * format character makes the result null. Otherwise it trims and collapses whitespace runs
     * into one space, so "  Grupo   A " gives "Grupo A". Blank input yields an empty string, and a
     * result over 60 characters yields null.
     */
    public static String cleanName(@Nullable String value) {
        if (value == null) return null;
        for (int index = 0; index < value.length(); index += 1) {
            char character = value.charAt(index);
            if (Character.isISOControl(character) || Character.getType(character) == Character.FORMAT) return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String word : value.trim().split("\\s+")) {
            if (!word.isEmpty()) builder.append(builder.length() > 0 ? " " : "").append(word);
        }
        return builder.length() > MAX_NAME_LENGTH ? null : builder.toString();
    }

    /**
     * Both bounds are inclusive, so checkRange(0, 1, 64) throws and checkRange(64, 1, 64) passes.
     */
    public static void checkRange(int value, int min, int max) throws ParseException {
        if (value < min || value > max) throw new ParseException();
    }

    /**
     * Linear, exact, case-sensitive scan; a null or unknown id gives -1, which
     * isKnownCompetitionId and nameForId rely on.
     */
    public static int indexOfCompetitionId(@Nullable String id) {
        if (id == null) return -1;
        for (int index = 0; index < COMPETITION_IDS.length; index += 1) {
            if (COMPETITION_IDS[index].equals(id)) return index;
        }
        return -1;
    }

    public static boolean isKnownCompetitionId(@Nullable String id) {
        return indexOfCompetitionId(id) >= 0;
    }

    /**
     * Unknown or null ids map to an empty string rather than null.
     */
    public static String nameForId(@Nullable String id) {
        int index = indexOfCompetitionId(id);
        return index < 0 ? "" : COMPETITION_NAMES[index];
    }

    /**
     * Returns the catalog id whose alias list contains the normalized input. For example, "Liga
     * dos Campeões" normalizes to "liga dos campeoes" and yields "uefa.champions". Input that
     * normalizes to nothing, or that matches no alias, gives an empty string.
     */
    public static String idForAlias(@Nullable String value) {
        String normalized = normalizeAlias(value);
        if (normalized.isEmpty()) return "";
        for (int index = 0; index < COMPETITION_IDS.length; index += 1) {
            for (String alias : COMPETITION_ALIASES[index]) {
                if (alias.equals(normalized)) return COMPETITION_IDS[index];
            }
        }
        return "";
    }

    /**
     * Builds a comparison key: NFD splits accented letters into a base letter plus a combining
     * mark, and the marks are dropped. Letters and digits are lowercased, and every run of other
     * characters becomes one space, so " Copa Sul-Americana! " becomes "copa sul americana".
     */
    public static String normalizeAlias(@Nullable String value) {
        if (value == null) return "";
        String normalized = Normalizer.normalize(value, Normalizer.Form.NFD);
        StringBuilder builder = new StringBuilder(normalized.length());
        // Starting as true suppresses separators before the first letter or digit, so a leading
        // space is never written.
        boolean lastSpace = true;
        for (int index = 0; index < normalized.length(); index += 1) {
            char character = normalized.charAt(index);
            if (Character.getType(character) == Character.NON_SPACING_MARK) continue;
            if (Character.isLetterOrDigit(character)) {
                builder.append(Character.toLowerCase(character));
                lastSpace = false;
            } else if (!lastSpace) {
                builder.append(' ');
                lastSpace = true;
            }
        }
        // At most one trailing space can exist, because runs of separators were already collapsed
        // into one.
        int lengthWithoutTrailingSpace = builder.length();
        if (lengthWithoutTrailingSpace > 0 && builder.charAt(lengthWithoutTrailingSpace - 1) == ' ') {
            builder.setLength(lengthWithoutTrailingSpace - 1);
        }
        return builder.toString().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static LazyValue parseCompetitionList(@Nullable byte[] body) {
        // Null, empty and oversized bodies return null straight away, the same result as malformed
        // JSON.
        if (body == null || body.length == 0 || body.length > MAX_RESPONSE_BYTES) return null;
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
            ArrayList<NamedDuration> items = new ArrayList<>();
            HashSet<String> ids = new HashSet<>();
            // Keys are read in whatever order they arrive, so ok may come before or after the
            // list; it is only combined with the items after the loop.
            boolean ok = false;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("ok".equals(name)) {
                    // ok counts as true only when its primitive value reads as the text true; a
                    // non-primitive value makes readNextString return null, which leaves it false.
                    ok = "true".equals(readNextString(reader));
                } else if ("competicoes".equals(name) && reader.isBeginArray()) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Non-object entries, and anything after 15 kept entries, are skipped
                        // rather than treated as errors, so the array is still read to its end.
                        if (!reader.isBeginObject() || items.size() >= MAX_COMPETITIONS) {
                            reader.skipValue();
                            continue;
                        }
                        String[] fields = parseCompetitionHeader(reader);
                        // Unknown codes are dropped and ids.add rejects repeats, so the first
                        // entry for an id wins.
                        if (isKnownCompetitionId(fields[0]) && ids.add(fields[0])) {
                            String season = fields[1];
                            if (season != null) {
                                SEASON_PATTERN.matcher(season.trim()).matches();
                            }
                            // Each kept entry pairs the code with its atualizada_em text run
                            // through DateParser.parseDate; an absent field passes an empty
                            // string.
                            items.add(new NamedDuration(fields[0], DateParser.parseDate(fields[2])));
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            LazyValue result = new LazyValue();
            // ok needs both the flag and at least one recognised competition; the parsed items are
            // returned even when ok is false.
            result.initialized = ok && !items.isEmpty();
            result.value = Collections.unmodifiableList(items);
            return result;
        } catch (IOException | RuntimeException error) {
            return null;
        }
    }

    @Nullable
    public static ContentItem parseCompetitionResponse(@Nullable byte[] body) {
        if (body == null || body.length == 0 || body.length > MAX_RESPONSE_BYTES) return null;
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
            boolean ok = false;
            ContentItem result = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("ok".equals(name)) {
                    ok = "true".equals(readNextString(reader));
                } else if ("competicao".equals(name) && reader.isBeginObject()) {
                    result = parseCompetition(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // When ok is not true, a placeholder with an empty id, empty season, 0, false and no
            // groups is returned instead of null. When ok is true but no competicao object was
            // present, result is still null.
            return ok ? result : new ContentItem("", "", 0L, false, new ArrayList<NamedGroup>());
        } catch (IOException | RuntimeException | ParseException error) {
            return null;
        }
    }

    /**
     * The reader must sit at the start of a competition object, and this consumes it fully. It
     * returns codigo, temporada and atualizada_em at indexes 0, 1 and 2, each trimmed, with empty
     * strings for fields that are absent or not primitive.
     */
    public static String[] parseCompetitionHeader(JsonReader reader) throws IOException {
        String[] result = { "", "", "" };
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "codigo":
                    result[0] = trimOrEmpty(readNextString(reader));
                    break;
                case "temporada":
                    result[1] = trimOrEmpty(readNextString(reader));
                    break;
                case "atualizada_em":
                    result[2] = trimOrEmpty(readNextString(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return result;
    }

    /**
     * Consumes one competition object and validates it strictly: any missing, duplicated,
     * malformed or out-of-range piece throws ParseException instead of being skipped, so one bad
     * row rejects the whole competition. Unrecognised keys are skipped at every level.
     */
    public static ContentItem parseCompetition(JsonReader reader) throws IOException, ParseException {
        String season = "";
        String updated = "";
        String competitionId = null;
        ArrayList<NamedGroup> groups = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "codigo":
                    competitionId = trimOrEmpty(readNextString(reader));
                    break;
                case "temporada":
                    season = trimOrEmpty(readNextString(reader));
                    break;
                case "atualizada_em":
                    updated = trimOrEmpty(readNextString(reader));
                    break;
                case "grupos":
                    // grupos must be an array; if grupos is absent, groups stays null and the
                    // check after the object fails.
                    if (!reader.isBeginArray()) throw new ParseException();
                    groups = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // A 17th group or a non-object entry throws instead of being ignored.
                        if (groups.size() >= MAX_GROUPS || !reader.isBeginObject()) throw new ParseException();
                        String groupName = "";
                        ArrayList<Match> rows = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if ("nome".equals(name)) {
                                // cleanName gives null for a name with control characters or over
                                // 60 characters, which rejects the group below; an absent nome
                                // stays an empty string and is accepted.
                                groupName = cleanName(readNextString(reader));
                            } else if ("linhas".equals(name)) {
                                if (!reader.isBeginArray()) throw new ParseException();
                                rows = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    // A 65th row or a non-object entry throws.
                                    if (rows.size() >= MAX_ROWS_PER_GROUP || !reader.isBeginObject()) throw new ParseException();
                                    // Text fields start empty, so optional keys that are absent or
                                    // invalid leave empty strings, never null.
                                    Match match = new Match();
                                    match.name = "";
                                    match.id = "";
                                    match.badge = "";
                                    match.zone = "";
                                    match.longName = "";
                                    // One flag per standings column: a repeated key throws at
                                    // once, and a missing one throws after the row object ends.
                                    boolean[] seen = new boolean[STANDINGS_COLUMNS.length];
                                    String teamName = null;
                                    String identifier = null;
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String column = reader.nextName();
                                        int columnIndex = -1;
                                        // Linear lookup among the nine standings names; -1 means
                                        // the key is one of the text fields or unknown.
                                        for (int index = 0; index < STANDINGS_COLUMNS.length; index += 1) {
                                            if (STANDINGS_COLUMNS[index].equals(column)) columnIndex = index;
                                        }
                                        if (columnIndex >= 0) {
                                            if (seen[columnIndex]) throw new ParseException();
                                            seen[columnIndex] = true;
                                            String text = readNextString(reader);
                                            // The text must be an optional minus sign and 1 to 6
                                            // digits, which keeps Integer.parseInt from
                                            // overflowing. Each column then has its own inclusive
                                            // range, so pos "0" fails checkRange(value, 1, 64).
                                            if (text == null || !text.matches("-?[0-9]{1,6}")) throw new ParseException();
                                            int value = Integer.parseInt(text);
                                            switch (columnIndex) {
                                                case 0: checkRange(value, 1, MAX_ROWS_PER_GROUP); match.position = value; break;
                                                case 1: checkRange(value, 0, 999); match.played = value; break;
                                                case 2: checkRange(value, 0, 999); match.wins = value; break;
                                                case 3: checkRange(value, 0, 999); match.draws = value; break;
                                                case 4: checkRange(value, 0, 999); match.losses = value; break;
                                                case 5: checkRange(value, 0, 999); match.goalsFor = value; break;
                                                case 6: checkRange(value, 0, 999); match.goalsAgainst = value; break;
                                                // Only goal difference and points may be negative.
                                                case 7: checkRange(value, -999, 999); match.goalDiff = value; break;
                                                default: checkRange(value, -999, 9999); match.points = value; break;
                                            }
                                        } else {
                                            switch (column) {
                                                case "time":
                                                    teamName = cleanName(readNextString(reader));
                                                    break;
                                                case "id":
                                                    identifier = trimOrEmpty(readNextString(reader));
                                                    break;
                                                case "escudo": {
                                                    String path = trimOrEmpty(readNextString(reader));
                                                    // The trimmed path must match LOGO_PATH_PATTERN
                                                    // before it is joined onto a fixed base; otherwise
                                                    // the badge is empty.
                                                    match.badge = LOGO_PATH_PATTERN.matcher(path).matches()
                                                        ? Strings.concatStrings("https://painel.example", path)
                                                        : "";
                                                    break;
                                                }
                                                case "zona": {
                                                    String value = cleanName(readNextString(reader));
                                                    // Unlike the team name, an invalid zona or
                                                    // nome_longo is not an error; it just becomes empty.
                                                    match.zone = value == null ? "" : value;
                                                    break;
                                                }
                                                case "nome_longo": {
                                                    String value = cleanName(readNextString(reader));
                                                    match.longName = value == null ? "" : value;
                                                    break;
                                                }
                                                default:
                                                    reader.skipValue();
                                                    break;
                                            }
                                        }
                                    }
                                    reader.endObject();
                                    for (boolean value : seen) {
                                        if (!value) throw new ParseException();
                                    }
                                    // The team name must survive cleanName and be non-empty, and
                                    // the id must be 1 to 12 digits. Both are stored only after
                                    // every check passes.
                                    if (teamName == null || teamName.isEmpty() || identifier == null || !NUMERIC_ID_PATTERN.matcher(identifier).matches()) {
                                        throw new ParseException();
                                    }
                                    match.name = teamName;
                                    match.id = identifier;
                                    rows.add(match);
                                }
                                reader.endArray();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // A group needs a usable nome and a linhas array with at least one row; an
                        // absent linhas leaves rows null and throws.
                        if (groupName == null || rows == null || rows.isEmpty()) throw new ParseException();
                        groups.add(new NamedGroup(groupName, rows));
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // codigo must be one of COMPETITION_IDS, and at least one group must exist.
        if (!isKnownCompetitionId(competitionId) || groups == null || groups.isEmpty()) throw new ParseException();
        // Team ids must be unique across all groups of the competition, not only within one group,
        // so a team listed in two groups rejects the response.
        HashSet<String> ids = new HashSet<>();
        for (NamedGroup group : groups) {
            for (Object item : group.items) {
                Match row = (Match) item;
                if (!ids.add(row.id)) throw new ParseException();
            }
        }
        // A season that fails SEASON_PATTERN is stored as an empty string, and the true here sets
        // a fully parsed competition apart from the false placeholder in parseCompetitionResponse.
        return new ContentItem(
            competitionId,
            season != null && SEASON_PATTERN.matcher(season.trim()).matches() ? season.trim() : "",
            DateParser.parseDate(updated),
            true,
            groups
        );
    }

    @Nullable
    public static String readNextString(JsonReader reader) throws IOException {
        if (!reader.isPrimitiveValue()) {
            reader.skipValue();
            return null;
        }
        return reader.nextValueString();
    }

    public static String trimOrEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }
}
