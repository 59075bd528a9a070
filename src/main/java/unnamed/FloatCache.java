/*
 * Holds a shared size-limited map of float arrays and a single-thread executor; get reads under
 * the map's own monitor, so writers must lock the same object.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Cache LRU de float[] e executor de uma só thread.
public abstract class FloatCache {

    public static int count;

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2(3));
    public static final SizeLimitedLruMap cache = new SizeLimitedLruMap(0.75f, 64, 9, true);

    public static float[] get(String key) {
        LinkedHashMap cache = FloatCache.cache;
        synchronized (cache) {
            return (float[]) cache.get(key);
        }
    }
}
