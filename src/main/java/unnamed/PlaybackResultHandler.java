/*
 * Result callback for detail screens, with mode choosing the handler: 0 and 1 treat the result as
 * a ContentSummary for a DetailPageView, and any other mode as a QueryState for a MovieDetailView.
 * Each path does nothing once the page is destroyed or released, so late results cannot touch a
 * torn-down view.
 */
package unnamed;

import android.widget.FrameLayout;

public final class PlaybackResultHandler implements ResultCallback {
   public final int mode;
   public final FrameLayout layout;

   public PlaybackResultHandler(FrameLayout layout, int mode) {
      this.mode = mode;
      this.layout = layout;
   }

   @Override
   public final void accept(Object o) {
      switch (mode) {
         case 0: {
            ContentSummary summary = (ContentSummary)o;
            DetailPageView page = (DetailPageView) this.layout;
            if (page.destroyed) return;
            page.castAllowed = true;
            // A count above zero means the summary carries data; otherwise, the trailer tick is
            // reset to 0 only when no cached resume position exists.
            if (summary.countNonEmptyFields() > 0) {
               page.pendingDetails = summary;
               page.prefetchVersions();
               page.prefetchBackdrop();
               page.onTrailerTick(summary.stats.resumePosition);
            } else if (page.cachedMeta.resumePosition <= 0) {
               page.onTrailerTick(0);
            }

            page.onLoadStep("TMDB");
            page.scheduleDetailsLoad();
            if (page.similarLoaded && !page.canAutoAdvance()) page.rebuildSimilar();
            return;
         }
         case 1: {
            ContentSummary summary = (ContentSummary)o;
            DetailPageView page = (DetailPageView) this.layout;
            if (page.destroyed) return;
            page.detailsDone = true;
            // ratingMissing is set only when no loads remain pending.
            if (page.pendingLoads <= 0) page.ratingMissing = true;
            // An empty summary still refreshes the info line, loads the cast, and resets the
            // trailer tick to 0.
            if (summary.countNonEmptyFields() <= 0) {
               page.updateInfoLine();
               page.loadCast();
               page.onTrailerTick(0);
               return;
            }

            page.pendingDetails = summary;
            page.onTrailerTick(summary.stats.resumePosition);
            page.prefetchVersions();
            page.prefetchBackdrop();
            page.applyDetailsState();
            page.loadBackground();
            return;
         }
         default: {
            QueryState queryState = (QueryState)o;
            MovieDetailView view = (MovieDetailView) this.layout;
            // Saga info is kept only when there is more than one result, and DetailsTask is posted
            // to the view's queue rather than run inline.
            if (!view.released && queryState != null && queryState.results.size() > 1) {
               view.sagaInfo = queryState;
               view.post(new DetailsTask(view, 0));
            }
         }
      }
   }
}
