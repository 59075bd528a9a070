/*
 * FrameLayout that posts the owner MovieGridView's updateAction whenever its height changes;
 * width-only changes are ignored, and posting runs the update later on the UI thread rather than
 * inside onSizeChanged.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class ResizeFrameLayout extends FrameLayout {
    public final MovieGridView owner;

    public ResizeFrameLayout(MovieGridView o, Context context) {
        super(context);
owner = o;
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (h != oh) post(owner.updateAction);
    }
}
