/*
 * Cast lookup of a detail page: a found person goes into the page's cast cache under the
 * normalized name, and the cast is rebuilt so the photo and id show.
 */
package unnamed;

public final class PersonResultCallback implements ResultCallback {
    public final DetailPageView page;
    public final int kind;

    public PersonResultCallback(DetailPageView page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        if (page.destroyed || !(result instanceof ProfileData) || ((ProfileData) result).count <= 0) return;
        ProfileData person = (ProfileData) result;
        page.castCache.put(TitleNormalizer.normalize(person.title), person);
        page.applyExternal();
    }
}
