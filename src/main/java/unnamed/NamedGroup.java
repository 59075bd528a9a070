/*
 * Pairs a name with a read-only view of the given list; later changes to that list still show
 * through it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NamedGroup {
    public final String name;
    public final List items;

    public NamedGroup(String name, ArrayList items) {
        this.name = name;
        this.items = Collections.unmodifiableList(items);
    }
}
