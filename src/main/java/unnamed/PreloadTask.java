package unnamed;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;

/**
 * Runnable that calls one of two BasePreloadManager static methods on the captured manager and
 * media source; type 0 selects a and any other value selects b. The call happens on whatever
 * thread runs the task.
 */
public final class PreloadTask implements Runnable {
    public final int type;
    public final BasePreloadManager manager;
    public final MediaSource source;

    public PreloadTask(BasePreloadManager basePreloadManager, MediaSource mediaSource, int i) {
        this.type = i;
        this.manager = basePreloadManager;
        this.source = mediaSource;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                BasePreloadManager.a(this.manager, this.source);
                return;
            default:
                BasePreloadManager.b(this.manager, this.source);
                return;
        }
    }
}
