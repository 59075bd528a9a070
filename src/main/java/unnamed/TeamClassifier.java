/*
 * Sorts titles into comic universes and nationality categories, and caches one TitleCategory per
 * category name. normalize turns a title into an uppercase key with a space before and after every
 * word; the word lists are padded the same way by padWords, so substring tests in containsAny and
 * universeOf match whole words only. knownWords, built in the static block from the first word of
 * every list, lets universeOf skip titles quickly before running the costlier list checks.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TeamClassifier {
    /** Pares trecho do titulo / categoria de nacionalidade. */
    public static final String[][] nationalities = new String[][]{
            {" TURC", "Turcas"}, {" MEXIC", "Mexicanas"}, {" COLOMBI", "Colombianas"},
            {" INDIAN", "Indianas"}, {" BOLLYWOOD", "Indianas"}, {" ARGENTIN", "Argentinas"},
            {" PORTUGUES", "Portuguesas"}, {" FILIPIN", "Filipinas"}, {" VENEZUEL", "Venezuelanas"},
            {" CHILEN", "Chilenas"}
    };

    /** Marcas de conteudo brasileiro, entre espacos. */
    public static final Pattern brazilPattern = Pattern.compile(" (BR|BRASIL\\w*|BRAZIL\\w*|NACIONA\\w*|GLOBO) ");

    /** Codigo de pais logo apos um espaco ou hifen no fim do titulo; o grupo 1 e o codigo. */
    public static final Pattern countrySuffixPattern = Pattern.compile("(?:^|[\\s-])(COL|VEN|ESP|LIB|PT|MEX|TUR|ARG|IND|BR)\\s*$");

    /** Codigo de pais -> categoria de nacionalidade. */
    public static final String[][] countryCodes = new String[][]{
            {"COL", "Colombianas"}, {"VEN", "Venezuelanas"}, {"ESP", "Espanholas"},
            {"LIB", "Árabes"}, {"PT", "Portuguesas"}, {"MEX", "Mexicanas"},
            {"TUR", "Turcas"}, {"ARG", "Argentinas"}, {"IND", "Indianas"},
            {"BR", "Brasileiras"}
    };

    /** Titulos parecidos que nao pertencem a nenhum universo. */
    public static final String[] ambiguousPrefixes =
            padWords(new String[]{"BLADE RUNNER", "LOGAN LUCKY", "FURIA DE TITAS", "CLASH OF THE TITANS", "DUELO DE TITAS", "REMEMBER THE TITANS", "FLASHDANCE", "FLASH GORDON", "LOKI E OS", "THOR E A", "VENOM X", "ETERNOS COMPANHEIROS", "HAPPY FEET", "HULK HOGAN"});

    /** Primeira palavra de cada titulo conhecido, para descartar rapido os demais. */
    public static final HashSet knownWords;

    /** Titulos DC reconhecidos no inicio do nome. */
    public static final String[] dcNames =
            padWords(new String[]{"CORINGA", "JOKER", "O PINGUIM", "THE PENGUIN", "THE FLASH", "SHAZAM", "PACIFICADOR", "PEACEMAKER"});

    /** Titulos DC reconhecidos no inicio de um nome curto. */
    public static final String[] dcShortNames =
            padWords(new String[]{"TITAS", "TITANS", "GOTHAM", "KRYPTON", "FLASH", "ARROW"});

    /** Devolve a categoria guardada para o nome (null conta como ""), criando-a se ainda nao existir. */
    public static TitleCategory getOrCreate(String category, ResponseCache2 out) {
        // null and "" share one cache entry, but the TitleCategory is built with the original
        // argument, so whichever call arrives first decides whether it is given null or "".
        String theme = category == null ? "" : category;
        TitleCategory page = (TitleCategory) out.cache.get(theme);
        // Creation is a plain get followed by put, with no locking.
        if (page == null) {
            page = new TitleCategory(category);
            out.cache.put(theme, page);
        }
        return page;
    }

    /** Cerca cada palavra com um espaco antes e depois. */
    public static String[] padWords(String[] input) {
        // " THOR " is contained in " THOR 2 " but not in " THORNS ", which is what makes
        // containment checks whole-word.
        String[] out = new String[input.length];
        for (int i = 0; i < input.length; i++) out[i] = " " + input[i] + " ";
        return out;
    }

    /** Categoria de nacionalidade pelo codigo de pais no fim do titulo, ou "" se nao houver. */
    public static String nationalityOf(String text) {
        if (text == null) return "";
        // Trimming first lets trailing spaces and a leading separator not block the end anchor.
        Matcher matcher = countrySuffixPattern.matcher(text.trim());
        if (!matcher.find()) return "";
        String code = matcher.group(1);
        // The pattern only allows these codes, so the loop always finds a match; the final "" is
        // reached only if the two lists fall out of step.
        for (String[] entry : countryCodes) {
            if (entry[0].equals(code)) return entry[1];
        }
        return "";
    }

    /**
     * Universo ("Marvel", "DC" ou "") reconhecido no titulo, que vem com um espaco
     * antes e depois de cada palavra.
     */
    public static String universeOf(String text) {
        // normalize of an empty or all-symbol string gives two spaces, which ends here as "".
        if (text.length() <= 2) return "";
        int size = text.length();
        // Starts at 1 because normalized text begins with a space; each pass takes the word up to
        // the next space (32).
        int position = 1;
        while (position < size) {
            int next = text.indexOf(32, position);
            if (next < 0) next = size;
            // Only the first word found in knownWords triggers classification, and its result is
            // returned; later words are never examined.
            if (next > position && knownWords.contains(text.substring(position, next))) {
                // The exclusion list runs first: " BLADE RUNNER 2049 " would otherwise start with
                // " BLADE " and be called Marvel.
                if (containsAny(text, ambiguousPrefixes))
                    return "";
                if (containsAny(text, MARVEL_UNIVERSE_PREFIXES))
                    return "Marvel";
                if (containsAny(text, dcPrefixes))
                    return "DC";
                // substring(5) keeps the space after LEGO, so " LEGO MARVEL AVENGERS " becomes "
                // MARVEL AVENGERS " and is then Marvel; the length check needs something after "
                // LEGO ".
                if (text.startsWith(" LEGO ") && text.length() > 6)
                    text = text.substring(5);
                if (text.startsWith(" MARVEL ")) return "Marvel";
                if (text.startsWith(" DC ") && text.length() > 4) return "DC";
                for (String selectedWord : MARVEL_NAME_PREFIXES)
                    if (text.startsWith(selectedWord))
                        return "Marvel";
                for (String selectedSubword : dcNames)
                    if (text.startsWith(selectedSubword))
                        return "DC";
                // Short-name rule: " LOKI " is 6 chars, so only titles up to 11 chars such as "
                // LOKI 2021 " qualify, keeping longer titles that only begin with LOKI out.
                for (String selectedSubword : LOKI_NAME_PREFIXES)
                    if (text.startsWith(selectedSubword) && text.length() <= selectedSubword.length() + 5)
                        return "Marvel";
                // Same rule for DC: " FLASH S01 " (11 chars, limit 12) is DC.
                for (String selectedSubword : dcShortNames)
                    if (text.startsWith(selectedSubword) && text.length() <= selectedSubword.length() + 5)
                        return "DC";
                return "";
            }
            position = next + 1;
        }
        return "";
    }

    /**
     * Chave de um titulo para comparar: maiusculas, sem acento, so letras, digitos,
     * '+' e '&'; o resto vira um unico espaco, com espaco no inicio e no fim.
     */
    public static String normalize(String string) {
        if (string == null) return "";
        Locale defaultSlot = Locale.ROOT;
        // Lowercasing before TitleParser.stripDiacritics and uppercasing after uses Locale.ROOT so
        // the result does not depend on the device locale.
        String text = TitleParser.stripDiacritics(string.toLowerCase(defaultSlot)).toUpperCase(defaultSlot);
        StringBuilder builder = new StringBuilder(text.length() + 2);
        builder.append((char) 32);
        // Starts true so leading separators add nothing after the initial space; runs of
        // separators collapse into one space.
        boolean asSpace = true;
        int size = text.length();
        int position = 0;
        while (position < size) {
            char subword = text.charAt(position);
            // Keeps only A-Z, 0-9, '+' and '&'; anything else still left after stripDiacritics
            // acts as a separator, e.g. "Homem-Aranha: Longe!" gives " HOMEM ARANHA LONGE ".
            if (subword >= 65 && subword <= 90 || subword >= 48 && subword <= 57 || subword == '+' || subword == '&') {
                builder.append(subword);
                asSpace = false;
                position++;
            } else {
                if (!asSpace) {
                    builder.append((char) 32);
                    asSpace = true;
                }
                position++;
            }
        }
        // Adds the closing space after a final kept character; if nothing was kept the result is
        // two spaces rather than one.
        if (!asSpace || builder.length() == 1)
            builder.append((char) 32);
        StringBuilder stringBuilder = builder;
        return stringBuilder.toString();
    }

    /** Diz se o texto contem alguma das palavras. */
    public static boolean containsAny(String text, String[] words) {
        // Plain substring test that stops at the first hit; relies on the words carrying their own
        // padding.
        for (String word : words) {
            if (text.contains(word)) return true;
        }
        return false;
    }

    /** Titulos que, contidos no nome, ja marcam Marvel. */
    public static final String[] MARVEL_UNIVERSE_PREFIXES =
            padWords(new String[]{"HOMEM DE FERRO", "IRON MAN", "CAPITAO AMERICA", "CAPTAIN AMERICA", "PANTERA NEGRA", "BLACK PANTHER", "DOUTOR ESTRANHO", "DOCTOR STRANGE", "GUARDIOES DA GALAXIA", "GUARDIANS OF THE GALAXY", "HOMEM FORMIGA", "ANT MAN", "CAPITA MARVEL", "CAPTAIN MARVEL", "AS MARVELS", "THE MARVELS", "X MEN", "WOLVERINE", "DEADPOOL", "VENOM", "MORBIUS", "SHANG CHI", "QUARTETO FANTASTICO", "FANTASTIC FOUR", "WANDAVISION", "FALCAO E O SOLDADO INVERNAL", "GAVIAO ARQUEIRO", "HAWKEYE", "CAVALEIRO DA LUA", "MOON KNIGHT", "MS MARVEL", "MULHER HULK", "SHE HULK", "THUNDERBOLTS", "INVASAO SECRETA", "SECRET INVASION", "JESSICA JONES", "LUKE CAGE", "PUNHO DE FERRO", "IRON FIST", "AGENTES DA SHIELD", "AGENTS OF SHIELD", "MOTOQUEIRO FANTASMA", "GHOST RIDER", "KRAVEN", "MADAME TEIA", "MADAME WEB", "ELEKTRA", "NOVOS MUTANTES", "NEW MUTANTS", "ETERNALS", "INCRIVEL HULK", "INCREDIBLE HULK", "PLANETA HULK", "PLANET HULK", "ESPETACULAR HOMEM ARANHA", "SPECTACULAR SPIDER MAN", "AMAZING SPIDER MAN", "ULTIMATE HOMEM ARANHA", "ULTIMATE SPIDER MAN", "VIZINHANCA HOMEM ARANHA", "FRIENDLY NEIGHBORHOOD SPIDER MAN"});

    /** Titulos Marvel reconhecidos no inicio do nome. */
    public static final String[] MARVEL_NAME_PREFIXES = padWords(new String[]{"BLADE", "LOGAN", "ETERNOS", "JUSTICEIRO", "O JUSTICEIRO", "THE PUNISHER", "PUNISHER", "OS DEFENSORES", "THE DEFENDERS", "INUMANOS", "INHUMANS", "VINGADORES", "OS VINGADORES", "AVENGERS", "THE AVENGERS", "HOMEM ARANHA", "SPIDER MAN", "THOR", "HULK", "VIUVA NEGRA", "BLACK WIDOW", "DEMOLIDOR", "DAREDEVIL", "SPIDEY"});

    /** Titulos Marvel reconhecidos no inicio de um nome curto. */
    public static final String[] LOKI_NAME_PREFIXES = padWords(new String[]{"LOKI"});

    /** Titulos que, contidos no nome, ja marcam DC. */
    public static final String[] dcPrefixes = padWords(new String[]{"BATMAN", "SUPERMAN", "HOMEM DE ACO", "MAN OF STEEL", "LIGA DA JUSTICA", "JUSTICE LEAGUE", "MULHER MARAVILHA", "WONDER WOMAN", "AQUAMAN", "ESQUADRAO SUICIDA", "SUICIDE SQUAD", "LANTERNA VERDE", "GREEN LANTERN", "ADAO NEGRO", "BLACK ADAM", "BESOURO AZUL", "BLUE BEETLE", "AVES DE RAPINA", "BIRDS OF PREY", "CONSTANTINE", "SUPERGIRL", "PATRULHA DO DESTINO", "DOOM PATROL", "SMALLVILLE", "ARLEQUINA", "HARLEY QUINN", "LENDAS DO AMANHA", "LEGENDS OF TOMORROW", "STARGIRL", "RAIO NEGRO", "BLACK LIGHTNING", "MULHER GATO", "CATWOMAN", "WATCHMEN"});

    static {
        // Static fields initialize in textual order, so this block has to stay below every array
        // it reads or it would meet nulls; MARVEL, DC and LEGO are added so titles starting with
        // them reach the checks in universeOf.
        String[][] worldGroups = {MARVEL_UNIVERSE_PREFIXES, MARVEL_NAME_PREFIXES, LOKI_NAME_PREFIXES,
                dcPrefixes, dcNames, dcShortNames, ambiguousPrefixes, {"MARVEL", "DC", "LEGO"}};
        knownWords = new HashSet();
        for (String[] worldGroup : worldGroups) {
            for (String worldName : worldGroup) {
                // os titulos ja vem cercados de espacos; a chave e a primeira palavra
                String word = worldName.trim();
                int cut = word.indexOf(' ');
                knownWords.add(cut >= 0 ? word.substring(0, cut) : word);
            }
        }
    }
}
