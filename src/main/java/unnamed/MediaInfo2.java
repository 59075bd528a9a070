/*
 * Holds enriched metadata for one programme (scalar fields, credits, seasons, genres and logo) and
 * stores it as text with one key=value per line. parse rebuilds an instance from that text using
 * unescape and parseIntOrZero. appendInt and appendText, with escape, write lines in the same
 * format; they skip the zero and empty values that parse leaves as defaults, so omitted lines
 * round-trip. mergeFrom fills gaps in one instance from another. The static helpers build crew
 * lists for display, match titles by name and year, map country and language codes to Portuguese
 * names through the tables, and normalise ratings and trailer ids.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Informacoes enriquecidas de um programa: valores escalares, creditos,
 * elenco, temporadas, generos e logo, gravadas em texto chave=valor.
 */
public final class MediaInfo2 {
    /**
     * Each field below is filled by parse from one key ("id" here, "col", "colnome" and so on);
     * numbers default to 0 and texts to "", so an absent line and an empty value read the same.
     */
    public int recordId;
    public int collectionId;
    public String collectionName = "";
    public int votes;
    public int season;
    public int episodes;
    /**
     * Read from "claprox", true only when its value parses to exactly 1; in mergeFrom it lets a
     * non-approximate classification from the other instance replace this one.
     */
    public boolean approximateRating;
    public String tagline = "";
    public String classification = "";
    public String status = "";
    public String writer = "";
    public String musicComposer = "";
    public String originalTitle = "";
    public String country = "";
    public String language = "";
    public String production = "";
    public String trailerUrl = "";
    /**
     * Filled from "p" lines; the "e" lines go to extraCredits in the same tab-separated form, and
     * in both cases entries with an empty title are dropped.
     */
    public final ArrayList<ProfileData> principalCredits = new ArrayList<>();
    /**
     * Filled from "s" lines in order, with label, rank, count and note separated by tabs.
     */
    public final ArrayList<ItemInfo> seasons = new ArrayList<>();
    public final ArrayList<ProfileData> extraCredits = new ArrayList<>();
    /**
     * One "c" line per genre, in file order; empty values are not added.
     */
    public final ArrayList<String> genres = new ArrayList<>();
    /** Backdrop images of the title (the metadata service's "images"), full URLs. */
    public final ArrayList<String> posterUrls = new ArrayList<>();
    /**
     * Read from "logo"; mergeFrom copies it together with logoLanguage so the two stay paired.
     */
    public String logo = "";
    public String logoLanguage = "";

    public String reason = "";
    public String broadcaster = "";
    public int duration;

    public String note = "";

    public int version;

    /** Id do titulo no TMDB; 0 quando ausente. */
    public int tmdbId;
    /** Release year of the metadata service's title, 0 when unknown. */
    public int tmdbYear;
    /** Titles of the title's collection (CollectionPart), in the service's order. */
    public final ArrayList collectionParts = new ArrayList();
    /** Titulo do TMDB. */
    public String tmdbTitle = "";

    // -----------------------------------------------------------------
    //  Cargos
    // -----------------------------------------------------------------

    /** Department labels MediaParser2 gives crew credits; any other role is a character. */
    public static final HashSet<String> CREW_LABELS = new HashSet<>(java.util.Arrays.asList(
            "Direção", "Criação dos personagens", "Produção executiva", "Roteiro", "Criação", "Montagem", "Equipe",
            "Produção", "Música", "Fotografia"));

    public static final String[] CREW_ROLES = {
            "Criação",
            "Direção",
            "Roteiro",
            "Música",
            "Fotografia"
    };

    /** Participacao de arquivo, ponta ou participacao especial. */
    public static final Pattern SPECIAL_APPEARANCE_PATTERN = Pattern.compile(
            ".*(\\barchiv(e|al)\\b|\\bcameo\\b|\\bappearance\\b|participação especial).*");
    /** Texto com "#" seguido de numero. */
    public static final Pattern NUMBER_SIGN_PATTERN = Pattern.compile(".*#\\s*\\d.*");

    /**
     * Filtra a equipe tecnica pelos cargos informados. Cada token e casado
     * sem distincao de caixa contra os cargos conhecidos; um token
     * desconhecido invalida a lista inteira. Itens marcados so ficam se o
     * cargo deles estiver na lista; os demais ficam sempre.
     */
    public static ArrayList<ItemInfo> filterByRoles(String rolesCsv, ArrayList<ItemInfo> crew) {
        // An empty list means no checked item can pass, which is also the result for a null or
        // blank rolesCsv.
        ArrayList<String> matched = new ArrayList<>();
        if (rolesCsv != null && !rolesCsv.trim().isEmpty()) {
            // Splits on commas or on a standalone " e ", so "Direção, roteiro e Música" yields
            // three tokens, which become "Direção", "Roteiro" and "Música".
            String[] tokens = rolesCsv.trim().split(",\\s*|\\s+e\\s+");
            for (String token : tokens) {
                String hit = null;
                for (String r : CREW_ROLES) {
                    if (r.equalsIgnoreCase(token.trim())) {
                        hit = r;
                    }
                }
                // A single unknown token clears every match so far and stops the scan, so
                // "Direção, Som" keeps no checked items at all.
                if (hit == null) {
                    matched = new ArrayList<>();
                    break;
                }
                matched.add(hit);
            }
        }
        ArrayList<ItemInfo> out = new ArrayList<>();
        for (ItemInfo item : crew) {
            // Unchecked items are always kept; checked ones need a non-empty role present in
            // matched, in their original order.
            if (!item.checked || (!item.note.isEmpty() && matched.contains(item.note))) {
                out.add(item);
            }
        }
        return out;
    }

    // -----------------------------------------------------------------
    //  Strings localizadas
    // -----------------------------------------------------------------

    public static final String[][] CONTENT_LABELS = {
            {"extreme violence", "violência extrema"},
            {"violence", "violência"},
            {"explicit sex", "sexo explícito"},
            {"sex", "sexo"},
            {"sexual content", "conteúdo sexual"},
            {"nudity", "nudez"},
            {"illicit drugs", "drogas ilícitas"},
            {"illegal drugs", "drogas ilícitas"},
            {"legal drugs", "drogas lícitas"},
            {"drugs", "drogas"},
            {"inappropriate language", "linguagem imprópria"},
            {"fear", "medo"},
            {"sensitive topics", "temas sensíveis"},
            {"sensitive themes", "temas sensíveis"},
            {"suicide", "suicídio"},
            {"self-harm", "automutilação"},
            {"gambling", "jogos de azar"},
            {"discrimination", "discriminação"},
            {"sexual violence", "violência sexual"},
            {"fantasy violence", "violência fantasiosa"},
            {"criminal acts", "atos criminosos"},
            {"medical procedures", "procedimentos médicos"},
            {"impactful content", "conteúdo impactante"},
            {"drug use", "uso de drogas"},
            {"violent content", "conteúdo violento"}
    };
    /**
     * Rows are ISO code, English name and Portuguese name; countryName matches either of the first
     * two columns.
     */
    public static final String[][] COUNTRIES = {
            {"US", "United States of America", "Estados Unidos"},
            {"GB", "United Kingdom", "Reino Unido"},
            {"BR", "Brazil", "Brasil"},
            {"FR", "France", "França"},
            {"DE", "Germany", "Alemanha"},
            {"ES", "Spain", "Espanha"},
            {"IT", "Italy", "Itália"},
            {"JP", "Japan", "Japão"},
            {"KR", "South Korea", "Coreia do Sul"},
            {"CN", "China", "China"},
            {"IN", "India", "Índia"},
            {"CA", "Canada", "Canadá"},
            {"AU", "Australia", "Austrália"},
            {"MX", "Mexico", "México"},
            {"AR", "Argentina", "Argentina"},
            {"CO", "Colombia", "Colômbia"},
            {"PT", "Portugal", "Portugal"},
            {"IE", "Ireland", "Irlanda"},
            {"NZ", "New Zealand", "Nova Zelândia"},
            {"SE", "Sweden", "Suécia"},
            {"NO", "Norway", "Noruega"},
            {"DK", "Denmark", "Dinamarca"},
            {"BE", "Belgium", "Bélgica"},
            {"NL", "Netherlands", "Holanda"},
            {"TR", "Turkey", "Turquia"},
            {"RU", "Russia", "Rússia"},
            {"HK", "Hong Kong", "Hong Kong"},
            {"TH", "Thailand", "Tailândia"},
            {"PH", "Philippines", "Filipinas"},
            {"ZA", "South Africa", "África do Sul"},
            {"CL", "Chile", "Chile"},
            {"PL", "Poland", "Polônia"},
            {"FI", "Finland", "Finlândia"},
            {"CH", "Switzerland", "Suíça"},
            {"AT", "Austria", "Áustria"},
            {"CZ", "Czech Republic", "Tchéquia"},
            {"HU", "Hungary", "Hungria"},
            {"IL", "Israel", "Israel"},
            {"EG", "Egypt", "Egito"},
            {"NG", "Nigeria", "Nigéria"},
            {"ID", "Indonesia", "Indonésia"},
            {"TW", "Taiwan", "Taiwan"}
    };
    /**
     * Lowercase two-letter code to Portuguese language name, searched linearly by languageName.
     */
    public static final String[][] LANGUAGES = {
            {"en", "Inglês"},
            {"pt", "Português"},
            {"es", "Espanhol"},
            {"fr", "Francês"},
            {"de", "Alemão"},
            {"it", "Italiano"},
            {"ja", "Japonês"},
            {"ko", "Coreano"},
            {"zh", "Chinês"},
                {"cn", "Cantonês"},
            {"hi", "Hindi"},
            {"ru", "Russo"},
            {"tr", "Turco"},
            {"ar", "Árabe"},
            {"sv", "Sueco"},
            {"no", "Norueguês"},
            {"da", "Dinamarquês"},
            {"nl", "Holandês"},
            {"pl", "Polonês"},
            {"th", "Tailandês"},
            {"tl", "Filipino"},
            {"id", "Indonésio"},
            {"fi", "Finlandês"},
            {"he", "Hebraico"},
            {"te", "Telugu"},
            {"ta", "Tâmil"},
            {"ml", "Malaiala"}
    };



    // -----------------------------------------------------------------
    //  Serializacao -- formato chave=valor por linha
    // -----------------------------------------------------------------

    /**
     * Interpreta o texto gravado (ou vazio quando nunca gravado). Linhas
     * desconhecidas sao ignoradas.
     */
    public static MediaInfo2 parse(String text) {
        MediaInfo2 info = new MediaInfo2();
        // An empty string yields an instance with every default, the same as text with no known
        // keys.
        if (text.isEmpty()) {
            return info;
        }
        // Values never contain a raw newline because escape turns it into "\n", so this split is
        // one record per line.
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            // Lines with no '=' or with '=' first (empty key) are skipped.
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq);
            // Only the first '=' splits the line, so values may themselves contain '='.
            String value = line.substring(eq + 1);
            // No default case: unknown keys are ignored. A repeated scalar key keeps its last
            // value, and repeated list keys append.
            switch (key) {
                case "id": info.recordId = parseIntOrZero(value); break;
                case "col": info.collectionId = parseIntOrZero(value); break;
                case "colnome": info.collectionName = unescape(value); break;
                case "votos": info.votes = parseIntOrZero(value); break;
                case "temp": info.season = parseIntOrZero(value); break;
                case "eps": info.episodes = parseIntOrZero(value); break;
                case "frase": info.tagline = unescape(value); break;
                case "class": info.classification = unescape(value); break;
                // "claprox=1" gives true; "0", "yes" or an unparsable value give false.
                case "claprox": info.approximateRating = parseIntOrZero(value) == 1; break;
                case "sit": info.status = unescape(value); break;
                case "rot": info.writer = unescape(value); break;
                case "mus": info.musicComposer = unescape(value); break;
                case "orig": info.originalTitle = unescape(value); break;
                case "pais": info.country = unescape(value); break;
                case "idioma": info.language = unescape(value); break;
                case "prod": info.production = unescape(value); break;
                case "trailer": info.trailerUrl = unescape(value); break;
                case "p": case "e": {
                    // The limit -1 keeps trailing empty fields, and each field is unescaped only
                    // after splitting, because escape writes tabs inside values as "\t", so a raw
                    // tab is always a separator.
                    String[] f = value.split("\t", -1);
                    ProfileData p = new ProfileData();
                    p.title = unescape(f[0]);
                    p.subtitle = f.length > 1 ? unescape(f[1]) : "";
                    p.imageUrl = f.length > 2 ? unescape(f[2]) : "";
                    p.count = f.length > 3 ? parseIntOrZero(f[3]) : 0;
                    // Missing later fields fall back to "" or 0, but a record whose title is empty
                    // is discarded entirely.
                    if (!p.title.isEmpty()) {
                        (key.equals("p") ? info.principalCredits : info.extraCredits).add(p);
                    }
                    break;
                }
                // For example "s=Temporada 1\t1\t10" gives label "Temporada 1", rank 1, count 10
                // and note "".
                case "s": {
                    String[] f = value.split("\t", -1);
                    ItemInfo s = new ItemInfo();
                    s.label = unescape(f[0]);
                    s.rank = f.length > 1 ? parseIntOrZero(f[1]) : 0;
                    s.count = f.length > 2 ? parseIntOrZero(f[2]) : 0;
                    s.note = f.length > 3 ? unescape(f[3]) : "";
                    if (!s.label.isEmpty()) {
                        info.seasons.add(s);
                    }
                    break;
                }
                case "c": {
                    String g = unescape(value);
                    if (!g.isEmpty()) {
                        info.genres.add(g);
                    }
                    break;
                }
                case "logo": info.logo = unescape(value); break;
                case "logl": info.logoLanguage = unescape(value); break;
                case "mot": info.reason = unescape(value); break;
                case "emi": info.broadcaster = unescape(value); break;
                case "dur": info.duration = parseIntOrZero(value); break;
                case "nota": info.note = unescape(value); break;
                case "v": info.version = parseIntOrZero(value); break;
                case "atmdb": info.tmdbId = parseIntOrZero(value); break;
                case "ttmdb": info.tmdbTitle = unescape(value); break;
            }
        }
        return info;
    }

    /** Inverte as sequencias de escape que mantem o uma-linha-por-valor. */
    public static String unescape(String text) {
        // Fast path that returns the same instance when there is nothing to decode.
        if (text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // "\n" becomes a newline, "\t" a tab, and any other escaped character stands for
            // itself, so "a\tb\\c" decodes to a, tab, "b\c". A lone trailing backslash is copied
            // unchanged.
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                out.append(next == 'n' ? '\n' : (next == 't' ? '\t' : next));
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Inverse of unescape for everything except '\r', which is dropped, so "a\r\nb" round-trips as
     * "a\nb". Backslashes are doubled so that unescape's "any other character" rule restores them.
     */
    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                out.append("\\\\");
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\t') {
                out.append("\\t");
            } else if (c != '\r') {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Grava "chave=valor" quando o numero nao e zero. */
    public static void appendInt(int value, String key, StringBuilder out) {
        // Zero is never written, matching parse's default of 0. Note that the argument order here
        // (value, key, out) differs from appendText's.
        if (value != 0) {
            out.append(key);
            out.append('=');
            out.append(value);
            out.append('\n');
        }
    }

    /** Grava "chave=valor" com escape quando o texto nao e vazio. */
    public static void appendText(StringBuilder out, String key, String value) {
        // Empty values are skipped, matching parse's default of "". Only the value is escaped, so
        // keys must not contain '=' or a newline.
        if (!value.isEmpty()) {
            out.append(key);
            out.append('=');
            out.append(escape(value));
            out.append('\n');
        }
    }

    /** So aceita o identificador puro ou dentro de uma URL reconhecida. */
    public static String extractYoutubeId(String value) {
        if (value == null) {
            return "";
        }
        String v = value.trim();
        // A bare 11-character id of letters, digits, '_' or '-' is returned as given after
        // trimming.
        if (v.matches("[A-Za-z0-9_-]{11}")) {
            return v;
        }
        // find() is used rather than matches(), so a scheme, a host prefix or trailing query
        // parameters around the id are allowed; "(?:.*&)?" accepts v= after other parameters.
        // Anything else gives "".
        Matcher m = Pattern.compile(
                "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})")
                .matcher(v);
        return m.find() ? m.group(1) : "";
    }

    /** Nota de 0 a 10 com uma casa decimal e virgula; vazio quando ausente ou fora da faixa. */
    public static String formatRating(String vote) {
        if (vote == null) {
            return "";
        }
        double value;
        try {
            // A comma or a dot is accepted as the decimal separator; unparsable text gives "".
            value = Double.parseDouble(vote.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return "";
        }
        // Zero, negatives and values above 10 are rejected; the upper bound also removes Infinity.
        if (value <= 0 || value > 10) {
            return "";
        }
        // Rounds to one decimal: "7.25" becomes 72.5, which rounds to 73 and prints "7,3"; "8"
        // becomes 80 and prints "8".
        long scaled = Math.round(value * 10);
        // Catches inputs that pass the range check but round to nothing: "0.04" rounds to 0, and
        // NaN also passes the comparisons above and then rounds to 0.
        if (scaled <= 0) {
            return "";
        }
        long decimals = scaled % 10;
        return decimals == 0 ? String.valueOf(scaled / 10) : (scaled / 10) + "," + decimals;
    }

    // -----------------------------------------------------------------
    //  TMDB, idioma e paises
    // -----------------------------------------------------------------

    public static String languageName(String isoCode) {
        for (String[] entry : LANGUAGES) {
            // The input is trimmed and lowercased with the root locale before comparison, so "EN "
            // gives "Inglês"; an unknown code gives "".
            if (entry[0].equals(isoCode.trim().toLowerCase(java.util.Locale.ROOT))) {
                return entry[1];
            }
        }
        return "";
    }

    /** Nome curto, em português, do pais; sem correspondencia, o nome recebido. */
    public static String countryName(String iso2, String apiName) {
        for (String[] entry : COUNTRIES) {
            // A null iso2 is compared as "", which matches no code. Rows are scanned in table
            // order, so ("", "Brazil") gives "Brasil" and ("XX", "Atlantis") falls through to
            // "Atlantis".
            if (entry[0].equalsIgnoreCase(iso2 == null ? "" : iso2)
                    || entry[1].equalsIgnoreCase(apiName.trim())) {
                return entry[2];
            }
        }
        return apiName.trim();
    }

    public static int parseIntOrZero(String value) {
        try {
            // Surrounding spaces are tolerated; empty text, "12a" or a number outside the int
            // range all give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // -----------------------------------------------------------------
    //  TMDB e validacoes
    // -----------------------------------------------------------------

    /**
     * Equipe tecnica para exibicao: criadores primeiro, depois direcao,
     * roteiro, musica e fotografia, ate seis pessoas; cada pessoa aparece
     * uma vez, com todos os seus cargos juntos.
     */
    public static ArrayList<ProfileData> mergeCredits(ArrayList<ProfileData> creators,
                                                      ArrayList<String[]> crew) {
        // nome -> dados e cargos
        LinkedHashMap<String, ProfileData> people = new LinkedHashMap<>();
        // Keyed by the exact name, so two people are merged only when their names are identical;
        // people keeps insertion order, which becomes display order.
        HashMap<String, ArrayList<String>> roles = new HashMap<>();
        for (ProfileData creator : creators) {
            // Creators are copied, so the input objects are not modified, and all of them are kept
            // because the limit of six is checked only before adding a crew member.
            if (!creator.title.isEmpty() && !people.containsKey(creator.title)) {
                ProfileData p = new ProfileData();
                p.title = creator.title;
                p.imageUrl = creator.imageUrl;
                p.count = creator.count;
                people.put(p.title, p);
                roles.put(p.title, new ArrayList<>(Collections.singletonList("Criação")));
            }
        }
        // Roles form the outer loop, so people appear ordered by their highest-priority role and
        // not by crew order. Crew rows are read as role, name, image and count text, and rows for
        // any other role are ignored.
        for (String role : new String[]{"Direção", "Roteiro", "Música", "Fotografia"}) {
            for (String[] member : crew) {
                if (!member[0].equals(role) || member[1].isEmpty()) {
                    continue;
                }
                ProfileData p = people.get(member[1]);
                if (p == null) {
                    // Once six people are held, later crew members are skipped, but people already
                    // present still gain roles.
                    if (people.size() >= 6) {
                        continue; // no maximo seis pessoas
                    }
                    p = new ProfileData();
                    p.title = member[1];
                    p.imageUrl = member[2];
                    p.count = parseIntOrZero(member[3]);
                    people.put(p.title, p);
                    roles.put(p.title, new ArrayList<>());
                }
                // A person added without an image takes the first non-empty one found in later
                // rows; the count always comes from the first appearance.
                if (p.imageUrl.isEmpty()) {
                    p.imageUrl = member[2];
                }
                ArrayList<String> list = roles.get(p.title);
                if (!list.contains(role)) {
                    list.add(role);
                }
            }
        }
        ArrayList<ProfileData> out = new ArrayList<>();
        for (ProfileData p : people.values()) {
            ArrayList<String> list = roles.get(p.title);
            StringBuilder subtitle = new StringBuilder();
            // The first role keeps its capital and the rest are lowercased in pt-BR, joined by ",
            // " and a final " e ": creator, director and writer gives "Criação, direção e
            // roteiro".
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    subtitle.append(i == list.size() - 1 ? " e " : ", ");
                }
                subtitle.append(i == 0 ? list.get(i) : list.get(i).toLowerCase(new java.util.Locale("pt", "BR")));
            }
            p.subtitle = subtitle.toString();
            out.add(p);
        }
        return out;
    }

    /**
     * Sao o mesmo titulo quando o nome normalizado coincide com um dos
     * nomes conhecidos e as datas coincidem (+-1, ou alguma ausente). Se um
     * nome apenas contem o outro (4+ caracteres), exige as duas datas a +-1.
     */
    public static boolean matchesTitle(String normalizedTitle, int year, String title,
                                       String altTitle, int otherYear) {
        if (normalizedTitle == null || normalizedTitle.isEmpty()) {
            return false;
        }
        // The caller must pass normalizedTitle already in TextNormalizer's form, because it is
        // compared directly against these normalized names.
        String first = TitleNormalizer.normalize(title == null ? "" : title);
        String second = TitleNormalizer.normalize(altTitle == null ? "" : altTitle);
        // Exact match: years up to 1 apart, or either year 0, count as equal, so 2010 against 2011
        // or 0 is true and 2010 against 2012 is false.
        if (normalizedTitle.equals(first) || normalizedTitle.equals(second)) {
            return year == 0 || otherYear == 0 || Math.abs(year - otherYear) <= 1;
        }
        // For partial matches both years must be known, so a 0 on either side rejects them.
        boolean closeYears = year > 0 && otherYear > 0 && Math.abs(year - otherYear) <= 1;
        // && binds tighter than ||, so each name is tested on its own: it must be at least 4
        // characters and contain, or be contained in, the title. For example "matrix reloaded"
        // against "matrix" with 2003 and 2003 is true.
        boolean contained = !first.isEmpty() && first.length() >= 4
                && (normalizedTitle.contains(first) || first.contains(normalizedTitle))
                || !second.isEmpty() && second.length() >= 4
                && (normalizedTitle.contains(second) || second.contains(normalizedTitle));
        return closeYears && contained;
    }

    /**
     * A person's titles as ItemInfo rows for the search in the lists: label the title, url the
     * original title, rank the year, count the vote count, hidden set for a series. An actor
     * (a character, "Atuação" or no label) keeps the credits with a character; crew (a crew label)
     * keeps the crew credits. Talk and news shows are left out.
     */
    public static ArrayList<ItemInfo> parseCredits(String department, ArrayList credits) {
        // A cast member's label is the character played; only a crew label (Direção, Roteiro...) asks for crew credits.
        boolean acting = department == null || !CREW_LABELS.contains(department);
        ArrayList<ItemInfo> out = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Object o : credits) {
            ChannelSource credit = (ChannelSource) o;
            boolean isCast = !credit.role.isEmpty() && !CREW_LABELS.contains(credit.role);
            if (credit.isTalkOrNews || acting != isCast) continue;
            if (!seen.add((credit.series ? "s" : "f") + credit.id)) continue;
            ItemInfo item = new ItemInfo();
            item.label = credit.title;
            item.url = credit.originalTitle;
            item.rank = credit.year();
            // The release day (days since 1970), as the release-date pass keeps it (CatalogManager.countOf).
            item.count = TmdbApi.dateToDays(credit.releaseDate);
            item.hidden = credit.series;
            out.add(item);
        }
        return out;
    }

    /**
     * Fills only fields of this instance that are zero or empty, taking values from other; values
     * already present win. Duration, note, version and the TMDB fields are left as they are.
     */
    public final void mergeFrom(MediaInfo2 other) {
        if (other == null) {
            return;
        }
        if (recordId == 0) {
            recordId = other.recordId;
        }
        // The collection name is taken only together with a missing collection id; a name missing
        // beside an existing id stays empty.
        if (collectionId == 0) {
            collectionId = other.collectionId;
            if (collectionName.isEmpty()) {
                collectionName = other.collectionName;
            }
        }
        if (votes == 0) {
            votes = other.votes;
        }
        if (season == 0) {
            season = other.season;
        }
        if (episodes == 0) {
            episodes = other.episodes;
        }
        if (tagline.isEmpty()) {
            tagline = other.tagline;
        }
        // An approximate classification also gives way to a non-empty exact one from other, and
        // the flag is copied with it: "14" approximate against "12" exact ends as "12" and false.
        if (classification.isEmpty()
                || (approximateRating && !other.classification.isEmpty() && !other.approximateRating)) {
            classification = other.classification;
            approximateRating = other.approximateRating;
        }
        if (status.isEmpty()) {
            status = other.status;
        }
        if (writer.isEmpty()) {
            writer = other.writer;
        }
        if (musicComposer.isEmpty()) {
            musicComposer = other.musicComposer;
        }
        if (originalTitle.isEmpty()) {
            originalTitle = other.originalTitle;
        }
        if (country.isEmpty()) {
            country = other.country;
        }
        if (language.isEmpty()) {
            language = other.language;
        }
        if (production.isEmpty()) {
            production = other.production;
        }
        if (trailerUrl.isEmpty()) {
            trailerUrl = other.trailerUrl;
        }
        // Lists are filled only when empty, and addAll puts the same element objects in both
        // instances, so editing one entry affects both.
        if (principalCredits.isEmpty()) {
            principalCredits.addAll(other.principalCredits);
        }
        if (seasons.isEmpty()) {
            seasons.addAll(other.seasons);
        }
        if (extraCredits.isEmpty()) {
            extraCredits.addAll(other.extraCredits);
        }
        if (genres.isEmpty()) {
            genres.addAll(other.genres);
        }
        // The logo language is taken with the logo even if this instance already had its own
        // language.
        if (logo.isEmpty()) {
            logo = other.logo;
            logoLanguage = other.logoLanguage;
        }
        if (reason.isEmpty()) {
            reason = other.reason;
        }
        if (broadcaster.isEmpty()) {
            broadcaster = other.broadcaster;
        }
    }
}
