/*
 * Orders two kinds of values by kind: with kind 0, Candidate objects by their id (source), and
 * with any other kind, strings by MediaUtils3.labelRank.
 */
package unnamed;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
       this.kind = kind;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.kind) {
            case 0: {
                Candidate first = (Candidate) o1;
                Candidate second = (Candidate) o2;
                return Integer.compare(first.id, second.id);
            }
            default: {
                String one = (String) o1;
                String two = (String) o2;
                int compare = Integer.compare(MediaUtils3.labelRank(one), MediaUtils3.labelRank(two));
                // Strings of equal rank fall back to natural string order, so two different
                // strings compare as equal only when they are identical.
                return compare == 0 ? one.compareTo(two) : compare;
            }
        }
    }
}
