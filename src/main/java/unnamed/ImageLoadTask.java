/*
 * Decodes one cover image for CoverCache and shares the outcome with every waiter queued under its
 * key. Both types decode the same way: a failure records the URL's failure time, logs it, and on
 * an unknown host also records and reports the host. The waiters list is removed from
 * pendingLoads, a successful bitmap goes into memoryCache, and waiters are told on the main
 * handler. Only type 0 counts itself in requestCount and can trigger the idle notification.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public final class ImageLoadTask implements Runnable {
    public final int type;
    public final CoverCache cache;
    public final String url;
    public final int width;
    public final int height;
    public final String key;

    public ImageLoadTask(CoverCache coverCache, String key, String url, int width, int height, int type) {
        this.type = type;
        this.cache = coverCache;
        this.url = url;
        this.width = width;
        this.height = height;
        this.key = key;
    }

    /**
     * requestCount is raised before decoding and lowered at the very end, so it covers the decode
     * and the waiter hand-off.
     */
    private final void loadImage() {
        Bitmap bitmap;
        this.cache.requestCount.incrementAndGet();
        try {
            bitmap = this.cache.decodeCover(this.width, this.height, this.url);
        } catch (IOException | RuntimeException | OutOfMemoryError th) {
            this.cache.urlFailures.put(this.url, Long.valueOf(System.currentTimeMillis()));
            CoverCache.logFailure(this.cache, this.url, th);
            if (th instanceof UnknownHostException) {
                this.cache.hostFailures.put(CoverCache.hostOf(this.url), Long.valueOf(System.currentTimeMillis()));
                // A RuntimeException from the host report is swallowed so the waiters below are
                // still notified.
                try {
                    CatalogManager.getInstance(this.cache.appContext).markChecked(CoverCache.hostOf(this.url));
                } catch (RuntimeException unused) {
                }
            }
            bitmap = null;
        }
        List list;
        // Waiters are looked up and removed as one step under the pendingLoads lock.
        synchronized (this.cache.pendingLoads) {
            list = (List) this.cache.pendingLoads.remove(this.key);
        }
        if (bitmap != null) {
            this.cache.memoryCache.put(this.key, bitmap);
        }
        // Waiters are notified even when bitmap is null, so they learn of failures too.
        if (list != null && !list.isEmpty()) {
            this.cache.mainHandler.post(new ListTask2(list, bitmap, 0));
        }
        // Notify once the last running load finishes with nothing left queued.
        if (this.cache.requestCount.decrementAndGet() == 0 && this.cache.queue.isEmpty() && this.cache.idleCallbackPending) {
            // Clearing the flag before posting stops a second load that reaches zero from posting
            // again.
            this.cache.idleCallbackPending = false;
            this.cache.mainHandler.post(new UiTask(this, 8));
        }
    }

    @Override
    public final void run() {
        // Any type other than 0 skips the request counting and idle check and marks its waiter
        // post with mode 1.
        switch (this.type) {
            case 0:
                loadImage();
                return;
            default:
                Bitmap decodeCover;
                try {
                    decodeCover = this.cache.decodeCover(this.width, this.height, this.url);
                } catch (IOException | RuntimeException | OutOfMemoryError th) {
                    this.cache.urlFailures.put(this.url, Long.valueOf(System.currentTimeMillis()));
                    CoverCache.logFailure(this.cache, this.url, th);
                    if (th instanceof UnknownHostException) {
                        this.cache.hostFailures.put(CoverCache.hostOf(this.url), Long.valueOf(System.currentTimeMillis()));
                        try {
                            CatalogManager.getInstance(this.cache.appContext).markChecked(CoverCache.hostOf(this.url));
                        } catch (RuntimeException unused) {
                        }
                    }
                    decodeCover = null;
                }
                List remove;
                synchronized (this.cache.pendingLoads) {
                    remove = (List) this.cache.pendingLoads.remove(this.key);
                }
                if (decodeCover != null) {
                    this.cache.memoryCache.put(this.key, decodeCover);
                }
                if (remove != null && !remove.isEmpty()) {
                    this.cache.mainHandler.post(new ListTask2(remove, decodeCover, 1));
                }
                return;
        }
    }
}
