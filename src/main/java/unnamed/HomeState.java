/*
 * What HomeView keeps across a rebuild of the screen: the adult unlock, the search query, the tab,
 * the selected row and each row's remembered item index by row title.
 */
package unnamed;

import java.util.HashMap;

public final class HomeState {
    public boolean adultsUnlocked;
    public String query;
    public int tab;
    public int selectedRow;
    public HashMap scrollPositions = new HashMap();
}
