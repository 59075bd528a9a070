/*
 * Routes a view click to one of many owner screens by mode, passing the position fixed at
 * construction. Mode decides both the owner's type, cast in onClick, and what position means: a
 * tab, an option, a team, a season, a key or a row slot. Most branches first update the owner's
 * selection state and then redraw or open content, so the owner's fields must be set up before any
 * click arrives.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerActivity;

import java.util.List;

// Classe: ItemClickListener2
// Caminho da classe: unnamed/ItemClickListener2.java

public final class ItemClickListener2 implements View.OnClickListener{
    public final int mode;
    public final Object owner;
    public final int position;
    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Mode 0 only reports the position as progress.
            case 0: ((StatusCallback) owner).onProgress(position); break;
            case 1: {
                InicioActivity activity = (InicioActivity) owner;
                int selected = activity.focusIndex;
                // Clicking the tab that is already selected skips showSettingsSection, but focus is still
                // moved below.
                if (selected != position) {
                    activity.showSettingsSection(position);
                }
                // with D-pad navigation, move focus into the tab's content
                if (!view.isInTouchMode() && activity.gridLayout != null) {
                    for (int i = 0; i < activity.gridLayout.getChildCount(); i++) {
                        // Only the first focusable child receives focus; if no child is focusable,
                        // focus does not move.
                        if (activity.gridLayout.getChildAt(i).isFocusable()) {
                            activity.gridLayout.getChildAt(i).requestFocus();
                            return;
                        }
                    }
                }
                break;
            }
            case 2: {
                ActivationView activationView = (ActivationView) owner;
                NavigationState state = activationView.state;
                // Clicks are ignored while a login is pending or the app must be updated, and only
                // enabled options 0 to 2 can be chosen.
                if (!activationView.loginPending && !state.isEnded) {
                    if (position >= 0 && position <= 2 && state.canSelect(position)) {
                        state.selectedIndex = position;
                        // focusIndex is cleared to -1 before the option is selected with both
                        // flags set to true.
                        state.focusIndex = -1;
                        activationView.showStep(position, true, true);
                    }
                }
                break;
            }
            case 3: {
                CarouselRow row = (CarouselRow) owner;
                DiscoverView screen = row.view;
                // The click is dropped while a grid or an overlay is open, or when the row has no
                // items.
                if (screen.detailView == null && screen.overlays.isEmpty() && row.rowData != null) {
                    screen.hideKeyboard();
                    GroupHolder items = row.rowData;
                    SlotStore positions = row.tracker;
                    int itemIndex;
                    // position is an on-screen slot that positions.ids maps to an item index; an
                    // out-of-range slot gives -1, so nothing opens.
                    if (position >= 0 && position < positions.ids.length) {
                        itemIndex = positions.ids[position];
                    } else {
                        itemIndex = -1;
                    }
                    if (itemIndex >= 0 && itemIndex < items.size()) {
                        // A genre (hero) row opens the genre's grid. A title card opens a detail
                        // overlay only when it has metadata and the screen is still open.
                        if (items.hasSubset()) {
                            screen.showDetail((ListEntry2) items.adaptiveTrackIndices.get(itemIndex), null, 0, null);
                        } else {
                            ResultItem group = (ResultItem) items.tracks.get(itemIndex);
                            if (group != null) {
                                screen.hideKeyboard();
                                ChannelSource series = group.source;
                                if (series != null && !screen.destroyed) {
                                    Context context = screen.getContext();
                                    PlayerUiListener listener = screen.listener;
                                    CatalogManager catalog = screen.repository;
                                    screen.pushOverlay(new MovieDetailView(context, catalog, listener, series));
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                MatchesView matchesView = (MatchesView) owner;
                // A new EpisodeRef records the position before the team is selected and the
                // view is refreshed.
                matchesView.selection = new EpisodeRef(-1, position, 0);
                matchesView.selectTeam(position, true);
                matchesView.refresh(true);
                break;
            }
            case 5: {
                NoticeView noticeView = (NoticeView) owner;
                noticeView.focused = false;
                // Positions become negative selection codes: position 0 gives -10 and position 3
                // gives -13.
                noticeView.selection = -10 - position;
                noticeView.refreshSelection();
                break;
            }
            case 6: {
                SeasonPickerView picker = (SeasonPickerView) owner;
                // The tapped season is selected and its episodes are rebuilt at once (no 120 ms
                // delay as with the keys), starting again at the first episode.
                picker.setSelectedSeason(position);
                picker.removeCallbacks(picker.scrollRunnable);
                if (picker.loadedSeason != picker.selectedSeason) {
                    picker.rebuildEpisodes();
                }
                picker.focusedEpisode = 0;
                picker.updateSeasonFocus();
                picker.loadVisibleImages();
                break;
            }
            case 7: {
                PlayerActivity activity = (PlayerActivity) owner;
                // The action runs right after qualityFocus is set, so it can read the new
                // selection; position must be a valid index into qualityActions.
                int i = activity.qualityFocus = position;
                ((Runnable) activity.qualityActions.get(i)).run();
                break;
            }
            case 8: {
                PinPadView pinPad = (PinPadView) owner;
                // The pressed key is stored on the view, and pressSelectedKey reads it from there.
                pinPad.selectedKey = position;
                pinPad.pressSelectedKey();
                break;
            }
            case 9: {
                StandingsWidget widget = (StandingsWidget) owner;
                widget.clearAutoSelect();
                widget.pendingFocus = null;
                String s = "";
                widget.pendingTeam = "";
                List entries;
                // The strip (no sidebar) indexes uniqueRows, otherwise rows. An out-of-range
                // position selects the empty key but is still stored as selectedIndex.
                if (!widget.settings.showSidebar) {
                    entries = widget.uniqueRows;
                } else {
                    entries = widget.rows;
                }
                widget.selectKey(position >= 0 && position < entries.size() ? ((TeamSlot) entries.get(position)).key : s, false);
                widget.selectedIndex = position;
                break;
            }
            default: {
                ContentRowView row = (ContentRowView) owner;
                HomeView home = row.layoutSpec;
                if (!home.hasOverlay() && row.rowData != null) {
                    home.hideKeyboard();
                    MediaSection section = row.rowData;
                    // offset turns the visible position into a section index; for example, offset
                    // 20 and position 3 give item 23. Indexes past the end are ignored.
                    int itemIndex = row.rowOffset + position;
                    if (itemIndex < section.items.size()) {
                        // A locked section asks for the PIN instead of opening the item, until
                        // home.adultsUnlocked is true.
                        if (section.isAdult && !home.adultsUnlocked) {
                            home.showPinPad();
                        } else {
                            FilterState item = (FilterState) section.items.get(itemIndex);
                            home.navigator.activity.showPage(item, false);
                        }
                    }
                }
                break;
            }
        }
    }
    public ItemClickListener2(Object obj, int i, int i2) {
        this.mode = i2;
        this.owner = obj;
        this.position = i;
    }
}
