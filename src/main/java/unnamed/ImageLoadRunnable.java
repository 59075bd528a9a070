/*
 * Continues a logo load for a later attempt: run checks that the signal still matches its key,
 * then calls loader.loadLogo with the same request, size and target and an attempt count one
 * higher.
 */
package unnamed;

import android.widget.ImageView;

public final class ImageLoadRunnable implements Runnable {
  public final LiveTvView loader;
  public final CallbackAdapter2 cancelSignal;
  public final CategoryFilter request;
  public final int width;
  public final int height;
  public final ImageView target;
  public final int attempt;

  public ImageLoadRunnable(LiveTvView loader, CallbackAdapter2 signal, CategoryFilter request, int width, int height, ImageView target, int attempt) {
    this.loader = loader;
    this.cancelSignal = signal;
    this.request = request;
    this.width = width;
    this.height = height;
    this.target = target;
    this.attempt = attempt;
  }

  @Override
  public final void run() {
    LiveTvView loader = this.loader;
    CallbackAdapter2 signal = cancelSignal;
    // When isSameKey is false, the retry is dropped and no load is started.
    if (!signal.isSameKey()) {
      return;
    }
    // Passing attempt + 1 lets loadLogo count retries; for example, attempt 0 becomes 1.
    loader.loadLogo(request, width, height, target, signal, attempt + 1);
  }
}
