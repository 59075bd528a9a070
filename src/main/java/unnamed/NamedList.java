/*
 * Pairs a title with a list of items; the list passed in is stored by reference.
 */
package unnamed;

import java.util.ArrayList;

public final class NamedList {
    public final String title;
    public final ArrayList items;

    public NamedList(String title, ArrayList items) {
        this.title = title;
        this.items = items;
    }
}
