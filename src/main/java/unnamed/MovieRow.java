/*
 * A titled row of items with a hidden flag, exposing the given list through a read-only view.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MovieRow {
    public final String title;
    public final List items;
    public final boolean hidden;

    public MovieRow(String title, ArrayList items, boolean hidden) {
        this.title = title;
        this.items = Collections.unmodifiableList(items);
        this.hidden = hidden;
    }
}
