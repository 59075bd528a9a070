/*
 * Memory cache of bitmaps by string key, in which each entry's size is its byte count. maxSize is
 * therefore a budget in bytes, not a count of entries.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
