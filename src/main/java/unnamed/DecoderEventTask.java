/*
 * A Runnable that holds an audio EventDispatcher and DecoderCounters so a dispatcher call can run
 * later. Mode 0 calls EventDispatcher.c and any other mode calls EventDispatcher.d, both with the
 * same two arguments.
 */
package unnamed;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

public final class DecoderEventTask implements Runnable {
    public final int mode;
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final DecoderCounters counters;

    /**
     * mode is the last argument and alone decides which call run makes; nothing is checked here.
     */
    public DecoderEventTask(AudioRendererEventListener.EventDispatcher dispatcher, DecoderCounters counters, int mode) {
        super();
        this.mode = mode;
        this.dispatcher = dispatcher;
        this.counters = counters;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AudioRendererEventListener.EventDispatcher.c(this.dispatcher, this.counters);
                return;
            }
            default: {
                AudioRendererEventListener.EventDispatcher.d(this.dispatcher, this.counters);
                return;
            }
        }
    }
}
