/*
 * Holds a view with an id, a tag and a Runnable for it, plus a settable callback and an attempt
 * counter.
 */
package unnamed;

import android.view.View;

public final class DelayedViewAction {
    public final View view;
    public final int id;
    public final String tag;
    public final Runnable action;
    public ProgressPillDrawable callback;
    /**
     * Starts at zero; nothing here changes it.
     */
    public int attempts;

    public DelayedViewAction(View view, int id, String tag, Runnable action) {
        this.view = view;
        this.id = id;
        this.tag = tag;
        this.action = action;
    }
}
