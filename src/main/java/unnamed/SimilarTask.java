/*
 * Ranks catalogue titles by the genres they share with one title, on the similar executor: titles
 * of the same kind scoring above zero by GenreMatcher weight, best first, at most 40. The result
 * or the failure goes to its callback on the main thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class SimilarTask implements Runnable {
    public final CatalogManager repo;
    public final ResultCallback onResult;
    public final FilterState item;
    public final HashSet genres;
    public final List titles;
    public final ResultCallback onFailure;
    public final int kind;

    public SimilarTask(CatalogManager repo, ResultCallback onResult, FilterState item, HashSet genres, List titles, ResultCallback onFailure, int kind) {
        this.repo = repo;
        this.onResult = onResult;
        this.item = item;
        this.genres = genres;
        this.titles = titles;
        this.onFailure = onFailure;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            HashSet wanted = GenreMatcher.genresOf(item, genres);
            final HashMap scores = new HashMap();
            ArrayList ranked = new ArrayList();
            for (Object o : titles) {
                FilterState candidate = (FilterState) o;
                if (candidate == item || candidate.type != item.type) continue;
                int score = 0;
                for (Object g : candidate.selectedIds) {
                    if (wanted.contains(g)) score += GenreMatcher.weight((String) g);
                }
                if (score > 0) {
                    scores.put(candidate, score);
                    ranked.add(candidate);
                }
            }
            Collections.sort(ranked, (a, b) -> Integer.compare((Integer) scores.get(b), (Integer) scores.get(a)));
            final ArrayList result = new ArrayList(ranked.subList(0, Math.min(40, ranked.size())));
            repo.mainHandler.post(() -> onResult.accept(result));
        } catch (RuntimeException e) {
            repo.mainHandler.post(() -> onFailure.accept(e));
        }
    }
}
