/*
 * Plain View that reports no overlapping content, so Android can apply alpha to it without an
 * offscreen buffer.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class NoOverlapView extends View {

    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    public NoOverlapView(Context context) {
        super(context);
    }

}
