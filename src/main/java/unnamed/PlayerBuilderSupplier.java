/*
 * Supplies an object built from the stored RenderersFactory, with kind choosing which static
 * builder method is called. Kinds 0 to 3 select a specific method, and any other value uses the
 * default branch.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;

import com.google.common.base.Supplier;

/** Supplier que delega a um dos metodos estaticos dos builders do media3, conforme kind. */
public final class PlayerBuilderSupplier implements Supplier {
  /* Seleciona o metodo delegado. */
  public final int kind;
  public final RenderersFactory factory;

  public PlayerBuilderSupplier(RenderersFactory factory, int kind) {
    this.kind = kind;
    this.factory = factory;
  }

  @Override public final Object get() {
    // kind is fixed at construction, so every call to get on one instance goes through the same
    // branch.
    switch (kind) {
      case 1: return ExoPlayer.Builder.a(factory);
      case 3: return ExoPlayer.Builder.q(factory);
      case 2: return ExoPlayer.Builder.f(factory);
      case 0: return DefaultPreloadManager.Builder.g(factory);
      default: return ExoPlayer.Builder.n(factory);
    }
  }
}
