/*
 * Consumer that only asserts its argument is non-null, throwing NullPointerException otherwise.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;

public final class NullCheckConsumer implements Consumer {
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Preconditions.checkNotNull(obj);
    }
}
