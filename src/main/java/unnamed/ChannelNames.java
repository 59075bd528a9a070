/*
 * Turns raw playlist entries (name, group, EPG id, logo URL) into merged channel items, each with
 * a display name, logo, quality-tagged variants and a category. canonicalize reduces every name to
 * a spacing-free comparison key through tokensOf and tokenizeTitle. buildCanonicalMap then merges
 * keys that differ only by a "+N" delay, a "canal" prefix or a trailing source, backup, year or
 * "tv N" label. buildChannelList groups entries by the final key and assigns categories and
 * subcategories from keyword tables applied to group and channel names. Results are memoized in
 * ThreadLocalCounters slots and CATEGORY_CACHE, except while CURRENT_SAFE_FLAG is set on the current
 * thread. buildAliasMap and buildCanalAliases run afterwards on the finished items to map
 * alternative keys to item keys.
 */
package unnamed;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Canonização, agrupamento, normalização e nomes do modelo de canais. */
public abstract class ChannelNames {
    /**
     * Unmodifiable list of the top-level category names in a fixed sequence; add or remove calls
     * on it throw UnsupportedOperationException.
     */
    public static final List CATEGORY_ORDER =
            Collections.unmodifiableList(Arrays.asList("Jogos do dia", "Reality",
                    "Globo Capitais", "Globo Regionais", "SBT", "Record", "Band", "TV Aberta",
                    "Notícias", "Documentários", "Filmes e Séries", "Variedades", "Infantis", "Esportes",
                    "Religiosos", "24 horas", "Internacionais", "4K", "Outros", "Música",
                    "Rádios", "Adultos"));
    /**
     * Matches a quality word with an optional superscript digit and a "+" right after it, then
     * whitespace or the end, and no letter or digit before it. Group 1 keeps only the quality
     * word, so replacing with "$1" turns "foo hd+" into "foo hd". Without this step tokenizeTitle
     * would read that "+" as a delay or as the word "mais".
     */
    /** Puts merged channels back in the order their keys were first found. */
    public static final ChannelComparator SORT_SORTER = new ChannelComparator(null, 2);
    public static final java.util.regex.Pattern HD_PLUS_PATTERN = java.util.regex.Pattern.compile(
            "(?i)(?<![\\p{L}\\p{N}])((?:F?HD|SD|UHD|4K|H265)[¹²³]?)\\+(?=\\s|$)");
    /**
     * A "+" with optional leading zeros and one or two digits, not followed by a third digit.
     * "+02" captures "2"; "+123" does not match, because the lookahead fails after both "12" and
     * "1".
     */
    public static final java.util.regex.Pattern PLUS_NUMBER_PATTERN =
            java.util.regex.Pattern.compile("\\+0*(\\d{1,2})(?!\\d)");
    /**
     * Quality labels in a fixed sequence. They have the same spellings as the values
     * buildChannelList gives each variant's quality, where an empty string means no quality word
     * was found.
     */
    public static final List SLOT_QUALITY_ORDER =
            Arrays.asList("FHD", "HD", "", "SD", "4K");
    /** Tokens de qualidade e resolução ignorados ao comparar nomes. */
    public static final HashSet QUALITY_TOKENS = new HashSet<String>(Arrays.asList("sd", "hd", "fhd", "uhd", "4k", "8k",
            "fullhd", "hevc", "h265", "h264", "1080p", "720p", "2160p", "4320p", "alt", "50fps", "60fps",
            "265", "264", "1080i", "720i", "576p", "576i", "480p", "480i", "360p", "240p"));
    /** Etiquetas entre colchetes/parênteses que não devem entrar no nome. */
    public static final java.util.regex.Pattern BRACKET_TAG_EVENT_PATTERN =
            java.util.regex.Pattern.compile("(?i)\\[\\s*(not\\s*24\\s*/\\s*7|geo[\\s-]*blocked)\\s*\\]"
                    + "|\\(\\s*(brazil|brasil)\\s*\\)|\\(\\s*eventos?\\s*\\)");
    /**
     * The bracket-tag alternatives of BRACKET_TAG_EVENT_PATTERN without the "(evento)" one. Only
     * the cache-bypassing branch of stripStreamingPrefixes uses it, so keys computed under
     * CURRENT_SAFE_FLAG keep that event tag.
     */
    public static final java.util.regex.Pattern BRACKET_TAG_PATTERN =
            java.util.regex.Pattern.compile("(?i)\\[\\s*(not\\s*24\\s*/\\s*7|geo[\\s-]*blocked)\\s*\\]|\\(\\s*(brazil|brasil)\\s*\\)");
    /** Ativo enquanto as chaves são calculadas sem cache. */
    public static final ThreadLocal CURRENT_SAFE_FLAG = new ThreadLocal<>();
    /**
     * Matches a leading brand word and its trailing whitespace only when the lookahead finds the
     * two service words after it. The lookahead consumes nothing, so replaceFirst("") removes just
     * the prefix and keeps the service name.
     */
    public static final java.util.regex.Pattern AMAZON_PRIME_PATTERN =
            java.util.regex.Pattern.compile("(?i)(?<![\\p{L}\\p{N}])amazon\\s+(?=prime\\s*video(?![\\p{L}]))");
    /**
     * Same idea as the pattern above. The lookahead also requires a one- or two-digit number,
     * optionally zero-padded, after the second word, with no letter or digit after it. A bare
     * "word max" without a number therefore keeps its prefix.
     */
    public static final java.util.regex.Pattern HBO_MAX_PATTERN =
            java.util.regex.Pattern.compile("(?i)(?<![\\p{L}\\p{N}])hbo\\s+(?=max\\s*0?[0-9]{1,2}(?![\\p{L}\\p{N}]))");
    /**
     * Leading "BR" that may be opened by "[", "|" or "(" and must be closed by at least one of
     * "]", "|", ")", ":" or "-". "[BR] Foo" and "BR: Foo" become "Foo", but "BR Foo" is left alone
     * because the closing class needs one character.
     */
    public static final java.util.regex.Pattern BR_PREFIX_PATTERN =
            java.util.regex.Pattern.compile("(?i)^\\s*[\\[|(]?\\s*BR\\s*[\\]|):\\-]+\\s*");
    public static final java.util.regex.Pattern WHITESPACE_PATTERN = java.util.regex.Pattern.compile("\\s+");
    /**
     * Trailing run of spaces, hyphens, pipes and colons. cleanTitle uses it after dropping quality
     * words, so "Foo - HD" ends as "Foo" rather than "Foo -".
     */
    public static final java.util.regex.Pattern TRAILING_SEPARATORS_PATTERN = java.util.regex.Pattern.compile("[\\s\\-|:]+$");
    /**
     * The digit-five spelling of a sports brand as a standalone word. canonicalize and cleanTitle
     * replace it with the normal spelling plus a space, so both spellings reach the same key.
     */
    public static final java.util.regex.Pattern E5PN_PATTERN = java.util.regex.Pattern.compile("(?i)(?<![\\p{L}\\p{N}])e5pn(?![\\p{L}])");
    /**
     * ": canal" right before a digit. Replacing it with a space turns "Foo: Canal 2" into "Foo 2".
     */
    public static final java.util.regex.Pattern CANAL_COLON_PATTERN = java.util.regex.Pattern.compile("(?i):\\s*canal\\s+(?=\\d)");
    /**
     * Whitespace plus the word "plus" after a letter or digit, not followed by another letter. It
     * is replaced by "+ ", so "Foo Plus" and "Foo+" tokenize alike.
     */
    public static final java.util.regex.Pattern PLUS_WORD_PATTERN =
            java.util.regex.Pattern.compile("(?i)(?<=[\\p{L}\\p{N}])\\s+plus(?![\\p{L}])");
    /**
     * A "+" glued to a letter and followed by 4–9 or 10–99, zero padding allowed; "+1" to "+3"
     * never match. Replacing with "+ $1" splits "Foo+5" into "Foo+ 5". tokenizeTitle then reads it
     * as the tokens foo, mais, 5 instead of a delay token, while "Foo+2" stays glued and becomes
     * the delay token atraso2.
     */
    public static final java.util.regex.Pattern PLUS_DIGIT_PATTERN =
            java.util.regex.Pattern.compile("(?<=\\p{L})\\+0*([4-9]|[1-9]\\d)(?!\\d)");
    /** Sequências de tokens que designam o Investigation Discovery (“id”). */
    public static final List ID_STOP_LISTS = Arrays.asList(
            Arrays.asList("investigacao", "discovery"),
            Arrays.asList("investigation", "discovery"),
            Arrays.asList("discovery", "id"));

    /**
     * Pairs of normalized prefix and display network. matchNetworkAlias scans them in array order
     * and the first hit wins. Spaced and joined spellings are both listed so either form resolves
     * to the same network.
     */
    public static final String[][] PREFIX_NETWORK_ALIASES = {
            {"premiere", "Premiere"}, {"sportv", "SporTV"}, {"espn", "ESPN"},
            {"caze tv", "CazéTV"}, {"cazetv", "CazéTV"}, {"sportynet", "Sportynet"},
            {"xsports", "XSports"}, {"x sports", "XSports"}};
    /**
     * Same shape as PREFIX_NETWORK_ALIASES. resolveNetwork consults it only after the prefix table
     * found nothing, and only when streaming support is on for the category.
     */
    public static final String[][] STREAMING_NETWORK_ALIASES = {
            {"telecine", "Telecine"}, {"tc", "Telecine"}, {"hbo", "HBO"}, {"cine sky", "Cine Sky"}};
    /**
     * Empty table. matchNetworkAlias therefore always returns null for the documentary step in
     * resolveNetwork, even when that step is enabled.
     */
    public static final String[][] NO_ALIASES = new String[0][];
    /**
     * Unlike the prefix tables, cachedCategoryInfo matches these as whole words anywhere in a
     * padded group name. The first entry in array order wins, so an earlier single-word entry can
     * beat a later entry that also occurs in the same group name.
     */
    public static final String[][] TITLE_ALIASES = {
            {"premiere", "Premiere"}, {"sportv", "SporTV"}, {"espn", "ESPN"},
            {"caze tv", "CazéTV"}, {"caze", "CazéTV"}, {"disney", "Disney+"},
            {"prime video", "Prime Video"}, {"primevideo", "Prime Video"}, {"max", "Max"},
            {"hbomax", "Max"}, {"paramount", "Paramount+"}, {"sportynet", "Sportynet"},
            {"xsports", "XSports"}, {"x sports", "XSports"}, {"telecine", "Telecine"},
            {"hbo", "HBO"}, {"cine sky", "Cine Sky"}};
    /**
     * Normalized country word to display name. cachedCategoryInfo takes the first whole-word hit
     * as the subcategory of an international group, and isNetworkGroup tests category strings
     * against the display column.
     */
    public static final String[][] COUNTRY_ALIASES = {
            {"portugal", "Portugal"}, {"argentina", "Argentina"}, {"paraguai", "Paraguai"},
            {"venezuela", "Venezuela"}, {"colombia", "Colômbia"}, {"bolivia", "Bolívia"},
            {"estados unidos", "Estados Unidos"}, {"eua", "Estados Unidos"},
            {"usa", "Estados Unidos"}, {"u s a", "Estados Unidos"}, {"equador", "Equador"},
            {"chile", "Chile"}, {"uruguai", "Uruguai"}, {"peru", "Peru"}, {"mexico", "México"},
            {"espanha", "Espanha"}, {"italia", "Itália"}, {"franca", "França"},
            {"alemanha", "Alemanha"}, {"reino unido", "Reino Unido"}, {"uk", "Reino Unido"},
            {"canada", "Canadá"}, {"angola", "Angola"}, {"mocambique", "Moçambique"}};
    /**
     * Keyword to 24H subcategory suffix; callers always prepend "24H ". Singular, plural and
     * foreign spellings share one target, so "anime" and "animes" both give "24H Animes".
     * categoryFromTitle, default24hCategory and cachedCategoryInfo all compare single words
     * against the first column.
     */
    public static final String[][] CATEGORY_ALIASES = {
            {"desenhos", "Desenhos"}, {"desenho", "Desenhos"}, {"animes", "Animes"},
            {"anime", "Animes"}, {"series", "Séries"}, {"serie", "Séries"},
            {"comedia", "Comédia"}, {"filmes", "Filmes"}, {"filme", "Filmes"},
            {"doramas", "Doramas"}, {"dorama", "Doramas"}, {"musicas", "Músicas"},
            {"musica", "Músicas"}, {"music", "Músicas"}, {"clipes", "Músicas"},
            {"bibliaflix", "Bíblia e louvor"}, {"biblia", "Bíblia e louvor"},
            {"louvor", "Bíblia e louvor"}, {"gospel", "Bíblia e louvor"},
            {"sons", "Sons para dormir"},
            {"relaxantes", "Sons para dormir"}, {"relaxante", "Sons para dormir"},
            {"dormir", "Sons para dormir"}, {"chaves", "Chaves"},
            {"discovery", "Discovery"}, {"lives", "Lives"}, {"live", "Lives"},
            {"ufc", "UFC"}, {"reelshorts", "Reelshorts"}, {"cine", "Cine Zeroum"},
            {"zeroum", "Cine Zeroum"}, {"diversos", "Variados"}, {"variados", "Variados"},
            {"variedades", "Variados"}, {"infantis", "Desenhos"}, {"infantil", "Desenhos"},
            {"kids", "Desenhos"}, {"cinema", "Filmes"}, {"shows", "Lives"},
            {"show", "Lives"}};
    /** Cache de categoria por grupo recebido. */
    public static final ConcurrentHashMap CATEGORY_CACHE = new ConcurrentHashMap();
    /**
     * "24h", "24hr", "24hrs" or "24horas" glued after a lowercase letter and followed by a space.
     * normalize24h puts a space in front, so " foo24h " becomes " foo 24h ". The
     * findDayPhraseIndex phrases need that space to match.
     */
    public static final java.util.regex.Pattern TWENTY_FOUR_SUFFIX_PATTERN =
            java.util.regex.Pattern.compile("(?<=[a-z])24(hrs?|horas|h)(?= )");
    /**
     * A standalone "24horas" becomes "24 horas", the exact spelling findDayPhraseIndex looks for
     * first.
     */
    public static final java.util.regex.Pattern TWENTY_FOUR_HORAS_PATTERN =
            java.util.regex.Pattern.compile("(?<= )24horas(?= )");
    /**
     * "xxx" glued to a following letter. normalize24h adds a space after it, so " xxxfoo " becomes
     * " xxx foo " and word checks such as containsAnyWord can see "xxx".
     */
    public static final java.util.regex.Pattern XXX_BEFORE_LETTER_PATTERN =
            java.util.regex.Pattern.compile("(?<= )xxx(?=[a-z])");
    /**
     * Mirror case: "xxx" glued after a letter gets a space before it, so " fooxxx " becomes " foo
     * xxx ".
     */
    public static final java.util.regex.Pattern XXX_AFTER_LETTER_PATTERN =
            java.util.regex.Pattern.compile("(?<=[a-z])xxx(?= )");

    /** Grafias das Globo das capitais, uma linha por praça. */
    public static final String[][] GLOBO_REGIONAL_GROUPS = {
            {"globo", "globo sp", "globo sao paulo", "tv globo", "tv globo sp",
             "tv globo sao paulo", "globo tv sao paulo", "rede globo"},
            {"globo rj", "globo rio", "globo rio de janeiro", "tv globo rj", "tv globo rio",
             "globo tv rio"},
            {"tv bahia", "globo bahia", "globo ba", "globo tv bahia", "globo salvador"},
            {"globo minas", "globo mg", "globo bh", "globo belo horizonte",
             "tv globo minas", "globo tv minas", "globo minas gerais"},
            {"globo brasilia", "globo df", "tv globo brasilia", "globo tv brasilia"}};

    /** Categorias e subcategorias conhecidas. */
    public static final List KNOWN_CATEGORIES = Arrays.asList("Jogos do dia", "Reality",
            "Globo Capitais", "Globo Regionais", "SBT", "Record", "Band", "TV Aberta",
            "Notícias", "Documentários", "Telecine", "HBO", "Filmes e Séries", "Variedades",
            "Cine Sky", "Infantis", "ESPN", "SporTV", "Premiere", "CazéTV", "Disney+",
            "Max", "Paramount+", "Prime Video", "Sportynet", "XSports", "Esportes",
            "Religiosos", "#24H", "#PAISES", "Internacionais", "Outros", "Música",
            "Rádios", "Adultos");
    /** Código curto entre colchetes ou parênteses. */
    public static final java.util.regex.Pattern BRACKET_TOKEN_PATTERN =
            java.util.regex.Pattern.compile("[\\[(]\\s*([^\\[\\]()]{1,8}?)\\s*[\\])]");
    /** Códigos entre colchetes que nunca são removidos como etiqueta do grupo. */
    public static final java.util.regex.Pattern NON_SERIES_PATTERN =
            java.util.regex.Pattern.compile("(?i)24 ?h.*|24 ?horas|adult.*|xxx|\\+ ?18"
                    + "|18 ?\\+|l|leg.*|dub.*|[a-z]{2}");
    /** Nome seguido de um código curto entre colchetes ou parênteses. */
    public static final java.util.regex.Pattern TRAILING_PAREN_PATTERN =
            java.util.regex.Pattern.compile("^(.+?)\\s*[\\[(]\\s*([A-Za-z0-9]{1,8})\\s*[\\])]\\s*$");
    /** Código curto (letras e dígito) entre colchetes antes do nome. */
    public static final java.util.regex.Pattern LEADING_CODE_PATTERN =
            java.util.regex.Pattern.compile("^\\s*[\\[(]\\s*([A-Za-z]{1,2}\\d)\\s*[\\])]\\s*(.+)$");
    /** Nome seguido de “tv” e número. */
    public static final java.util.regex.Pattern TV_NUMBER_PATTERN =
            java.util.regex.Pattern.compile("(?i)^(.+?)\\s+tv\\s+(0*\\d{1,2})\\s*$");

    /** Etiquetas de fonte (brN, fN, fonteN). */
    public static final java.util.regex.Pattern SOURCE_TAG_PATTERN =
            java.util.regex.Pattern.compile("(?i)(br|f|fonte)\\d");
    /** Ano. */
    public static final java.util.regex.Pattern YEAR_PATTERN =
            java.util.regex.Pattern.compile("(19|20)\\d\\d");
    /** Sufixos de qualidade no fim do nome. */
    public static final java.util.regex.Pattern QUALITY_SUFFIX_PATTERN =
            java.util.regex.Pattern.compile("(?i)(\\s+(fhd|hd|sd|uhd|4k|h265|hevc|full hd)[¹²³]?)+\\s*$");
    /** Resolução embutida no token (1080p, 720i…). */
    public static final java.util.regex.Pattern RESOLUTION_PATTERN =
            java.util.regex.Pattern.compile("\\d{3,4}[pi]");
    /** Sufixos de evento ou reserva. */
    public static final HashSet BACKUP_WORDS = new HashSet<String>(Arrays.asList("eventos", "evento", "ppv", "conmebol", "ufc", "cnbc", "backup", "reserva"));
    /**
     * A zero-padded number 01–09 at the start or after whitespace, optionally followed by quality
     * words or "[alt]", then the end. "Filmes 03 HD" matches, "Filmes 3" does not.
     * buildChannelList uses it to spot numbered generic slots.
     */
    public static final java.util.regex.Pattern NUMBERED_QUALITY_PATTERN =
            java.util.regex.Pattern.compile("(?i)(^|\\s)0[1-9](\\s*(fhd|hd|sd|uhd|4k|\\[alt\\]|alt|h265))*\\s*$");
    /**
     * The word "fast" as its own token in any case. Any name containing it is treated as a 24-hour
     * channel.
     */
    public static final java.util.regex.Pattern FAST_PATTERN = java.util.regex.Pattern.compile("(?i)(^|\\s)fast(\\s|$)");
    /**
     * A trailing one- or two-digit number (optional leading zero) after whitespace.
     * findNoisyDomains strips it so "Foo 1" and "Foo 2" count as one name.
     */
    public static final java.util.regex.Pattern TRAILING_NUMBER_PATTERN = java.util.regex.Pattern.compile("\\s+0?\\d{1,2}$");
    /**
     * One of two brand words followed by a one- or two-digit number and any remainder in group 3.
     * buildChannelList rebuilds such titles with a "+" after the brand when the title lacks one.
     */
    public static final java.util.regex.Pattern DISNEY_PARAMOUNT_PATTERN =
            java.util.regex.Pattern.compile("(?i)^\\s*(disney|paramount)\\s*(\\d{1,2})(?!\\d)(.*)$");
    /**
     * Categoria por prefixo do nome do canal; vale o primeiro prefixo que casar.
     */
    public static final String[][] NETWORK_CATEGORY_RULES = {
            {"usa network", "Filmes e Séries"}, {"usa", "Filmes e Séries"}, {"trutv", "Filmes e Séries"},
            {"tru tv", "Filmes e Séries"}, {"times cnbc", "Notícias"}, {"trace", "Variedades"},
            // Esportes.
            {"tnt sports", "Esportes"}, {"band sports", "Esportes"}, {"bandsports", "Esportes"},
            {"fox sports", "Esportes"}, {"eleven", "Esportes"}, {"conmebol", "Esportes"},
            {"laliga", "Esportes"}, {"la liga", "Esportes"},
            {"bundesliga", "Esportes"}, {"mr olympia", "Esportes"}, {"all sports", "Esportes"},
            // Infantis.
            {"discovery kids", "Infantis"}, {"nat geo kids", "Infantis"}, {"disney channel", "Infantis"},
            {"disney junior", "Infantis"}, {"disney jr", "Infantis"}, {"disney xd", "Infantis"},
            {"babytv", "Infantis"}, {"baby tv", "Infantis"}, {"babyfirst", "Infantis"}, {"baby first", "Infantis"},
            {"cartoon", "Infantis"}, {"cartoonito", "Infantis"}, {"gloob", "Infantis"}, {"gloobinho", "Infantis"},
            {"nick", "Infantis"}, {"nickelodeon", "Infantis"}, {"nick jr", "Infantis"}, {"tooncast", "Infantis"},
            {"boomerang", "Infantis"}, {"zoomoo", "Infantis"}, {"ra tim bum", "Infantis"}, {"tv ra tim bum", "Infantis"},
            {"play kids", "Infantis"}, {"dreamworks", "Infantis"},
            // Documentários.
            {"bbc earth", "Documentários"}, {"rt documentary", "Documentários"}, {"rt doc", "Documentários"},
            // Notícias.
            {"bbc", "Notícias"}, {"bloomberg", "Notícias"}, {"cnn", "Notícias"}, {"cgtn", "Notícias"},
            {"bm e c", "Notícias"}, {"bmc", "Notícias"}, {"dw", "Notícias"}, {"nhk", "Notícias"},
            {"france 24", "Notícias"}, {"france 24h", "Notícias"}, {"france24", "Notícias"},
            {"euronews", "Notícias"}, {"globonews", "Notícias"}, {"globo news", "Notícias"},
            {"band news", "Notícias"}, {"bandnews", "Notícias"}, {"record news", "Notícias"},
            {"jovem pan", "Notícias"}, {"cnbc", "Notícias"}, {"sbt news", "Notícias"},
            {"al jazeera", "Notícias"}, {"rt", "Notícias"},
            // Documentários.
            {"discovery", "Documentários"}, {"animal planet", "Documentários"},
            {"natgeo", "Documentários"}, {"nat geo", "Documentários"},
            {"national geographic", "Documentários"},
            {"history", "Documentários"}, {"h2", "Documentários"}, {"investigation discovery", "Documentários"},
            {"id", "Documentários"}, {"tlc", "Documentários"}, {"smithsonian", "Documentários"}, {"curiosity", "Documentários"},
            // Filmes e séries.
            {"amc", "Filmes e Séries"}, {"axn", "Filmes e Séries"},
            {"sony", "Filmes e Séries"},
            {"canal sony", "Filmes e Séries"}, {"cinemax", "Filmes e Séries"},
            {"megapix", "Filmes e Séries"}, {"film e arts", "Filmes e Séries"}, {"filme e arts", "Filmes e Séries"},
            {"space", "Filmes e Séries"}, {"tnt", "Filmes e Séries"}, {"warner", "Filmes e Séries"},
            {"universal", "Filmes e Séries"}, {"studio universal", "Filmes e Séries"},
            {"tcm", "Filmes e Séries"}, {"a e e", "Filmes e Séries"}, {"cinecanal", "Filmes e Séries"},
            {"cine canal", "Filmes e Séries"}, {"paramount", "Filmes e Séries"}, {"fx", "Filmes e Séries"},
            {"eurochannel", "Filmes e Séries"}, {"eurochanel", "Filmes e Séries"},
            {"canal brasil", "Filmes e Séries"}, {"star channel", "Filmes e Séries"},
            {"telecine", "Filmes e Séries"}, {"tc", "Filmes e Séries"}, {"hbo", "Filmes e Séries"},
            {"max", "Filmes e Séries"}, {"cine sky", "Filmes e Séries"},
            {"appletv", "Filmes e Séries"}, {"apple tv", "Filmes e Séries"}, {"prime video", "Filmes e Séries"},
            {"globoplay", "Filmes e Séries"},
            // Variedades.
            {"arte1", "Variedades"}, {"arte 1", "Variedades"}, {"bis", "Variedades"},
            {"comedy central", "Variedades"},
            {"food network", "Variedades"}, {"gnt", "Variedades"}, {"lifetime", "Variedades"},
            {"mtv", "Variedades"}, {"multishow", "Variedades"}, {"off", "Variedades"}, {"canal off", "Variedades"},
            {"prime box", "Variedades"}, {"primebox", "Variedades"}, {"travel box", "Variedades"},
            {"woohoo", "Variedades"}, {"canal woohoo", "Variedades"}, {"hgtv", "Variedades"},
            {"e entertainment", "Variedades"}, {"viva", "Variedades"},
            {"canal viva", "Variedades"}, {"fuel tv", "Variedades"},
            // TV aberta.
            {"canal rural", "TV Aberta"}, {"agro", "TV Aberta"}, {"agromais", "TV Aberta"},
            {"canal do boi", "TV Aberta"},
            {"canal do criador", "TV Aberta"},
            {"terraviva", "TV Aberta"}, {"folha do campo", "TV Aberta"}, {"canal gov", "TV Aberta"},
            {"cnt", "TV Aberta"}, {"rede cnt", "TV Aberta"}, {"futura", "TV Aberta"}, {"canal futura", "TV Aberta"},
            {"rede tv", "TV Aberta"}, {"redetv", "TV Aberta"}, {"tv camara", "TV Aberta"}, {"camara", "TV Aberta"},
            {"tv senado", "TV Aberta"}, {"tv justica", "TV Aberta"}, {"tv cultura", "TV Aberta"},
            {"cultura", "TV Aberta"}, {"tv brasil", "TV Aberta"}, {"rede brasil", "TV Aberta"},
            {"assembleia", "TV Aberta"}, {"assembleia legislativa", "TV Aberta"},
            // Religiosos.
            {"cancao nova", "Religiosos"}, {"rede vida", "Religiosos"}, {"tv aparecida", "Religiosos"},
            {"aparecida", "Religiosos"}, {"tv espirita", "Religiosos"}, {"renascer", "Religiosos"},
            {"rede gospel", "Religiosos"}, {"rede super", "Religiosos"}, {"tv evangelizar", "Religiosos"},
            {"boas novas", "Religiosos"}, {"novo tempo", "Religiosos"}, {"rit", "Religiosos"}, {"a grande conquista", "Reality"},
            {"cbi", "Religiosos"},
            // Globo Regionais.
            {"eptv", "Globo Regionais"}, {"rbs", "Globo Regionais"}, {"rbs tv", "Globo Regionais"},
            {"rpc", "Globo Regionais"}, {"nsc", "Globo Regionais"}, {"inter tv", "Globo Regionais"},
            {"intertv", "Globo Regionais"}, {"tv tem", "Globo Regionais"}, {"tv anhanguera", "Globo Regionais"},
            {"tv mirante", "Globo Regionais"}, {"tv verdes mares", "Globo Regionais"},
            {"tv integracao", "Globo Regionais"}, {"tv morena", "Globo Regionais"},
            {"tv liberal", "Globo Regionais"}, {"tv rio sul", "Globo Regionais"}, {"tv centro america", "Globo Regionais"}};

    /**
     * Sentinel for a cached miss in lookupNetworkCategory. That method stores this exact instance
     * and compares with ==, so a stored "no result" is told apart from an empty cache slot (null).
     */
    public static final String[] EMPTY_ALIAS_LIST = new String[0];

    /** Prefixos de canais religiosos e de TV aberta, mais palavras desses temas. */
    public static final String[] TV_SUBSTITUTE_WORDS;

    static {
        // The LinkedHashSet drops duplicate prefixes while keeping rule order. Each rule prefix is
        // stored with a leading space, so lookupNetworkCategoryUncached only finds it at the start
        // of a word in the space-padded name.
        LinkedHashSet<String> subs = new LinkedHashSet<String>();
        // Reads NETWORK_CATEGORY_RULES in the static initializer, so that table must be declared
        // above this block.
        for (int i = 0; i < NETWORK_CATEGORY_RULES.length; i++) {
            String[] rule = NETWORK_CATEGORY_RULES[i];
            if ("Religiosos".equals(rule[1]) || "TV Aberta".equals(rule[1])) subs.add(" " + rule[0]);
        }
        // These stems are added without a leading space, so they also match inside longer words;
        // for example "evangelic" is found in " evangelicos ".
        for (String extra : new String[]{"gospel", "louvor", "religios", "catolic", "evangelic", "abert"}) subs.add(extra);
        // The array is built once; later edits to NETWORK_CATEGORY_RULES do not change it.
        TV_SUBSTITUTE_WORDS = subs.toArray(new String[0]);
    }

    /** Siglas e nomes de estados brasileiros. */
    public static final HashSet BR_STATE_CODES = new HashSet<String>(Arrays.asList("ac", "al",
            "ap", "am", "ba", "ce", "df", "es", "go", "ma", "mt", "ms", "mg", "pa", "pb", "pr",
            "pe", "pi", "rj", "rn", "rs", "ro", "rr", "sc", "sp", "se", "to", "acre", "alagoas",
            "amapa", "amazonas", "bahia", "ceara", "espirito", "goias", "maranhao", "mato",
            "minas", "para", "paraiba", "parana", "pernambuco", "piaui", "rio", "rondonia",
            "roraima", "santa", "sergipe", "tocantins", "brasilia"));
    /**
     * An optional space, an optional zero and a single digit 1–9 after one of two brand words,
     * ending at a word boundary; group 1 is that digit. "name 03" matches with group "3", while
     * "name 10" fails because the digit is followed by another digit.
     */
    public static final java.util.regex.Pattern ESPN_SPORTV_PATTERN =
            java.util.regex.Pattern.compile("^(?:espn|sportv) ?0?([1-9])\\b");
    /** Marca, nome normalizado e slug. */
    public static final String[][] CHANNEL_BRAND_VARIANTS = {
            {"Premiere", "premiere", "premiere"}, {"Disney+", "disney", "disney-plus"},
            {"Max", "max", "max"}, {"Max", "hbo max", "max"},
            {"Paramount+", "paramount", "paramount-plus"}, {"Sportynet", "sportynet", "sportynet"},
            {"Sportynet", "sporty net", "sportynet"}, {"Cine Sky", "cine sky", "cine-sky"}};
    /** Nomes normalizados com slug próprio em TV_SLUGS, na mesma posição. */
    public static final java.util.regex.Pattern[] TV_NAME_PATTERNS = {
            java.util.regex.Pattern.compile("^(rede )?cnt$"),
            java.util.regex.Pattern.compile("^tv cam[ae]ra( ?[0-9])?$"),
            java.util.regex.Pattern.compile("^tv justica( e radio justica)?$"),
            java.util.regex.Pattern.compile("^film (e |and )?arts$"),
            java.util.regex.Pattern.compile("^travel box (brazil|brasil)$"),
            java.util.regex.Pattern.compile("^apple( ?tv\\+?)?( ?[0-9]{1,2})?$"),
            java.util.regex.Pattern.compile("^adult ?swim$"),
            java.util.regex.Pattern.compile("^br ?tv ?max$"),
            java.util.regex.Pattern.compile("^comedy central$"),
            java.util.regex.Pattern.compile("^mtv live$"), java.util.regex.Pattern.compile("^mtv$"),
            java.util.regex.Pattern.compile("^nosso futebol( ?0?[0-9]{1,2})?$")};
    /**
     * Parallel to TV_NAME_PATTERNS: the pattern at index i maps to the slug at index i. Both
     * arrays have twelve entries, so adding or reordering one without the other shifts every later
     * mapping.
     */
    public static final String[] TV_SLUGS = {"rede-cnt", "tv-camara", "tv-justica",
            "film-arts", "travel-box-brazil", "apple-tv", "adult-swim", "brtvmax",
            "comedy-central", "mtv-live", "mtv", "sportynet"};
    /** Tag “xx: ”, “[xx] ” ou “xx| ” (2–3 letras) no começo. */
    public static final java.util.regex.Pattern PREFIX_TAG_PATTERN = java.util.regex.Pattern.compile("^(\\[[a-z0-9]{2,3}\\]|[a-z]{2,3} ?[:|]) ?");
    /** Palavra de qualidade em nome normalizado. */
    public static final java.util.regex.Pattern QUALITY_TOKEN_PATTERN = java.util.regex.Pattern.compile("\\b(fhd|uhd|hd|sd|4k|8k|h265|hevc|full ?hd|[0-9]{3,4}[pi])\\b");
    /** Palavras que podem seguir uma UF em nomes de estados. */
    public static final HashSet REGIONAL_WORDS = new HashSet<String>(Arrays.asList("do", "de", "da", "sul", "norte", "grande", "janeiro", "gerais", "catarina", "santo", "federal", "paulo"));
    /** Começos de nome que não recebem categoria por inferência. */
    public static final String[] NOISE_PHRASES = {"top 10", "top10", "novos filmes", "novas series", "novidades", "lancamentos", "grade de jogos", "calendario esportivo", "sinal"};
    /** Prefixo de 24 h. */
    public static final java.util.regex.Pattern TWENTY_FOUR_SHORT_PATTERN =
            java.util.regex.Pattern.compile("^ (24h|24 h|24hrs|24 hrs|24hr) [a-z0-9]");
    /**
     * A "+" between a letter or digit and whitespace followed by another letter or digit, as in
     * "Foo+ Bar". buildCanonicalMap deletes it to test whether the name without the plus is a
     * separate key.
     */
    public static final java.util.regex.Pattern PLUS_BETWEEN_PATTERN =
            java.util.regex.Pattern.compile("(?<=[\\p{L}\\p{N}])\\+(?=\\s+[\\p{L}\\p{N}])");
    /**
     * "+N" preceded by whitespace, as in "Foo +2". Group 1 is the number without zero padding;
     * match.start() marks where the base name ends.
     */
    public static final java.util.regex.Pattern PLUS_NUMBER_BEFORE_PATTERN =
            java.util.regex.Pattern.compile("(?<=\\s)\\+0*(\\d{1,2})(?!\\d)");
    /**
     * A "1" or "01" with no letter, digit or "+" before it and no digit after it. "Foo 1" matches;
     * "Foo1", "+1" and "10" do not. buildCanonicalMap uses it to classify names for plus-redirect
     * decisions.
     */
    public static final java.util.regex.Pattern STANDALONE_ONE_PATTERN =
            java.util.regex.Pattern.compile("(?<![\\p{L}\\p{N}+])0?1(?![\\p{N}])");

    /** Remove “Amazon ” antes de Prime Video, “HBO ” antes de Max N e etiquetas como [Not 24/7] ou (Brasil). */
    public static String stripStreamingPrefixes(String name) {
        if (name == null) return "";
        // While the thread flag is set, only the plain bracket tags are removed and brand prefixes
        // stay. Keys built in that mode (such as keyRevenda in buildAliasMap) can therefore differ
        // from the normal path and act as extra aliases.
        if (Boolean.TRUE.equals(CURRENT_SAFE_FLAG.get())) {
            if (name.indexOf('[') < 0 && name.indexOf('(') < 0) return name;
            return BRACKET_TAG_PATTERN.matcher(name).replaceAll(" ");
        }
        String text = name;
        // Cheap prefilter: short texts or texts without an "a" skip the search. The loop is a
        // case-insensitive substring scan, so the regex runs only when the word is present
        // somewhere.
        if (text.length() >= 12 && (text.indexOf('a') >= 0 || text.indexOf('A') >= 0)) {
            boolean amz = false;
            for (int i = 0; i + 6 <= text.length() && !amz; i++) {
                amz = text.regionMatches(true, i, "amazon", 0, 6);
            }
            // replaceFirst only removes the first qualifying prefix; a second one in the same name
            // stays.
            if (amz) text = AMAZON_PRIME_PATTERN.matcher(text).replaceFirst("");
        }
        // Same prefilter scheme for the second brand: at least 7 characters, a "b" somewhere and a
        // case-insensitive scan before the regex runs.
        if (text.length() >= 7 && (text.indexOf('b') >= 0 || text.indexOf('B') >= 0)) {
            boolean hbo = false;
            for (int i = 0; i + 3 <= text.length() && !hbo; i++) {
                hbo = text.regionMatches(true, i, "hbo", 0, 3);
            }
            if (hbo) text = HBO_MAX_PATTERN.matcher(text).replaceFirst("");
        }
        // Tags are replaced with a space, not removed, so text on both sides cannot fuse;
        // "Foo(Brasil)Bar" becomes "Foo Bar" rather than "FooBar".
        if (text.indexOf('[') >= 0 || text.indexOf('(') >= 0) {
            text = BRACKET_TAG_EVENT_PATTERN.matcher(text).replaceAll(" ");
        }
        return text;
    }

    /** Separa “24h”/“24horas” e “xxx” quando colados a letras. */
    public static String normalize24h(String text) {
        // Fast exit when neither marker occurs. The patterns rely on surrounding spaces, so
        // callers pass text padded with a space on each side.
        if (text.indexOf("24") < 0 && text.indexOf("xxx") < 0) return text;
        String result = TWENTY_FOUR_SUFFIX_PATTERN.matcher(text).replaceAll(" 24$1");
        result = TWENTY_FOUR_HORAS_PATTERN.matcher(result).replaceAll("24 horas");
        result = XXX_BEFORE_LETTER_PATTERN.matcher(result).replaceAll("xxx ");
        return XXX_AFTER_LETTER_PATTERN.matcher(result).replaceAll(" xxx");
    }

    /** Verdadeiro se, tirando qualidade e “br”, o único token for “h2”. */
    public static boolean isHistoryTwo(String name) {
        // Counts the tokens left after dropping quality words and "br", keeping the last one seen.
        // Tokens "h2", "hd", "br" leave only "h2", so the result is true. Tokens "h2", "foo" leave
        // two, so it is false.
        String result = "";
        int countWords = 0;
        ArrayList words = tokensOf(name);
        int wordCount = words.size();
        for (int i = 0; i < wordCount; i++) {
            String word = (String) words.get(i);
            if (!QUALITY_TOKENS.contains(word) && !word.equals("br")) {
                countWords++;
                result = word;
            }
        }
        return countWords == 1 && result.equals("h2");
    }

    /**
     * Only ASCII '0'–'9' count as digits here. The empty string returns false, because the loop
     * never runs and the final test rejects empty input.
     */
    public static boolean isAllDigits(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (word.charAt(i) < '0' || word.charAt(i) > '9') return false;
        }
        return !word.isEmpty();
    }

    /** Verdadeiro se a partir de from só houver estados e palavras de nomes de estados. */
    public static boolean isTeamSideRun(ArrayList words, int from) {
        // The run must start with a state code or state name; a regional word alone such as "sul"
        // cannot open it. Starting at 1 in ["tve", "rio", "grande", "do", "sul"] gives true, since
        // "rio" is a state word and the rest are regional words. An index at or past the end
        // returns false.
        if (from >= words.size() || !BR_STATE_CODES.contains(words.get(from))) return false;
        for (int i = from + 1; i < words.size(); i++) {
            if (BR_STATE_CODES.contains(words.get(i)) || REGIONAL_WORDS.contains(words.get(i))) continue;
            return false;
        }
        return true;
    }

    /**
     * True when any token other than the one at reference is more than digits or a filler word
     * ("tv", "canal", "br", "24h"). canonicalize uses this so that removing a leading or trailing
     * "24h" never leaves only filler. With ["24h", "canal", "5"] and reference 0 it returns false,
     * so "24h" is kept.
     */
    public static boolean hasMeaningfulToken(ArrayList words, int reference) {
        for (int i = 0; i < words.size(); i++) {
            if (i != reference) {
                String word = (String) words.get(i);
                if (!isAllDigits(word) && !word.equals("tv") && !word.equals("canal")
                        && !word.equals("br") && !word.equals("24h")) return true;
            }
        }
        return false;
    }

    /**
     * The haystack must be padded with single spaces, because every word is searched as " word ".
     * Multi-word entries match across tokens: " a b c " contains the entry "b c".
     */
    public static boolean containsAnyWord(String haystack, String... words) {
        for (int i = 0; i < words.length; i++) if (haystack.contains(" " + words[i] + " ")) return true;
        return false;
    }

    /** Detecta a palavra “plus” independente de caixa, sem materializar a string em minúsculas. */
    public static boolean containsPlusWord(String text) {
        // With no 'l' or 'L' in the text the loop start is set past the end, so the scan is
        // skipped. The match is a plain substring, so "plus" inside a longer word also counts.
        int start = text.indexOf('l') < 0 && text.indexOf('L') < 0 ? text.length() : 0;
        for (int i = start; i + 4 <= text.length(); i++) {
            if (text.regionMatches(true, i, "plus", 0, 4)) return true;
        }
        return false;
    }

    /** Subcategoria 24H de uma entrada, pelo grupo ou, se genérica, pelo nome. */
    public static String categoryOfEntry(ChannelEntry entry) {
        // The group decides first. Only when the group gives the generic "24H Variados" and the
        // entry name contains "24" is the subcategory taken from the name. Group "24h Foo" with
        // name "24h Desenhos Bar" gives "24H Desenhos".
        String category = default24hCategory(entry.group);
        if (!"24H Variados".equals(category)) return category;
        if (entry.name == null || entry.name.indexOf("24") < 0) return category;
        String derived = categoryFromTitle(normalize24h(" " + normalizeSearchText(entry.name) + " "));
        return derived != null ? derived : category;
    }

    /** A palavra-classe logo após “24 horas”/“24h”; null sem marca de 24 h. */
    public static String categoryFromTitle(String titleN) {
        // from points at the space that ends the 24h phrase, so the substring holds only the words
        // after it.
        int from = findDayPhraseIndex(titleN);
        if (from < 0) return null;
        String[] words = titleN.substring(from).trim().split(" ");
        // Words are tried in order and the first one found in CATEGORY_ALIASES wins. Unknown words
        // are passed over, so " 24h foo anime " still gives "24H Animes".
        for (int idx = 0; idx < words.length; idx++) {
            String word = words[idx];
            // These wrapper words map to kids, film or live subcategories. The check below lets
            // them count only as the first word after the marker, so " 24h kids foo " gives "24H
            // Desenhos" but " 24h foo kids " does not.
            boolean kidsWrapper = word.equals("show") || word.equals("shows") || word.equals("kids") || word.equals("cinema") || word.equals("infantis") || word.equals("infantil");
            // Filler words are skipped outright, so " 24h cine filmes " resolves through "filmes"
            // to "24H Filmes" rather than through "cine".
            if (word.equals("cine") || word.equals("zeroum") || word.equals("diversos") || word.equals("variados") || word.equals("variedades")) continue;
            // Essas palavras só contam logo após a marca de 24 h.
            if (kidsWrapper && idx > 0) continue;
            for (String[] cat : CATEGORY_ALIASES) {
                if (word.equals(cat[0])) return "24H " + cat[1];
            }
        }
        return null;
    }

    /** Tokenização em cache por título; devolve cópia mutável. */
    public static ArrayList tokensOf(String name) {
        // Under the thread flag the cache is neither read nor written, so tokens computed in that
        // mode never mix with the normal cached ones.
        if (Boolean.TRUE.equals(CURRENT_SAFE_FLAG.get())) {
            return tokenizeTitle(name);
        }
        Object cached = ThreadLocalCounters.get2(1, name);
        // Both the stored list and the returned list are fresh copies, so a caller that edits its
        // list cannot corrupt the entry kept in ThreadLocalCounters slot 1.
        if (cached != null) return new ArrayList((List) cached);
        ArrayList made = tokenizeTitle(name);
        ThreadLocalCounters.put3(1, name, new ArrayList(made));
        return made;
    }

    /** Normaliza, remove marcadores, descarta zeros à esquerda; não altera o título original. */
    public static ArrayList tokenizeTitle(String originalName) {
        // The order of the steps matters. Markers and brand prefixes are stripped before "+"
        // handling, quality "+" is removed before delays are read, and normalization comes last,
        // after "+N" has become the word token.
        String name = originalName == null ? "" : originalName;
        name = NameNormalizer.removeMarkers(name);
        name = stripStreamingPrefixes(name);
        // Drops the plus that only decorates a quality word, so "foo hd+ +02" becomes "foo hd +02"
        // before delays are read.
        if (name.indexOf('+') >= 0) name = HD_PLUS_PATTERN.matcher(name).replaceAll("$1");
        // “+N” vira o token “atrasoN”; os demais “+” viram “mais”.
        Matcher plus = PLUS_NUMBER_PATTERN.matcher(name);
        // StringBuffer is needed because Matcher.appendReplacement takes one here. Each match is
        // rebuilt with the parsed number, so "+02" and "+2" both become " atraso2 ".
        StringBuffer built = new StringBuffer();
        while (plus.find()) {
            int minutes = Integer.parseInt(plus.group(1));
            plus.appendReplacement(built, " atraso" + minutes + " ");
        }
        plus.appendTail(built);
        // Any "+" left after delay handling becomes the word "mais", so "foo+ bar" tokenizes as
        // foo, mais, bar.
        name = normalizeSearchText(built.toString().replace("+", " mais "));
        ArrayList tokens = new ArrayList();
        String[] tokenList = name.split(" ");
        for (String token : tokenList) {
            if (!token.isEmpty()) {
                if (isAllDigits(token)) {
                    // Leading zeros are stripped from all-digit tokens but the last character is
                    // kept: "007" becomes "7" and "000" becomes "0". Keys built from "Foo 02" and
                    // "Foo 2" therefore agree.
                    int start = 0;
                    while (start < token.length() - 1 && token.charAt(start) == '0') start++;
                    token = token.substring(start);
                }
                tokens.add(token);
            }
        }
        return tokens;
    }

    /** Procura uma sequência de tokens adjacentes e a substitui por um único token. */
    public static void replaceSequence(ArrayList words, String[] seq, String replacement) {
        // After a match the list shrinks and idx moves on past the single replacement token. A
        // later occurrence is still found, and the replacement is never re-scanned. [rio, de,
        // janeiro, foo] becomes [rj, foo].
        for (int idx = 0; idx + seq.length <= words.size(); idx++) {
            boolean match = true;
            for (int offset = 0; offset < seq.length && match; offset++) match = ((String) words.get(idx + offset)).equals(seq[offset]);
            if (match) {
                for (int offset = 0; offset < seq.length; offset++) words.remove(idx);
                words.add(idx, replacement);
            }
        }
    }

    /** Apelidos das variantes para a chave final; apelidos ambíguos são descartados. */
    public static HashMap buildAliasMap(List items) {
        // Every existing item key is collected first, so no alias can redirect one real item onto
        // another.
        HashSet itemIds = new HashSet<String>();
        for (CategoryFilter item : (List<CategoryFilter>) items) itemIds.add(item.name);
        HashMap result = new HashMap<String, String>();
        HashSet ambiguous = new HashSet<String>();
        for (CategoryFilter item : (List<CategoryFilter>) items) {
            ArrayList vars = item.items;
            int count = vars.size();
            for (int i = 0; i < count; i++) {
                ListEntry variant = (ListEntry) vars.get(i);
                // finalId is where aliases of this variant point: the variant's stored key if set,
                // otherwise the key of its title override, falling back to the item key when that
                // is empty or the same.
                String titleId = variant.titleOverride != null ? variant.titleOverride : "";
                String finalId = variant.canonicalOverride.isEmpty() ? canonicalName(titleId) : variant.canonicalOverride;
                if (finalId.isEmpty() || finalId.equals(item.name)) finalId = item.name;
                String displayN = variant.name;
                // customN is only computed when the display name differs from the title override,
                // since the same text would give the key already covered by finalId.
                String customN = titleId.equals(displayN) ? "" : canonicalName(displayN);
                // Four spellings of the same display name are produced. The plain key has neither
                // seasonal nor regional rewrites, the seasonal key adds the seasonal ones, and
                // keyRevenda has both rewrites but is computed with the caches bypassed.
                String keyPlain = canonicalize(displayN, false, false, null, true);
                String keySeason = canonicalize(displayN, true, false, null, true);
                String keyRevenda;
                ThreadLocal safe = CURRENT_SAFE_FLAG;
                // The flag is set just for this call and removed in finally, so it cannot leak
                // into later calls on the same thread even if canonicalize throws. While it is
                // set, tokensOf, canonicalName and categoryKey skip their caches.
                safe.set(Boolean.TRUE);
                try {
                    keyRevenda = canonicalize(displayN, true, true, null, true);
                } finally {
                    safe.remove();
                }
                String[] aliasKeys = new String[]{keyPlain, keySeason, customN, keyRevenda};
                for (int k = 0; k < 4; k++) {
                    String aliasKey = aliasKeys[k];
                    // Aliases equal to an existing item key, to this item's key or target, or to
                    // the "canal"-prefixed item key are skipped, so no alias redirects a key that
                    // already names something.
                    if (aliasKey.isEmpty() || aliasKey.equals(item.name) || aliasKey.equals(finalId) || itemIds.contains(aliasKey)
                            || ("canal" + item.name).equals(aliasKey)) continue;
                    String existing = (String) result.get(aliasKey);
                    // The first target wins. A later different target marks the alias ambiguous
                    // instead of overwriting it.
                    if (existing == null) result.put(aliasKey, finalId);
                    else if (!existing.equals(finalId)) ambiguous.add(aliasKey);
                }
            }
        }
        // Ambiguous aliases are removed only after all items are seen, so the outcome does not
        // depend on item order. An alias claimed by two targets disappears entirely.
        for (String key : (HashSet<String>) ambiguous) result.remove(key);
        return result;
    }

    public static boolean isVariedades(String group) {
        // True when the group contains "diversos", "variados" or "variedades" as a whole word.
        // buildChannelList uses this to rank a "24H Variados" subcategory higher when the group
        // itself says variety.
        String normalized24hg = normalize24h(" " + normalizeSearchText(group == null ? "" : group) + " ");
        return containsAnyWord(normalized24hg, "diversos", "variados", "variedades");
    }

    /** Subcategoria 24H pelas palavras do grupo; “24H Variados” se nenhuma for reconhecida. */
    public static String default24hCategory(String group) {
        String normalized24hg = normalize24h(" " + normalizeSearchText(group == null ? "" : group) + " ");
        String fallback = null;
        // Group words are tried in order and the first alias word returns immediately. "cine" and
        // "zeroum" only set a fallback so that a more specific later word still wins: "24h cine
        // filmes" gives "24H Filmes", and "24h cine" alone gives "24H Cine Zeroum".
        for (String word : normalized24hg.trim().split(" ")) {
            for (String[] cat : CATEGORY_ALIASES) {
                if (word.equals(cat[0])) {
                    if (word.equals("cine") || word.equals("zeroum")) {
                        if (fallback == null) fallback = "24H " + cat[1];
                        continue;
                    }
                    return "24H " + cat[1];
                }
            }
        }
        // With no recognised word at all the result is "24H Variados", so the method never returns
        // null.
        return fallback != null ? fallback : "24H Variados";
    }

    public static boolean isOpenTvName(String title) {
        if (title == null || title.isEmpty()) return false;
        ArrayList segs = new ArrayList();
        // Quality words and "br" are ignored. Any 24-hour marker rules the name out at once, so
        // such channels never count as open TV by this test.
        for (String word : normalize24h(" " + normalizeSearchText(title) + " ").trim().split(" ")) {
            if (word.isEmpty() || word.equals("br") || QUALITY_TOKENS.contains(word)) continue;
            if (word.equals("24h") || word.equals("24hs") || word.equals("24")) return false;
            segs.add(word);
        }
        // A fixed first word followed only by state words is accepted directly, for example that
        // word plus "rs".
        if (segs.size() >= 2 && ((String) segs.get(0)).equals("tve") && isTeamSideRun(segs, 1)) return true;
        StringBuilder joinedBuilder = new StringBuilder(" ");
        for (String seg : (ArrayList<String>) segs) joinedBuilder.append(seg).append(' ');
        String joined = joinedBuilder.toString();
        // Only "TV Aberta" rules are tried. The name must equal a rule prefix exactly, or start
        // with it and continue only with state words: "rede tv hd" reduces to " rede tv " and
        // matches, "tv cultura sp" matches through the state run, and "tv cultura foo" does not.
        for (int i = 0; i < NETWORK_CATEGORY_RULES.length; i++) {
            String[] rule = NETWORK_CATEGORY_RULES[i];
            if (!"TV Aberta".equals(rule[1])) continue;
            String prefix = Strings.appendTwoAndString(new StringBuilder(" "), rule[0], " ");
            if (joined.equals(prefix)) return true;
            if (joined.startsWith(prefix) && isTeamSideRun(segs, rule[0].split(" ").length)) return true;
        }
        return false;
    }

    /** Apelidos “canalX”, com “+” e de nomes técnicos para a chave do canal. */
    public static HashMap buildCanalAliases(List items) {
        // Pass one: for each item, if some variant title override canonicalizes to "canal" plus
        // the item key, that prefixed key becomes an alias of the item. It is skipped when the
        // prefixed key is itself an item.
        HashSet itemIds = new HashSet<String>();
        for (CategoryFilter item : (List<CategoryFilter>) items) itemIds.add(item.name);
        HashMap result = new HashMap<String, String>();
        for (CategoryFilter item : (List<CategoryFilter>) items) {
            String channelId = "canal" + item.name;
            if (itemIds.contains(channelId)) continue;
            ArrayList vars = item.items;
            int count = vars.size();
            boolean alias = false;
            for (int i = 0; i < count && !alias; i++) {
                ListEntry variant = (ListEntry) vars.get(i);
                String rawText = variant.titleOverride == null ? "" : variant.titleOverride;
                // The override text can hide "canal" behind accents or punctuation. Pure ASCII
                // text of letters, digits and spaces without "canal" cannot contain it under any
                // spelling, so only other texts get the costly accent-stripping recheck.
                if (!rawText.toLowerCase(Locale.ROOT).contains("canal")) {
                    boolean ascii = true;
                    for (int j = 0; j < rawText.length() && ascii; j++) {
                        char current = rawText.charAt(j);
                        ascii = current < 128 && (Character.isLetterOrDigit(current) || current == ' ');
                    }
                    if (ascii) continue;
                    // Sem diacríticos e só com letras, procura “canal” novamente.
                    String norm = Normalizer.normalize(rawText, Normalizer.Form.NFD);
                    // After NFD decomposition only letters are kept, lowercased, so accent marks
                    // and separators vanish; "Cânal-Foo" becomes "canalfoo" and the recheck finds
                    // "canal".
                    StringBuilder semAcento = new StringBuilder(norm.length());
                    for (int j = 0; j < norm.length(); j++) {
                        char cj = norm.charAt(j);
                        if (Character.isLetter(cj)) semAcento.append(Character.toLowerCase(cj));
                    }
                    if (semAcento.indexOf("canal") < 0) continue;
                }
                if (canonicalName(rawText).equals(channelId)) { result.put(channelId, item.name); alias = true; }
            }
        }
        // Pass two: titles containing "+" alias their own keys to the item, and a second key comes
        // from the quality-plus form with a space inserted. Conflicting targets are recorded as
        // ambiguous here and removed at the end.
        HashSet ambiguous = new HashSet<String>();
        for (CategoryFilter item : (List<CategoryFilter>) items) {
            ArrayList vars = item.items;
            int count = vars.size();
            for (int i = 0; i < count; i++) {
                ListEntry variant = (ListEntry) vars.get(i);
                String titleText = variant.titleOverride != null ? variant.titleOverride : "";
                if (titleText.indexOf('+') < 0) continue;
                String plusKey = canonicalName(titleText);
                String spacedPlusKey = "";
                if (titleText.indexOf('+') >= 0) {
                    // "Foo HD+" becomes "Foo HD +", so the "+" is no longer eaten by
                    // HD_PLUS_PATTERN during tokenizing and the key changes. That second key is
                    // recorded only if the text really changed.
                    String expanded = HD_PLUS_PATTERN.matcher(titleText).replaceAll("$1 +");
                    if (!expanded.equals(titleText)) spacedPlusKey = canonicalName(expanded);
                }
                String[] aliasKeys = new String[]{plusKey, spacedPlusKey};
                for (int k = 0; k < 2; k++) {
                    String aliasKey = aliasKeys[k];
                    if (aliasKey.isEmpty() || aliasKey.equals(item.name) || itemIds.contains(aliasKey)) continue;
                    String existing = (String) result.get(aliasKey);
                    if (existing == null) result.put(aliasKey, item.name);
                    else if (!existing.equals(item.name)) ambiguous.add(aliasKey);
                }
            }
        }
        // Pass three: each variant's own final key, and keys of technical spellings of its names,
        // become aliases of the item.
        for (CategoryFilter item : (List<CategoryFilter>) items) {
            ArrayList vars = item.items;
            int count = vars.size();
            for (int i = 0; i < count; i++) {
                ListEntry variant = (ListEntry) vars.get(i);
                // The stored canonicalOverride takes priority; otherwise the key is recomputed
                // from the title override or, without one, from the name.
                String finalId = variant.canonicalOverride.isEmpty() ? canonicalName(variant.titleOverride == null ? variant.name : variant.titleOverride) : variant.canonicalOverride;
                if (!finalId.isEmpty() && !finalId.equals(item.name) && !itemIds.contains(finalId)) {
                    String existing = (String) result.get(finalId);
                    if (existing == null) result.put(finalId, item.name);
                    else if (!existing.equals(item.name)) ambiguous.add(finalId);
                }
                // Both the entry name and the title override are tried; the override is skipped
                // when it equals the name, since it would yield the same key.
                String[] textValues = new String[]{variant.name, variant.titleOverride};
                for (int t = 0; t < 2; t++) {
                    String textValue = textValues[t];
                    if (textValue == null || textValue.isEmpty()
                            || (t == 1 && textValue.equals(variant.name))) continue;
                    // Só nomes técnicos: com “5”, “:”, “+”, “264”, “plus”, resolução ou “1” colado a letra.
                    boolean citado = textValue.indexOf('5') >= 0 || textValue.indexOf(':') >= 0
                            || textValue.indexOf('+') >= 0 || textValue.indexOf("264") >= 0
                            || containsPlusWord(textValue);
                    // A name is also technical when a digit is followed by p or i (a resolution
                    // such as 720p), or when a "1" is glued right after a letter.
                    for (int k = 1; !citado && k < textValue.length(); k++) {
                        char anterior = textValue.charAt(k - 1);
                        char atual = textValue.charAt(k);
                        citado = Character.isDigit(anterior)
                                && (atual == 'p' || atual == 'P' || atual == 'i' || atual == 'I')
                                || atual == '1' && Character.isLetter(anterior);
                    }
                    if (!citado) {
                        // Names without any technical mark are still considered when they contain
                        // one of three fixed lowercase substrings; all others are skipped.
                        String lowerText = textValue.toLowerCase(Locale.ROOT);
                        boolean autoridade = lowerText.contains("cnn") || lowerText.contains("film")
                                || lowerText.contains("brazil");
                        if (!autoridade) continue;
                    }
                    // allowSpelling is false here, so strict mode is off. The spelling rewrites,
                    // removal of resolution tokens, trailing "brazil" and glued "1" are all
                    // skipped, and 264/265 stay. "Foo Bar Brazil" thus gives a key still ending in
                    // "brazil", while the strict key drops it.
                    String vulgoKey = canonicalize(textValue, true, true, null, false);
                    if (vulgoKey.isEmpty() || vulgoKey.equals(item.name) || itemIds.contains(vulgoKey)) continue;
                    String existing = (String) result.get(vulgoKey);
                    if (existing == null) result.put(vulgoKey, item.name);
                    else if (!existing.equals(item.name)) ambiguous.add(vulgoKey);
                }
            }
        }
        // As in buildAliasMap, keys that pointed at two different items are removed entirely after
        // all passes.
        for (String key : (HashSet<String>) ambiguous) result.remove(key);
        return result;
    }

    /** Subcategoria (rede) de um grupo, pelo grupo ou pelo nome do canal. */
    public static String resolveNetwork(String name, String group) {
        // The first argument is the text looked up in the category cache, the second is the text
        // matched against the alias prefixes. buildChannelList passes the group first and the
        // cleaned title second. A "-" subcategory yields no network at all, and any other
        // non-empty subcategory (a country or a 24H label) is returned as is.
        String[] categoryPack = cachedCategoryInfo(name);
        if (categoryPack[1].equals("-")) return "";
        if (!categoryPack[1].isEmpty()) return categoryPack[1];
        String category = categoryPack[0];
        // The category decides which alias tables may answer. Mixed categories enable all three;
        // "Esportes", "Filmes e Séries" and "Documentários" enable only their own table.
        boolean checkKidsPrefix = category.equals("Outros") || category.equals("Variedades")
            || category.equals("TV Aberta") || category.equals("4K") || category.equals("Jogos do dia");
        boolean sportsSupport = checkKidsPrefix || category.equals("Esportes");
        boolean streamingSupport = checkKidsPrefix || category.equals("Filmes e Séries");
        boolean documentarySupport = checkKidsPrefix || category.equals("Documentários");
        if (sportsSupport || streamingSupport || documentarySupport) {
            String padded = " " + normalizeSearchText(group == null ? "" : group) + " ";
            // The tables are tried in fixed sequence (sports prefixes, then streaming, then the
            // empty documentary table), and the first hit is returned.
            String alias = matchNetworkAlias(padded, PREFIX_NETWORK_ALIASES, sportsSupport);
            if (alias == null) alias = matchNetworkAlias(padded, STREAMING_NETWORK_ALIASES, streamingSupport);
            if (alias == null) alias = matchNetworkAlias(padded, NO_ALIASES, documentarySupport);
            if (alias != null) return alias;
        }
        if (category.equals("Globo Capitais")) {
            String padded24hw = " " + normalizeSearchText(name == null ? "" : name) + " ";
            // For the capital-city category the first argument's words decide.
            // "capital"/"capitais" keeps the capital category (empty network), and words such as
            // "interior" or "afiliadas" send it to the regional category.
            if (containsAnyWord(padded24hw, "capital", "capitais")) return "";
            if (containsAnyWord(padded24hw, "interior", "regional", "regionais", "afiliada", "afiliadas"))
                return "Globo Regionais";
            String groupG = normalizeSearchText(group == null ? "" : group);
            // The second argument stays in the capital category when its normalized form starts
            // with the network word or exactly equals a spelling in GLOBO_REGIONAL_GROUPS.
            // Anything else is regional.
            if (groupG.startsWith("globo") || countryIndex(group) < GLOBO_REGIONAL_GROUPS.length) return "";
            return "Globo Regionais";
        }
        // The three other primary-network categories never get a network name here.
        if (category.equals("SBT") || category.equals("Record") || category.equals("Band")) return "";
        // Otherwise the network found by TITLE_ALIASES in the first argument's cache entry is
        // returned, possibly empty.
        return categoryPack[2];
    }

    /** Chave canônica em cache por nome bruto. */
    public static String canonicalName(String name) {
        // Uses the strictest settings (seasonal, regional and spelling rewrites all on). Under the
        // thread flag the key is recomputed and not stored, so cache slot 5 only ever holds keys
        // built in normal mode.
        if (Boolean.TRUE.equals(CURRENT_SAFE_FLAG.get())) {
            return canonicalize(name, true, true, null, true);
        }
        Object cached = ThreadLocalCounters.get2(5, name);
        if (cached != null) {
            return (String) cached;
        }
        String result = canonicalize(name, true, true, null, true);
        ThreadLocalCounters.put3(5, name, result);
        return result;
    }

    /** Chave comparável de um nome de canal. */
    public static String canonicalize(String rawName, boolean seasonVariation, boolean regionalSuffix,
            boolean[] genericTvSuffix, boolean allowSpelling) {
        String name = rawName;
        // strict needs both allowSpelling and regionalSuffix. It turns on the spelling rewrites
        // below, the removal of resolution tokens and of 264/265, and the later strict-only fixes.
        boolean strict = allowSpelling & regionalSuffix;
        // Corrige “e5pn”, “: canal N” e “plus”/“+N” antes de tokenizar.
        if (strict) {
            if (name == null) {
                name = null;
            } else if (name.length() < 4 || name.indexOf('5') < 0 && name.indexOf(':') < 0
                    && name.indexOf('+') < 0 && !containsPlusWord(name)) {
            } else {
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.contains("e5pn")) {
                    name = E5PN_PATTERN.matcher(name).replaceAll("ESPN ");
                }
                if (lower.contains("canal") && name.indexOf(':') >= 0) {
                    name = CANAL_COLON_PATTERN.matcher(name).replaceAll(" ");
                }
                if (lower.contains("plus")) {
                    name = PLUS_WORD_PATTERN.matcher(name).replaceAll("+ ");
                }
                // After the "plus" word became "+", glued "+N" values of 4 and up are split from
                // the number. "Foo+5" thus tokenizes as foo, mais, 5 and joins "Foo Plus 5", while
                // "+1" to "+3" still become delay tokens.
                if (name.indexOf('+') >= 0) {
                    name = PLUS_DIGIT_PATTERN.matcher(name).replaceAll("+ $1");
                }
            }
        }
        ArrayList words = tokensOf(name);
        ArrayList result = new ArrayList();
        for (int i = 0; i < words.size(); i++) {
            String word = (String) words.get(i);
            // Outside strict mode "264" and "265" survive, so a non-strict key keeps the codec
            // number and differs from the strict one.
            if (QUALITY_TOKENS.contains(word)
                    && (strict || (!word.equals("265") && !word.equals("264")))) {
                continue;
            }
            // Strict mode also drops resolutions missing from QUALITY_TOKENS, such as "1440p".
            if (strict && RESOLUTION_PATTERN.matcher(word).matches()) continue;
            // "full hd" as two tokens is dropped as a pair; "full" alone stays.
            if (word.equals("full") && i + 1 < words.size() && ((String) words.get(i + 1)).equals("hd")) {
                i++;
                continue;
            }
            result.add(word);
        }
        if (regionalSuffix) {
            boolean changed;
            // The loop repeats until nothing changes, because removing one leading token can
            // expose the other: [br, 24h, foo] becomes [foo]. A leading "24h" stays when only
            // filler or digits remain, so [24h, 5] is kept.
            do {
                changed = false;
                if (result.size() > 1 && ((String) result.get(0)).equals("br")) {
                    result.remove(0);
                    changed = true;
                }
                if (result.size() > 1 && ((String) result.get(0)).equals("24h") && hasMeaningfulToken(result, 0)) {
                    result.remove(0);
                    changed = true;
                }
            } while (changed);
        } else if (result.size() > 1 && ((String) result.get(0)).equals("br")) {
            result.remove(0);
        }
        // A leading "tv" is dropped only when another token remains, and the caller's flag records
        // it. buildCanonicalMap uses that flag to stop "canalX" from being folded into such a key.
        if (result.size() > 1 && ((String) result.get(0)).equals("tv")) {
            result.remove(0);
            if (genericTvSuffix != null) genericTvSuffix[0] = true;
        }
        // Trailing "br" goes only in seasonal mode, and never when it is the only token left.
        if (seasonVariation && result.size() > 1 && ((String) Strings.fromEnd(result, 1)).equals("br")) {
            result.remove(result.size() - 1);
        }
        // A trailing "24h" is removed only when a meaningful token remains, mirroring the leading
        // case.
        if (regionalSuffix && result.size() > 1 && ((String) Strings.fromEnd(result, 1)).equals("24h")
                && hasMeaningfulToken(result, result.size() - 1)) {
            result.remove(result.size() - 1);
        }
        // A trailing "channel" is removed so that "Foo Channel" and "Foo" give the same key.
        if (result.size() > 1 && ((String) Strings.fromEnd(result, 1)).equals("channel")) {
            result.remove(result.size() - 1);
        }
        // “H2” sozinho vira “history 2”.
        if (regionalSuffix && result.size() == 1 && ((String) result.get(0)).equals("h2")) {
            result.clear();
            result.add("history");
            result.add("2");
        }
        // In strict mode a three-token name with a fixed first word and "money" last loses its
        // middle country token. Both the "brasil" and "br" spellings give the same key.
        if (strict && result.size() == 3 && ((String) result.get(0)).equals("cnn")
                && (((String) result.get(1)).equals("brasil") || ((String) result.get(1)).equals("br"))
                && ((String) result.get(2)).equals("money")) {
            result.remove(1);
        }
        // Remove o “1” colado ao fim de uma palavra de três ou mais letras.
        if (strict && !result.isEmpty()) {
            // Only the last token is checked. "foo1" becomes "foo", but "ab1" (fewer than three
            // letters) and "foo21" (the rest is not all letters) stay.
            String last = (String) Strings.fromEnd(result, 1);
            if (last.length() >= 4 && last.endsWith("1")
                    && last.substring(0, last.length() - 1).matches("[a-z]{3,}")) {
                result.set(result.size() - 1, last.substring(0, last.length() - 1));
            }
        }
        // Folds the Portuguese spelling of the first word onto the English one, so both spellings
        // of that three-word name share a key.
        if (strict && result.size() >= 3 && ((String) result.get(0)).equals("filme")
                && ((String) result.get(1)).equals("e") && ((String) result.get(2)).equals("arts")) {
            result.set(0, "film");
        }
        // A trailing "brazil" is dropped only when at least three tokens exist: [foo, bar, brazil]
        // loses it, but [foo, brazil] keeps it.
        if (strict && result.size() >= 3 && ((String) Strings.fromEnd(result, 1)).equals("brazil")) {
            result.remove(result.size() - 1);
        }
        if (seasonVariation) {
            // A short leading abbreviation is expanded to the full word, so the abbreviated and
            // full spellings merge.
            if (result.size() > 1 && ((String) result.get(0)).equals("tc")) result.set(0, "telecine");
            for (int i = 0; i < result.size() - 1; i++) {
                String word = (String) result.get(i);
                // Every token except the last loses a glued "tv" when six or more characters long:
                // "footv bar" becomes "foo bar". The last token is handled after joining, at the
                // end of the method.
                if (word.length() >= 6 && word.endsWith("tv")) result.set(i, word.substring(0, word.length() - 2));
            }
            // A standalone "tv" between two non-numeric tokens is removed ("foo tv bar" becomes
            // "foo bar"), but "foo tv 2" keeps it. Scanning backwards keeps the removals from
            // shifting indices still to be visited.
            for (int i = result.size() - 2; i >= 1; i--) {
                if (((String) result.get(i)).equals("tv") && !isAllDigits((String) result.get(i - 1))
                        && !isAllDigits((String) result.get(i + 1))) result.remove(i);
            }
            // List.equals compares element by element, so the whole result must equal one of the
            // stop sequences exactly before it collapses to "id".
            if (ID_STOP_LISTS.contains(result)) { result.clear(); result.add("id"); }
        }
        // City names are shortened to their abbreviations anywhere in the name, so spelled-out and
        // abbreviated regional variants give one key.
        replaceSequence(result, new String[]{"sao", "paulo"}, "sp");
        replaceSequence(result, new String[]{"rio", "de", "janeiro"}, "rj");
        replaceSequence(result, new String[]{"minas", "gerais"}, "mg");
        replaceSequence(result, new String[]{"belo", "horizonte"}, "bh");
        replaceSequence(result, new String[]{"porto", "alegre"}, "poa");
        // A trailing city or capital word becomes its code only when another token precedes it. A
        // name that is just "rio" keeps it.
        if (result.size() > 1 && ((String) Strings.fromEnd(result, 1)).equals("rio")) result.set(result.size() - 1, "rj");
        if (result.size() > 1 && ((String) Strings.fromEnd(result, 1)).equals("brasilia")) result.set(result.size() - 1, "df");
        // A trailing standalone "1" is dropped, so "Foo 1" and "Foo" share a key. glued "1"s were
        // handled earlier.
        if (result.size() > 1 && ((String) Strings.fromEnd(result, 1)).equals("1")) result.remove(result.size() - 1);
        // Tokens are joined with no separator, so "foo 2" and "foo2" give the same key "foo2", and
        // spacing never affects matching.
        StringBuilder messy = new StringBuilder();
        for (String word : (ArrayList<String>) result) {
            // Plural simples: tira o “s” final (exceto “ss”).
            if (word.length() >= 4 && word.endsWith("s") && !word.endsWith("ss")) {
                word = Strings.trimEnds(1, 0, word);
            }
            messy.append(word);
        }
        String pk = messy.toString();
        // A joined key of six or more characters ending in "tv" is shortened through
        // substringPrefix, and the caller's flag marks it as a generic TV name.
        if (pk.length() >= 6 && pk.endsWith("tv")) {
            if (genericTvSuffix != null) genericTvSuffix[0] = true;
            return Strings.trimEnds(2, 0, pk);
        }
        return pk;
    }

    /** Chave canônica por entrada (mapa por identidade). */
    public static IdentityHashMap
			buildCanonicalMap(ArrayList orderedGroups, HashMap groups, IdentityHashMap titleOverrides, IdentityHashMap groupEntries) {
        // Identity map because distinct entries can be equal as objects but must keep their own
        // keys.
        IdentityHashMap result = new IdentityHashMap();
        HashSet canonicalSet = new HashSet();
        HashSet genericTvCandidates = new HashSet();
        int count = orderedGroups.size();
        for (int i = 0; i < count; i++) {
            String originalKey = (String) orderedGroups.get(i);
            List list = (List) groups.get(originalKey);
            if (list == null) continue;
            int entryCount = list.size();
            for (int j = 0; j < entryCount; j++) {
                ChannelEntry entry = (ChannelEntry) list.get(j);
                String namePk = (String) titleOverrides.get(entry);
                // First pass: a key per entry from its title override or its name. groupEntries
                // receives the same unrewritten key, which buildChannelList later stores as each
                // variant's canonicalOverride.
                String averageName = canonicalName(namePk != null ? namePk : entry.name);
                result.put(entry, averageName);
                groupEntries.put(entry, averageName);
                if (averageName.isEmpty()) continue;
                canonicalSet.add(averageName);
                if (namePk == null) namePk = entry.name;
                boolean[] genericTv = new boolean[1];
                // Called again only to read the generic-TV flag. Its return value is discarded;
                // the key itself comes from canonicalName above.
                canonicalize(namePk, true, true, genericTv, true);
                if (genericTv[0]) genericTvCandidates.add(averageName);
            }
        }

        // Chaves canônicas por grupo e classificação dos nomes com e sem “+”.
        HashMap plusMap = new HashMap();
        // plusConflicts collects keys whose redirect is disputed. plusTargets and assignments sort
        // names without "+" by whether they contain a standalone "1".
        HashSet plusConflicts = new HashSet();
        HashSet plusTargets = new HashSet();
        HashSet assignments = new HashSet();
        HashMap groupCanonicals = new HashMap();
        boolean hasPlus = false;
        int groupCount = orderedGroups.size();
        for (int i = 0; i < groupCount; i++) {
            String originalKey = (String) orderedGroups.get(i);
            List list = (List) groups.get(originalKey);
            if (list == null) continue;
            HashSet groupCanonicals24h = new HashSet();
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String averageName = (String) result.get(entry);
                if (averageName == null || averageName.isEmpty()) continue;
                groupCanonicals24h.add(averageName);
                String displayNameWithPlus = (String) titleOverrides.get(entry);
                if (displayNameWithPlus == null) {
                    displayNameWithPlus = entry.name;
                    if (displayNameWithPlus == null) displayNameWithPlus = "";
                }
                // Names with "+" only switch on the second pass. Among the others, those with a
                // standalone "1" are possible targets and the rest are plain assignments.
                if (displayNameWithPlus.indexOf('+') >= 0) hasPlus = true;
                else if (STANDALONE_ONE_PATTERN.matcher(displayNameWithPlus).find()) plusTargets.add(averageName);
                else assignments.add(averageName);
            }
            groupCanonicals.put(originalKey, groupCanonicals24h);
        }

        // Second pass, skipped entirely when no name has a "+".
        if (hasPlus) for (int i = 0; i < groupCount; i++) {
            String originalKey = (String) orderedGroups.get(i);
            List list = (List) groups.get(originalKey);
            if (list == null) continue;
            // Bases com pelo menos três atrasos “+N” distintos no grupo.
            HashMap numbers = new HashMap();
            // A base key becomes bound when at least three distinct delay numbers follow it in the
            // same group. "Foo +1", "Foo +2" and "Foo +3" bind "foo". Numbers go through parseInt,
            // so "+01" and "+1" count once.
            HashSet boundNumbers = new HashSet();
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String source = entry.name;
                if (source == null || source.indexOf('+') < 0) continue;
                Matcher matcher = PLUS_NUMBER_BEFORE_PATTERN.matcher(entry.name);
                if (!matcher.find()) continue;
                String base = canonicalName(entry.name.substring(0, matcher.start()));
                if (base.isEmpty()) continue;
                Set numbers24h = (Set) numbers.get(base);
                if (numbers24h == null) {
                    numbers24h = new HashSet();
                    numbers.put(base, numbers24h);
                }
                numbers24h.add(String.valueOf(Integer.parseInt(matcher.group(1))));
                if (numbers24h.size() >= 3) boundNumbers.add(base);
            }

            HashSet canonicalGroup = (HashSet) groupCanonicals.get(originalKey);

            // First check: for a bound base, "Foo +2" (key built from the delay token) is
            // re-spelled as "Foo+ 2", whose "+" tokenizes as "mais" before 2. The entry is
            // redirected to that key only if it exists somewhere, differs, and never shares a
            // group with the current key.
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String namePlusUnchanged = (String) titleOverrides.get(entry);
                String rawTitle = namePlusUnchanged != null ? namePlusUnchanged : entry.name;
                String currentCanonical = (String) result.get(entry);
                if (rawTitle != null && currentCanonical != null && !currentCanonical.isEmpty()
                        && rawTitle.indexOf('+') >= 0) {
                    Matcher numberMatch = PLUS_NUMBER_BEFORE_PATTERN.matcher(rawTitle);
                    if (numberMatch.find() && boundNumbers.contains(
                            canonicalName(rawTitle.substring(0, numberMatch.start())))) {
                        String plusName = canonicalName(rawTitle.substring(0,
                                numberMatch.start()).trim() + "+ " + numberMatch.group(1)
                                + rawTitle.substring(numberMatch.end()));
                        // Two keys present in the same group are treated as separate channels, so
                        // no redirect is made between them.
                        boolean plusExists = canonicalGroup.contains(plusName);
                        if (!plusExists) {
                            Iterator it = groupCanonicals.values().iterator();
                            while (it.hasNext()) {
                                Set hs = (Set) it.next();
                                if (hs.contains(currentCanonical) && hs.contains(plusName)) {
                                    plusExists = true;
                                    break;
                                }
                            }
                        }
                        if (plusName.isEmpty() || plusName.equals(currentCanonical)
                                || !canonicalSet.contains(plusName) || plusExists) {
                        } else {
                            String existing = (String) plusMap.get(currentCanonical);
                            if (existing == null) plusMap.put(currentCanonical, plusName);
                            else if (!existing.equals(plusName)) plusConflicts.add(currentCanonical);
                            // Entries redirected by this first check skip the second check below.
                            continue;
                        }
                    }
                }

                if (namePlusUnchanged == null) namePlusUnchanged = entry.name;
                // Second check: the name with any "+" between words removed, plus, for a bound
                // base, the "+" of the delay removed, so "Foo +2" becomes "Foo 2". It becomes null
                // when no "+" is present or nothing changed.
                String countedName = namePlusUnchanged != null && namePlusUnchanged.indexOf('+') >= 0
                        ? PLUS_BETWEEN_PATTERN.matcher(namePlusUnchanged).replaceAll("") : null;
                if (countedName != null) {
                    Matcher numberMatch = PLUS_NUMBER_BEFORE_PATTERN.matcher(countedName);
                    if (numberMatch.find() && boundNumbers.contains(
                            canonicalName(countedName.substring(0, numberMatch.start())))) {
                        countedName = countedName.substring(0, numberMatch.start())
                                + countedName.substring(numberMatch.start() + 1);
                    }
                    if (countedName.equals(namePlusUnchanged)) countedName = null;
                }
                String averageName = (String) result.get(entry);
                if (countedName == null || averageName == null || averageName.isEmpty()) continue;
                String candidate = canonicalName(countedName);
                if (candidate.isEmpty() || candidate.equals(averageName)) continue;
                // A candidate already present in the same group conflicts, since both spellings
                // stand as separate channels there.
                if (canonicalGroup.contains(candidate)) { plusConflicts.add(averageName); continue; }
                // A candidate with a standalone "1" is accepted only when that key came from a
                // name with a standalone "1" and never from a plain assignment name.
                if (STANDALONE_ONE_PATTERN.matcher(countedName).find()
                        && (!plusTargets.contains(candidate) || assignments.contains(candidate))) {
                    plusConflicts.add(averageName);
                    continue;
                }
                // Different entries proposing different targets for one key make it a conflict;
                // only a single agreed target survives.
                String existing = (String) plusMap.get(averageName);
                if (existing == null) plusMap.put(averageName, candidate);
                else if (!existing.equals(candidate)) plusConflicts.add(averageName);
            }
        }

        // Conflicted keys and targets that are not original keys are dropped before chains are
        // followed.
        HashMap resolvedPlusMap = new HashMap();
        if (hasPlus) {
            for (Iterator it = plusMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                if (plusConflicts.contains(mapEntry.getKey())) continue;
                if (!canonicalSet.contains(mapEntry.getValue())) continue;
                resolvedPlusMap.put((String) mapEntry.getKey(), (String) mapEntry.getValue());
            }
            plusMap = resolvedPlusMap;
            resolvedPlusMap = new HashMap();
            // Segue cadeias de redirecionamento (até quatro passos) sem formar ciclos.
            for (Iterator it = plusMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                String targetCanonical = (String) mapEntry.getValue();
                // Each redirect is followed at most four steps, stopping if the next step points
                // back to the start. With a→b and b→c both map to c. With a→b and b→a each still
                // ends at a key that has a redirect, so both are dropped.
                for (int i = 0; i < 4 && plusMap.containsKey(targetCanonical)
                        && !((String) plusMap.get(targetCanonical)).equals(mapEntry.getKey()); i++) {
                    targetCanonical = (String) plusMap.get(targetCanonical);
                }
                if (targetCanonical.equals(mapEntry.getKey()) || plusMap.containsKey(targetCanonical)) continue;
                resolvedPlusMap.put((String) mapEntry.getKey(), targetCanonical);
            }
        }
        // Rewrites entry keys in place; only the values change, and each entry is looked up once.
        if (!resolvedPlusMap.isEmpty()) {
            for (Iterator it = result.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                String resolvedPlus = (String) resolvedPlusMap.get(mapEntry.getValue());
                if (resolvedPlus != null) mapEntry.setValue(resolvedPlus);
            }
        }
        // “canalX” vira “X” quando “X” existe e não veio de um sufixo “tv” genérico.
        HashMap inCanal = new HashMap();
        // canonicalSet holds the first-pass keys. "canalfoo" maps to "foo" only when "foo" is also
        // a key and was not marked generic TV. The length check needs at least three characters
        // after the five-letter prefix.
        for (Iterator it = canonicalSet.iterator(); it.hasNext();) {
            String prefixedName = (String) it.next();
            if (prefixedName.length() < 8 || !prefixedName.startsWith("canal")) continue;
            String unprefixedName = prefixedName.substring(5);
            if (canonicalSet.contains(unprefixedName) && !genericTvCandidates.contains(unprefixedName))
                inCanal.put(prefixedName, unprefixedName);
        }
        if (!inCanal.isEmpty()) {
            for (Iterator it = result.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapEntry = (Map.Entry) it.next();
                String mappedName = (String) inCanal.get(mapEntry.getValue());
                if (mappedName != null) mapEntry.setValue(mappedName);
            }
        }

        // Snapshot of keys after the plus and canal rewrites. A labeled name below may only point
        // at a key in this set.
        HashSet canonicalValues = new HashSet(result.values());

        // Keys present in each group, taken after the rewrites above; used for the same-group
        // tests that follow.
        HashMap originalGroups = new HashMap();
        for (int i = 0; i < groupCount; i++) {
            String originalKey = (String) orderedGroups.get(i);
            List list = (List) groups.get(originalKey);
            if (list == null) continue;
            HashSet canonicals = new HashSet();
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String averageName = (String) result.get(entry);
                if (averageName != null && !averageName.isEmpty()) canonicals.add(averageName);
            }
            originalGroups.put(originalKey, canonicals);
        }

        // Nomes com etiqueta de fonte, reserva, ano ou “tv N” apontam para o canal base.
        HashMap collected = new HashMap();
        // collected maps a target to the non-alternative keys pointing at it. members maps a
        // labeled key to its target. groupCat holds keys that must stay separate. perEntryIndex
        // caches the category keys of each target.
        HashMap members = new HashMap();
        HashSet groupCat = new HashSet();
        HashMap perEntryIndex = new HashMap();
        // Índice invertido montado sob demanda.
        HashMap canonEntryIndex = null;
        for (int i = 0; i < groupCount; i++) {
            String originalKey = (String) orderedGroups.get(i);
            List list = (List) groups.get(originalKey);
            if (list == null) continue;
            Set itemGroups = (Set) originalGroups.get(originalKey);
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String averageName = (String) result.get(entry);
                if (averageName == null || averageName.isEmpty() || groupCat.contains(averageName)) continue;
                String rawTitle = (String) titleOverrides.get(entry);
                String categorySourceName = rawTitle != null ? rawTitle : entry.name;
                if (categorySourceName == null || categorySourceName.isEmpty()) continue;
                char first = categorySourceName.charAt(0);
                char last = categorySourceName.charAt(categorySourceName.length() - 1);
                // Cheap filter before any regex. Only names with a closing bracket or parenthesis,
                // an opening one at the start, or a final digit plus a spaced "tv" can carry a
                // label.
                boolean labeled = categorySourceName.indexOf(')') >= 0 || categorySourceName.indexOf(']') >= 0
                    || first == '[' || first == '('
                    || (Character.isDigit(last) && (categorySourceName.indexOf(" tv ") >= 0
                        || categorySourceName.indexOf(" TV ") >= 0
                        || categorySourceName.indexOf(" Tv ") >= 0));
                if (!labeled) continue;
                // An entry in a group named as a source, backup or alternative may merge even when
                // it shares a group with its target.
                boolean alternative = containsAnyWord(
                        " " + normalizeSearchText(entry.group == null ? "" : entry.group) + " ", "fonte",
                        "fontes", "alternativo", "alternativos", "alternativa", "alternativas",
                        "backup", "reserva");
                String canonicalTarget = null;
                // Quality words at the end are removed first, so "Foo (F2) HD" still ends with its
                // tag.
                String cleaned = QUALITY_SUFFIX_PATTERN.matcher(categorySourceName).replaceAll("");
                Matcher paren = TRAILING_PAREN_PATTERN.matcher(cleaned);
                if (paren.matches()) {
                    String t = paren.group(2).toLowerCase(Locale.ROOT);
                    // A source tag such as "(F2)" or "(BR1)" marks an alternative. Backup words
                    // give a plain target. A year counts only when the name also carries a 24-hour
                    // phrase.
                    if (SOURCE_TAG_PATTERN.matcher(t).matches()) { canonicalTarget = paren.group(1); alternative = true; }
                    else if (BACKUP_WORDS.contains(t)) canonicalTarget = paren.group(1);
                    else if (YEAR_PATTERN.matcher(t).matches() && findDayPhraseIndex(normalize24h(
                            " " + normalizeSearchText(categorySourceName) + " ")) >= 0)
                        canonicalTarget = paren.group(1);
                }
                if (canonicalTarget == null) {
                    // A leading code such as "[BR2] Foo" counts only when the whole code is a
                    // source tag; that name's target is "Foo".
                    Matcher codePrefix = LEADING_CODE_PATTERN.matcher(categorySourceName);
                    if (codePrefix.matches() && SOURCE_TAG_PATTERN.matcher(codePrefix.group(1)).matches()) {
                        canonicalTarget = codePrefix.group(2); alternative = true;
                    }
                }
                if (canonicalTarget == null) {
                    Matcher televendas = TV_NUMBER_PATTERN.matcher(categorySourceName);
                    // "Foo Bar TV 3" targets "Foo Bar 3" when the part before "tv" has at least
                    // four letters, so short names such as "A TV 3" are left alone.
                    if (televendas.matches()
                            && televendas.group(1).replaceAll("[^\\p{L}]", "").length() >= 4)
                        canonicalTarget = televendas.group(1) + " " + televendas.group(2);
                }
                if (canonicalTarget == null) continue;
                String target = canonicalName(canonicalTarget);
                // The target must be a different key that still exists after the rewrites;
                // otherwise the entry keeps its own key.
                if (target.isEmpty() || target.equals(averageName) || !canonicalValues.contains(target)) continue;
                if (!alternative) {
                    Set tc = (Set) collected.get(target);
                    if (tc == null) { tc = new HashSet(); collected.put(target, tc); }
                    tc.add(averageName);
                }
                // The reverse index from key to entries is built once, lazily, the first time a
                // target is reached, after all earlier rewrites are final.
                if (canonEntryIndex == null) {
                    canonEntryIndex = new HashMap();
                    for (int j = 0; j < groupCount; j++) {
                        String origin = (String) orderedGroups.get(j);
                        List ch = (List) groups.get(origin);
                        if (ch == null) continue;
                        for (ChannelEntry chEntry : (List<ChannelEntry>) ch) {
                            String canonicalChannel = (String) result.get(chEntry);
                            if (canonicalChannel == null || canonicalChannel.isEmpty()) continue;
                            List bucket = (List) canonEntryIndex.get(canonicalChannel);
                            if (bucket == null) {
                                bucket = new ArrayList(2);
                                canonEntryIndex.put(canonicalChannel, bucket);
                            }
                            bucket.add(chEntry);
                        }
                    }
                }
                // Category keys of the target's entries are computed once per target and reused
                // for every later entry pointing at it.
                String key = categoryKey(entry, categorySourceName);
                Set ck = (Set) perEntryIndex.get(target);
                if (ck == null) {
                    ck = new HashSet();
                    perEntryIndex.put(target, ck);
                    List bucket = (List) canonEntryIndex.get(target);
                    if (bucket != null) {
                        for (int k = 0; k < bucket.size(); k++) {
                            ChannelEntry chEntry = (ChannelEntry) bucket.get(k);
                            ck.add(categoryKey(chEntry, (String) titleOverrides.get(chEntry)));
                        }
                    }
                }
                // Conflito quando todas as chaves do alvo diferem mas são do mesmo tipo.
                boolean conflict = false;
                // An international key with a known country ("I:" but not "I:-") against a
                // different country, or two different primary networks, counts as a clash. Any
                // other difference lets the merge go ahead. If every key of the target clashes,
                // the labeled name stays separate.
                if (!ck.isEmpty() && key != null) {
                    conflict = true;
                    for (Iterator it2 = ck.iterator(); it2.hasNext();) {
                        String s = (String) it2.next();
                        if (key.equals(s)) { conflict = false; break; }
                        boolean br = key.startsWith("I:") && !key.equals("I:-");
                        boolean tos = s.startsWith("I:") && !s.equals("I:-");
                        if (br && tos || isPrimaryNetwork(key) && isPrimaryNetwork(s)) continue;
                        conflict = false;
                        break;
                    }
                }
                if (conflict) groupCat.add(averageName);
                else {
                    // The same-group test uses this entry's group first, then any group containing
                    // both keys.
                    boolean sameGroup = itemGroups.contains(target);
                    if (!sameGroup) {
                        Iterator it = originalGroups.values().iterator();
                        while (it.hasNext()) {
                            Set hs = (Set) it.next();
                            if (hs.contains(averageName) && hs.contains(target)) {
                                sameGroup = true;
                                break;
                            }
                        }
                    }
                    // A non-alternative labeled name that shares a group with its target is a
                    // separate channel there, so it is not merged.
                    if (!alternative && sameGroup) { groupCat.add(averageName); }
                    else {
                        // A key that would point at two different targets stays unmerged.
                        String prev = (String) members.get(averageName);
                        if (prev != null && !prev.equals(target)) groupCat.add(averageName);
                        else members.put(averageName, target);
                    }
                }
            }
        }
        // A target claimed by more than one distinct non-alternative labeled key merges none of
        // them.
        for (Iterator it = collected.values().iterator(); it.hasNext();) {
            Set hs = (Set) it.next();
            if (hs.size() > 1) groupCat.addAll(hs);
        }
        HashMap categoryMembers = new HashMap();
        for (Iterator it = members.entrySet().iterator(); it.hasNext();) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            if (groupCat.contains(mapEntry.getKey())) continue;
            // Targets that are themselves redirected are skipped, so each key moves at most one
            // step here.
            if (members.containsKey(mapEntry.getValue())) continue;
            categoryMembers.put((String) mapEntry.getKey(), (String) mapEntry.getValue());
        }
        if (!categoryMembers.isEmpty()) {
            for (Iterator it = result.entrySet().iterator(); it.hasNext();) {
                Map.Entry mapEntry2 = (Map.Entry) it.next();
                String resolvedCategory = (String) categoryMembers.get(mapEntry2.getValue());
                if (resolvedCategory != null) mapEntry2.setValue(resolvedCategory);
            }
        }
        return result;
    }

    /** Subcategoria 24H de um canal com “24” no nome, ou null. */
    public static String inferCategoryPlaceholder(ChannelEntry entry) {
        // Applies only to names containing "24" whose group category is not already 24-hour,
        // international, news, adult, radio, reality, match-day or sports.
        String name = entry.name;
        if (name != null && name.indexOf("24") >= 0) {
            String[] info = cachedCategoryInfo(entry.group);
            String category = info[0];
            if (!"24 horas".equals(category) && !info[1].startsWith("24H ") && !"Internacionais".equals(category)
                    && !"Notícias".equals(category) && !"Adultos".equals(category) && !"Rádios".equals(category)
                    && !"Reality".equals(category) && !"Jogos do dia".equals(category) && !"Esportes".equals(category)) {
                String padded = normalize24h(" " + normalizeSearchText(entry.name) + " ");
                // substring(3) keeps the leading space, so " br 24h foo " becomes " 24h foo " and
                // the start-anchored pattern below still matches.
                if (padded.startsWith(" br ")) padded = padded.substring(3);
                // The name must begin with a short 24h marker followed by a letter or digit, and
                // must not be news.
                if (TWENTY_FOUR_SHORT_PATTERN.matcher(padded).find()
                        && !containsAnyWord(padded, "noticia", "noticias", "news", "jornal")) {
                    // Fallback order: a class word in the title, then a group word other than the
                    // generic and cine ones, then a default tied to the group's category. For
                    // example, an "Infantis" group gives "24H Desenhos".
                    String fromTitle = categoryFromTitle(padded);
                    if (fromTitle != null) return fromTitle;
                    String fromGroup = default24hCategory(entry.group);
                    if (!"24H Variados".equals(fromGroup) && !fromGroup.equals("24H Cine Zeroum")) return fromGroup;
                    if ("Infantis".equals(category)) return "24H Desenhos";
                    if ("Música".equals(category)) return "24H Músicas";
                    if ("Filmes e Séries".equals(category)) return "24H Filmes";
                    return "Religiosos".equals(category) ? "24H Bíblia e louvor" : fromGroup;
                }
            }
        }
        return null;
    }

    /** Verdadeiro para “Internacionais” ou o nome de um país. */
    public static boolean isNetworkGroup(String category) {
        // Null and empty return false. The check compares against the display column of
        // COUNTRY_ALIASES, not the normalized spellings.
        if (category != null && !category.isEmpty()) {
            if ("Internacionais".equals(category)) return true;
            for (String[] country : COUNTRY_ALIASES) {
                if (country[1].equals(category)) return true;
            }
        }
        return false;
    }

    /** Nome começa com a marca, seguida opcionalmente de “plus”/“+” e de um número. */
    public static boolean matchesNumberedBrand(String name, String brand) {
        // Plain prefix test with no word boundary, so "foobar" starts with "foo". The rest must
        // then be empty or a one- or two-digit number. One brand word accepts any continuation at
        // all.
        if (!name.startsWith(brand)) return false;
        if ("premiere".equals(brand)) return true;
        // After an optional "plus", " +" or "+", the rest must be empty or an optional space, an
        // optional zero, one or two digits and optional text after a space. "foo plus 3 hd" and
        // "foo+02" pass, "foo22x" does not.
        String rest = name.substring(brand.length());
        if (rest.startsWith(" plus")) {
            rest = rest.substring(5);
        } else if (rest.startsWith(" +")) {
            rest = rest.substring(2);
        } else if (rest.startsWith("+")) {
            rest = rest.substring(1);
        }
        return rest.isEmpty() || rest.matches(" ?0?[0-9]{1,2}( .*)?");
    }

    /** Chave de categoria de uma entrada: “24”, “I:país”, rede aberta ou a categoria. */
    public static String categoryKey(ChannelEntry entry, String title) {
        // Returns "24" for any 24-hour group or 24H subcategory and "I:" plus the country for
        // international groups. Primary-network groups give the network or category named by the
        // title when lookupNetworkCategory finds one; every other case gives the category itself.
        String[] info = cachedCategoryInfo(entry.group);
        String category = info[0];
        if (!"24 horas".equals(category) && !info[1].startsWith("24H ")) {
            if ("Internacionais".equals(category)) return "I:" + info[1];
            if ("Globo Capitais".equals(category) || "SBT".equals(category) || "Record".equals(category) || "Band".equals(category)) {
                if (title == null) title = entry.name;
                String cleaned;
                // The cleaned title is cached in ThreadLocalCounters slot 2, the same slot
                // buildChannelList uses for the same cleanTitle result. Under the thread flag it
                // is recomputed without touching the cache.
                if (Boolean.TRUE.equals(CURRENT_SAFE_FLAG.get())) {
                    cleaned = cleanTitle(title);
                } else {
                    Object cachedClean = ThreadLocalCounters.get2(2, title);
                    if (cachedClean != null) {
                        cleaned = (String) cachedClean;
                    } else {
                        cleaned = cleanTitle(title);
                        ThreadLocalCounters.put3(2, title, cleaned);
                    }
                }
                String[] network = lookupNetworkCategory(category, cleaned);
                if (network != null) return network[0];
            }
            return category;
        }
        return "24";
    }

    /** Prioridade de uma subcategoria 24H; -1 se não for 24H. */
    public static int categoryRank(String category, boolean variados) {
        // Rank order: generic Variados 0 (2 when the group itself says variety), Séries 1, any
        // other 24H label 3, non-24H -1. A stored "24H Séries" is replaced by "24H Animes" but not
        // by a generic Variados from a non-variety group.
        if (category != null && category.startsWith("24H ")) {
            if ("24H Variados".equals(category)) {
                if (variados) return 2;
                return 0;
            }
            if ("24H Séries".equals(category)) return 1;
            return 3;
        }
        return -1;
    }

    /** Índice da praça em GLOBO_REGIONAL_GROUPS, ou o tamanho da tabela. */
    public static int countryIndex(String name) {
        // Matches the whole normalized name against each spelling exactly. The return value is the
        // row number, or the table length when nothing matches, so callers test "< length".
        String normalized = normalizeSearchText(name == null ? "" : name);
        for (int i = 0; i < GLOBO_REGIONAL_GROUPS.length; i++) {
            for (String spelling : GLOBO_REGIONAL_GROUPS[i]) {
                if (normalized.equals(spelling)) return i;
            }
        }
        return GLOBO_REGIONAL_GROUPS.length;
    }

    /** Categoria pelas palavras do nome de um grupo. */
    public static String categoryOf(String group) {
        // Rules are checked in a fixed sequence and the first hit wins. Adult words beat
        // everything, a 24-hour marker beats sports words, and film words are tested before kids
        // words, so "Filmes Kids" is "Filmes e Séries".
        String text = group == null ? "" : group;
        String padded = normalize24h(" " + normalizeSearchText(text) + " ");
        // A leading "canal " is dropped only when another word follows, so a group named just
        // "Canal" keeps it.
        if (padded.startsWith(" canal ") && padded.trim().indexOf(' ') > 0) {
            padded = padded.substring(6);
        }
        // Two fixed "adult ..." phrases are blanked only for the adult check, so they do not make
        // the group adult while the rest of the text is unchanged.
        String adultScope = padded.indexOf(" adult ") < 0 ? padded
                : padded.replace(" adult swim ", " ").replace(" adult contemporary ", " ");
        if (containsAnyWord(adultScope, "xxx", "adulto", "adultos", "18", "hot", "brasileirinha", "brasileirinhas",
                "onlyfans", "privacy", "sexy", "erotico", "sexyhot", "porno", "porn", "adult", "adults")) {
            return "Adultos";
        }
        if (containsAnyWord(padded, "radio", "radios")) return "Rádios";
        if (containsAnyWord(padded, "central do cliente", "organizar", "organizar categorias", "avisos", "aviso", "suporte")) {
            return "Outros";
        }
        if (containsAnyWord(padded, "fazenda", "a fazenda", "reality", "realitys", "reality show", "bbb", "big brother",
                "ilha record", "power couple", "estrela da casa", "casa do patrao")) {
            return "Reality";
        }
        // A 24-hour marker with music or worship words gives those categories. Otherwise it gives
        // "24 horas", before any sports or network words are considered.
        boolean dayLabel = containsAnyWord(padded, "24h", "24 h", "24 horas", "24 7", "24x7", "24hrs", "24 hrs", "24hr");
        if (dayLabel && containsAnyWord(padded, "musica", "musicas", "music", "clipes")) return "Música";
        if (dayLabel && containsAnyWord(padded, "louvor", "gospel", "biblia", "bibliaflix")) return "Religiosos";
        if (dayLabel) return "24 horas";
        if (containsAnyWord(padded, "jogos do dia", "jogos de hoje", "jogos hoje", "jogos", "agenda", "agenda esportiva")) {
            return "Jogos do dia";
        }
        if (containsAnyWord(padded, "jogo", "evento", "eventos", "ppv", "pay per view", "payperview", "bandsports",
                "paulistao", "serie a", "serie b", "serie c", "serie d", "bras serie d", "brasileirao", "libertadores",
                "copa", "campeonato")) {
            return "Esportes";
        }
        // Checked on the raw group text rather than the padded form, since the test is for one
        // specific escaped character.
        if (text.contains("\u26bd")) return "Esportes";
        if (containsAnyWord(padded, "globoplay")) return "Filmes e Séries";
        if (containsAnyWord(padded, "globo", "globos")) return "Globo Capitais";
        if (containsAnyWord(padded, "sbt")) return "SBT";
        if (containsAnyWord(padded, "record", "recordtv", "recordplus")) return "Record";
        if (containsAnyWord(padded, "band")) return "Band";
        if (containsAnyWord(padded, "noticia", "noticias", "news", "jornalismo")) return "Notícias";
        if (containsAnyWord(padded, "abertos", "aberta", "abertas", "aberto")) return "TV Aberta";
        if (containsAnyWord(padded, "netflix")) return "Esportes";
        if (containsAnyWord(padded, "esporte", "esportes", "sport", "sports", "sportv", "espn", "premiere",
                "premiere clube", "combate", "luta", "lutas", "ufc", "nba", "nfl", "ge tv", "getv", "xsports",
                "x sports", "goat", "caze", "caze tv", "cazetv", "sportynet", "nsports", "dazn", "futebol", "f1",
                "formula 1")) {
            return "Esportes";
        }
        if (containsAnyWord(padded, "filme", "filmes", "serie", "series", "telecine", "hbo", "cine", "cinema",
                "netflix", "max", "paramount", "prime video", "primevideo", "hbomax", "appletv", "apple tv", "disney",
                "star", "apple", "cine sky", "megapix")) {
            return "Filmes e Séries";
        }
        if (containsAnyWord(padded, "documentario", "documentarios", "discovery", "natgeo", "history",
                "national geographic")) {
            return "Documentários";
        }
        if (containsAnyWord(padded, "infantil", "infantis", "kids", "desenho", "desenhos", "anime", "animes", "criancas")) {
            return "Infantis";
        }
        if (containsAnyWord(padded, "variedades", "variedade", "fazenda", "a fazenda", "reality", "bbb", "lifestyle",
                "entretenimento")) {
            return "Variedades";
        }
        if (containsAnyWord(padded, "musica", "musicas", "music", "musical", "musicais", "clipes", "shows")) {
            return "Música";
        }
        if (containsAnyWord(padded, "religioso", "religiosos", "gospel", "louvor", "catolico", "catolicos",
                "evangelico", "evangelicos")) {
            return "Religiosos";
        }
        if (containsAnyWord(padded, "portugal", "argentina", "paraguai", "venezuela", "colombia", "bolivia",
                "estados unidos", "eua", "usa", "equador", "u s a", "chile", "uruguai", "peru", "mexico", "espanha",
                "italia", "franca", "alemanha", "reino unido", "uk", "latino", "latinos", "internacional",
                "internacionais", "africa", "angola", "mocambique", "canada")) {
            return "Internacionais";
        }
        if (containsAnyWord(padded, "4k", "uhd", "h265", "h 265", "hevc")) return "4K";
        return "Outros";
    }

    /** Categoria e rede pelo nome do canal; null se não houver inferência útil. */
    public static String[] inferCategoryPair(String name) {
        // Returns a pair of category and network, or null. Noise openings such as "top 10" return
        // null at once.
        if (name != null && !name.isEmpty()) {
            String padded = normalize24h(" " + normalizeSearchText(name) + " ");
            for (String phrase : NOISE_PHRASES) {
                if (padded.startsWith(" " + phrase + " ")) return null;
            }
            if (FAST_PATTERN.matcher(name).find()) return new String[]{"24 horas", "24H Variados"};
            String category = null;
            // Network rules are prefixes of the padded name and must be followed by a space or
            // digit: with a rule "foo", " foo2 bar " matches but " foobar " does not. The first
            // matching rule in table order wins.
            for (String[] rule : NETWORK_CATEGORY_RULES) {
                String prefix = " " + rule[0];
                if (padded.startsWith(prefix)) {
                    char next = padded.length() > prefix.length() ? padded.charAt(prefix.length()) : ' ';
                    if (next == ' ' || Character.isDigit(next)) {
                        category = rule[1];
                        break;
                    }
                }
            }
            if (category == null) {
                // Without a rule, the keyword category applies, with "Jogos do dia" folded into
                // "Esportes". Vague results such as "Outros", "4K" or "24 horas" give null.
                category = categoryOf(name);
                if ("Jogos do dia".equals(category)) category = "Esportes";
                if ("Outros".equals(category) || "4K".equals(category) || "Adultos".equals(category)
                        || "Rádios".equals(category) || "24 horas".equals(category)) {
                    return null;
                }
            }
            String fromName = categoryOf(name);
            String network;
            // The network is looked up only when the name's keyword category agrees with the
            // chosen category, or the pair is sports versus match day. Otherwise it is left empty.
            if (!category.equals(fromName) && (!"Esportes".equals(category) || !"Jogos do dia".equals(fromName))) {
                network = "";
            } else {
                network = resolveNetwork(name, name);
            }
            // A 24H label is never returned as a network.
            return new String[]{category, network != null && !network.startsWith("24H ") ? network : ""};
        }
        return null;
    }

    /** Categoria, subcategoria (“-” se definitiva) e rede de um grupo, em cache. */
    public static String[] cachedCategoryInfo(String group) {
        // Returns a shared array {category, subcategory, network}. The same array object is cached
        // and handed to every caller, so callers must not modify it.
        String subcategory = "";
        String key = group == null ? "" : group;
        ConcurrentHashMap cache = CATEGORY_CACHE;
        String[] cached = (String[]) cache.get(key);
        if (cached != null) return cached;
        String category = categoryOf(key);
        String padded = normalize24h(" " + normalizeSearchText(key) + " ");
        if (padded.startsWith(" canal ") && padded.trim().indexOf(' ') > 0) {
            padded = padded.substring(6);
        }
        int dayIndex = findDayPhraseIndex(padded);
        String network = "";
        if (category.equals("Internacionais")) {
            // International groups take the first country found as a whole word, or "-" when none
            // is named.
            String country = "-";
            for (String[] alias : COUNTRY_ALIASES) {
                if (containsAnyWord(padded, alias[0])) {
                    country = alias[1];
                    break;
                }
            }
            subcategory = country;
        } else if (!category.equals("Adultos") && !category.equals("Rádios") && !category.equals("Reality")
                && !category.equals("Jogos do dia")
                && !containsAnyWord(padded, "central do cliente", "organizar", "organizar categorias", "avisos",
                        "aviso", "suporte")) {
            if (dayIndex >= 0) {
                // Leading number tokens after the marker are skipped: " 24h 2 filmes " gives
                // "filmes". A rest made only of digits becomes empty.
                String rest = padded.substring(dayIndex).trim().replaceAll("^(\\d+ )+", "").replaceAll("^\\d+$", "");
                String first = rest.isEmpty() ? "" : rest.split(" ")[0];
                if (!first.isEmpty()) {
                    for (String[] alias : CATEGORY_ALIASES) {
                        if (first.equals(alias[0])) {
                            subcategory = "24H " + alias[1];
                            break;
                        }
                    }
                    if (subcategory.isEmpty()) {
                        // Sem classe conhecida: até duas palavras, com inicial maiúscula.
                        String[] words = rest.split(" ");
                        // An unknown word after the marker becomes a label from up to two words,
                        // each with a capital first letter: " 24h foo bar baz " gives "24H Foo
                        // Bar".
                        StringBuilder builder = new StringBuilder("24H ");
                        for (int i = 0; i < Math.min(2, words.length); i++) {
                            builder.append(i > 0 ? " " : "");
                            builder.append(Character.toUpperCase(words[i].charAt(0)));
                            builder.append(words[i].substring(1));
                        }
                        subcategory = builder.toString();
                    }
                } else {
                    // A marker with nothing after it falls back to the group's words through
                    // default24hCategory.
                    subcategory = default24hCategory(key);
                }
            } else {
                // Groups without a marker get a network from the first TITLE_ALIASES word found,
                // and an empty subcategory.
                for (String[] alias : TITLE_ALIASES) {
                    if (containsAnyWord(padded, alias[0])) {
                        network = alias[1];
                        break;
                    }
                }
            }
        } else {
            // "-" marks a group whose category is final, so resolveNetwork returns an empty
            // network for it.
            subcategory = "-";
        }
        String[] result = {category, subcategory, network};
        // When the cache passes 4000 entries it is emptied completely rather than trimmed.
        if (cache.size() > 4000) cache.clear();
        cache.put(key, result);
        return result;
    }

    /** Agrupa as entradas em canais e define nome, logo e categoria de cada um. */
    public static ArrayList buildChannelList(ArrayList groupsOrder, HashMap groups) {
        // Holds replacement titles for individual entries. They are used in place of entry.name
        // when computing keys and display names.
        IdentityHashMap titlePkExt = new IdentityHashMap();
        for (String key : (ArrayList<String>) groupsOrder) {
            List list = (List) groups.get(key);
            // Marker tags are only looked for in lists of at least 20 entries.
            if (list == null || list.size() < 20) continue;
            HashMap counts = new HashMap();
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String source = entry.name == null ? "" : entry.name;
                if (source.indexOf('[') < 0 && source.indexOf('(') < 0) continue;
                Matcher m = BRACKET_TOKEN_PATTERN.matcher(source);
                HashSet seen = new HashSet();
                while (m.find()) seen.add(m.group(1).trim().toLowerCase(Locale.ROOT));
                for (String token : (HashSet<String>) seen) {
                    Integer c = (Integer) counts.get(token);
                    counts.put(token, c == null ? 1 : c.intValue() + 1);
                }
            }
            // Etiquetas curtas (letra ou letra e número) presentes em boa parte do grupo.
            HashSet markers = new HashSet();
            for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
                Map.Entry et = (Map.Entry) it.next();
                // A tag becomes a marker when it occurs in at least 20 entries and in at least one
                // entry in twenty of the list. For 400 entries, "(S1)" in 30 names qualifies,
                // since 30 ≥ 20 and 30 × 20 ≥ 400. It must also be a single letter or a letter
                // with one or two digits, and not a protected code.
                if (((Integer) et.getValue()).intValue() < 20) continue;
                if (((Integer) et.getValue()).intValue() * 20 < list.size()) continue;
                if (NON_SERIES_PATTERN.matcher((CharSequence) et.getKey()).matches()) continue;
                if (!((String) et.getKey()).matches("[a-z]|[a-z]\\d{1,2}")) continue;
                markers.add((String) et.getKey());
            }
            if (markers.isEmpty()) continue;
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String source = entry.name == null ? "" : entry.name;
                if (source.indexOf('[') < 0 && source.indexOf('(') < 0) continue;
                Matcher m = BRACKET_TOKEN_PATTERN.matcher(source);
                StringBuffer up = new StringBuffer();
                boolean changed = false;
                while (m.find()) {
                    boolean remove = markers.contains(m.group(1).trim().toLowerCase(Locale.ROOT));
                    // Kept tags are re-inserted through quoteReplacement, so "$" or "\" inside a
                    // name is not read as a group reference.
                    m.appendReplacement(up, remove ? " " : Matcher.quoteReplacement(m.group()));
                    changed |= remove;
                }
                m.appendTail(up);
                if (!changed) continue;
                // A replacement title is stored only when something was removed and text remains.
                String stripped = up.toString().replaceAll("\\s+", " ").trim();
                if (!stripped.isEmpty()) titlePkExt.put(entry, stripped);
            }
        }
        // Restaura o “+” de Disney+ e Paramount+ quando o título o omite.
        for (String key : (ArrayList<String>) groupsOrder) {
            // Uses the network column of the group's category info. For the two networks that
            // carry a "+", a title such as "Foo 2 HD" without it becomes "Foo+ 2 HD", so both
            // spellings reach the same key.
            List list = (List) groups.get(key);
            if (list == null) continue;
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String category = cachedCategoryInfo(entry.group)[2];
                if (!"Disney+".equals(category) && !"Paramount+".equals(category)) continue;
                String title = titlePkExt.get(entry) != null ? (String) titlePkExt.get(entry) : entry.name;
                if (title == null || title.indexOf('+') >= 0) continue;
                Matcher missingPlus = DISNEY_PARAMOUNT_PATTERN.matcher(title);
                if (missingPlus.matches())
                    titlePkExt.put(entry, missingPlus.group(1) + "+ " + missingPlus.group(2) + missingPlus.group(3));
            }
        }
        // Keys must be computed after the title replacements above, because buildCanonicalMap
        // reads titlePkExt for every entry.
        IdentityHashMap groupEntries = new IdentityHashMap();
        IdentityHashMap canonicalMap = buildCanonicalMap(groupsOrder, groups,
            titlePkExt, groupEntries);

        // Grupos (por lista e nome de grupo) cujos canais são tratados como 24 horas.
        HashSet acmGroups = new HashSet();
        // For each list and group name, decides whether its channels are forced to "24 horas".
        for (String key : (ArrayList<String>) groupsOrder) {
            List list = (List) groups.get(key);
            if (list == null) continue;
            HashMap orig = new HashMap();
            int filmTotal = 0, filmWithEpg = 0;
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String[] channelInfo = cachedCategoryInfo(entry.group);
                boolean hasEpg = entry.epgId != null && !entry.epgId.trim().isEmpty();
                // Counts entries outside plain film groups and outside 24-hour, adult and radio
                // categories, plus how many of them have an EPG id. Plain film groups are counted
                // per group name instead.
                if (!"Filmes e Séries".equals(channelInfo[0]) || !channelInfo[1].isEmpty() || !channelInfo[2].isEmpty()) {
                    if ("24 horas".equals(channelInfo[0]) || "Adultos".equals(channelInfo[0]) || "Rádios".equals(channelInfo[0])
                            || channelInfo[1].startsWith("24H ")) continue;
                    filmTotal++; if (hasEpg) filmWithEpg++;
                    continue;
                }
                String group = entry.group == null ? "" : entry.group;
                int[] row = (int[]) orig.get(group);
                if (row == null) { row = new int[2]; orig.put(group, row); }
                row[0]++;
                if (hasEpg) row[1]++;
            }
            // The list counts as strong when at least 20 such entries exist and at least half of
            // them have an EPG id.
            boolean strongFilmGroup = filmTotal >= 20 && filmWithEpg * 2 >= filmTotal;
            for (Iterator rowIt = orig.entrySet().iterator(); rowIt.hasNext();) {
                Map.Entry row = (Map.Entry) rowIt.next();
                int categoryRows = ((int[]) row.getValue())[0], epgRows = ((int[]) row.getValue())[1];
                // A plain film group is forced to 24-hour when it has more than 150 entries, or
                // when the list is strong and the group has 20 or more entries with under 30% EPG
                // ids. 40 entries with 11 EPG ids qualify, since 1100 < 1200. List key and group
                // name are joined with a NUL separator.
                if (categoryRows > 150 || (strongFilmGroup && categoryRows >= 20 && epgRows * 100 < categoryRows * 30))
                    acmGroups.add(Strings.newBuilder(key, "\0").append((String) row.getKey()).toString());
            }
            HashMap generic = new HashMap();
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String[] channelInfo = cachedCategoryInfo(entry.group);
                if (!"Outros".equals(channelInfo[0]) || !channelInfo[1].isEmpty()) continue;
                String group = entry.group == null ? "" : entry.group;
                int[] row = (int[]) generic.get(group);
                if (row == null) { row = new int[2]; generic.put(group, row); }
                row[0]++;
                String normalized = " " + normalizeSearchText(entry.name == null ? "" : entry.name) + " ";
                if (findDayPhraseIndex(normalize24h(normalized)) >= 0) row[1]++;
            }
            for (Iterator rowIt = generic.entrySet().iterator(); rowIt.hasNext();) {
                Map.Entry row = (Map.Entry) rowIt.next();
                int categoryRows = ((int[]) row.getValue())[0], explicitRows = ((int[]) row.getValue())[1];
                // Generic groups without a subcategory are forced when they have at least five
                // entries and at least 80% of names carry a 24-hour phrase: 8 of 10 qualifies.
                if (categoryRows >= 5 && explicitRows * 10 >= categoryRows * 8)
                    acmGroups.add(Strings.newBuilder(key, "\0").append((String) row.getKey()).toString());
            }
        }

        LinkedHashMap items = new LinkedHashMap();
        HashMap keyCategorySet = new HashMap();
        HashMap keyTitleSet = new HashMap();
        HashMap keyCategoryLast = new HashMap();
        HashSet fallbackKeys = new HashSet();
        HashSet heroCategoryKeys = new HashSet();
        HashSet brokenKeys = new HashSet();
        int channelOrder = 0;
        for (String key : (ArrayList<String>) groupsOrder) {
            List list = (List) groups.get(key);
            if (list == null) continue;
            Pattern diacritics = TitleNormalizer.DIACRITICS;
            // Entradas cujo EPG não combina com o nome.
            Set inconsistent = Collections.newSetFromMap(new IdentityHashMap());
            // Marks entries whose EPG id does not fit their own name. The set compares by
            // identity, like the entry maps.
            if (!list.isEmpty()) {
                HashMap epgDivergence = new HashMap();
                ArrayList divergents = new ArrayList();
                for (ChannelEntry entry : (List<ChannelEntry>) list) {
                    String epgText = entry.epgId == null ? "" : entry.epgId.trim();
                    if (epgText.isEmpty()) continue;
                    List epgTokens = TitleNormalizer.tokenize(
                        TitleNormalizer.FILE_EXTENSION.matcher(epgText.trim()).replaceAll(""));
                    String nameWhole = TitleNormalizer.normalizedKey(entry.name);
                    // An EPG id counts as fitting when either side is empty or containsAnyToken
                    // reports a match against the whole normalized name.
                    boolean provenConsistent = epgTokens.isEmpty() || nameWhole.isEmpty()
                        || TitleNormalizer.containsAnyToken(nameWhole, epgTokens, true);
                    if (provenConsistent) continue;
                    divergents.add(entry);
                    Set spread = (Set) epgDivergence.get(epgText);
                    if (spread == null) { spread = new HashSet(); epgDivergence.put(epgText, spread); }
                    spread.add(TitleNormalizer.normalizedKey(entry.name));
                }
                // A divergent EPG id is marked inconsistent when its tokens match the name of some
                // entry in the list, or when at least five distinct names share it. The decision
                // is computed once per EPG text and reused.
                if (!divergents.isEmpty()) {
                    int n = list.size();
                    ArrayList tokens = new ArrayList(n);
                    for (ChannelEntry entry : (List<ChannelEntry>) list) {
                        String nameWhole = TitleNormalizer.normalizedKey(entry.name);
                        if (nameWhole.length() >= 3) tokens.add(nameWhole);
                    }
                    HashMap accepteds = new HashMap();
                    int dn = divergents.size();
                    for (int t = 0; t < dn; t++) {
                        ChannelEntry entry = (ChannelEntry) divergents.get(t);
                        String epgText = entry.epgId.trim();
                        Boolean decision = (Boolean) accepteds.get(epgText);
                        if (decision == null) {
                            decision = Boolean.FALSE;
                            List epgTokens = TitleNormalizer.tokenize(
                                    TitleNormalizer.FILE_EXTENSION.matcher(epgText.trim()).replaceAll(""));
                            for (Object o : tokens) {
                                if (TitleNormalizer.containsAnyToken((String) o, epgTokens, false)) {
                                    decision = Boolean.TRUE;
                                    break;
                                }
                            }
                            accepteds.put(epgText, decision);
                        }
                        if (decision || ((Set) epgDivergence.get(epgText)).size() >= 5) {
                            inconsistent.add(entry);
                        }
                    }
                }
            }
            for (ChannelEntry entry : (List<ChannelEntry>) list) {
                String aliasPk = (String) canonicalMap.get(entry);
                if (aliasPk == null || aliasPk.isEmpty()) continue;

                // Items are keyed by final key in a LinkedHashMap, and order records when the key
                // was first seen.
                CategoryFilter item = (CategoryFilter) items.get(aliasPk);
                if (item == null) {
                    item = new CategoryFilter(aliasPk);
                    item.selectedIndex = channelOrder++;
                    items.put(aliasPk, item);
                }

                ArrayList words = tokensOf(entry.name);
                String quality = "";
                boolean fullHd = false;
                // The 4K words win and stop the scan. FHD words set FHD. HD becomes FHD after a
                // "full", and never lowers an FHD. SD only applies when nothing was found yet.
                // Tokens foo, full, hd give FHD; foo, sd, hd give HD.
                for (int j = 0; j < words.size(); j++) {
                    String word = (String) words.get(j);
                    if (word.equals("full") && j + 1 < words.size() && ((String) words.get(j + 1)).equals("hd")) {
                        fullHd = true;
                    }
                    if (word.equals("4k") || word.equals("uhd") || word.equals("8k")
                            || word.equals("2160p") || word.equals("4320p")) { quality = "4K"; break; }
                    if (word.equals("fhd") || word.equals("fullhd") || word.equals("1080p")
                            || word.equals("1080i")) { quality = "FHD"; continue; }
                    if ((word.equals("hd") || word.equals("720p")) && !quality.equals("FHD")) {
                        if (fullHd) { quality = "FHD"; } else { quality = "HD"; } continue;
                    }
                    if ((word.equals("sd") || word.equals("576p") || word.equals("576i")
                            || word.equals("480p") || word.equals("480i") || word.equals("360p")
                            || word.equals("240p")) && quality.equals("")) quality = "SD";
                }

                ListEntry origem = new ListEntry(key, entry, quality, inconsistent.contains(entry));
                String nomeOriginal = (String) groupEntries.get(entry);
                // Keeps the entry's key from before redirects, so alias builders can point it at
                // the final item.
                if (nomeOriginal != null) origem.canonicalOverride = nomeOriginal;
                item.items.add(origem);
                String promotedTitle = (String) titlePkExt.get(entry);
                if (promotedTitle != null) origem.titleOverride = promotedTitle;
                String prettyName = promotedTitle != null ? promotedTitle : entry.name;
                String cleaned;
                ThreadLocal safe = CURRENT_SAFE_FLAG;
                if (Boolean.TRUE.equals(safe.get())) {
                    cleaned = cleanTitle(prettyName);
                } else {
                    Object cachedClean = ThreadLocalCounters.get2(2, prettyName);
                    if (cachedClean != null) {
                        cleaned = (String) cachedClean;
                    } else {
                        cleaned = cleanTitle(prettyName);
                        ThreadLocalCounters.put3(2, prettyName, cleaned);
                    }
                }
                // When the item already has a name, the cleaned title of this entry replaces it
                // only when the comparison below prefers it. The first entry always sets the name.
                if (!item.title.isEmpty()) {
                    String atual = item.title;
                    // Critérios em ordem: prefixo “tc”, “h2” sozinho, sufixo de fonte, “+”, tamanho e caixa.
                    ArrayList candTokens = tokensOf(cleaned);
                    // Each criterion decides only when the two names differ on it. A name with the
                    // abbreviated first word, a bare h2 name or a trailing source or backup tag
                    // loses to one without.
                    boolean candTc = candTokens.size() > 1 && ((String) candTokens.get(0)).equals("tc");
                    ArrayList bestTokens = tokensOf(atual);
                    boolean preferir = bestTokens.size() > 1 && ((String) bestTokens.get(0)).equals("tc");
                    if (candTc == preferir) {
                        boolean candHistory = isHistoryTwo(cleaned);
                        preferir = isHistoryTwo(atual);
                        if (candHistory == preferir) {
                            boolean candTagged = isAdultTvTitle(cleaned);
                            preferir = isAdultTvTitle(atual);
                            if (candTagged == preferir) {
                                preferir = cleaned.indexOf('+') >= 0;
                                // "+" decides only when exactly one of the two has it and they are
                                // otherwise equal after normalization; then the version with the
                                // plus wins, so "Foo+" beats "Foo".
                                if (preferir == (atual.indexOf('+') >= 0)
                                        || !normalizeSearchText(cleaned.replace('+', ' ')).equals(
                                            normalizeSearchText(atual.replace('+', ' ')))) {
                                    // Otherwise the shorter name wins. At equal length a
                                    // mixed-case name replaces an all-capitals one.
                                    if (cleaned.length() != atual.length()) {
                                        preferir = cleaned.length() < atual.length();
                                    } else {
                                        boolean candUp = cleaned.equals(cleaned.toUpperCase(Locale.ROOT));
                                        boolean bestUp = atual.equals(atual.toUpperCase(Locale.ROOT));
                                        preferir = !candUp && bestUp;
                                    }
                                }
                            }
                        }
                    }
                    if (preferir) item.title = cleaned;
                } else {
                    item.title = cleaned;
                }
                // The first entry with a URL supplies the logo; later URLs are passed to
                // addRecentTerm.
                if (item.excludedTerm.isEmpty() && AppUtil.isUsableUrl(entry.logoUrl)) {
                    item.excludedTerm = entry.logoUrl;
                } else if (AppUtil.isUsableUrl(entry.logoUrl)) {
                    item.addRecentTerm(entry.logoUrl);
                }
                // The first non-empty EPG id among the item's variants is kept.
                if (item.source.isEmpty()) {
                    String variantEpg = origem.extra;
                    if (!variantEpg.isEmpty()) item.source = variantEpg;
                }
                String genericHeroId = inferCategoryPlaceholder(entry);
                boolean sportSignal;
                // The 24-hour signal is on for entries of flagged list and group pairs. It is also
                // on for numbered slots without EPG in plain film groups, for "fast" names and for
                // names where inferCategoryPlaceholder found a label.
                if (!acmGroups.isEmpty() && acmGroups.contains(Strings.newBuilder(key, "\0")
                        .append(entry.group == null ? "" : entry.group).toString())) {
                    sportSignal = true;
                } else {
                    boolean numbered = false;
                    if (entry.name != null) {
                        String[] channelInfo = cachedCategoryInfo(entry.group);
                        if ("Filmes e Séries".equals(channelInfo[0]) && channelInfo[1].isEmpty() && channelInfo[2].isEmpty()) {
                            numbered = (entry.epgId == null || entry.epgId.trim().isEmpty())
                                    && NUMBERED_QUALITY_PATTERN.matcher(entry.name.trim()).find()
                                    || FAST_PATTERN.matcher(entry.name).find();
                        }
                    }
                    sportSignal = numbered || genericHeroId != null;
                }
                // Without the signal, the group category applies, unless lookupNetworkCategory
                // finds another network or religious or open-TV category in the title.
                String herdamentaCategory = sportSignal ? "24 horas" : cachedCategoryInfo(entry.group)[0];
                String[] hereditaryAcm = sportSignal ? null : lookupNetworkCategory(herdamentaCategory, cleaned);
                if (hereditaryAcm != null) herdamentaCategory = hereditaryAcm[0];
                // Keys marked here keep their 24-hour category at the end unless some variant has
                // an EPG id.
                if ("24 horas".equals(herdamentaCategory) && entry.name != null
                    && NUMBERED_QUALITY_PATTERN.matcher(entry.name.trim()).find())
                    brokenKeys.add(aliasPk);
                // Entries from groups with a final "Outros" are excluded from later name-based
                // inference.
                if ("Outros".equals(herdamentaCategory)
                    && "-".equals(cachedCategoryInfo(entry.group)[1]))
                    fallbackKeys.add(aliasPk);
                // “4K” e “Outros” cedem lugar a uma categoria mais específica.
                String anteriorCategory = (String) keyCategorySet.get(aliasPk);
                // The first category seen for a key stays, except that "4K" gives way to anything,
                // "Outros" gives way to anything but "4K", and "Adultos" always overwrites.
                boolean substituir = anteriorCategory != null
                    && (anteriorCategory.equals("4K") && !herdamentaCategory.equals("4K")
                    || anteriorCategory.equals("Outros") && !herdamentaCategory.equals("Outros")
                    && !herdamentaCategory.equals("4K"));
                if (anteriorCategory == null || substituir || herdamentaCategory.equals("Adultos")) {
                    keyCategorySet.put(aliasPk, herdamentaCategory);
                }
                // Leaving "Outros" discards the subcategory collected under it.
                if (substituir && anteriorCategory.equals("Outros")) keyTitleSet.remove(aliasPk);
                String herdamentaAcm = (String) keyTitleSet.get(aliasPk);
                int previousRank = categoryRank(herdamentaAcm, heroCategoryKeys.contains(aliasPk));
                // A subcategory is wanted when none is stored yet or the stored one is 24H. A
                // stored ordinary subcategory blocks 24-hour and adult entries, and blocks
                // everything once a fallback pair exists.
                boolean specifiedAcm = herdamentaAcm == null || herdamentaAcm.isEmpty() || previousRank >= 0;
                String subcategory = genericHeroId;
                if (!specifiedAcm && (keyCategoryLast.containsKey(aliasPk) || sportSignal
                        || "24 horas".equals(herdamentaCategory) || "Adultos".equals(herdamentaCategory))) {
                    subcategory = null;
                } else if (subcategory == null) {
                    if (sportSignal) subcategory = categoryOfEntry(entry);
                    else if (hereditaryAcm != null) subcategory = hereditaryAcm[1];
                    else subcategory = resolveNetwork(entry.group, cleaned);
                }
                String finalSubcategory = null;
                // A generic Variados label is refined from the entry's own name when that name
                // contains "24".
                if ("24H Variados".equals(subcategory) && entry.name != null && entry.name.indexOf("24") >= 0) {
                    finalSubcategory = categoryFromTitle(normalize24h(" " + normalizeSearchText(entry.name) + " "));
                }
                if (finalSubcategory == null) finalSubcategory = subcategory;
                if (herdamentaAcm != null && !herdamentaAcm.isEmpty()) {
                    // Só troca uma subcategoria 24H por outra de prioridade maior.
                    if (previousRank >= 0 && finalSubcategory != null && finalSubcategory.startsWith("24H ")) {
                        boolean variados = "24H Variados".equals(finalSubcategory) && isVariedades(entry.group);
                        if (categoryRank(finalSubcategory, variados) > previousRank) {
                            keyTitleSet.put(aliasPk, finalSubcategory);
                            if (variados) heroCategoryKeys.add(aliasPk);
                            else heroCategoryKeys.remove(aliasPk);
                        }
                    }
                } else if (specifiedAcm) {
                    keyTitleSet.put(aliasPk, finalSubcategory);
                    if ("24H Variados".equals(finalSubcategory) && isVariedades(entry.group)) heroCategoryKeys.add(aliasPk);
                }
                // Primeira categoria comum vista, usada se o canal não se confirmar como 24 horas.
                if (finalSubcategory != null && !keyCategoryLast.containsKey(aliasPk) && !sportSignal
                        && !"24 horas".equals(herdamentaCategory) && !"Adultos".equals(herdamentaCategory)
                        && !finalSubcategory.startsWith("24H ") && !"Internacionais".equals(herdamentaCategory)
                        && !"Outros".equals(herdamentaCategory) && !"4K".equals(herdamentaCategory)) {
                    keyCategoryLast.put(aliasPk, new String[]{herdamentaCategory, finalSubcategory});
                }
                // Any adult signal from name or category marks the whole item; adult items ignore
                // all later category steps.
                if (NameNormalizer.isAdultContent(entry.name) || herdamentaCategory.equals("Adultos") || isAdultTitle(entry.name))
                    item.isSelected = true;
            }
        }
        ArrayList result = new ArrayList(items.values());
        // Volta à categoria comum quando nenhuma variante tem marca de 24 h no nome.
        for (Object value : result) {
            CategoryFilter item = (CategoryFilter) value;
            String[] lastName = (String[]) keyCategoryLast.get(item.name);
            if (lastName == null || item.isSelected) continue;
            // Items with a numbered slot name stay 24-hour unless some variant has an EPG id.
            if (brokenKeys.contains(item.name)) {
                boolean hasEpg = !item.source.isEmpty();
                for (Object vo : item.items) hasEpg |= !((ListEntry) vo).extra.isEmpty();
                if (!hasEpg) continue;
            }
            String categoryKey = (String) keyCategorySet.get(item.name);
            String categoriaAcm = (String) keyTitleSet.get(item.name);
            // A 24-hour category with no variant name carrying a 24-hour phrase falls back to the
            // first ordinary pair.
            if ("24 horas".equals(categoryKey) || (categoriaAcm != null && categoriaAcm.startsWith("24H "))) {
                boolean dayPhrase = false;
                for (Object vo : item.items) {
                    ListEntry variant = (ListEntry) vo;
                    String echoFull = " " + normalizeSearchText(
                            variant.name == null ? "" : variant.name) + " ";
                    if (findDayPhraseIndex(normalize24h(echoFull)) >= 0) { dayPhrase = true; break; }
                }
                if (!dayPhrase) {
                    keyCategorySet.put(item.name, lastName[0]);
                    keyTitleSet.put(item.name, lastName[1]);
                }
            }
        }
        // “Outros” sem subcategoria tenta a inferência pelo nome.
        for (Object value : result) {
            CategoryFilter item = (CategoryFilter) value;
            // Skips adult items, items that have left "Outros", groups whose "Outros" was final,
            // and items that already have a subcategory.
            if (item.isSelected || !"Outros".equals(keyCategorySet.get(item.name)) || fallbackKeys.contains(item.name)) continue;
            String requiredAcm = (String) keyTitleSet.get(item.name);
            if (requiredAcm != null && !requiredAcm.isEmpty()) continue;
            String[] pair = inferCategoryPair(item.title);
            if (pair != null) {
                keyCategorySet.put(item.name, pair[0]);
                keyTitleSet.put(item.name, pair[1]);
            }
        }
        // Nomes de TV aberta brasileira vão para “TV Aberta”, salvo indícios de canal estrangeiro.
        for (Object value : result) {
            CategoryFilter item = (CategoryFilter) value;
            // Applies only to non-adult items not yet in open TV whose display name passes
            // isOpenTvName.
            if (item.isSelected || "TV Aberta".equals(keyCategorySet.get(item.name)) || !isOpenTvName(item.title)) continue;
            String categoryKey = (String) keyCategorySet.get(item.name);
            String categoriaAcm = (String) keyTitleSet.get(item.name);
            // International or country categories, in the item itself or in any variant's group,
            // block the move.
            if (isNetworkGroup(categoryKey) || isNetworkGroup(categoriaAcm)) continue;
            boolean tvidenceFromNameDiverge = false;
            for (Object vo : item.items) {
                ListEntry s = (ListEntry) vo;
                if (isNetworkGroup(categoryOf(s.group))) { tvidenceFromNameDiverge = true; break; }
            }
            if (tvidenceFromNameDiverge) continue;
            keyCategorySet.put(item.name, "TV Aberta");
            keyTitleSet.put(item.name, "");
        }
        SORT_SORTER.sortGroups(result);
        // Subcategorias com três ou mais canais viram a categoria exibida.
        HashMap categoryCount = new HashMap();
        // Counts how many non-adult items carry each subcategory.
        for (Object value : result) {
            CategoryFilter item = (CategoryFilter) value;
            String alias = (String) keyTitleSet.get(item.name);
            if (item.isSelected || alias == null || alias.isEmpty()) continue;
            categoryCount.put(alias, categoryCount.containsKey(alias)
                ? ((Integer) categoryCount.get(alias)).intValue() + 1 : 1);
        }
        for (Object value : result) {
            CategoryFilter item = (CategoryFilter) value;
            String alias = (String) keyTitleSet.get(item.name);
            String category = (String) keyCategorySet.get(item.name);
            // A subcategory is shown only when three or more items share it. Otherwise a 24H label
            // falls to "24H Variados" and anything else to the category: two "24H Animes" items
            // are both shown under "24H Variados".
            if (item.isSelected) item.category = "Adultos";
            else if (alias == null || alias.isEmpty()) item.category = category;
            else if (((Integer) categoryCount.get(alias)).intValue() >= 3) item.category = alias;
            else item.category = alias.startsWith("24H ") ? "24H Variados" : category;
            // "4K" is never kept as a shown category; the name's keyword category replaces it.
            // "4K", adult and radio results become "Outros", which then tries name inference
            // unless that gives "24 horas".
            if ("4K".equals(item.category)) {
                String cat = categoryOf(item.title);
                if (cat.equals("4K") || cat.equals("Adultos") || cat.equals("Rádios")) cat = "Outros";
                item.category = cat;
                if ("Outros".equals(cat)) {
                    String[] pair = inferCategoryPair(item.title);
                    if (pair != null && !"24 horas".equals(pair[0])) item.category = pair[0];
                }
            }
        }
        // Each item's variants are sorted with ChannelComparator, given the original list order.
        for (Object value : result) Collections.sort(((CategoryFilter) value).items, new ChannelComparator(groupsOrder, 0));
        HashMap categoryOrder = new HashMap();
        for (Object value : result) {
            CategoryFilter item = (CategoryFilter) value;
            Integer m = (Integer) categoryOrder.get(item.category);
            if (m == null || item.selectedIndex < m.intValue()) categoryOrder.put(item.category, item.selectedIndex);
        }
        Collections.sort(result, new ChannelComparator(categoryOrder, 1));
        return result;
    }

    /** Logos compartilhados por quatro ou mais nomes distintos de canal. */
    public static HashSet findNoisyDomains(List list) {
        HashMap seen = new HashMap();
        HashSet blocked = new HashSet();
        if (list != null) for (Object value : list) {
            CategoryFilter item = (CategoryFilter) value;
            // Logos already blocked, empty ones and those under one fixed URL prefix are never
            // counted.
            if (item.excludedTerm == null || item.excludedTerm.isEmpty() || blocked.contains(item.excludedTerm)
                    || item.excludedTerm.startsWith("https://panel.example/")) continue;
            Set names = (Set) seen.get(item.excludedTerm);
            if (names == null) { names = new HashSet(); seen.put(item.excludedTerm, names); }
            String base = normalizeSearchText(item.title);
            // Ignora o número final, para que “X 1” e “X 2” contem como um nome.
            base = TRAILING_NUMBER_PATTERN.matcher(base).replaceFirst("");
            names.add(base);
            // A logo is blocked once four distinct base names use it, and its tracking set is
            // dropped. Items named "Foo 1", "Foo 2", "Bar", "Baz" and "Qux" give four bases and
            // block the shared logo.
            if (names.size() >= 4) { blocked.add(item.excludedTerm); seen.remove(item.excludedTerm); }
        }
        return blocked;
    }

    /** Rede do primeiro apelido que prefixa o nome (seguido de espaço ou dígito). */
    public static String matchNetworkAlias(String padded, String[][] aliases, boolean enabled) {
        // Disabled tables return null without scanning.
        if (!enabled) return null;
        for (String[] alias : aliases) {
            String prefix = " " + alias[0];
            if (padded.startsWith(prefix)) {
                // The prefix must be followed by a space or a digit, so " foo2 bar " matches "foo"
                // but " foobar " does not. Because padded ends in a space, an exact match reads
                // the end as a space too.
                char next = padded.length() > prefix.length() ? padded.charAt(prefix.length()) : ' ';
                if (next == ' ' || Character.isDigit(next)) return alias[1];
            }
        }
        return null;
    }

    /** Aplica alias preservando a ordem de primeira aparição. */
    public static ArrayList applyAliases(ArrayList items, Map aliasToItem) {
        // Each name is mapped at most one step and duplicates collapse in first-seen order: [a, b,
        // c] with b→a gives [a, c].
        Set order = new LinkedHashSet();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Object s = items.get(i);
            String name = (String) s;
            if (aliasToItem.containsKey(name)) name = (String) aliasToItem.get(name);
            order.add(name);
        }
        return new ArrayList(order);
    }

    /** Termos de conteúdo adulto no nome. */
    public static boolean isAdultTitle(String text) {
        if (text == null) return false;
        // Diacritics are removed only when a non-ASCII character is present, so plain text skips
        // the normalizer.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= 0x80) { text = TitleNormalizer.stripAccents(text); break; }
        }
        String s = text.toLowerCase(Locale.ROOT);
        // "xxx" counts unless one fixed sports phrase is also present; the other terms count
        // anywhere in the text.
        return s.contains("xxx") && !s.contains("super bowl") || s.contains("porn")
            || s.contains("brasileirinha") || s.contains("onlyfans") || s.contains("hentai")
            || s.contains("sexy hot") || s.contains("sexyhot");
    }

    /**
     * Busca não distingue acento nem símbolo: “telecine” acha “Telecine+H” etc.
     */
    public static String normalizeSearchText(String s) {
        if (s == null) return "";
        // NFD decomposition and mark removal run only when a non-ASCII character is present.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7F) {
                s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
                break;
            }
        }
        // "&" becomes "e" and every run of characters other than letters, digits and "+" becomes
        // one space. "Foo & Bar!" gives "foo e bar", and "Foo+H" keeps its plus.
        return s.toLowerCase(Locale.ROOT).replace("&", " e ").replaceAll("[^a-z0-9+]+", " ").trim();
    }

    /** Nome de exibição sem marcadores, prefixo “BR” e palavras de qualidade. */
    public static String cleanTitle(String title) {
        // Markers and brand prefixes go first, then two escaped characters become spaces, a fixed
        // mark is deleted and asterisks become spaces.
        String s = stripStreamingPrefixes(NameNormalizer.removeMarkers(title == null ? "" : title));
        s = s.replace('\u00B2', ' ').replace('\u00B3', ' ')
            .replace("\u2705", "").replace("*", " ").trim();
        while (s.startsWith("\u2022") || s.startsWith("-") || s.startsWith("|")) s = s.substring(1).trim();
        // Leading bullets, dashes and pipes are removed repeatedly before the "BR" prefix, so "-
        // [BR] Foo" loses both.
        s = BR_PREFIX_PATTERN.matcher(s).replaceFirst("");
        if (s.length() >= 4) {
            String lower = s.toLowerCase(Locale.ROOT);
            if (lower.contains("e5pn")) s = E5PN_PATTERN.matcher(s).replaceAll("ESPN ").trim();
            if (lower.contains("canal") && s.indexOf(':') >= 0) s = CANAL_COLON_PATTERN.matcher(s).replaceAll(" ");
        }
        String[] words = WHITESPACE_PATTERN.split(s);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            String norm = normalizeSearchText(word);
            // Words are tested in normalized form but kept in their original spelling. Quality
            // words and the "Full HD" pair are dropped.
            if (QUALITY_TOKENS.contains(norm)
                || norm.equals("full") && i + 1 < words.length
                    && normalizeSearchText(words[i + 1]).equals("hd")) {
                if (norm.equals("full")) i++;
                continue;
            }
            if (norm.equals("alt")) continue;
            if (word.equals("*")) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(word);
        }
        String result = TRAILING_SEPARATORS_PATTERN.matcher(sb.toString()).replaceAll("").trim();
        // When every word was removed, the original trimmed title is returned, so a title of just
        // "HD" stays "HD".
        return result.isEmpty() ? title.trim() : result;
    }

    /**
     * Posição logo após a marca de 24 h no texto normalizado com espaços nas pontas; -1 se ausente.
     */
    public static int findDayPhraseIndex(String normalizedPadded) {
        // Phrases are tried in this sequence and the first one found wins.
        String[] phrases = {" 24 horas ", " 24h ", " 24 h ", " 24 7 ",
            " 24x7 ", " 24hrs ", " 24 hrs ", " 24hr "};
        for (String phrase : phrases) {
            int index = normalizedPadded.indexOf(phrase);
            // The returned index points at the space ending the phrase: in " foo 24h bar " the
            // phrase starts at 4, so the result is 8, the space before "bar".
            if (index >= 0) return index + phrase.length() - 1;
        }
        return -1;
    }

    public static boolean isPrimaryNetwork(String category) {
        // The four network categories that lookupNetworkCategory handles and that the merge clash
        // test compares.
        return "Globo Capitais".equals(category) || "SBT".equals(category)
            || "Record".equals(category) || "Band".equals(category);
    }

    /**
     * Para canais em grupos de Globo, SBT, Record ou Band, a rede aberta ou categoria
     * (religiosa/TV aberta) indicada pelo nome; null se não houver.
     */
    public static String[] lookupNetworkCategory(String category, String name) {
        if (!"Globo Capitais".equals(category) && !"SBT".equals(category)
            && !"Record".equals(category) && !"Band".equals(category)) return null;
        // The cache key joins category and name with a NUL character. A miss is stored as
        // EMPTY_ALIAS_LIST and recognised by identity.
        String key = category + '\0' + name;
        Object hit = ThreadLocalCounters.get2(6, key);
        String[] none = EMPTY_ALIAS_LIST;
        if (hit != null) return hit == none ? null : (String[]) hit;
        String[] found = lookupNetworkCategoryUncached(category, name);
        ThreadLocalCounters.put3(6, key, found != null ? found : none);
        return found;
    }

    private static String[] lookupNetworkCategoryUncached(String category, String name) {
        String padded = " " + normalizeSearchText(name == null ? "" : name) + " ";
        // When the name mentions none of the other three networks, the lookup continues only if it
        // contains a religious or open-TV word from TV_SUBSTITUTE_WORDS.
        if (("Globo Capitais".equals(category) || !padded.contains("globo"))
                && ("SBT".equals(category) || !padded.contains("sbt"))
                && ("Record".equals(category) || !padded.contains("record"))
                && ("Band".equals(category) || !padded.contains("band"))) {
            // Sem outra rede no nome, só segue se houver termo religioso ou de TV aberta.
            boolean substitute = false;
            for (String sub : TV_SUBSTITUTE_WORDS) {
                if (padded.contains(sub)) {
                    substitute = true;
                    break;
                }
            }
            if (!substitute) return null;
        }
        String fromCategory = categoryOf(name);
        // A name whose keyword category is a different primary network moves there, with its
        // network from resolveNetwork. Otherwise only a religious or open-TV inference is
        // returned.
        if (!fromCategory.equals(category)
            && ("Globo Capitais".equals(fromCategory) || "SBT".equals(fromCategory)
            || "Record".equals(fromCategory) || "Band".equals(fromCategory))) {
            String fromNetwork24h = resolveNetwork(name, name);
            return new String[]{fromCategory, fromNetwork24h};
        } else {
            String[] fromPair = inferCategoryPair(name);
            if (fromPair != null && ("Religiosos".equals(fromPair[0])
                    || "TV Aberta".equals(fromPair[0]))) {
                return fromPair;
            }
        }
        return null;
    }

    /** Nome terminado em etiqueta de fonte ou reserva entre colchetes/parênteses. */
    public static boolean isAdultTvTitle(String title) {
        // Returns false unless a closing bracket or parenthesis is present. It is true only for a
        // trailing backup word or source tag after quality words are removed: "Foo (Reserva) HD"
        // becomes "Foo (Reserva)" and matches.
        if (title == null || (title.indexOf(')') < 0 && title.indexOf(']') < 0)) return false;
        String s = QUALITY_SUFFIX_PATTERN.matcher(title).replaceAll("");
        Matcher m = TRAILING_PAREN_PATTERN.matcher(s);
        if (m.matches()) {
            String t = m.group(2).toLowerCase(Locale.ROOT);
            return BACKUP_WORDS.contains(t) || SOURCE_TAG_PATTERN.matcher(t).matches();
        }
        return false;
    }


    /*
     * Category filter aliases: tokenize turns channel titles into normalized word lists and
     * assignAliases uses them to suggest exclusion terms for category filters whose titles extend
     * another channel's name. assignAliases makes two passes over tokenize's output. The first
     * indexes filters that already have a term, by full name and by every prefix of two or more
     * words, separately for selected and unselected filters. The second walks each eligible title's
     * prefixes from longest to shortest and takes suggestions from the first prefix that yields any.
     */
    public static final HashSet<String> qualityTags = new HashSet<>(Arrays.asList("fhd", "hd", "sd", "uhd", "4k", "h265", "hevc", "alt", "backup", "fullhd"));
    // palavras genéricas, que não identificam canal, não devem ser usadas como chave de desambiguação
    public static final HashSet<String> stopWords = new HashSet<>(Arrays.asList("canal", "tv", "rede", "radio", "24h", "24", "the", "a", "o", "as", "os", "de", "da", "do", "e", "channel", "plus", "filmes", "series", "mix", "music", "musica", "news", "noticias", "esporte", "esportes", "sport", "sports", "kids", "infantil", "cine", "hits", "top", "serie", "desenho", "desenhos"));
    public static final Pattern nonAlphanumeric = Pattern.compile("[^a-z0-9]+");

    public static boolean isTwentyFourHour(ArrayList<String> tk) {
        return !tk.isEmpty() && (tk.get(0).equals("24h") || tk.get(0).equals("24"));
    }

    public static String joinFirst(ArrayList<String> tk, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : " ").append(tk.get(i));
        }
        return sb.toString();
    }

    // tokeniza um nome em palavras "de conteúdo": minúsculas, sem acento, sem pontuação (resultado fica em cache)
    public static ArrayList<String> tokenize(String raw) {
        // Cache slot 4 is keyed by the raw title. A copy is returned and a copy is stored, so
        // callers may change their list without touching the cache.
        List<String> cat = (List<String>)ThreadLocalCounters.get2(4, raw);
        if (cat != null) return new ArrayList<>(cat);
        // Example: "BR: ESPN HD 2" becomes "br: espn hd 2" and splits into br, espn, hd, 2. It
        // loses hd here and the leading br below, leaving espn, 2.
        String s = TitleNormalizer.stripAccents(raw == null ? "" : raw).toLowerCase(Locale.ROOT);
        ArrayList<String> out = new ArrayList<>();
        for (String t : nonAlphanumeric.split(s)) {
            // descarta tags de qualidade
            if (t.isEmpty() || qualityTags.contains(t)) continue;
            out.add(t);
        }
        // descarta códigos de país (br/pt/us/uk) no início do nome
        while (!out.isEmpty() && (out.get(0).equals("br") || out.get(0).equals("pt") || out.get(0).equals("us") || out.get(0).equals("uk")))
            out.remove(0);
        ThreadLocalCounters.put3(4, raw, new ArrayList<>(out));
        return out;
    }

    public static void assignAliases(ArrayList<CategoryFilter> sel) {
        // por grupo (isSelected): nome completo -> termo; prefixo de >= 2 palavras -> (nome completo -> termo)
        HashMap<Boolean, Map<String, String>> fixedIdx = new HashMap<>();
        HashMap<Boolean, Map<String, Map<String, String>>> tvIdx = new HashMap<>();
        // Both flag values get their maps up front, so the get calls below never return null.
        for (boolean v : new boolean[]{
                false,
                true
        }) {
            fixedIdx.put(v, new HashMap<>());
            tvIdx.put(v, new HashMap<>());
        }
        for (CategoryFilter c : sel)
            if (c.excludedTerm != null && !c.excludedTerm.isEmpty()) {
                ArrayList<String> tk = tokenize(c.title);
                if (tk.isEmpty() || isTwentyFourHour(tk)) continue;
                String tvKey = joinFirst(tk, tk.size());
                // When two filters share a full name, the first one's term wins; the same holds
                // for each prefix entry.
                if (!fixedIdx.get(c.isSelected).containsKey(tvKey))
                    fixedIdx.get(c.isSelected).put(tvKey, c.excludedTerm);
                for (int tvLen = 2; tvLen <= tk.size(); tvLen++) {
                    String pk = joinFirst(tk, tvLen);
                    Map<String, String> tvIdxChild = tvIdx.get(c.isSelected).get(pk);
                    if (tvIdxChild == null) tvIdx.get(c.isSelected).put(pk, (tvIdxChild = new LinkedHashMap<>()));
                    if (!tvIdxChild.containsKey(tvKey))
                        tvIdxChild.put(tvKey, c.excludedTerm);
                }
            }
        // Indexes are complete before this pass, so terms assigned here never become suggestions
        // for other filters in the same call.
        for (CategoryFilter c : sel) {
            boolean hasFixed = c.excludedTerm != null && !c.excludedTerm.isEmpty();
            ArrayList<String> tk = tokenize(c.title);
            // Titles of one word, 24h titles, and titles starting with a stop word or a word under
            // three letters get no suggestions.
            if (tk.size() < 2 || isTwentyFourHour(tk) || stopWords.contains(tk.get(0)) || tk.get(0).length() < 3) continue;
            String own = joinFirst(tk, tk.size());
            int pfxLen = tk.size() - 1;
            while (pfxLen >= 1) {
                String tvKey = joinFirst(tk, pfxLen);
                ArrayList<String> sugg = new ArrayList<>();
                // lado A: o prefixo é o nome completo de outro canal
                String fixedStr = fixedIdx.get(c.isSelected).get(tvKey);
                // Example: take a filter "espn" with term X and a filter "espn 2" without one. For
                // "espn 2" the prefix "espn" hits fixedIdx, so it receives X.
                if (fixedStr != null) sugg.add(fixedStr);
                // lado B: prefixo de >= 2 palavras compartilhado por 2+ canais, ou terminado em "tv"
                Map<String, String> tvChild = pfxLen >= 2 ? tvIdx.get(c.isSelected).get(tvKey) : null;
                // The filter's own full name is skipped, so a "tv" prefix shared with nobody else
                // yields nothing and a shorter prefix is tried.
                if (fixedStr == null && tvChild != null && (tvChild.size() >= 2 || tk.get(pfxLen - 1).equals("tv"))) {
                    for (Map.Entry<? extends String, ? extends String> e : tvChild.entrySet())
                        if (!e.getKey().equals(own))
                            sugg.add(e.getValue());
                }
                // sem sugestão: tenta um prefixo menor
                if (sugg.isEmpty()) {
                    pfxLen--;
                    continue;
                }
                int si = 0;
                // o primeiro vai para excludedTerm (se ainda vazio); os demais viram termos recentes
                if (!hasFixed) c.excludedTerm = sugg.get(si++);
                while (si < sugg.size()) {
                    c.addRecentTerm(sugg.get(si++));
                }
                break;
            }
        }
    }
}
