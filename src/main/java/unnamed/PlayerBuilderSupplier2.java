/*
 * Supplies, on each get(), the result of one of nine fixed static factory calls on
 * DefaultPreloadManager.Builder or ExoPlayer.Builder. Which call is made depends on kind, and the
 * call is given the stored context.
 */
package unnamed;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;

import com.google.common.base.Supplier;

public final class PlayerBuilderSupplier2 implements Supplier {
    public final int kind;
    public final Context context;

    public PlayerBuilderSupplier2(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        // kind 0 to 2 call DefaultPreloadManager.Builder and 3 to 7 call ExoPlayer.Builder; any
        // other value, negatives included, goes to the default call, and nothing is cached here.
        switch (this.kind) {
            case 0:
                return DefaultPreloadManager.Builder.d(this.context);
            case 1:
                return DefaultPreloadManager.Builder.b(this.context);
            case 2:
                return DefaultPreloadManager.Builder.e(this.context);
            case 3:
                return ExoPlayer.Builder.b(this.context);
            case 4:
                return ExoPlayer.Builder.e(this.context);
            case 5:
                return ExoPlayer.Builder.d(this.context);
            case 6:
                return ExoPlayer.Builder.u(this.context);
            case 7:
                return ExoPlayer.Builder.l(this.context);
            default:
                return ExoPlayer.Builder.k(this.context);
        }
    }
}
