/*
 * Pairs a FilterState with an int index, both fixed at construction.
 */
package unnamed;

public final class IndexedItem {
    public final int index;
    public final FilterState item;

    public IndexedItem(FilterState item, int index) {
        this.item = item;
        this.index = index;
    }
}
