/*
 * Runnable that acts on a MovieDetailView by mode. Mode 0 rebuilds the content unless it is
 * already rendered. Mode 1 toggles the reminder, passing the messages for adding and removing it.
 * Any other mode reports the view's state to its playback callbacks.
 */
package unnamed;

public final class DetailsTask implements Runnable {
   public final int mode;
   public final MovieDetailView screen;

   public DetailsTask(MovieDetailView screen, int mode) {
      this.mode = mode;
      this.screen = screen;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            MovieDetailView view = this.screen;
            if(!view.pending) {
               view.rebuildContent();
            }
            break;
         }
         case 1:
            this.screen.toggleReminder("Pronto! Vamos avisar quando chegar nas suas listas.", "Saiu de Seus avisos.");
            break;
         default: {
            MovieDetailView view = this.screen;
            PlaybackCallbacks callbacks = view.backListener;
            // Without detail, the callbacks get a text: the failure message if loading failed,
            // otherwise the loading message. With detail, they get the entry, the detail and
            // whether a current item exists.
            if(view.detail == null) {
               String message;
               if(view.loadFailed) {
                  message = "N\u00e3o foi poss\u00edvel carregar agora.";
               } else {
                  message = "Carregando a ficha\u2026";
               }

               callbacks.onMessage(message);
            } else {
               boolean hasCurrent = view.currentItem != null;
               callbacks.onSessionState(view.entry, view.detail, hasCurrent);
            }
         }
      }

   }
}
