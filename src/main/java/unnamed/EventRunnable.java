/*
 * Runnable that passes a name and two long values to either the audio or the video renderer event
 * dispatcher of media3. kind selects the target and also the cast applied to owner: kind 0 expects
 * an AudioRendererEventListener.EventDispatcher, and any other value a VideoRendererEventListener
 * one.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class EventRunnable implements Runnable {
   public final int kind;
   public final Object owner;
   public final String name;
   public final long timestampMs;
   public final long durationMs;

   public EventRunnable(Object owner, String name, long timestampMs, long durationMs, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.name = name;
      this.timestampMs = timestampMs;
      this.durationMs = durationMs;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            // A mismatched owner type fails here with ClassCastException when run, not at
            // construction.
            AudioRendererEventListener.EventDispatcher.l((AudioRendererEventListener.EventDispatcher)this.owner, this.name, this.timestampMs, this.durationMs);
            break;
         default:
            VideoRendererEventListener.EventDispatcher.a((VideoRendererEventListener.EventDispatcher)this.owner, this.name, this.timestampMs, this.durationMs);
      }
   }
}
