/*
 * Availability check given with each lookup of a HomeView poster prefetch: the lookup is still
 * wanted while the view draws. Kind 0 (the details request) marks the PosterLookup handled, so
 * no search is started besides it; kind 1 is the search.
 */
package unnamed;

public final class LookupFailure implements Availability {
    public final HomeView view;
    public final PosterLookup lookup;
    public final FilterState channel;
    public final int kind;

    public LookupFailure(HomeView view, PosterLookup lookup, FilterState channel, int kind) {
        this.view = view;
        this.lookup = lookup;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public boolean isAvailable() {
        if (view.suppressDraw) return false;
        if (kind == 0) lookup.handled = true;
        return true;
    }
}
