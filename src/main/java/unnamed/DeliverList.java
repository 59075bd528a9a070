/*
 * Hands a list to a RelatedCallback on the main thread.
 */
package unnamed;

import java.util.List;

public final class DeliverList implements Runnable {
    public final RelatedCallback callback;
    public final List list;
    public final int kind;

    public DeliverList(RelatedCallback callback, List list, int kind) {
        this.callback = callback;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onResult(list);
    }
}
