/*
 * Orders ListEntry candidates by a chain of keys, each consulted only when every earlier one ties.
 * Entries not shown today come first (false sorts before true), then those not on cooldown, then
 * the lower rank value, then those whose key is not on cooldown, then the higher score. Both maps
 * must hold every compared entry, because a missing one yields null and unboxing it throws.
 */
package unnamed;

import java.util.Comparator;
import java.util.HashMap;

// Ordena candidatos: exibidos hoje, em espera, posicao, chave em espera e, por fim, maior nota primeiro.
public final class CandidateComparator implements Comparator {
    public final LiveSources scorer;
    public final long time;
    public final HashMap rank;
    public final HashMap score;

    public CandidateComparator(LiveSources scorer, long time,
                               HashMap rank, HashMap score) {
        this.scorer = scorer;
        this.time = time;
        this.rank = rank;
        this.score = score;
    }

    @Override
    public final int compare(Object left, Object right) {
        ListEntry first = (ListEntry) left;
        ListEntry second = (ListEntry) right;
        LiveSources scorer = this.scorer;
        long time = this.time;
        int seen = Boolean.compare(scorer.wasShownToday(first, time), scorer.wasShownToday(second, time));
        if (seen != 0) return seen;
        int cooled = Boolean.compare(scorer.isOnCooldown(first, time), scorer.isOnCooldown(second, time));
        if (cooled != 0) return cooled;
        HashMap<ListEntry, Integer> rank = this.rank;
        int rankDiff = Integer.compare(rank.get(first), rank.get(second));
        if (rankDiff != 0) return rankDiff;
        int keyFailure = Boolean.compare(scorer.isKeyOnCooldown(time, first.key), scorer.isKeyOnCooldown(time, second.key));
        if (keyFailure != 0) return keyFailure;
        HashMap<ListEntry, Double> score = this.score;
        // Arguments are swapped so the higher score sorts first, e.g. 0.9 before 0.4.
        return Double.compare(score.get(second), score.get(first));
    }
}
