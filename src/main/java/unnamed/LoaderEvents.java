/*
 * Static method taking a Loader callback, a loadable and load timing values; its body is empty, so
 * a call returns without any effect.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.Loader;

public abstract class LoaderEvents {

  public static void notifyLoadEvent(
      Loader.Callback callbackHandler,
      Loader.Loadable loadable,
      long elapsedRealtimeMs,
      long loadDurationMs,
      int requestLocationMs) {}
}
