/*
 * Empty views that only take room in a column, such as the gap above the "Minhas listas" title.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class Spacers {
    public static View vertical(Context context, int height) {
        View view = new View(context);
        view.setMinimumHeight(height);
        return view;
    }
}
