/*
 * Pairs a FrameLayout with an integer index in an immutable holder.
 */
package unnamed;

import android.widget.FrameLayout;

public final class LayoutHolder {
    public final int index;
    public final FrameLayout layout;

    public LayoutHolder(FrameLayout l, int i) { this.index = i; this.layout = l; }
}
