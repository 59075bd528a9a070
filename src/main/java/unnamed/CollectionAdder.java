/*
 * Consumer that adds every accepted value to the wrapped collection, so a forEach or stream can
 * fill that collection directly.
 */
package unnamed;

import java.util.Collection;
import java.util.function.Consumer;

public final class CollectionAdder implements Consumer {
    public final Collection collection;

    public CollectionAdder(Collection collection) {
        this.collection = collection;
    }

    @Override
    public final void accept(Object value) {
        this.collection.add(value);
    }
}
