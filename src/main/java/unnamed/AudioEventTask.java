/*
 * A Runnable that hands a stored Exception and EventDispatcher to one of two static
 * EventDispatcher methods, chosen by kind when it runs.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;

public final class AudioEventTask implements Runnable {
   public final AudioRendererEventListener.EventDispatcher dispatcher;
   public final Exception error;
   public final int kind;

   public AudioEventTask(AudioRendererEventListener.EventDispatcher dispatcher, Exception error, int kind) {
      this.kind = kind;
      this.dispatcher = dispatcher;
      this.error = error;
   }

   @Override
   public final void run() {
      // Kind 0 calls g; any other kind calls k, with the same dispatcher and error.
      switch(this.kind) {
      case 0:
         AudioRendererEventListener.EventDispatcher.g(this.dispatcher, this.error);
         break;
      default:
         AudioRendererEventListener.EventDispatcher.k(this.dispatcher, this.error);
      }

   }
}
