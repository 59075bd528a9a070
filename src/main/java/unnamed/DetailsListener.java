/*
 * Receives the details that HomeView prefetches for a title that may not be in the hero yet and
 * hands them to onDetailsLoaded, which merges them into the title's cached HeroMeta (or applies
 * them when the title is shown). Kind 1 also takes the details' poster as the title's chosen
 * poster when none was chosen yet; kind 0 is used when the poster is already known.
 */
package unnamed;

public final class DetailsListener implements ResultCallback {
    public final HomeView view;
    public final FilterState channel;
    public final int kind;

    public DetailsListener(HomeView view, FilterState channel, int kind) {
        this.view = view;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        if (!(result instanceof ContentSummary)) return;
        ContentSummary details = (ContentSummary) result;
        view.onDetailsLoaded(channel, details, true, false);
        if (kind == 1 && !details.posterUrl.isEmpty()
                && !view.posterCache.containsKey(ProgressStore.cacheKey(channel))) {
            view.showPlaceholder(channel, details.posterUrl);
        }
    }
}
