/*
 * Immutable value: the constructor sets the item, row and column once and nothing changes them.
 */
package unnamed;

/** Item escolhido e sua posição (linha e coluna). */
public final class Selection {
    public final ItemState item;
    public final int row;
    public final int column;

    public Selection(ItemState root, int row, int column) {
        this.item = root;
        this.row = row;
        this.column = column;
    }
}
