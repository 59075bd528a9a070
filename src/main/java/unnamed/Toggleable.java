/*
 * Poster state of one HomeView row slot while its two lookups (search and full details) answer:
 * each stores the poster path it found and its ready flag; refresh then shows the best one on
 * the slot when the slot is active and its row is not the selected one.
 */
package unnamed;

public final class Toggleable {
    public final HomeView view;
    public final int position;
    public final String key;
    public boolean active;
    public boolean ready;
    public boolean detailsReady;
    public String primaryGenre = "";
    public String secondaryGenre = "";

    public Toggleable(HomeView view, int position, String key) {
        this.view = view;
        this.position = position;
        this.key = key;
    }

    // Full details win over the search result; force repeats the load even for the same URL.
    public void refresh(boolean force) {
        if (!active || view.selectedRow == position || view.suppressDraw) return;
        String path = detailsReady && secondaryGenre != null && !secondaryGenre.isEmpty() ? secondaryGenre : primaryGenre;
        if (path == null || path.isEmpty()) return;
        String url = PlaylistUtils2.posterUrl(path, view.imageSizeParam());
        if (url.isEmpty() || (!force && url.equals(view.posterCache.get(key)))) return;
        view.posterCache.put(key, url);
        view.prefetchPoster(key, url);
    }
}
