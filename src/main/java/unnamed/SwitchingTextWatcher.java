/*
 * Forwards each edit of a text field to one of four host views, chosen by the mode given at
 * construction. The text is stored in the host's query field, and the host then refilters,
 * schedules a refresh or runs a search. Only afterTextChanged does work, and the other callbacks
 * are empty. The target must be the view type that matches the mode, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/** Repassa o texto digitado ao campo de busca do host, conforme o modo. */
public final class SwitchingTextWatcher implements TextWatcher {
    public final int mode;
    public final android.widget.FrameLayout target;

    public SwitchingTextWatcher(android.widget.FrameLayout target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override public void afterTextChanged(Editable s) {
        switch (mode) {
        case 0: {
            String text = s.toString();
            SearchPanelView host = (SearchPanelView) target;
            // Comparing with the stored query skips the host update when the text has not changed,
            // so repeated callbacks with the same text start no new filtering.
            if (!text.equals(host.query)) {
                host.query = text;
                host.applyFilter();
            }
            break;
        }
        case 1: {
            String text = s.toString();
            DiscoverView host = (DiscoverView) target;
            if (!text.equals(host.query)) {
                host.query = text;
                // The discover view only schedules a keyboard refresh instead of filtering right
                // away.
                host.scheduleKeyboardRefresh();
            }
            break;
        }
        case 2: {
            String text = s.toString();
            ChannelSearchView host = (ChannelSearchView) target;
            // Mode 2 has no equality check, so every edit reruns the filter even when the text is
            // the same.
            host.query = text;
            host.applyFilter();
            break;
        }
        // Any mode other than 0, 1 or 2 lands here and treats the target as a HomeView.
        default: {
            String text = s.toString();
            HomeView host = (HomeView) target;
            if (!text.equals(host.query)) {
                host.query = text;
                host.runSearch();
            }
            break;
        }
        }
    }
    private final void hookOne(CharSequence s, int start, int count, int after) {}
    private final void hookTwo(CharSequence s, int start, int count, int after) {}
    private final void hookThree(CharSequence s, int start, int count, int after) {}
    private final void hookFour(CharSequence s, int start, int count, int after) {}
    private final void hookFive(CharSequence s, int start, int count, int after) {}
    private final void hookSix(CharSequence s, int start, int count, int after) {}
    private final void hookSeven(CharSequence s, int start, int count, int after) {}
    private final void hookEight(CharSequence s, int start, int count, int after) {}
}
