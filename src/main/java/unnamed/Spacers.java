/*
 * Empty views that only take room in a column, such as the gap above the "Minhas listas" title.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class Spacers {
    public static View vertical(Context context, int height) {
        View view = new View(context);
        // A plain view left to wrap its content would take the whole column: it gets its height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
