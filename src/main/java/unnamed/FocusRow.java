/*
 * A horizontal row of focusable items. With lockRight set (InicioActivity.lockFocusRight), a right
 * press on the row's last item keeps focus there instead of letting it jump out of the row, even
 * when items are added later. MovieDetailView keeps its rows as pages: label names the row, items
 * holds its ItemState entries and position the one in focus.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class FocusRow extends LinearLayout {
    public boolean lockRight;
    public String label = "";
    public final ArrayList items = new ArrayList<>();
    public int position;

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
