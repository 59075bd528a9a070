/*
 * Supplies an object built from a MediaSource.Factory, where the kind fixed at construction
 * selects the static helper that is called. Kind 0 uses DefaultPreloadManager.Builder, and kinds 1
 * to 3 and any other value use ExoPlayer.Builder.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;

import com.google.common.base.Supplier;

public final class PlayerBuilderSupplier3 implements Supplier {
    public final int kind;
    public final MediaSource.Factory factory;

    public PlayerBuilderSupplier3(MediaSource.Factory factory, int kind) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override public Object get() {
        switch (kind) {
        case 0: return DefaultPreloadManager.Builder.c(factory);
        case 1: return ExoPlayer.Builder.j(factory);
        case 2: return ExoPlayer.Builder.p(factory);
        case 3: return ExoPlayer.Builder.c(factory);
        default: return ExoPlayer.Builder.h(factory);
        }
    }
}
