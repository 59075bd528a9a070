/*
 * Object used both as an Availability check and as a ListenerSet event. isAvailable casts mode to
 * DetailPageView. It is true only while the page is not destroyed and index still equals
 * similarRequestId, so a replaced request reports unavailable. invoke tells the listener of a media
 * item transition (mode, index) when variant is 1, otherwise of a timeline change (mode's
 * timeline, index).
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerEvent implements Availability, ListenerSet.Event {
   public final int variant;
   public final Object mode;
   public final int index;

   public PlayerEvent(Object target, int index, int variant) {
      this.variant = variant;
      this.mode = target;
      this.index = index;
   }

   @Override
   public boolean isAvailable() {
      DetailPageView page = (DetailPageView)this.mode;
      return !page.destroyed && this.index == page.similarRequestId;
   }

   @Override
   public void invoke(Object listenerObject) {
      Player.Listener listener = (Player.Listener) listenerObject;
      switch (this.variant) {
         case 1:
            listener.onMediaItemTransition((MediaItem) this.mode, this.index);
            break;
         default:
            listener.onTimelineChanged(((SimpleBasePlayer.State) this.mode).timeline, this.index);
            break;
      }
   }
}
