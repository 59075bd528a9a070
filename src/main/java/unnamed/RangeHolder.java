/*
 * Mutable start/end pair plus an items value fixed at construction. The no-arg form gives an empty
 * ArrayList and the other form a String, so readers must check its type before use.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Par de inteiros com um valor auxiliar (lista ou texto).
 */
public final class RangeHolder {
    public int start;
    public final Serializable items;
    public int end;
    public RangeHolder() { items = new ArrayList<>(); }
    public RangeHolder(int start, int end, String items) {
        this.start = start;
        this.items = items;
        this.end = end;
    }
}
