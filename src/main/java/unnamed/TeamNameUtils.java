/*
 * Matches team names to matches and navigates match positions within grouped content.
 * tokenizeTeamName reduces a name to a token list. resolveTeamName compares those tokens against
 * both team names of every Match in a ContentItem's items, in three progressively
 * looser passes, and returns an id only when a pass yields exactly one match. findTopSeed,
 * shiftPosition and findFirstInSet work on the same group and match structure, the last two
 * returning a [group, match] index pair. colorForCompetition and listNamesForFilter use static
 * tables that no method here modifies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TeamNameUtils {
    /**
     * Stop words are matched exactly and before abbreviation expansion, so a token produced by
     * expansion is never checked against this set.
     */
    public static final HashSet stopWords = new HashSet(Arrays.asList("fc", "cf", "ac", "sc", "ec", "afc", "cd", "ca", "cr", "club", "clube", "de", "do", "da", "dos", "das", "del", "the"));
    /**
     * Each pair maps a whole token (first) to its replacement (second). Both directions occur:
     * 'man' expands to 'manchester', while 'mineiro' shrinks to 'mg'.
     */
    public static final String[][] nameAbbreviations = new String[][]{{"man", "manchester"}, {"utd", "united"}, {"mineiro", "mg"}, {"paranaense", "pr"}, {"goianiense", "go"}, {"st", "saint"}};
    public static final String[] competitionNames = new String[]{"Champions League", "Libertadores", "Pré-Champions League", "Pré-Libertadores", "Europa League", "Sul-Americana", "Pré-Europa League", "Playoffs da Sul-Americana", "Conference League", "Pré-Conference League", "Rebaixamento", "Repescagem do rebaixamento", "Acesso", "Oitavas de final", "Quartas de final", "Repescagem do acesso", "Playoffs (cabeça de chave)", "Playoffs", "Eliminado"};
    /**
     * Parallel to competitionNames: index i of each array belongs together, so both must keep the
     * same length and order. Values are packed ARGB ints, and a high alpha byte makes them
     * negative in Java.
     */
    public static final int[] competitionColors = new int[]{-11694096, -11694096, -7686920, -7686920, -1007552, -1007552, -671110, -671110, -12598864, -8070706, -1750963, -1013155, -10958464, -10958464, -12601233, -5841780, -3890945, -5207320, -6526101};

    public static int colorForCompetition(String competition) {
        // Comparison is exact and case-sensitive. Null, an unlisted name, or a near miss such as a
        // different accent all fall through to the default color.
        if (competition != null) {
            for (int i = 0; i < competitionNames.length; i = i + 1) {
                if (competitionNames[i].equals(competition)) {
                    return competitionColors[i];
                }
            }
        }
        return -7367524; // Grey
    }

    public static ArrayList listNamesForFilter(LazyValue filter) {
        ArrayList names = new ArrayList();
        String[] competitionIds = CompetitionParser.COMPETITION_IDS;
        // Only the first 15 ids are considered, in array order, so the array must hold at least 15
        // entries.
        for (int i = 0; i < 15; i++) {
            String competitionId = competitionIds[i];
            // An active filter keeps only the ids it lists.
            if (filter != null && filter.initialized) {
                NamedDuration namedDurationFirstMatching = null;
                // filter.value is treated as a List of NamedDuration, and an id is kept when any
                // entry's label equals it. A null or inactive filter keeps all 15 ids.
                Iterator it = ((List) filter.value).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    NamedDuration namedDuration = (NamedDuration) it.next();
                    if (namedDuration.label.equals(competitionId)) {
                        namedDurationFirstMatching = namedDuration;
                        break;
                    }
                }
                if (namedDurationFirstMatching == null) {
                    continue;
                }
            }
            names.add(competitionId);
        }
        return names;
    }

    public static String resolveTeamName(ContentItem contentItem, String name) {
        String unrelated = "";
        ArrayList tokens = tokenizeTeamName(name);
        // A null item, or a name that tokenizes to nothing, returns the empty string without
        // scanning.
        if (contentItem != null && !tokens.isEmpty()) {
            // Pass 0: equal tokens; pass 1: one token set contains the other; pass 2: tokens are prefixes in order.
            for (int pass = 0; pass < 3; pass = pass + 1) {
                // Ids are collected per pass as a set, so a match found on both sides, or twice
                // across groups, counts once.
                HashSet matchIds = new HashSet();
                Iterator it = contentItem.items.iterator();
                while (it.hasNext()) {
                    Iterator it2 = ((NamedGroup) it.next()).items.iterator();
                    while (it2.hasNext()) {
                        Match match = (Match) it2.next();
                        for (int side = 0; side < 2; side = side + 1) {
                            ArrayList candidateTokens = tokenizeTeamName(side == 0 ? match.name : match.longName);
                            if (!candidateTokens.isEmpty()) {
                                boolean isSecondary = side == 1;
                                boolean containsAll = false;
                                if (pass == 0) {
                                    containsAll = candidateTokens.equals(tokens);
                                } else if (pass == 1) {
                                    // For the secondary team name the first tokens must match as well.
                                    if (!isSecondary || ((String) candidateTokens.get(0)).equals((String) tokens.get(0))) {
                                        HashSet tokenSet = new HashSet(tokens);
                                        HashSet candidateTokenSet = new HashSet(candidateTokens);
                                        // Either direction counts: tokens [manchester, united]
                                        // match a candidate [manchester, united, women] and also a
                                        // candidate [manchester].
                                        containsAll = candidateTokenSet.containsAll(tokenSet) || (tokenSet.containsAll(candidateTokenSet));
                                    }
                                } else if (tokens.size() >= 2 && candidateTokens.size() >= tokens.size() && ((String) tokens.get(0)).equals((String) candidateTokens.get(0))) {
                                    // Pass 2 needs at least two tokens, a candidate no shorter,
                                    // and an equal first token. Each later token must then be a
                                    // prefix of a candidate token, in order and without reuse. For
                                    // example, tokens [sao, pau] match [sao, paulo, sp] because
                                    // 'paulo' starts with 'pau' at index 1.
                                    containsAll = true;
                                    int indexCT = 1;
                                    for (int indexT = 1; indexT < tokens.size(); indexT = indexT + 1) {
                                        while (indexCT < candidateTokens.size()) {
                                            if (((String) candidateTokens.get(indexCT)).startsWith((String) tokens.get(indexT))) {
                                                break;
                                            }
                                            indexCT = indexCT + 1;
                                        }
                                        if (indexCT < candidateTokens.size()) {
                                            indexCT = indexCT + 1;
                                        } else {
                                            // A token with no prefix match among the remaining
                                            // candidate tokens rejects the whole candidate.
                                            containsAll = false;
                                            break;
                                        }
                                    }
                                }
                                if (containsAll) {
                                    matchIds.add(match.id);
                                    // unrelated keeps the last matching id. It is returned only
                                    // when the set holds exactly one id, so it is that id.
                                    unrelated = match.id;
                                }
                            }
                        }
                    }
                }
                // Exactly one match wins. Several make the name ambiguous and end the search with
                // an empty result instead of trying a looser pass; none moves on to the next pass.
                if (matchIds.size() == 1) {
                    return unrelated;
                } else if (matchIds.size() > 1) {
                    return "";
                }
            }
        }
        return "";
    }

    public static int indexOfTeamName(String name, List slots) {
        if (slots != null && name != null) {
            for (int i = 0; i < slots.size(); i = i + 1) {
                // Slots with an empty name are skipped and the first equal name wins; null inputs
                // or no match give -1.
                if (!((TeamSlot) slots.get(i)).name.isEmpty()) {
                    if (name.equals(((TeamSlot) slots.get(i)).name)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // Returns the only match with the lowest position of a single unnamed group, once all its matches
    // started at least two days ago and within three days of each other.
    public static Match findTopSeed(ContentItem contentItem, ParsedConfig parsedConfig, long nowMs) {
        // Applies only to content with a single group and an enabled config. Each match's start
        // time is the date of its first recent game (aliases), and any match without data or entries
        // aborts with null.
        if (contentItem != null && contentItem.items.size() == 1 && parsedConfig != null && parsedConfig.enabled) {
            List groups = contentItem.items;
            long minStartMs = Long.MAX_VALUE;
            long maxStartMs = Long.MIN_VALUE;
            Iterator it = ((NamedGroup) groups.get(0)).items.iterator();
            while (it.hasNext()) {
                ChannelRecord matchData = (ChannelRecord) parsedConfig.values.get(((Match) it.next()).id);
                if (matchData == null || matchData.aliases.isEmpty()) {
                    return null;
                }
                MatchData matchDataEntryFirst = (MatchData) matchData.aliases.get(0);
                long startMs = matchDataEntryFirst.date;
                minStartMs = Math.min(minStartMs, startMs);
                maxStartMs = Math.max(maxStartMs, startMs);
            }
            long msaThreshold = 172800000L;
            long msaThreshold2 = 259200000L;

            // The thresholds are two days and three days in milliseconds. The latest start must be
            // at least two days before nowMs, and the earliest and latest starts must be at most
            // three days apart.
            if (nowMs - maxStartMs >= msaThreshold && maxStartMs - minStartMs <= msaThreshold2) {
                NamedGroup namedGroupFirstMatching = (NamedGroup) groups.get(0);
                if (!namedGroupFirstMatching.name.isEmpty()) {
                    return null;
                }
                List matches = namedGroupFirstMatching.items;
                int matchCount = matches.size();
                if (matchCount < 4) {
                    return null;
                }
                Iterator it2 = matches.iterator();
                int managedIndexFinal = 0;
                Match topSeed = null;
                while (it2.hasNext()) {
                    Match candidate = (Match) it2.next();
                    // Every match must have round equal to (matchCount - 1) * 2, for example 6
                    // when there are four matches. It must also have config data whose next game is
                    // still null.
                    if (candidate.played != (matchCount - 1) * 2) {
                        return null;
                    }
                    ChannelRecord candidateData = (ChannelRecord) parsedConfig.values.get(candidate.id);
                    if (candidateData == null || candidateData.secondaryUrl != null) {
                        return null;
                    }
                    // Tracks the lowest position and how many matches share it. Positions 3, 1, 2,
                    // 4 end with topSeed at 1 and a count of 1. Positions 3, 1, 2, 1 end with a
                    // count of 2, so the method returns null.
                    if (topSeed != null) {
                        int matchPostitionFinal = candidate.position;
                        int bestPosition = topSeed.position;
                        if (matchPostitionFinal >= bestPosition) {
                            if (matchPostitionFinal == bestPosition) {
                                ++managedIndexFinal;
                            }
                            continue;
                        }
                    }
                    managedIndexFinal = 1;
                    topSeed = candidate;
                }
                if (managedIndexFinal == 1) {
                    return topSeed;
                }
            }
        }
        return null;
    }

    public static int[] shiftPosition(int[] arr, int groupIndex, int matchIndex, int shift) {
        // Counts per group are clamped at zero, so negative entries behave like empty groups; a
        // total of zero returns null.
        int total = 0;
        for (int group : arr) {
            total += Math.max(0, group);
        }
        if (total == 0) {
            return null;
        }
        int result = 0;
        int allIndex = 0;
        // An out-of-range group or match index leaves result at 0 and ignores shift, which maps to
        // the first slot of the first non-empty group.
        if (groupIndex >= 0 && groupIndex < arr.length && matchIndex >= 0 && matchIndex < arr[groupIndex]) {
            for (int indexGroup = 0; indexGroup < groupIndex; indexGroup++) {
                allIndex += Math.max(0, arr[indexGroup]);
            }
            allIndex += matchIndex;
            // Moving backward from the very first slot returns null instead of clamping; any other
            // overshoot clamps to the first or last slot.
            if (shift < 0 && allIndex == 0) {
                return null;
            }
            // With arr [2, 3], position (1, 0) is flat index 2. A shift of +2 gives 4, which maps
            // back to [1, 2]. A shift of +5 from (1, 2) gives 9, which also clamps to total - 1 =
            // 4.
            result = Math.max(0, Math.min(total - 1, allIndex + shift));
        }
        int indexManaged = result;
        // The flat index is mapped back by subtracting each group's clamped count until it falls
        // inside a group.
        for (int elem = 0; elem < arr.length; elem++) {
            int max = Math.max(0, arr[elem]);
            if (indexManaged < max) {
                return new int[]{elem, indexManaged};
            }
            indexManaged -= max;
        }
        return new int[]{arr.length - 1, Math.max(0, arr[arr.length - 1] - 1)};
    }

    public static int[] findFirstInSet(ContentItem contentItem, Set set) {
        if (contentItem != null && set != null && !set.isEmpty()) {
            // Scans groups and then matches in order, so the first match whose id is in the set
            // wins. Null inputs, an empty set or no hit give null.
            for (int groupIndex = 0; groupIndex < contentItem.items.size(); groupIndex = groupIndex + 1) {
                for (int matchIndex = 0; matchIndex < ((NamedGroup) contentItem.items.get(groupIndex)).items.size(); matchIndex = matchIndex + 1) {
                    if (set.contains(((Match) ((NamedGroup) contentItem.items.get(groupIndex)).items.get(matchIndex)).id)) {
                        return new int[]{groupIndex, matchIndex};
                    }
                }
            }
        }
        return null;
    }

    public static ArrayList tokenizeTeamName(String teamName) {
        ArrayList tokens = new ArrayList();
        // normalizeAlias prepares the text before it is split on single spaces; an empty result
        // yields an empty list.
        String normalized = CompetitionParser.normalizeAlias(teamName);
        if (!normalized.isEmpty()) {
            String[] pieces = normalized.split(" ");
            int length = pieces.length;
            for (int index = 0; index < length; index = index + 1) {
                String token = pieces[index];
                // The inner loop does not stop at a hit, but no replacement is itself a key, so
                // each token changes at most once. For example, a normalized 'fc man utd' becomes
                // [manchester, united].
                if (!stopWords.contains(token)) {
                    for (String[] abbreviationEntry : nameAbbreviations) {
                        if (abbreviationEntry[0].equals(token)) {
                            token = abbreviationEntry[1];
                        }
                    }
                    tokens.add(token);
                }
            }
        }
        return tokens;
    }
}
