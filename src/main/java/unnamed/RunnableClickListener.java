/*
 * Click listener that runs its Runnable on every click. Both branches of the kind switch do the
 * same thing, so kind never changes the behavior.
 */
package unnamed;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int kind;
    public final Runnable action;

    public RunnableClickListener(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        Runnable r = action;
        switch (kind) {
            case 0:
                r.run();
                break;
            default:
                r.run();
        }
    }
}
