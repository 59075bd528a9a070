/*
 * Keyboard action (search/done) of the channel search field: the results already follow the
 * typed text, so the action only closes the on-screen keyboard.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final ChannelSearchView view;
    public final int kind;

    public SearchActionListener(ChannelSearchView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(TextView field, int actionId, KeyEvent event) {
        view.hideKeyboard();
        return true;
    }
}
