/*
 * Cast lookup of a detail page: a name the search did not find is cached as an empty person, so
 * the page keeps it without photo and does not ask again.
 */
package unnamed;

public final class PersonMissCallback implements ResultCallback {
    public final int kind;
    public final DetailPageView page;
    public final String key;

    public PersonMissCallback(int kind, DetailPageView page, String key) {
        this.kind = kind;
        this.page = page;
        this.key = key;
    }

    @Override
    public final void accept(Object result) {
        if (page.destroyed || result instanceof ProfileData && ((ProfileData) result).count > 0) return;
        if (!page.castCache.containsKey(key)) page.castCache.put(key, new ProfileData());
    }
}
