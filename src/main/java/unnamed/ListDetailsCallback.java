/*
 * Receives the list details of one source of a detail page, merges them and loads the next source.
 */
package unnamed;

import java.util.ArrayList;

public final class ListDetailsCallback implements ResultCallback {
    public final DetailPageView page;
    public final int index;
    public final ArrayList list;

    public ListDetailsCallback(DetailPageView page, int index, ArrayList list) {
        this.page = page;
        this.index = index;
        this.list = list;
    }

    @Override
    public final void accept(Object result) {
        DetailPageView page = this.page;
        if (page.destroyed) return;
        if (result != null) page.mergeListInfo((MovieDetails) result);
        if (index + 1 >= list.size()) {
            page.listsLoaded = true;
            page.requestExternal();
            page.lookupCast();
        }
        page.loadSimilarItem(list, index + 1);
    }
}
