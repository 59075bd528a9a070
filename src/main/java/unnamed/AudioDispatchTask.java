/*
 * Runnable that holds an audio event dispatcher and an audio track config and hands both to one of
 * two static EventDispatcher helpers when run. The id fixed at construction picks the helper: 0
 * selects one, and every other id selects the other.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;

public final class AudioDispatchTask implements Runnable {
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final AudioSink.AudioTrackConfig item;
    public final int id;

    public AudioDispatchTask(AudioRendererEventListener.EventDispatcher eventDispatcher, AudioSink.AudioTrackConfig object, int n) {
        this.id = n;
        this.item = object;
        this.dispatcher = eventDispatcher;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                AudioRendererEventListener.EventDispatcher.i(this.dispatcher, this.item);
                return;
            }
            default: {
                AudioRendererEventListener.EventDispatcher.f(this.dispatcher, this.item);
                return;
            }
        }
    }
}
