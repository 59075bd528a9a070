/*
 * Records what happened to each source during one playback attempt and turns that into a
 * Portuguese failure message. recordAttempt and recordNoResponse update the counters and name sets
 * as sources are tried, and recordNoResponse credits whichever source recordAttempt saw last.
 * buildFailureMessage reads those counters and sets to choose among several wordings. reset clears
 * everything before the next attempt. The sets keep insertion order, so sources appear in messages
 * in the order they were first tried.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Collects per-source outcomes of a playback attempt and phrases the failure
 * message shown when nothing could be played.
 */
public final class EpisodeAvailabilityTracker {
    /**
     * These sets hold trimmed, non-blank names only, and a repeated name is stored once. Their
     * iteration order is the order in which each name was first added.
     */
    public final LinkedHashSet sourceNames = new LinkedHashSet();
    public final LinkedHashSet busySourceNames = new LinkedHashSet();
    public final LinkedHashSet unusedSourceNames = new LinkedHashSet();
    public final LinkedHashSet noResponseNames = new LinkedHashSet();
    public final LinkedHashSet refusedNames = new LinkedHashSet();
    /**
     * These counters are independent of the sets: an attempt with a blank name is counted but
     * never named.
     */
    public int pendingCount;
    public int attemptCount;
    public int successCount;
    public int errorCount;
    public int noResponseCount;
    /** Sources given up because the TV's decoder stayed busy (PlayerActivity failure kind 7). */
    public int decoderFailures;
    public boolean finished;
    /**
     * recordNoResponse uses this to know which source to blame, so it is meaningful only after a
     * recordAttempt.
     */
    public String lastSourceName = "";

    /**
     * Joins names with ", " and puts " e " before the last one. For example, [a X, a Y, a Z]
     * becomes "a X, a Y e a Z", a single name comes back unchanged, and an empty list gives "".
     */
    public static String joinNames(ArrayList names) {
        StringBuilder result = new StringBuilder();
        int lastIndex = names.size() - 1;
        int index = 0;
        for (Object nameObject : names) {
            String name = (String) nameObject;
            // The first element gets no separator. With two names, index 1 is already lastIndex,
            // so only " e " is used.
            result.append(index == 0 ? "" : index == lastIndex ? " e " : ", ").append(name);
            index++;
        }
        return result.toString();
    }

    /**
     * Prefixes each name with "a " and joins them. For example, {X, Y} gives "a X e a Y", or "A X
     * e a Y" when capitalize is set.
     */
    public static String describeNameSet(LinkedHashSet names, boolean capitalize) {
        ArrayList phrases = new ArrayList();
        for (Object nameObject : names) {
            String name = (String) nameObject;
            phrases.add("a " + name);
        }
        String result = joinNames(phrases);
        // Every caller in this class checks that the set is non-empty first, so a first character
        // always exists to capitalize.
        return capitalize ? Character.toUpperCase(result.charAt(0)) + result.substring(1) : result;
    }

    /**
     * The branch is chosen by whether any named source was recorded, whether this was an episode
     * check, and whether every attempt has settled.
     */
    public final String buildFailureMessage(boolean wasEpisodeCheck) {
        if (!sourceNames.isEmpty()) {
            // The shared busy sentence starts with its own leading space, so callers can append it
            // directly. It is empty when no source was busy.
            String busySummary = busySourceNames.isEmpty() ? "" : " "
                    + describeNameSet(busySourceNames, true)
                    + (busySourceNames.size() == 1 ? " está com todas as telas em uso em outro aparelho."
                            : " estão com todas as telas em uso em outros aparelhos.");
            if (wasEpisodeCheck) {
                // This branch covers "not settled": either no attempt was recorded or outcomes are
                // still missing. For example, 3 attempts with 1 success and 1 error gives 2 < 3,
                // so the generic "couldn't play" wording is used.
                if (attemptCount <= 0
                        || successCount + errorCount + noResponseCount < attemptCount) {
                    if (sourceNames.size() == 1) {
                        // When the only source is also the only busy one, the busy clause is
                        // folded into the sentence instead of repeating the name through
                        // busySummary.
                        if (busySourceNames.size() == 1 && sourceNames.equals(busySourceNames)) {
                            return "Não consegui tocar agora " + describeSources()
                                    + ": está com todas as telas em uso em outro aparelho."
                                    + " Tente outra versão ou mais tarde.";
                        }
                    }
                    return "Não consegui tocar agora " + describeSources() + "." + busySummary
                            + " Tente outra versão ou mais tarde.";
                }
                // Every attempt settled and none failed, so the sources answered but lack the
                // episode.
                if (errorCount == 0 && noResponseCount == 0) {
                    return "Nenhuma lista tem este episódio agora." + busySummary;
                }

                // Each name is kept in exactly one reason, with refusal taking precedence over no
                // response, and no response over "doesn't have it". For example, unused {A, B}
                // with noResponse {B} yields answered {A} and noResponse {B}.
                ArrayList reasons = new ArrayList();
                LinkedHashSet refused = new LinkedHashSet(refusedNames);
                LinkedHashSet noResponse = new LinkedHashSet(noResponseNames);
                LinkedHashSet answered = new LinkedHashSet(unusedSourceNames);
                noResponse.removeAll(refused);
                answered.removeAll(refused);
                answered.removeAll(noResponse);

                if (!answered.isEmpty()) {
                    reasons.add(describeNameSet(answered, false)
                            + (answered.size() == 1 ? " não tem" : " não têm")
                            + " este episódio");
                }
                if (!noResponse.isEmpty()) {
                    reasons.add(describeNameSet(noResponse, false)
                            + (noResponse.size() == 1 ? " não respondeu" : " não responderam"));
                }
                if (!refused.isEmpty()) {
                    reasons.add(describeNameSet(refused, false)
                            + (refused.size() == 1 ? " recusou o acesso" : " recusaram o acesso"));
                }
                // If every set is empty, errors were counted without names, and a generic retry
                // message is used.
                if (reasons.isEmpty()) {
                    return "Não consegui tocar agora " + describeSources() + "." + busySummary
                            + " Tente de novo daqui a pouco.";
                }

                StringBuilder reasonText = new StringBuilder();
                int lastIndex = reasons.size() - 1;
                int index = 0;
                for (Object reasonObject : reasons) {
                    String reason = (String) reasonObject;
                    // Reasons are joined with ", e " before the last one, unlike joinNames. For
                    // example: "a A não tem este episódio, e a B não respondeu".
                    reasonText.append(index == 0 ? "" : index == lastIndex ? ", e " : ", ").append(reason);
                    index++;
                }
                String primaryMessage = Character.toUpperCase(reasonText.charAt(0))
                        + reasonText.substring(1) + " agora.";
                // This is true only when nothing succeeded, nothing errored and nothing was busy.
                // It switches the closing hint to the subscription check.
                boolean sawNoResponse = errorCount == 0 && successCount == 0 && busySourceNames.isEmpty();
                // This covers a single refused source that is also the only busy one and gives the
                // only reason. The screen-in-use clause replaces busySummary, so the name is not
                // stated twice.
                if (!busySummary.isEmpty() && refused.size() == 1 && busySourceNames.size() == 1
                        && refused.equals(busySourceNames) && reasons.size() == 1) {
                    return Character.toUpperCase(reasonText.charAt(0)) + reasonText.substring(1)
                            + " agora: está com todas as telas em uso em outro aparelho."
                            + " Tente de novo daqui a pouco.";
                }
                return primaryMessage + busySummary
                        + (sawNoResponse ? " Confira se a assinatura está em dia ou tente de novo daqui a pouco."
                        : " Tente de novo daqui a pouco.");
            }
            // This is the non-episode-check path, using the same single-busy-source special case
            // as above.
            if (sourceNames.size() == 1 && busySourceNames.size() == 1 && sourceNames.equals(busySourceNames)) {
                return "Não consegui tocar agora " + describeSources()
                        + ": está com todas as telas em uso em outro aparelho."
                        + " Tente outra versão ou mais tarde.";
            } else {
                return "Não consegui tocar agora " + describeSources() + "." + busySummary
                        + " Tente outra versão ou mais tarde.";
            }
        } else if (wasEpisodeCheck && attemptCount > 0
                && successCount + errorCount + noResponseCount >= attemptCount) {
            // Attempts happened but none carried a name, so only the counts drive the wording.
            if (errorCount == 0 && noResponseCount == 0) {
                return "Nenhuma lista tem este episódio agora.";
            }
            // As a trace, 2 successes, 0 errors and 1 no-response falls through to "As listas que
            // abriram não têm este episódio, e as outras recusaram o acesso".
            return noResponseCount == 0
                    ? (successCount == 0
                            ? "As listas não responderam agora. Tente de novo daqui a pouco."
                            : "As listas que responderam não têm este episódio, e as outras não responderam agora. Tente de novo daqui a pouco.")
                    : (successCount == 0 && errorCount == 0
                            ? "As listas recusaram o acesso agora. Confira se a assinatura está em dia ou tente de novo daqui a pouco."
                            : (successCount == 0
                                    ? ("As listas "
                                            + (errorCount <= 0 ? "recusaram o acesso" : "não responderam ou recusaram o acesso")
                                            + " agora. Tente de novo daqui a pouco.")
                                    : ("As listas que abriram não têm este episódio, e as outras "
                                    + (errorCount <= 0 ? "recusaram o acesso" : "não responderam ou recusaram o acesso")
                                    + " agora. Tente de novo daqui a pouco.")));
        } else {
            // This is reached when no source was named and either this was not an episode check or
            // not all attempts have settled.
            return "Não consegui tocar agora em nenhuma lista. Tente outra versão ou mais tarde.";
        }
    }

    /**
     * This increments errorCount rather than noResponseCount. The name is recorded only if the
     * preceding recordAttempt had a non-blank name.
     */
    public final void recordNoResponse() {
        errorCount++;
        if (!lastSourceName.isEmpty()) {
            noResponseNames.add(lastSourceName);
        }
    }

    /**
     * Builds the same joined form as describeNameSet, but with "pela " and no capitalization. For
     * example, "pela X e pela Y".
     */
    public final String describeSources() {
        ArrayList phrases = new ArrayList();
        for (Object nameObject : sourceNames) {
            String name = (String) nameObject;
            phrases.add("pela " + name);
        }
        return joinNames(phrases);
    }

    /**
     * attemptCount grows even for a null, blank or repeated name, so it can exceed the number of
     * distinct names.
     */
    public final void recordAttempt(String sourceName, boolean isBusy) {
        attemptCount++;
        // The name is trimmed, so " X " and "X" count as one source. A null name becomes "" and is
        // not recorded in any set.
        lastSourceName = sourceName == null ? "" : sourceName.trim();
        if (!lastSourceName.isEmpty()) {
            sourceNames.add(lastSourceName);
            // A source is marked busy only when it has a usable name.
            if (isBusy) {
                busySourceNames.add(lastSourceName);
            }
        }
    }

    /**
     * lastSourceName is cleared too, so a recordNoResponse that arrives before the next
     * recordAttempt is not charged to the previous source.
     */
    public final void reset() {
        pendingCount = 0;
        attemptCount = 0;
        successCount = 0;
        errorCount = 0;
        noResponseCount = 0;
        decoderFailures = 0;
        finished = false;
        sourceNames.clear();
        busySourceNames.clear();
        unusedSourceNames.clear();
        noResponseNames.clear();
        refusedNames.clear();
        lastSourceName = "";
    }
}
