/*
 * One language chip of the SearchPanelView category panel: its label and title count, the
 * language it keeps (empty for "Todas", null for "Outras"), the panel's category, and the
 * languages too small for a chip of their own, which "Outras" gathers.
 */
package unnamed;

import java.util.Set;

public final class Section2 {
    public final String label;
    public final int count;
    public final String groupKey;
    public final String category;
    public final Set minorGroups;

    public Section2(String label, int count, String groupKey, String category, Set minorGroups) {
        this.label = label;
        this.count = count;
        this.groupKey = groupKey;
        this.category = category;
        this.minorGroups = minorGroups;
    }
}
