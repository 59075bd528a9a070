/*
 * Runnable that passes a DecoderCounters object to one of two static methods of media3's
 * VideoRendererEventListener.EventDispatcher. kind 0 calls e, and any other value calls d, so one
 * class carries either decoder-counter event.
 */
package unnamed;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class CountersRunnable implements Runnable {
   public final int kind;
   public final VideoRendererEventListener.EventDispatcher dispatcher;
   public final DecoderCounters counters;

   public CountersRunnable(VideoRendererEventListener.EventDispatcher dispatcher, DecoderCounters counters, int kind) {
      this.kind = kind;
      this.dispatcher = dispatcher;
      this.counters = counters;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            VideoRendererEventListener.EventDispatcher.e(this.dispatcher, this.counters);
            break;
         default:
            VideoRendererEventListener.EventDispatcher.d(this.dispatcher, this.counters);
      }
   }
}
