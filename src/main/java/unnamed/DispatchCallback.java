/*
 * Handles two kinds of asynchronous result, chosen by which constructor was used. Kind 0 merges
 * one season summary into a movie detail view. Kind 1 expands a lookup into one cached query per
 * collection. The fields target, owner and data mean different things for each kind and are cast
 * back in accept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DispatchCallback implements ResultCallback {
    /**
     * The season constructor sets 0 and the repository constructor sets 1; any value other than 0
     * takes the default branch.
     */
    public final int kind;
    public final Object target;
    public final int index;
    public final Object owner;
    public final Object data;

    public DispatchCallback(final MovieDetailView target,
                                   final int[] owner,
                                   final ContentSummary[] data,
                                   final int index) {
        this.kind = 0;
        this.target = target;
        this.owner = owner;
        this.data = data;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void accept(final Object result) {
        switch (kind) {
            case 0: {
                final ContentSummary summary = (ContentSummary) result;
                final MovieDetailView view = (MovieDetailView) target;
                // A detached view drops the result without touching the pending counter.
                if (view.pending) {
                    return;
                }
                final int[] pending = (int[]) owner;
                // pending is a one-element counter shared by every season callback of one view,
                // and each result decrements it, empty or not.
                pending[0]--;
                // Each non-empty season goes into its own slot, and the merge is rebuilt from all
                // filled slots, so results can arrive in any order. For example, with three slots
                // and only slot 2 filled, the merged list holds one summary.
                if (summary != null && !summary.sections.isEmpty()) {
                    final ContentSummary[] seasons = (ContentSummary[]) data;
                    seasons[index] = summary;
                    ArrayList<ContentSummary> list = new ArrayList<>();
                    for (ContentSummary season : seasons) {
                        if (season != null) {
                            list.add(season);
                        }
                    }
                    view.seasonInfo = MediaUtils2.mergeEpisodeLists(list);
                    view.post(new DetailsTask(view, 0));
                } else if (pending[0] == 0 && view.seasonInfo == null) {
                    view.seasonsEmpty = true;
                    view.post(new DetailsTask(view, 0));
                }
                break;
            }
            default: {
                final CatalogManager repository = (CatalogManager) target;
                List<Integer> candidates = new ArrayList<>();
                if (result != null) {
                    for (Integer id : (List<Integer>) result) {
                        // Here index is an id to exclude, and every other id in the result becomes
                        // a candidate.
                        if (id.intValue() != index) {
                            candidates.add(id);
                        }
                    }
                }
                final PlaybackResultHandler result2 = (PlaybackResultHandler) owner;
                final QueryState lookupState = (QueryState) data;
                // With a null result, or with no ids left after the exclusion, the original state
                // goes straight to the handler.
                if (candidates.isEmpty()) {
                    result2.accept(lookupState);
                    return;
                }
                // Uma consulta por coleção; o resultado só é entregue quando todas terminarem
                QueryState lookupCollections = new QueryState();
                String query = lookupState.query;
                String normalized = PlaylistUtils2.normalizeTitle(query);
                // The normalized title is used when it is non-empty; otherwise the raw query is
                // kept, with null turned into an empty string.
                if (normalized.isEmpty()) {
                    if (query == null) {
                        query = "";
                    }
                } else {
                    query = normalized;
                }
                lookupCollections.query = query;
                lookupCollections.results.addAll(lookupState.results);
                // One counter is shared by every ResultHandler2 created here; for example, three
                // collections start it at 3.
                int[] pending2 = new int[]{candidates.size()};
                for (Integer collectionId : candidates) {
                    repository.fetchCached(
                            TmdbApi.collectionUrl(collectionId),
                            new ErrorCode(19),
                            new ResultHandler2(lookupCollections, 2, pending2, result2));
                }
                break;
            }
        }
    }

    public DispatchCallback(final CatalogManager target,
                                   final int index,
                                   final PlaybackResultHandler owner,
                                   final QueryState data) {
        this.kind = 1;
        this.target = target;
        this.index = index;
        this.owner = owner;
        this.data = data;
    }
}
