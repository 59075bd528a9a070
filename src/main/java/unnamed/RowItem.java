/*
 * One row of a title page's episode panel (DetailPageView.seasonRows): its tab title, the item
 * selected in it, the strip view that slides when the selection moves, and its cells. The key
 * routing in InicioActivity moves between the tab row and these rows.
 */
package unnamed;

import android.view.View;

public final class RowItem {
    public String title = "";
    public int selectedIndex;
    public View contentView;
    public View[] cells = new View[0];
}
