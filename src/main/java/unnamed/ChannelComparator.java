/*
 * Orders the merged channel model. Mode 0 sorts one channel's variants (ListEntry) by the position
 * of their list in the given list order, keeping the better quality first inside one list. Mode 1
 * sorts channels (CategoryFilter) by category, the fixed CATEGORY_ORDER first and other categories
 * by the first position they were seen at (the given map), then by the order the channel was found.
 * Mode 2 (SORT_SORTER) only puts channels back in the order their keys were first found.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class ChannelComparator implements Comparator {
    public final Object order;
    public final int mode;

    public ChannelComparator(Object order, int mode) {
        this.order = order;
        this.mode = mode;
    }

    public static int qualityRank(String quality) {
        return "FHD".equals(quality) ? 0 : "HD".equals(quality) ? 1 : "4K".equals(quality) ? 2 : "SD".equals(quality) ? 4 : 3;
    }

    public final int categoryRank(String category) {
        int fixed = ChannelNames.CATEGORY_ORDER.indexOf(category);
        if (fixed >= 0) return fixed;
        Integer seen = (Integer) ((Map) order).get(category);
        return ChannelNames.CATEGORY_ORDER.size() + (seen == null ? Integer.MAX_VALUE / 2 : seen);
    }

    public final void sortGroups(List channels) {
        java.util.Collections.sort(channels, this);
    }

    @Override
    public final int compare(Object left, Object right) {
        if (mode == 0) {
            ListEntry a = (ListEntry) left;
            ListEntry b = (ListEntry) right;
            int byList = Integer.compare(((List) order).indexOf(a.key), ((List) order).indexOf(b.key));
            return byList != 0 ? byList : Integer.compare(qualityRank(a.quality), qualityRank(b.quality));
        }
        CategoryFilter a = (CategoryFilter) left;
        CategoryFilter b = (CategoryFilter) right;
        if (mode == 2) return Integer.compare(a.selectedIndex, b.selectedIndex);
        int byCategory = Integer.compare(categoryRank(a.category), categoryRank(b.category));
        return byCategory != 0 ? byCategory : Integer.compare(a.selectedIndex, b.selectedIndex);
    }
}
