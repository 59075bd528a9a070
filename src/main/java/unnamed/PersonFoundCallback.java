/*
 * Person search from a detail page: when the person is found, the person's titles are looked up
 * in the user's lists (InicioActivity.findInLists), with the role the page showed.
 */
package unnamed;

import app.nortavo.filmes.InicioActivity;

public final class PersonFoundCallback implements ResultCallback {
    public final InicioActionHandler navigator;
    public final int kind;
    public final FilterState item;
    public final ProfileData person;

    public PersonFoundCallback(InicioActionHandler navigator, int kind, FilterState item, ProfileData person) {
        this.navigator = navigator;
        this.kind = kind;
        this.item = item;
        this.person = person;
    }

    @Override
    public final void accept(Object result) {
        if (!(result instanceof ProfileData) || ((ProfileData) result).count <= 0) return;
        ProfileData found = (ProfileData) result;
        if (found.subtitle.isEmpty()) found.subtitle = person.subtitle;
        InicioActivity.findInLists(navigator.activity, found, item);
    }
}
