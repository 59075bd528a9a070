/*
 * Callbacks in one batch share the request list, the bitmap map and the one-element counter; each
 * stores its bitmap under its key and decrements the counter, and the callback that brings the
 * count to zero runs onComplete.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

/** Stores a loaded bitmap and runs {@code onComplete} once the shared countdown reaches zero. */
public final class BitmapLoadCallback2 implements BitmapCallback {
  public final ShimmerCardView group;
  public final List requests;
  public final HashMap bitmaps;
  public final String key;
  public final int[] remaining;
  public final WorkTask onComplete;

  public BitmapLoadCallback2(ShimmerCardView shimmer, List requests, HashMap cache, String key, int[] remaining, WorkTask onComplete) {
    this.group = shimmer;
    this.requests = requests;
    this.bitmaps = cache;
    this.key = key;
    this.remaining = remaining;
    this.onComplete = onComplete;
  }

  @Override
  public final void onBitmapLoaded(Bitmap bitmap) {
    // Ignore results from a request batch that has since been replaced.
    if (group.listeners != requests) {
      // The check compares object identity, not list contents.
      return;
    }
    bitmaps.put(key, bitmap);
    // The counter must start at the batch size; for example, with 3 requests the third stored
    // bitmap triggers onComplete.
    if (--remaining[0] == 0) {
      onComplete.run();
    }
  }
}
