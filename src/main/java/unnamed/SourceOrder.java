/*
 * Orders a title's sources by their number (the list's rank), lowest first.
 */
package unnamed;

import java.util.Comparator;

public final class SourceOrder implements Comparator {
    public final int kind;

    public SourceOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return Integer.compare(((NumberedItem) a).number, ((NumberedItem) b).number);
    }
}
