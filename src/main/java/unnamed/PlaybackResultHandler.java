/*
 * Result callback for detail screens, with mode choosing the handler: 0 and 1 treat the result as
 * a ContentSummary for a DetailPageView (0 the title's own metadata details, one of the page's load
 * steps; 1 the details found by the list-provided id), and any other mode as a QueryState for a
 * MovieDetailView.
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
            // A count above zero means the summary carries data; otherwise, the show id is
            // marked unknown (0) only when the list gave no metadata id either.
            if (summary.countNonEmptyFields() > 0) {
               page.loadedDetails = summary;
               page.loadCollection();
               page.loadRelated();
               page.setShowId(summary.stats.recordId);
            } else if (page.cachedMeta.recordId <= 0) {
               page.setShowId(0);
            }

            page.onLoadStepDone("TMDB");
            page.requestExternal();
            if (page.similarFinished && !page.isSimilarLoading()) page.rebuildSimilar();
            return;
         }
         case 1: {
            ContentSummary summary = (ContentSummary)o;
            DetailPageView page = (DetailPageView) this.layout;
            if (page.destroyed) return;
            page.externalDone = true;
            // detailsSettled is set only when no loads remain pending.
            if (page.pendingLoads <= 0) page.detailsSettled = true;
            // An empty summary still refreshes the info line, looks the cast up, and marks the
            // show id unknown (0).
            if (summary.countNonEmptyFields() <= 0) {
               page.refreshStats();
               page.lookupCast();
               page.setShowId(0);
               return;
            }

            page.loadedDetails = summary;
            page.setShowId(summary.stats.recordId);
            page.loadCollection();
            page.loadRelated();
            page.applyDetails();
            page.chooseBackdrop();
            return;
         }
         default: {
            QueryState queryState = (QueryState)o;
            MovieDetailView view = (MovieDetailView) this.layout;
            // Saga info is kept only when there is more than one result, and DetailsTask is posted
            // to the view's queue rather than run inline.
            if (!view.pending && queryState != null && queryState.results.size() > 1) {
               view.sagaInfo = queryState;
               view.post(new DetailsTask(view, 0));
            }
         }
      }
   }
}
