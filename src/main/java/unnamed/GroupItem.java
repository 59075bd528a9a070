/*
 * One named group of a competition table with its rows.
 */
package unnamed;

import java.util.ArrayList;

public final class GroupItem {
    public final String name;
    public final ArrayList items;

    public GroupItem(String name, ArrayList items) {
        this.name = name;
        this.items = items;
    }
}
