/*
 * Turns free-form channel titles into comparable keys and maps them to canonical brand names.
 * normalize lowercases, strips diacritics and reduces punctuation to single spaces. cleanName also
 * drops a leading "br", quality tags and backup markers. Numbered channels such as "sportv 2" are
 * expanded into search variants instead of being given an alias. Other names go through anchored
 * regex tables in which the first match wins. isBlockedChannel then checks a canonical name
 * against its group and title to reject certain spin-off or plus feeds. All patterns expect the
 * lowercase, normalized form unless they carry (?i).
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ChannelNameUtils {

    /**
     * "full hd" comes before "hd" in the alternation, so the longer tag is removed whole at that
     * position.
     */
    public static final Pattern qualityPattern = Pattern.compile("\\b(full hd|fullhd|4k|uhd|fhd|hd|sd|2160p?|1080p?|720p?|480p?|h264|h265|hevc|avc|60fps|50fps|30fps|60 fps|50 fps|30 fps)\\b");
    /**
     * Catches markers like "alt 2", "backup" or "fonte3", including the optional trailing number.
     */
    public static final Pattern backupPattern = Pattern.compile("\\b(alt|alternativo|backup|fonte)\\s*\\d*\\b");
    public static final Pattern nonAlnumPattern = Pattern.compile("[^a-z0-9]+");
    public static final Pattern brPrefixPattern = Pattern.compile("^br\\s+");
    public static final Pattern whitespacePattern = Pattern.compile("\\s+");
    /**
     * Matches whole titles such as "sbt news" or "record tv europa", that is, a network name
     * followed by a listed spin-off word.
     */
    public static final Pattern sbtRecordPattern = Pattern.compile("^(?:sbt|record(?: tv)?) (?:news|noticias|kids|infantil|novelas?|raiz|internacional|international|intl|europa|europe|usa|eua|americas?|africa|japao|japan|play|series|filmes|classicos?|comedia|reality|musica|music|gospel)(?: .*)?$");
    /**
     * Case-insensitive; finds "SBT+" or "record +" anywhere in a group name.
     */
    public static final Pattern sbtRecordPlusPattern = Pattern.compile("(?i)\\b(?:sbt|record)\\s*\\+");
    /**
     * Case-insensitive; accepts "Disney+", "disney plus" or "Paramount +" anywhere in the text.
     */
    public static final Pattern disneyParamountPlusPattern = Pattern.compile("(?i)\\b(?:disney|paramount)\\s*(?:\\+|plus\\b)");
    /**
     * Row order matters because matchChannelAlias returns the first match. The globo row's
     * lookahead keeps "globonews", "globo news" and "globoplay" from becoming "Globo".
     */
    public static final Object[][] channelAliases = new Object[][]{
        {Pattern.compile("^sportv(?:\\s*\\d+)?$"), "SporTV"},
        {Pattern.compile("^espn(?:\\s*\\d+)?$"), "ESPN"},
        {Pattern.compile("^premiere(?:\\s+(?:clube|clubes|fc|\\d+))?$"), "Premiere"},
        {Pattern.compile("^bandsports$|^band sports$"), "BandSports"},
        {Pattern.compile("^xsports$"), "Xsports"},
        {Pattern.compile("^nsports$|^ns sports$|^n sports$"), "NSports"},
        {Pattern.compile("^sportynet(?:\\s+\\d+)?$"), "SportyNet"},
        {Pattern.compile("^nosso futebol(?:\\s+\\d+)?$"), "Nosso Futebol"},
        {Pattern.compile("^eleven(?: sports)?(?:\\s+\\d+)?$"), "Eleven Sports"},
        {Pattern.compile("^dazn(?:\\s+\\d+)?$"), "DAZN"},
        {Pattern.compile("^caze\\s*tv(?:\\s+\\d+(?: eventos)?)?$"), "CazéTV"},
        {Pattern.compile("^(?:canal )?goat(?: tv)?(?:\\s+\\d+)?$"), "GOAT"},
        {Pattern.compile("^paramount(?: plus)?(?: \\d+)?(?: (?:conmebol|ufc|eventos))?$"), "Paramount+"},
        {Pattern.compile("^(?:amazon )?prime video(?: \\d+)?(?: eventos)?$"), "Prime Video"},
        {Pattern.compile("^disney(?: plus)?(?: \\d+)?$"), "Disney+"},
        {Pattern.compile("^(?:hbo )?max(?: \\d+)?$"), "Max"},
        {Pattern.compile("^apple(?: tv)?(?: plus)?(?: \\d+)?$"), "Apple TV"},
        {Pattern.compile("^combate$"), "Combate"},
        {Pattern.compile("^ufc(?: \\d+)?$"), "UFC"},
        {Pattern.compile("^globo(?!news| news|play)(?:\\s.*)?$"), "Globo"},
        {Pattern.compile("^sbt(?:\\s.*)?$"), "SBT"},
        {Pattern.compile("^band(?:\\s+(?:mg|rj|rn|sp))?$"), "Band"},
        {Pattern.compile("^record(?: tv)?(?:\\s.*)?$"), "Record"},
        {Pattern.compile("^tnt$"), "TNT"}
    };
    /**
     * Stricter table used by lookupChannelName that accepts no numbers or extra words. For
     * example, "band sports" maps here, while "band sp" does not.
     */
    public static final Object[][] channelAliasesLookup = new Object[][]{
        {Pattern.compile("^premiere(?: fc| clube| clubes)?$"), "Premiere"},
        {Pattern.compile("^band ?sports$"), "BandSports"},
        {Pattern.compile("^n ?sports$"), "NSports"},
        {Pattern.compile("^caze ?tv$"), "CazéTV"},
        {Pattern.compile("^(?:canal )?goat(?: tv)?$"), "GOAT"},
        {Pattern.compile("^disney(?: plus)?$"), "Disney+"},
        {Pattern.compile("^(?:amazon )?prime video$"), "Prime Video"},
        {Pattern.compile("^(?:hbo )?max$"), "Max"},
        {Pattern.compile("^paramount(?: plus)?$"), "Paramount+"},
        {Pattern.compile("^apple tv(?: plus)?$"), "Apple TV"},
        {Pattern.compile("^sportynet$"), "SportyNet"},
        {Pattern.compile("^nosso futebol$"), "Nosso Futebol"},
        {Pattern.compile("^dazn$"), "DAZN"},
        {Pattern.compile("^eleven(?: sports)?$"), "Eleven Sports"},
        {Pattern.compile("^globo$"), "Globo"},
        {Pattern.compile("^band$"), "Band"},
        {Pattern.compile("^sbt$"), "SBT"},
        {Pattern.compile("^record(?: tv)?$"), "Record"}
    };
    /**
     * Only one or two digits are accepted, so "espn 123" is not treated as a numbered channel.
     */
    public static final Pattern channelNumberPattern = Pattern.compile("^(sportv|espn|premiere) (\\d{1,2})$");
    public static final HashSet premiumChannelNames = new HashSet(Arrays.asList("Premiere", "Disney+", "Prime Video", "Max", "Paramount+", "Apple TV"));
    /**
     * Matches a premiere name followed by exactly one club suffix.
     */
    public static final Pattern premiereClubPattern = Pattern.compile("^premiere (?:clubes|clube|fc)$");
    /**
     * Cheap prefix filter before the regex table. The single-letter entry lets any string starting
     * with "n" through to the patterns.
     */
    public static final String[] channelPrefixes = new String[]{"sportv", "espn", "premiere", "band", "xsports", "n", "sportynet", "eleven", "dazn", "caze", "canal", "goat", "paramount", "amazon", "prime", "disney", "hbo", "max", "apple", "combate", "ufc", "globo", "sbt", "record", "tnt"};

    /**
     * Null maps to the empty string, so callers never need a null check.
     */
    public static String normalize(String name) {
        if (name == null) {
            return "";
        }

        String stripDiacritics = TitleParser.stripDiacritics(name.toLowerCase(Locale.ROOT));

        // Example: "SporTV 2 (HD)!" becomes "sportv 2 hd".
        return ChannelNameUtils.nonAlnumPattern.matcher(stripDiacritics).replaceAll(" ").trim();
    }

    public static String cleanName(String name) {
        String normalize = normalize(name);

        // Example: "BR: SporTV 2 FHD" normalizes to "br sportv 2 fhd", loses "br " and then "fhd",
        // and is trimmed to "sportv 2".
        return ChannelNameUtils.whitespacePattern.matcher(ChannelNameUtils.backupPattern.matcher(ChannelNameUtils.qualityPattern.matcher(ChannelNameUtils.brPrefixPattern.matcher(normalize).replaceFirst("")).replaceAll(" ")).replaceAll(" ")).replaceAll(" ").trim();
    }

    public static List premiereVariants(String name) {
        String cleanName = ChannelNameUtils.cleanName(name);
        // Any premiere club name yields all three club spellings, so one entry matches every
        // spelling. Numbered channels reuse channelVariants, and everything else gives an empty
        // list.
        return ChannelNameUtils.premiereClubPattern.matcher(cleanName).matches() ? Arrays.asList("premiere clubes", "premiere clube", "premiere fc") : ChannelNameUtils.channelNumberPattern.matcher(cleanName).matches() ? channelVariants(cleanName) : Collections.emptyList();
    }

    public static List channelVariants(String name) {
        String normalize = normalize(name);
        if (normalize.isEmpty()) {
            return Collections.emptyList();
        }

        // parseInt drops leading zeros, so "espn 03" and "espn 3" produce the same pair. Numbers
        // from 10 to 99 give two equal entries.
        Matcher matcher = ChannelNameUtils.channelNumberPattern.matcher(normalize);
        if (matcher.matches()) {
            int channelNumber = Integer.parseInt(matcher.group(2));
            // Both the plain and the zero-padded channel number
            return Arrays.asList(matcher.group(1) + " " + channelNumber, String.valueOf(matcher.group(1)) + " " + (channelNumber < 10 ? Strings.appendInt("0", channelNumber) : String.valueOf(channelNumber)));
        } else if (!normalize.equals("sportv") && !normalize.equals("espn")) {
            // A name that has a canonical alias returns no variants, leaving it to alias matching.
            // Other names are returned as their single normalized form.
            return !lookupChannelName(name).isEmpty() ? Collections.emptyList() : Collections.singletonList(normalize);
        } else {
            // A bare "sportv" or "espn" also searches as channel 1.
            return Arrays.asList(normalize, String.valueOf(normalize) + " 1");
        }
    }

    public static String lookupChannelName(String s) {
        String normalize = normalize(s);
        // Numbered names and bare sportv or espn are left to channelVariants, so they never get an
        // alias here.
        if (ChannelNameUtils.channelNumberPattern.matcher(normalize).matches() || normalize.equals("sportv") || normalize.equals("espn")) {
            return "";
        }

        for (Object[] array : ChannelNameUtils.channelAliasesLookup) {
            if (((Pattern) array[0]).matcher(normalize).matches()) {
                return (String) array[1];
            }
        }
        return "";
    }

    /**
     * Takes s as given, without normalizing it. s must be non-null and already lowercase and
     * space-normalized, because the patterns are lowercase and anchored.
     */
    public static String matchChannelAlias(String s) {
        boolean b = false;
        for (String str : ChannelNameUtils.channelPrefixes) {
            if (s.startsWith(str)) {
                b = true;
                break;
            }
        }
        if (!b) {
            return "";
        }

        for (Object[] array : ChannelNameUtils.channelAliases) {
            if (((Pattern) array[0]).matcher(s).matches()) {
                return (String) array[1];
            }
        }
        return "";
    }

    /**
     * 32 is the space character. A string with no space is returned as the same instance.
     */
    public static String removeSpaces(String s) {
        return (s.indexOf(32) < 0) ? s : s.replace(" ", "");
    }

    /**
     * Canonical Disney+ or Paramount+ is blocked unless the group itself names the plus service; a
     * null group counts as blocked. SBT and Record are blocked for spin-off titles or plus groups.
     * All other channels are never blocked.
     */
    public static boolean isBlockedChannel(String group, String title, String channel) {
        if ("Disney+".equals(channel) || "Paramount+".equals(channel)) {
            return group == null || !ChannelNameUtils.disneyParamountPlusPattern.matcher(group).find();
        } else if (!"SBT".equals(channel) && !"Record".equals(channel)) {
            return false;
        } else {
            // sbtRecordPattern has no (?i) flag, so title must be non-null and already lowercase
            // normalized. For example, "sbt news" is blocked but "SBT News" is not.
            return ChannelNameUtils.sbtRecordPattern.matcher(title).matches() || (group != null && ChannelNameUtils.sbtRecordPlusPattern.matcher(group).find());
        }
    }
}
