/*
 * Scrolls a detail page's horizontal row so the given child is fully visible: kind 0 the season
 * chips row, kind 1 the action buttons row.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollIntoView implements Runnable {
    public final DetailPageView page;
    public final View view;
    public final int kind;

    public ScrollIntoView(DetailPageView page, View view, int kind) {
        this.page = page;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        HorizontalScrollView scroll = kind == 0 ? page.categoryScroll : page.seasonScroll;
        int margin = page.dp(24);
        int left = view.getLeft() - margin;
        int right = view.getRight() + margin;
        int x = scroll.getScrollX();
        if (left < x) {
            scroll.smoothScrollTo(Math.max(0, left), 0);
        } else if (right > x + scroll.getWidth()) {
            scroll.smoothScrollTo(right - scroll.getWidth(), 0);
        }
    }
}
