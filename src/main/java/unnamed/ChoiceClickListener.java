/*
 * Routes a click on a detail page to one of five behaviours chosen by mode, each acting on the
 * shared DetailPageView state with index as its argument. Modes 0 and 1 record which tab kind and
 * position is selected. Mode 2 runs a menu action, mode 3 switches the season, and any other mode
 * opens an episode relative to the current episodeIndex.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final DetailPageView target;
    public final int index;

    public ChoiceClickListener(DetailPageView target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                DetailPageView page = this.target;
                // Clicks are dropped while menuLayout is set or after the page is destroyed.
                if (page.menuLayout != null || page.destroyed) {
                    return;
                }
                page.focusArea = 0;
                int position = this.index;
                page.actionIndex = position;
                ArrayList actions = page.pendingActions;
                // A position past the end of pendingActions is ignored instead of throwing.
                if (position < actions.size()) {
                    ((Runnable) actions.get(position)).run();
                }
                return;
            }
            case 1: {
                DetailPageView detail = this.target;
                if (detail.menuLayout != null) {
                    return;
                }
                detail.focusArea = 1;
                int viewId = this.index;
                detail.selectTab(viewId);
                // Selecting a tab goes further only in tvMode: the tab named "Episódios" opens the
                // episode panel, and only once details and at least one season are loaded.
                if (!detail.screen.isTv() || viewId < 0) {
                    return;
                }
                ArrayList tabNames = detail.tabNames;
                if (viewId >= tabNames.size() || !((String) tabNames.get(viewId)).equals("Episódios") || detail.seriesInfo == null || detail.seasons.isEmpty()) {
                    return;
                }
                detail.openEpisodesOverlay();
                return;
            }
            case 2: {
                DetailPageView page = this.target;
                // This mode makes no menuLayout or destroyed check. menuSelected keeps the chosen
                // position, and the action is read back through it.
                int position = page.menuSelected = this.index;
                ArrayList list = page.menuActions;
                if (position < list.size()) {
                    ((Runnable) list.get(page.menuSelected)).run();
                }
                return;
            }
            case 3: {
                DetailPageView detail = this.target;
                if (detail.menuLayout != null) {
                    return;
                }
                int currentSeason = detail.seasonIndex;
                int position = this.index;
                // Clicking the current season again does nothing, so episode and trailer state are
                // reset only on a real change.
                if (position == currentSeason) {
                    return;
                }
                detail.seasonIndex = position;
                // A new season always starts at its first episode, and the tab row's horizontal
                // shift is cleared.
                detail.episodeIndex = 0;
                detail.setEpisodePosition(0);
                detail.seasonSelected = true;
                detail.scheduleSeasonInfo();
                detail.tabRow.setTranslationX(0.0F);
                detail.renderItems();
                if (detail.screen.isTv()) {
                    detail.openEpisodesOverlay();
                    return;
                }
                return;
            }
            default: {
                DetailPageView page = this.target;
                if (page.menuLayout != null || page.destroyed) {
                    return;
                }
                // Here index is an offset, so with episodeIndex 4 and index 2, episode 6 is
                // opened.
                page.openItem(page.episodeIndex + this.index);
                return;
            }
        }
    }
}
