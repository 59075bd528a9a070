/*
 * Hands one load result to a list of CallbackPair: with a bitmap, each pair's target receives it;
 * without one, each pair's action runs instead. A pair lacking the member needed for that outcome
 * is skipped. Every mode value follows the same delivery path.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;

// Entrega o bitmap a cada ouvinte, ou roda a acao de falha quando nao ha bitmap.
public final class BitmapListenerNotifier implements Runnable {
    public final int mode;
    public final List notifiers;
    public final Bitmap bitmap;

    public BitmapListenerNotifier(List notifiers, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.notifiers = notifiers;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Bitmap bitmap;
        switch (this.mode) {
            case 0:
                for (CallbackPair pair : (List<CallbackPair>) this.notifiers) {
                    bitmap = this.bitmap;
                    // The check is made per pair, so one pair with a null target or action does
                    // not stop delivery to the rest of the list.
                    if (bitmap != null && pair.target != null) {
                        pair.target.onBitmapLoaded(bitmap);
                    } else if (bitmap == null && pair.action != null) {
                        pair.action.run();
                    }
                }
                return;
            default:
                for (CallbackPair pair : (List<CallbackPair>) this.notifiers) {
                    bitmap = this.bitmap;
                    if (bitmap != null && pair.target != null) pair.target.onBitmapLoaded(bitmap);
                    else if (bitmap == null && pair.action != null) pair.action.run();
                }
                return;
        }
    }
}
