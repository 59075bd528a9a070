/*
 * Hands a fixed result to a ResultHandler2 when run. Mode 0 sends the shared empty list and any
 * other mode sends null, so the handler sees either no items or no result at all.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListCallbackRunnable implements Runnable {
    public final int mode;
    public final ResultHandler2 callback;

    public ListCallbackRunnable(final ResultHandler2 callback,
                                   final int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (mode) {
            case 0: {
                final ResultHandler2 holder = callback;
                // Collections.EMPTY_LIST is immutable and shared, so the handler must not add to
                // it.
                List emptyList = Collections.EMPTY_LIST;
                holder.accept(emptyList);
                break;
            }
            default: {
                callback.accept(null);
                break;
            }
        }
    }
}
