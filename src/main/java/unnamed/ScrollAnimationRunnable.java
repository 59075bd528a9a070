/*
 * Per-frame fling driver shared by four scrollable layouts, picked by action: 0 a movie grid, 1 a
 * search panel, 2 a detail page, and any other value the home view. Each run advances the view's
 * OverScroller and writes the new position into the view. It reposts itself with postOnAnimation
 * until the scroller finishes, then clears the view's fling flag. The layout passed in must match
 * the action, because each case casts it to one concrete view class.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.OverScroller;

public final class ScrollAnimationRunnable implements Runnable {
    public final int action;
    public final FrameLayout layout;

    public ScrollAnimationRunnable(FrameLayout frameLayout, int i) {
        this.action = i;
        this.layout = frameLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                MovieGridView movieGridView = (MovieGridView) this.layout;
                // An exhausted grid ends the loop at once and leaves flinging as it is.
                if (!movieGridView.flinging || movieGridView.exhausted) {
                    return;
                }
                OverScroller overScroller = movieGridView.scroller;
                boolean computeScrollOffset = overScroller.computeScrollOffset();
                // The raw scroller Y is stored unclamped before applyScroll runs.
                movieGridView.scrollOffset = overScroller.getCurrY();
                movieGridView.applyScroll();
                if (!computeScrollOffset || overScroller.isFinished()) {
                    movieGridView.flinging = false;
                    return;
                } else {
                    movieGridView.postOnAnimation(this);
                    return;
                }
            case 1:
                SearchPanelView searchPanelView = (SearchPanelView) this.layout;
                if (searchPanelView.flinging) {
                    OverScroller overScroller2 = searchPanelView.scroller;
                    boolean computeScrollOffset2 = overScroller2.computeScrollOffset();
                    searchPanelView.scrollTarget = overScroller2.getCurrY();
                    // The scroll target is split by page height with MediaUtils2.safeDivide and
                    // safeRemainder. Landing on a page other than lastPage rebuilds the views,
                    // while staying on the same page only shifts the grid container by the in-page
                    // offset.
                    if (MediaUtils2.safeDivide(searchPanelView.scrollTarget, searchPanelView.pageHeight) != searchPanelView.lastPage) {
                        searchPanelView.updateViews();
                    } else {
                        searchPanelView.gridContainer.setScrollY(MediaUtils2.safeRemainder(searchPanelView.scrollTarget, searchPanelView.pageHeight));
                    }
                    if (!computeScrollOffset2 || overScroller2.isFinished()) {
                        searchPanelView.flinging = false;
                        return;
                    } else {
                        searchPanelView.postOnAnimation(this);
                        return;
                    }
                }
                return;
            case 2:
                DetailPageView detailPageView = (DetailPageView) this.layout;
                if (detailPageView.flinging) {
                    OverScroller overScroller3 = detailPageView.scroller;
                    boolean computeScrollOffset3 = overScroller3.computeScrollOffset();
                    // The detail page flings horizontally, so the X coordinate drives
                    // scrollItemsTo.
                    detailPageView.scrollItemsTo(overScroller3.getCurrX());
                    if (!computeScrollOffset3 || overScroller3.isFinished()) {
                        detailPageView.flinging = false;
                        return;
                    } else {
                        detailPageView.postOnAnimation(this);
                        return;
                    }
                }
                return;
            default:
                HomeView homeView = (HomeView) this.layout;
                if (homeView.isFlinging) {
                    OverScroller overScroller4 = homeView.scroller;
                    boolean computeScrollOffset4 = overScroller4.computeScrollOffset();
                    String str = homeView.flingRowTitle;
                    // With no row title, the whole home view flings vertically. With a title, only
                    // that row's horizontal offset in rowPixelOffsets changes.
                    if (str == null) {
                        homeView.rowScrollY = overScroller4.getCurrY();
                    } else {
                        homeView.rowPixelOffsets.put(str, overScroller4.getCurrX());
                    }
                    // Row positions are recomputed on every frame in either mode.
                    homeView.updateRowPositions();
                    if (!computeScrollOffset4 || overScroller4.isFinished()) {
                        homeView.isFlinging = false;
                        return;
                    } else {
                        homeView.postOnAnimation(this);
                        return;
                    }
                }
                return;
        }
    }
}
