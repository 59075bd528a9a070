/*
 * Supplier that waits until get to call Comparators.a with the stored limit and comparator, and
 * calls it again on every get.
 */
package unnamed;

import com.google.common.collect.Comparators;

import java.util.Comparator;
import java.util.function.Supplier;

public final class ComparatorSupplier implements Supplier {
    public final int limit;
    public final Comparator comparator;

    public ComparatorSupplier(int limit, Comparator comparator) {
        this.limit = limit;
        this.comparator = comparator;
    }

    @Override
    public final Object get() {
        return Comparators.a(this.limit, this.comparator);
    }
}
