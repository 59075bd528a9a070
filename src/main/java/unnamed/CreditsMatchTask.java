/*
 * Scores the catalogue titles matched to a person's credits (QueuedJob kind 6) and hands the
 * ranked list to the ResultHandler2 on the catalog's main handler. Exact matches come before loose
 * ones; within each, a title's score is the sum of the vote counts of the credits that found it.
 * The title whose page asked is left out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class CreditsMatchTask implements Runnable {
    public final CatalogManager owner;
    public final List exactTitles;
    public final List looseTitles;
    public final List exactCounts;
    public final List looseCounts;
    public final FilterState current;
    public final ResultHandler2 handler;

    public CreditsMatchTask(CatalogManager owner, List exactTitles, List looseTitles, List exactCounts, List looseCounts, FilterState current, ResultHandler2 handler) {
        this.owner = owner;
        this.exactTitles = exactTitles;
        this.looseTitles = looseTitles;
        this.exactCounts = exactCounts;
        this.looseCounts = looseCounts;
        this.current = current;
        this.handler = handler;
    }

    @Override
    public final void run() {
        LinkedHashMap<FilterState, Long> scores = new LinkedHashMap<>();
        // Exact matches get a lead no vote count reaches, so they always rank first.
        add(scores, exactTitles, exactCounts, Integer.MAX_VALUE);
        add(scores, looseTitles, looseCounts, 0);
        ArrayList<FilterState> ranked = new ArrayList<>(scores.keySet());
        Collections.sort(ranked, (a, b) -> Long.compare(scores.get(b), scores.get(a)));
        owner.mainHandler.post(() -> handler.accept(ranked));
    }

    private void add(LinkedHashMap<FilterState, Long> scores, List titles, List counts, long bonus) {
        for (int i = 0; i < titles.size(); i++) {
            FilterState title = (FilterState) titles.get(i);
            if (title == current || (current != null && ProgressStore.cacheKey(title).equals(ProgressStore.cacheKey(current)))) {
                continue;
            }
            Long old = scores.get(title);
            long count = ((Integer) counts.get(i)).longValue();
            scores.put(title, old == null ? bonus + count : old + count);
        }
    }
}
