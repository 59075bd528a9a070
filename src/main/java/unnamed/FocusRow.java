/*
 * A horizontal row of focusable items. With lockRight set (InicioActivity.lockFocusRight), a right
 * press on the row's last item keeps focus there instead of letting it jump out of the row, even
 * when items are added later.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class FocusRow extends LinearLayout {
    public boolean lockRight;

    public FocusRow(Context context) {
        super(context);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        if (lockRight && direction == View.FOCUS_RIGHT && (next == null || !contains(next))) {
            return focused;
        }
        return next;
    }

    public final boolean contains(View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == this) {
                return true;
            }
        }
        return false;
    }
}
