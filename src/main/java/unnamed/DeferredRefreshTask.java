/*
 * Deferred UI work of two kinds, chosen by the constructor: continuing a channel row's logo
 * loading at the next position, or installing movie and series results as a session's rows. At run
 * time each kind checks that the target still wants the result, by current id or by load
 * generation, and otherwise does nothing.
 */
package unnamed;

import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

public final class DeferredRefreshTask implements Runnable {
    public final int type;
    public final ViewGroup target;
    public final int sequence;
    public final ArrayList items;
    public final Serializable extra;

    public DeferredRefreshTask(MediaRowItem channelRow, String str, ArrayList arrayList, int i) {
        this.type = 0;
        this.target = channelRow;
        this.extra = str;
        this.items = arrayList;
        this.sequence = i;
    }

    public DeferredRefreshTask(HomeView session, int i, ArrayList arrayList, ArrayList arrayList2) {
        this.type = 1;
        this.target = session;
        this.sequence = i;
        this.items = arrayList;
        this.extra = arrayList2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaRowItem channelRow = (MediaRowItem) this.target;
                String str = channelRow.currentId;
                String str2 = (String) this.extra;
                // If the row has moved to another id since this was posted, the chain stops
                // instead of loading logos for the old id.
                if (str2.equals(str)) {
                    channelRow.loadLogoAt(this.sequence + 1, str2, this.items);
                    break;
                }
                break;
            default:
                HomeView session = (HomeView) this.target;
                int i = this.sequence;
                // Results from an older load, or ones arriving when the shown tab is no longer search (4), are
                // dropped.
                if (i == session.queryCounter.get() && session.tab == 4) {
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = this.items;
                    // An empty list adds no row, so there may be zero, one or two rows.
                    if (!arrayList2.isEmpty()) {
                        arrayList.add(new MediaSection("Filmes", arrayList2, false));
                    }
                    ArrayList arrayList3 = (ArrayList) this.extra;
                    if (!arrayList3.isEmpty()) {
                        arrayList.add(new MediaSection("Séries", arrayList3, false));
                    }
                    session.rows = arrayList;
                    session.selectedRow = 0;
                    session.rowMode = !session.searchMode && !arrayList.isEmpty();
                    // Saved scroll positions belong to the old rows, so they are cleared before
                    // layout starts from row 0.
                    session.rowScrollPositions.clear();
                    session.layoutRows(0);
                    if (session.rows.isEmpty()) {
                        session.showEmptyMessage();
                        break;
                    } else {
                        session.emptyView.setVisibility(8);
                        break;
                    }
                }
                break;
        }
    }
}
