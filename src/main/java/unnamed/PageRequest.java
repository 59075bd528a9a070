/*
 * A paged request for the titles the metadata service recommends for one film or series: the
 * language of the page, the title's id and whether it is a series; url gives one page.
 */
package unnamed;

public final class PageRequest {
    public final String language;
    public final int id;
    public final boolean series;

    public PageRequest(String language, int id, boolean series) {
        this.language = language;
        this.id = id;
        this.series = series;
    }

    public final String url(int page) {
        return TmdbApi.buildUrl((series ? "/tv/" : "/movie/") + id + "/recommendations", "page", String.valueOf(page));
    }
}
