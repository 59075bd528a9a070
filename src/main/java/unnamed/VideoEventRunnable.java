/*
 * A Runnable that holds an EventDispatcher, a frame count and a time in milliseconds, and passes
 * them to one of two static EventDispatcher methods when it runs. The two constructors differ only
 * in parameter order, (int, long) versus (long, int). That order alone decides whether kind is 0
 * or 1, and kind decides which method run calls.
 */
package unnamed;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class VideoEventRunnable implements Runnable {

    public final int kind;
    public final androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher dispatcher;

    public final int droppedFrames;

    public final long elapsedMs;

    /**
     * The int-then-long order sets kind 0, so run calls c.
     */
    public VideoEventRunnable(final androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher eventDispatcher, final int frames, final long timeMs) {
        this.kind = 0;
        this.dispatcher = eventDispatcher;
        this.droppedFrames = frames;
        this.elapsedMs = timeMs;
    }

    /**
     * The long-then-int order sets kind 1, so run calls g with the same arguments.
     */
    public VideoEventRunnable(final androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher eventDispatcher, final long timeMs, final int frames) {
        this.kind = 1;
        this.dispatcher = eventDispatcher;
        this.elapsedMs = timeMs;
        this.droppedFrames = frames;
    }

    @Override
    public final void run() {
        // Only 0 selects c. Kind can only be 0 or 1, so the default branch always means g.
        switch (kind) {
            case 0: {
                VideoRendererEventListener.EventDispatcher.c(this.dispatcher, this.droppedFrames, this.elapsedMs);
                return;
            }
            default: {
                final VideoRendererEventListener.EventDispatcher eventDispatcher = this.dispatcher;
                final long elapsedMs = this.elapsedMs;
                VideoRendererEventListener.EventDispatcher.g(eventDispatcher, this.droppedFrames, elapsedMs);
                return;
            }
        }
    }
}
