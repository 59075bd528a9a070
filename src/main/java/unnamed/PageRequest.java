/*
 * A paged request for the titles the metadata service recommends for one film or series: the
 * language of the page, the title's id and whether it is a series; getLabel gives one page's address.
 */
package unnamed;

public final class PageRequest implements LabelSource {
    public final String language;
    public final int id;
    public final boolean series;

    public PageRequest(String language, int id, boolean series) {
        this.language = language;
        this.id = id;
        this.series = series;
    }

    @Override
    public final String getLabel(int page) {
        return TmdbApi.buildUrl((series ? "/tv/" : "/movie/") + id + "/recommendations", "page", String.valueOf(page));
    }
}
