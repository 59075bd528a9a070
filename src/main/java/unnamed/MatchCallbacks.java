/*
 * Connects a matches screen to components that report progress and status. Progress and completion
 * close the screen's overlay. The status callbacks either open a game's standings table or move
 * the selection to that game's channel entry. The three Object fields hold whatever the chosen
 * constructor stored, so each method casts them to the types it needs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class MatchCallbacks implements ProgressListener, StatusCallback {
	public Object section;
	public Object alternate;
	public Object owner;

	public MatchCallbacks(MatchesView owner, Object section, Object alternate) {
		this.owner = owner;
		this.section = section;
		this.alternate = alternate;
	}

	@Override
	public void onProgress(int percent) {
		// The overlay is dismissed on every progress report. The channel list also opens only when
		// the report is exactly 0, the toggle is enabled and the collection is non-null.
		MatchesView tab = (MatchesView) owner;
		tab.dismissOverlay();
		if (((ToggleState) section).enabled && percent == 0) {
			MediaCollection collection = (MediaCollection) alternate;
			if (collection != null) tab.openChannelList(collection);
		}
	}

	@Override
	public void onComplete() {
		((MatchesView) owner).dismissOverlay();
	}

	@Override
	public void openGameTable() {
		MatchesView parent = (MatchesView) owner;
		MatchesView.hideTeamSheet(parent);
		Section matchSection = (Section) section;
		// The detail view and tab are prepared and the selection is cleared first. Null title and
		// team names become empty strings, and every panel field is set before selectKey and
		// updateTabs run.
		parent.ensureDetail(0, matchSection.key);
		parent.selectTab(2, false);
		parent.selection = MatchesView.emptySelection;
		StandingsWidget standings = parent.detailPanel;
		String standingsKey = matchSection.key;
		String homeTeam = matchSection.game.homeTeam;
		String awayTeam = matchSection.game.awayTeam;
		String title = (String) alternate;
		standings.pendingTeam = title == null ? "" : title;
		standings.lastKey = standingsKey;
		standings.focusTeamOne = homeTeam == null ? "" : homeTeam;
		standings.focusTeamTwo = awayTeam == null ? "" : awayTeam;
		standings.pendingSelection = standingsKey;
		standings.pendingFocus = null;
		standings.autoSelect = true;
		standings.selectKey(standingsKey, false);
		parent.updateTabs();
		Strings.logAppendedTwo(new StringBuilder("jogos: tabela aberta pelo cartão do jogo ("), matchSection.key, ")");
	}

	@Override
	public void focusChannel(int from) {
		MatchesView tab = (MatchesView) owner;
		MatchesView.hideTeamSheet(tab);
		String id = ((Section) section).game.id;
		// Days are searched in list order, and channels in order within each day. The first entry
		// with a matching game id is selected, refreshed and activated; the message appears only
		// when no day contains it.
		for (int day = 0; day < tab.dayList.size(); day++) {
			for (int index = 0; index < ((ScheduleTab) tab.dayList.get(day)).channels.size(); index++) {
				if (((Section) ((ScheduleTab) tab.dayList.get(day)).channels.get(index)).game.id.equals(id)) {
					tab.selection = PlaylistUtils2.makeSelection(tab.dayList, day, index, from);
					tab.refresh(false);
					tab.activate(tab.selection);
					return;
				}
			}
		}
		tab.showMessage("Este canal saiu das suas listas.");
	}

	// Holds three empty collections: hash sets for kind 2, array lists otherwise.
	public MatchCallbacks(int kind) {
		switch (kind) {
			case 2:
				section = new HashSet<>();
				alternate = new HashSet<>();
				owner = new HashSet<>();
				return;
			default:
				section = new ArrayList<>();
				alternate = new ArrayList<>();
				owner = new ArrayList<>();
				return;
		}
	}

	public MatchCallbacks() {}
}
