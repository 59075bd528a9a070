/*
 * Callback that applies a ContentSummary to a HomeView row and its Toggleable state; mode chooses
 * one of two paths. Mode 0 stores the primary genre and sets ready. The other path stores the
 * secondary genre and sets detailsReady. Each path passes onDetailsLoaded its own flag and the other
 * path's readiness, so the view knows whether both halves have arrived.
 */
package unnamed;

public final class ResponseCallback implements ResultCallback {
   public final FilterState request;
   public final HomeView owner;
   public final Toggleable state;
   public final int mode;

   public ResponseCallback(HomeView owner, Toggleable state, FilterState request, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.state = state;
      this.request = request;
   }

   @Override
   public final void accept(Object value) {
      Toggleable toggle = this.state;
      switch(this.mode) {
         case 0: {
            HomeView view = this.owner;
            FilterState filter = this.request;
            ContentSummary summary = (ContentSummary)value;
            String genre = summary.genre;
            // The genre and ready flag are stored before onDetailsLoaded reads detailsReady.
            toggle.primaryGenre = genre;
            toggle.ready = true;
            boolean detailsReady = toggle.detailsReady;
            view.onDetailsLoaded(filter, summary, false, detailsReady);
            toggle.refresh(false);
            break;
         }
         default: {
            HomeView view = this.owner;
            FilterState filter = this.request;
            ContentSummary summary = (ContentSummary)value;
            boolean wasActive = toggle.active;
            String genre = summary.genre;
            toggle.secondaryGenre = genre;
            toggle.detailsReady = true;
            boolean ready = toggle.ready;
            view.onDetailsLoaded(filter, summary, true, ready);
            // If the toggle was active before this callback and still is, the poster is updated
            // directly instead of refreshing. That happens only when the row is not selected and
            // drawing is not suppressed. The new URL must also be non-empty and differ from the
            // one cached in posterCache, which is updated before loading.
            if(wasActive) {
               String currentGenre = summary.genre;
               if(toggle.active && currentGenre != null && !currentGenre.isEmpty()) {
                  HomeView target = toggle.view;
                  if(target.selectedRow != toggle.position && !target.suppressDraw) {
                     String url = PlaylistUtils2.posterUrl(currentGenre, target.imageSizeParam());
                     if(!url.isEmpty()) {
                        String key = toggle.key;
                        if(!url.equals(target.posterCache.get(key))) {
                           target.posterCache.put(key, url);
                           target.prefetchPoster(key, url);
                        }
                     }
                  }
               }
            } else {
               // An inactive toggle is refreshed, as in mode 0.
               toggle.refresh(false);
            }
         }
      }

   }
}
