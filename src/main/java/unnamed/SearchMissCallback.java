/*
 * Person search from a detail page: when the search finds nobody (no result or an empty one),
 * tells the user on the status line.
 */
package unnamed;

public final class SearchMissCallback implements ResultCallback {
    public final int kind;
    public final InicioActionHandler navigator;
    public final FilterState item;

    public SearchMissCallback(int kind, InicioActionHandler navigator, FilterState item) {
        this.kind = kind;
        this.navigator = navigator;
        this.item = item;
    }

    @Override
    public final void accept(Object result) {
        if (result instanceof ProfileData && ((ProfileData) result).count > 0) return;
        navigator.activity.showStatus("N\u00e3o achei essa pessoa.");
    }
}
