/*
 * A horizontal scroll view that, after the normal scroll handling, asks its FocusMenuView to
 * schedule a refresh on every change of scroll position.
 */
package unnamed;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** Avisa o menu em cada rolagem do scroll. */
public final class ScrollWatcherView extends HorizontalScrollView {

    public final FocusMenuView menu;

    public ScrollWatcherView(FocusMenuView menu, Context c) { super(c); this.menu = menu; }

    @Override public final void onScrollChanged(int l, int t, int ol, int ot) {
        super.onScrollChanged(l, t, ol, ot);
        menu.scheduleRefresh();
    }
}
