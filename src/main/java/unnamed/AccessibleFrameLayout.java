/*
 * Frame layout that, after adding its children for accessibility, trims the list through
 * PlaylistUtils2.removeCoveredViews.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class AccessibleFrameLayout extends FrameLayout {
    @Override
    public final void addChildrenForAccessibility(final ArrayList list) {
        // Taken before super adds entries, so it marks where this layout's own entries start.
        final int size = list.size();
        super.addChildrenForAccessibility(list);
        PlaylistUtils2.removeCoveredViews(this, list, size);
    }

    public AccessibleFrameLayout(final Context context) {
        super(context);
    }
}
