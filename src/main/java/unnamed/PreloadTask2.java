/*
 * Runnable that calls one of three static PreloadMediaSource methods on the stored source, chosen
 * by mode: 0 calls b, 1 calls c, and any other value calls d. The mode is fixed when the task is
 * built.
 */
package unnamed;

import androidx.media3.exoplayer.source.preload.PreloadMediaSource;

public final class PreloadTask2 implements Runnable
{
    public final int mode;
    public final PreloadMediaSource source;
    
    public PreloadTask2(final PreloadMediaSource source, final int mode) {
        this.mode = mode;
        this.source = source;
    }
    
    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                PreloadMediaSource.d(this.source);
                break;
            }
            case 1: {
                PreloadMediaSource.c(this.source);
                break;
            }
            case 0: {
                PreloadMediaSource.b(this.source);
                break;
            }
        }
    }
}
