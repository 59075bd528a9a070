/*
 * A Runnable that delivers one boolean to one of three media3 helpers through a static call. The
 * target's type must match kind: kind 0 needs an AudioRendererEventListener.EventDispatcher, kind
 * 1 needs a DownloadHelper, and any other value needs a PreCacheHelper.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;

public final class ListenerNotifier implements Runnable {

    /**
     * Chooses which static method run calls and what target is cast to. A target of the wrong type
     * causes a ClassCastException inside run.
     */
    public final int kind;

    public final Object target;
    public final boolean enabled;


    public ListenerNotifier(int kind, Object target, boolean enabled) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        final boolean value = this.enabled;
        switch (kind) {
            case 0: {
                AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) this.target, value);
                return;
            }
            case 1: {
                DownloadHelper.d((DownloadHelper) this.target, value);
                return;
            }
            default: {
                PreCacheHelper.c((PreCacheHelper) this.target, value);
            }
        }
    }
}
