/*
 * Hands a finished cover load to everyone waiting for it, on the main thread: each waiter's
 * bitmap callback gets the bitmap (null when the load failed), then its completion runs. Kind 0
 * comes from a network load, kind 1 from a cover read back from disk.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;

public final class ListTask2 implements Runnable {
    public final List waiters;
    public final Bitmap bitmap;
    public final int kind;

    public ListTask2(List waiters, Bitmap bitmap, int kind) {
        this.waiters = waiters;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (Object o : waiters) {
            CallbackPair pair = (CallbackPair) o;
            if (pair.target != null) pair.target.onBitmapLoaded(bitmap);
            if (pair.action != null) pair.action.run();
        }
    }
}
