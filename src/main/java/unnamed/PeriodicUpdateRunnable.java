/*
 * Runnable holding three repeating tasks for a matches view, picked by action: 0 refreshes data
 * once a minute, 1 advances a fling by one animation frame, and any other value pulses highlighted
 * cards. Each task reposts itself while its condition holds and stops posting once it fails. A
 * stopped chain resumes only when something posts the runnable again.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.OverScroller;

import java.util.Collection;

public final class PeriodicUpdateRunnable implements Runnable {
    public final int action;
    public final MatchesView view;

    public PeriodicUpdateRunnable(MatchesView matchesView, int i) {
        this.action = i;
        this.view = matchesView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                MatchesView matchesView = this.view;
                // Clearing any queued copy first means a run triggered from elsewhere does not
                // leave two minute loops running side by side.
                matchesView.handler.removeCallbacks(this);
                // Visibility 0 is View.VISIBLE. While the view is detached or hidden, the loop
                // ends here without reposting.
                if (matchesView.isAttachedToWindow() && matchesView.getWindowVisibility() == 0) {
                    matchesView.repository.reload(matchesView.currentDayKey());
                    matchesView.repository.requestUpdate("lista", false);
                    if (matchesView.selectedTab == 2) {
                        matchesView.updateHeader(matchesView.repository.getSearchFilter(matchesView.currentDayKey()));
                        StandingsWidget standingsWidget = matchesView.detailPanel;
                        if (standingsWidget != null) {
                            standingsWidget.subscribeToData();
                        }
                    } else {
                        matchesView.refreshHeaders();
                    }
                    matchesView.handler.postDelayed(this, 60000L);
                    return;
                }
                return;
            case 1:
                MatchesView matchesView2 = this.view;
                if (matchesView2.flinging) {
                    OverScroller overScroller = matchesView2.scroller;
                    boolean computeScrollOffset = overScroller.computeScrollOffset();
                    // Each frame, the scroller's current Y is passed through MediaUtils2.clamp,
                    // with the limit LayoutMetrics derives from the layout and viewport height,
                    // before the scroll is applied.
                    matchesView2.scrollOffset = MediaUtils2.clamp(overScroller.getCurrY(), LayoutMetrics.scrollOffset(matchesView2.layoutModel, matchesView2.viewportHeight()));
                    MatchesView.restoreScroll(matchesView2);
                    if (!computeScrollOffset || overScroller.isFinished()) {
                        matchesView2.flinging = false;
                        // Pending work is flushed only once the fling has settled.
                        matchesView2.flushPending();
                        return;
                    }
                    matchesView2.gridContent.postOnAnimation(this);
                    return;
                }
                return;
            default:
                MatchesView matchesView3 = this.view;
                if (matchesView3.animationsEnabled && matchesView3.isAttachedToWindow() && matchesView3.getWindowVisibility() == 0 && matchesView3.isShown() && matchesView3.hasWindowFocus()) {
                    // Alpha follows 0.75 + 0.25·cos(2π·t/1000), where t is the uptime within the
                    // current second, so it swings between 0.5 and 1.0 once a second: t = 0 gives
                    // 1.0, 250 gives 0.75, 500 gives 0.5.
                    float cos = (float) ((Math.cos((SystemClock.uptimeMillis() % 1000) / 1000.0d * 6.283185307179586d) * 0.25d) + 0.75d);
                    boolean anyVisible = false;
                    for (MatchCard matchCard : (Collection<MatchCard>) matchesView3.cellViews.values()) {
                        if (matchCard.highlightView.getVisibility() == 0) {
                            // The visible band starts at scrollOffset minus the grid's
                            // translation. A card is pulsed only if it overlaps the band from that
                            // top to top plus viewport height.
                            int round = matchesView3.scrollOffset - Math.round(matchesView3.gridContent.getTranslationY());
                            int viewportHeight = matchesView3.viewportHeight();
                            int bottom = matchCard.getBottom();
                            int top = matchCard.getTop();
                            if (bottom > round && top < round + viewportHeight) {
                                matchCard.highlightView.setAlpha(cos);
                            }
                            // Offscreen cards with a shown highlight still count, so the 100 ms
                            // ticks keep running while such a card exists.
                            anyVisible = true;
                        }
                    }
                    if (anyVisible) {
                        matchesView3.handler.postDelayed(this, 100L);
                        return;
                    } else {
                        // Clearing updateScheduled records that no pulse tick is queued.
                        matchesView3.updateScheduled = false;
                        return;
                    }
                }
                matchesView3.updateScheduled = false;
                return;
        }
    }
}
