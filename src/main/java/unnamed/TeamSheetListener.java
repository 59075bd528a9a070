/*
 * Actions of a team sheet opened from the matches screen: a route button (its index) opens that
 * channel of the sheet's game, and "Tabela completa" opens the standings of the sheet's competition.
 */
package unnamed;

public final class TeamSheetListener implements ProgressListener {
    public final MatchesView screen;

    public TeamSheetListener(MatchesView screen) {
        this.screen = screen;
    }

    @Override
    public void focusChannel(int route) {
        TeamDetailView sheet = screen.teamSheet;
        if (sheet == null || sheet.routes == null || route < 0 || route >= sheet.routes.channels.size()) return;
        MediaCollection channels = (MediaCollection) sheet.routes.channels.get(route);
        MatchesView.hideTeamSheet(screen);
        screen.openMatch(sheet.routes, channels);
    }

    @Override
    public void openGameTable() {
        TeamDetailView sheet = screen.teamSheet;
        if (sheet == null) return;
        String key = sheet.teamKey;
        MatchesView.hideTeamSheet(screen);
        screen.ensureDetail(0, key);
        screen.selectTab(2, false);
        screen.detailPanel.selectKey(key, false);
    }
}
