/*
 * A click listener that calls openFocused on its HomeView whatever kind it was built with.
 */
package unnamed;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {

    public final int kind;

    public final HomeView callback;


    public ActionClickListener2(final HomeView onLeave, final int kind) {
        this.kind = kind;
        this.callback = onLeave;
    }

    @Override
    public final void onClick(final View view) {
        // Kind 0, kind 1 and every other value all take the same action.
        switch (this.kind) {
            default: {
                this.callback.openFocused();
                return;
            }
            case 1: {
                this.callback.openFocused();
                return;
            }
            case 0: {
                this.callback.openFocused();
                return;
            }
        }
    }
}
