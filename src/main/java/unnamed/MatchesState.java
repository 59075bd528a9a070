/*
 * What MatchesView.saveState keeps so a rebuilt matches screen opens the same way: the tab, the
 * scroll position and the score toggle.
 */
package unnamed;

public final class MatchesState {
    public int selectedTab;
    public int scrollOffset;
    public boolean scoreBadge;
}
