/*
 * Wraps one VideoSink.Listener callback as a Runnable so it can be posted to another thread. Event
 * code 0 reports a dropped frame and 1 the first rendered frame. Any other value reports a frame
 * ready for rendering.
 */
package unnamed;

import androidx.media3.exoplayer.video.VideoSink;

public final class VideoListenerRunnable implements Runnable {
    public final int eventType;
    public final VideoSink.Listener listener;

    public VideoListenerRunnable(VideoSink.Listener listener, int eventType) {
        this.eventType = eventType;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.eventType) {
            case 0:
                this.listener.onFrameDropped();
                return;
            case 1:
                this.listener.onFirstFrameRendered();
                return;
            default:
                this.listener.onFrameAvailableForRendering();
                return;
        }
    }
}
