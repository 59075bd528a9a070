/*
 * Availability check given with each metadata lookup of HomeView.prefetchMeta: wanted while the
 * view draws and the title is not a locked adult one. Kind 0 (the details request) sets the
 * shared state's second flag, so no search is started besides it; kind 1 is the search.
 */
package unnamed;

public final class PrefetchFailure implements Availability {
    public final HomeView view;
    public final boolean[] state;
    public final FilterState channel;
    public final int kind;

    public PrefetchFailure(HomeView view, boolean[] state, FilterState channel, int kind) {
        this.view = view;
        this.state = state;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public boolean isAvailable() {
        if (view.suppressDraw || channel.sortedKeys.contains("Adultos") && !view.adultsUnlocked) return false;
        if (kind == 0) state[1] = true;
        return true;
    }
}
