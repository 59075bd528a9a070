/*
 * Scrolls one of a detail page's horizontal rows so a given child view lands in place. Mode 0 puts
 * the view's left edge 120 dp from the start of the category row, and any other mode puts its
 * right edge 60 dp inside the end of the season row.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final DetailPageView owner;
    public final View view;

    public ScrollRunnable(final DetailPageView owner,
                                   final View view,
                                   final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final DetailPageView page = owner;
                // Math.max keeps the target at 0 for views that sit within the first 120 dp.
                PlaylistUtils2.scrollHorizontalTo(page.categoryScroll, Math.max(0, view.getLeft() - page.dp(120)), false);
                break;
            }
            default: {
                final DetailPageView page = owner;
                HorizontalScrollView scroll = page.seasonScroll;
                // For example, a right edge at 900 px, with 60 dp as 90 px and a width of 800,
                // gives a scroll of 190. Negative targets are clamped to 0.
                PlaylistUtils2.scrollHorizontalTo(scroll, Math.max(0, view.getRight() + page.dp(60) - scroll.getWidth()), false);
                break;
            }
        }
    }
}
