/*
 * Refreshes whichever screen owns the container when a day key arrives. tabIndex 0 treats the
 * container as MainMenuView and any other value treats it as MatchesView, so the container must
 * really be that type or the cast throws ClassCastException.
 */
package unnamed;

import android.widget.FrameLayout;

public final class TabClickListener {

    public final int tabIndex;
    public final FrameLayout container;

    public TabClickListener(FrameLayout container, int tabIndex) {
        this.tabIndex = tabIndex;
        this.container = container;
    }

    public final void selectTab(String dayKey) {
        switch (tabIndex) {
            case 0: {
                MainMenuView owner = (MainMenuView) this.container;
                if ("hoje".equals(dayKey)) {
                    owner.updateDateText();
                }
                break;
            }
            default: {
                MatchesView owner = (MatchesView) this.container;
                // On tab 2 only the current day's key matters; a match reloads the header and,
                // when present, the standings panel.
                if (owner.selectedTab == 2) {
                    if (dayKey.equals(owner.currentDayKey())) {
                        owner.updateHeader(owner.repository.getSearchFilter(owner.currentDayKey()));
                        StandingsWidget standings = owner.detailPanel;
                        if (standings != null) {
                            standings.reloadTable();
                            standings.updateHeader();
                        }
                    }
                } else if (owner.selectedTab == 3
                        || dayKey.equals(MatchesView.dayKeys[owner.selectedTab])) {
                    // Reached for tab 3 with any key, or for another tab whose own dayKeys entry
                    // matches; because of the short-circuit, dayKeys is never indexed with 3.
                    owner.refreshHeaders();
                }
                break;
            }
        }
    }
}
