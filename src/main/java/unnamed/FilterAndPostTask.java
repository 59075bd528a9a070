/*
 * Runs off the main thread to merge a primary and a secondary list of filter states. Each item
 * comes with the count it was expected to have. Items are removed if they are repeats, adult
 * items, or match the excluded category. The rest are checked against the catalog's current
 * counts. The survivors are sorted and posted to the catalog's main handler, which passes them to
 * the callback.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class FilterAndPostTask implements Runnable {
    public final FilterState excluded;
    /**
     * Must be the same length as primaryCounts, matched by position. secondary pairs with
     * secondaryCounts in the same way.
     */
    public final ArrayList primary;
    public final ArrayList primaryCounts;
    public final CatalogManager catalog;
    public final ResultHandler2 callback;
    public final ArrayList secondary;
    public final ArrayList secondaryCounts;

    public FilterAndPostTask(CatalogManager catalog, ArrayList primary, ArrayList secondary, ArrayList primaryCounts, ArrayList secondaryCounts, FilterState excluded, ResultHandler2 callback) {
        this.catalog = catalog;
        this.primary = primary;
        this.secondary = secondary;
        this.primaryCounts = primaryCounts;
        this.secondaryCounts = secondaryCounts;
        this.excluded = excluded;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CatalogManager catalog = this.catalog;
        ArrayList list = new ArrayList();
        // Walks primary and then secondary as one sequence. For example, with 3 primary items, i =
        // 4 reads secondary position 1.
        for (int i = 0; i < this.primary.size() + this.secondary.size(); ++i) {
            boolean fromPrimary = i < this.primary.size();
            FilterState item = fromPrimary ? (FilterState) this.primary.get(i) : (FilterState) this.secondary.get(i - this.primary.size());
            int expected = fromPrimary ? (Integer) this.primaryCounts.get(i) : (Integer) this.secondaryCounts.get(i - this.primary.size());
            // contains uses equals, so an item already taken from primary is not added again from
            // secondary.
            if (list.contains(item)) continue;
            if (item.sortedKeys.contains("Adultos")) continue;
            FilterState excluded = this.excluded;
            // Items are skipped when they are the same title as the excluded item
            // (MediaUtils3.isSameSource). If an item has no title key, it is never skipped for this
            // reason.
            if (excluded != null && MediaUtils3.isSameSource(item, excluded)) continue;
            int count = catalog.countOf(item);
            if (fromPrimary) {
                // primary entries stay unless they were counted with a different value
                if (count <= 0 || count == expected) {
                    list.add(item);
                }
                continue;
            }
            // Secondary items need a positive count that equals the expected count. For example,
            // expected 5 with count 0 is dropped here, while a primary item with count 0 is kept.
            if (count <= 0) continue;
            if (count != expected) continue;
            list.add(item);
        }
        Collections.sort(list, new SortComparator2(25));
        // The sorted list is posted, so the callback runs on the main handler's thread.
        catalog.mainHandler.post(new DelayedMessage(23, this.callback, list));
    }
}
