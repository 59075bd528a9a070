/*
 * Guava Supplier that makes a new builder from the stored LoadControl on each get, with kind
 * choosing the factory.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;

import com.google.common.base.Supplier;

public final class BuilderSupplier implements Supplier {

    public final int kind;
    public final LoadControl loadControl;

    public BuilderSupplier(LoadControl loadControl, int kind) {
        this.kind = kind;
        this.loadControl = loadControl;
    }


    @Override
    public final Object get() {
        // kind 0 calls DefaultPreloadManager.Builder.f, kind 1 calls ExoPlayer.Builder.g, and any
        // other value calls ExoPlayer.Builder.v; nothing is cached between calls.
        switch (kind) {
            case 0:
                return DefaultPreloadManager.Builder.f(loadControl);
            case 1:
                return ExoPlayer.Builder.g(loadControl);
            default:
                return ExoPlayer.Builder.v(loadControl);
        }
    }


}
