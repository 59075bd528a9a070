/*
 * Orders a person's titles: kind 7 by popularity, most popular first (to keep the best known);
 * any other kind by release date, newest first, titles without a date last.
 */
package unnamed;

import java.util.Comparator;

public final class CreditComparator implements Comparator {
    public final int kind;

    public CreditComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        ChannelSource x = (ChannelSource) a;
        ChannelSource y = (ChannelSource) b;
        if (kind == 7) return Double.compare(y.popularity, x.popularity);
        if (x.releaseDate.isEmpty() != y.releaseDate.isEmpty()) return x.releaseDate.isEmpty() ? 1 : -1;
        return y.releaseDate.compareTo(x.releaseDate);
    }
}
