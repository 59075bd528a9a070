/*
 * Hands an empty list to a RelatedCallback on the main thread.
 */
package unnamed;

import java.util.ArrayList;

public final class DeliverEmpty implements Runnable {
    public final RelatedCallback callback;
    public final int kind;

    public DeliverEmpty(RelatedCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onResult(new ArrayList());
    }
}
