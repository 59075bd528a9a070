/*
 * Orders the release timeline of the title information page by day, earliest first.
 */
package unnamed;

import java.util.Comparator;

public final class SortComparators implements Comparator {
    public final int kind;

    public SortComparators(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return Integer.compare(((RankedItem) a).pos, ((RankedItem) b).pos);
    }
}
