/*
 * Opens a team sheet from the games table. It looks in today's schedule for a game of the same
 * competition in which the team plays home or away, and passes that game, or null, to the new
 * TeamDetailView. It also resets the screen's selection and refreshes the screen.
 */
package unnamed;

/**
 * Team sheet actions of the games screen's table tab.
 */
public final class TeamSheetOpener {

    public final MatchesView screen;

    public TeamSheetOpener(MatchesView owner) { screen = owner; }

    /** Opens the team sheet from the table, with the team's game of today when one is found. */
    public void openTeamFromSchedule(String ref, Match rec) {
        // Only one sheet is opened at a time.
        if (screen.teamSheet != null) return;
        // Look for today's game of this team in the table's competition.
        LoadRequest snap = screen.repository.requestTable(ref);
        ChannelNoticeOption st = screen.repository.getSearchFilter("hoje");
        String recName = rec.name;
        Game gm = null;
        // The search needs the table's playlist, today's game list and a non-empty team name;
        // otherwise the game stays null.
        if (snap.playlist != null && st.schedule != null && !recName.isEmpty()) {
            for (Object option : st.schedule.options) {
                Game opt = (Game) option;
                // Games whose competition alias maps to a different id than the table's playlist
                // key are skipped.
                if (!snap.playlist.key.equals(CompetitionParser.idForAlias(opt.competition))) continue;
                // Home and away names are resolved to the table's team ids and compared with the
                // record's id.
                if (rec.id.equals(TeamNameUtils.resolveTeamName(snap.playlist, opt.homeName))
                        || rec.id.equals(TeamNameUtils.resolveTeamName(snap.playlist, opt.awayName))) {
                    gm = opt;
                    break;
                }
            }
        }
        MatchesView subject = screen;
        TeamDetailView sheet = new TeamDetailView(subject.getContext(), subject.settings,
                subject.teamSheetListener, subject.repository, ref, rec.name, rec.badge, null, gm, false, subject.scoreBadge,
                new TeamSheetListener(subject), rec.name);
        screen.showTeamSheet(sheet);
        AppUtil.logInfo("jogos: ficha do time aberta pela tabela");
    }

    /** Resets the selection and refreshes the screen. */
    public void resetFilter() {
        // refresh(true) runs right after the new selection is set.
        screen.selection = new EpisodeRef(-1, 2, 0);
        screen.refresh(true);
    }
}
