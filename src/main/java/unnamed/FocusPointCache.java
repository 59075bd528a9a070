/*
 * Where PosterImageView finds and computes the face focus point of a cast photo: lookup reads the
 * point already found for an image URL (FaceFocusCache), and executor runs the face searches one
 * at a time off the main thread.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FocusPointCache {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static float[] lookup(String url) {
        synchronized (FaceFocusCache.focusByUrl) {
            return (float[]) FaceFocusCache.focusByUrl.get(url);
        }
    }
}
