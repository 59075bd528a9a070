/*
 * State of one HomeView poster prefetch: whether the title has list sources to ask (noSources),
 * whether a details request went out (handled, set through LookupFailure), and the 1.5-second
 * timeout. finish falls back to the title's own poster when no chosen one has arrived.
 */
package unnamed;

public final class PosterLookup {
    public final HomeView view;
    public final FilterState channel;
    public boolean noSources;
    public boolean handled;
    public final Runnable timeout;

    public PosterLookup(HomeView view, FilterState channel) {
        this.view = view;
        this.channel = channel;
        this.timeout = () -> finish(true);
    }

    // Sem fontes, a capa do próprio título vale já; com fontes, só quando o tempo acaba.
    public void finish(boolean timedOut) {
        if (!timedOut && !noSources) return;
        view.removeCallbacks(timeout);
        if (!view.posterCache.containsKey(ProgressStore.cacheKey(channel))) {
            view.showPlaceholder(channel, channel.sortKey);
        }
    }
}
