/*
 * Implements PlaybackCallbacks for a DiscoverView and turns playback and navigation events into
 * view changes. It starts playback through the activity's heroListener, pushes overlay views, pops
 * a closed overlay and refreshes whatever lies beneath it, and shows a timed hint. Most handlers
 * return early once the view is destroyed, so callbacks arriving after teardown do nothing.
 */
package unnamed;

import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;

public final class PlayerUiListener implements PlaybackCallbacks {
    public final DiscoverView view;

    public PlayerUiListener(DiscoverView discoverView) {
        this.view = discoverView;
    }

    @Override
    public final void onBufferSegment(FilterState filterState, EpisodeItem episodeItem, long positionMs, int steps) {
        if (episodeItem != null && !this.view.destroyed) {
            InicioActivity inicioActivity = this.view.navigator.activity;
            inicioActivity.cooldownSteps = steps;
            try {
                inicioActivity.heroListener.openPlayer(filterState, null, episodeItem, positionMs);
            } finally {
                inicioActivity.cooldownSteps = 0;
            }
        }
    }

    /**
     * Tears down the detail grid, cancelling its posted actions and fling before removing it so
     * nothing runs against a detached view, then rebuilds the rows. Does nothing when no detail
     * grid is shown.
     */
    public final void onDismissPanel() {
        DiscoverView discoverView = this.view;
        MovieGridView movieGridView = discoverView.detailView;
        if (movieGridView == null) {
            return;
        }
        discoverView.pendingDetailArgs = null;
        movieGridView.exhausted = true;
        movieGridView.removeCallbacks(movieGridView.settleAction);
        movieGridView.stopFling();
        movieGridView.removeCallbacks(movieGridView.updateAction);
        // updateAction may be posted on either the grid or its scroll container, so both queues
        // are cleared.
        movieGridView.scrollContainer.removeCallbacks(movieGridView.updateAction);
        discoverView.removeView(discoverView.detailView);
        discoverView.detailView = null;
        discoverView.invalidate();
        discoverView.rebuildRows(false);
        discoverView.updateCells(0);
    }

    @Override
    public final void onErrorCode(int code, String str) {
        if (code > 0) {
            DiscoverView discoverView = this.view;
            if (!discoverView.destroyed) {
                discoverView.pushOverlay(new MessageCard(discoverView.getContext(), discoverView.repository, this, code, str));
            }
        }
    }

    @Override
    public final void onEvent(FocusMenuView focusMenuView) {
        DiscoverView discoverView = this.view;
        ArrayList arrayList = discoverView.overlays;
        int indexOf = arrayList.indexOf(focusMenuView);
        if (indexOf < 0) {
            return;
        }
        arrayList.remove(indexOf);
        focusMenuView.pending = true;
        // The refresh task is cancelled before removal so it cannot fire on a detached view.
        focusMenuView.removeCallbacks(focusMenuView.refreshTask);
        discoverView.removeView(focusMenuView);
        discoverView.invalidate();
        if (!arrayList.isEmpty()) {
            ((FocusMenuView) Strings.fromEnd(arrayList, 1)).refreshLayout();
            return;
        }
        MovieGridView movieGridView = discoverView.detailView;
        if (movieGridView != null) {
            movieGridView.refreshItems();
            return;
        }
        discoverView.rebuildRows(false);
        discoverView.updateCells(0);
        discoverView.scheduleScroll();
    }

    @Override
    public final void onFinished() {
        DiscoverView discoverView = this.view;
        if (discoverView.overlays.isEmpty()) {
            discoverView.rebuildRows(false);
            discoverView.updateCells(0);
        }
    }

    @Override
    public final void onMessage(String str) {
        DiscoverView discoverView = this.view;
        TextView textView = discoverView.hintBar;
        textView.setText(str);
        textView.setVisibility(0);
        textView.bringToFront();
        ViewUpdateTask viewUpdateTask = discoverView.relayoutRunnable;
        discoverView.removeCallbacks(viewUpdateTask);
        discoverView.postDelayed(viewUpdateTask, 3500L);
    }

    @Override
    public final void onSessionEnded(ChannelSource channelSource) {
        DiscoverView discoverView = this.view;
        if (channelSource == null || discoverView.destroyed) {
            return;
        }
        // Passes the view's listener field rather than this instance, unlike the other
        // overlay handlers.
        discoverView.pushOverlay(new MovieDetailView(discoverView.getContext(), discoverView.repository, discoverView.listener, channelSource));
    }

    @Override
    public final void onSeasonSelected(ChannelSource channelSource, PairHolder pairHolder, int season) {
        DiscoverView discoverView = this.view;
        if (discoverView.destroyed) {
            return;
        }
        discoverView.pushOverlay(new SeasonsView(discoverView.getContext(), discoverView.repository, this, channelSource, pairHolder, season));
    }

    @Override
    public final void onSessionState(ChannelSource channelSource, PairHolder pairHolder, boolean flag) {
        DiscoverView discoverView = this.view;
        if (discoverView.destroyed) {
            return;
        }
        discoverView.pushOverlay(new TitleInfoView(discoverView.getContext(), discoverView.repository, this, channelSource, pairHolder, flag));
    }

    @Override
    public final void onStreamStarted(FilterState filterState, long positionMs) {
        if (filterState != null && !this.view.destroyed) {
            this.view.navigator.activity.heroListener.openPlayer(filterState, null, null, positionMs);
        }
    }
}
