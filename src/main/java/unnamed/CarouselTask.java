/*
 * A single Runnable class that carries out one of many deferred HomeView actions, chosen by the
 * kind fixed at construction; the view posts instances with postDelayed and cancels them with
 * removeCallbacks. Every case reads and writes HomeView fields directly, and because posting goes
 * through the view these runs happen on the view's UI thread. Some tasks reschedule other tasks
 * stored on the view: resetTask, dotsTask and posterDelayTask are CarouselTask instances, so
 * one run can queue the next, for example the featured carousel reposting its advance step every 8
 * seconds.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one of the deferred actions of a {@link HomeView}, selected by {@code kind}.
 */
public final class CarouselTask implements Runnable {
   /**
    * Target view whose state every case inspects or changes; never reassigned.
    */
   public final HomeView view;
   /**
    * Kinds 0 to 16 have their own cases; any other value falls to the default branch, which
    * persists posterCache.
    */
   public final int kind;

   public CarouselTask(HomeView view, int kind) {
      this.kind = kind;
      this.view = view;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         this.view.closeCategoryMenu();
         break;
      case 1:
         this.view.toastView.setVisibility(8);
         break;
      // Starts loading data for focusedMovie: fetches items for the best-ranked candidate,
      // requests page 0, and schedules clearBackdropTask and resetTask 1.5 seconds out.
      case 2: {
         FilterState channel = this.view.focusedMovie;
         if (channel != null) {
            CatalogManager model = this.view.model;
            ArrayList candidates = MediaUtils3.sortCandidates(channel, null, model.allSegmentIndexes(), null, null);
            // These flags are reset before the fetches start, so the callbacks passed below begin
            // from a known state.
            this.view.pendingDescription = null;
            this.view.noCandidates = candidates.isEmpty();
            model.ensureTmdbSource();
            this.view.descriptionPending = false;
            if (!candidates.isEmpty()) {
               Candidate candidate = (Candidate)candidates.get(0);
               MediaType2 mediaType = channel.type;
               SessionCallback itemsCallback = new SessionCallback(this.view, channel, 1);
               model.fetchItems(candidate, mediaType, false, new ErrorCode(21), itemsCallback);
            }

            model.fetchPage(channel, 0, new StateCondition(this.view, channel, 4), new SessionCallback(this.view, channel, 2));
            this.view.postDelayed(this.view.clearBackdropTask, 1500L);
            CarouselTask commitTask = this.view.resetTask;
            // Removing before reposting leaves at most one queued resetTask, and a repeat run
            // restarts its 1.5-second timer.
            this.view.removeCallbacks(commitTask);
            this.view.postDelayed(commitTask, 1500L);
            // descriptionPending was cleared above, so this holds only if the fetchPage call set it
            // to true before returning while no candidate existed.
            if (this.view.noCandidates && this.view.descriptionPending) {
               this.view.markDetailsComplete(channel);
            }

            this.view.maybeShowPending(false);
         }
         break;
      }
      case 3:
         // Reload posters whose image was released while the card stayed visible.
         for (ContentRowView row : this.view.rowViews) {
            if (row != null) {
               for (BadgedPosterView card : row.cards) {
                  // A card qualifies only if it is VISIBLE (0), has a non-empty URL and currently
                  // holds no drawable.
                  if (card.getVisibility() == 0 && !card.currentUrl.isEmpty() && card.poster.getDrawable() == null) {
                     card.loadPoster(card.currentUrl);
                  }
               }
            }
         }
         break;
      case 4:
         // Preloading is skipped while paused, while drawing is suppressed, with no rows, when the
         // window is not VISIBLE, or in light mode.
         if (!this.view.phoneLayout && !this.view.suppressDraw && !this.view.rows.isEmpty() && this.view.getWindowVisibility() == 0 && !PlaylistUtils2.isLightMode(this.view.getContext())) {
            // Two target rows: selectedRow plus visibleRows, and the row above; out-of-range
            // positions are skipped below. With selectedRow 0 and visibleRows 1 the positions are 1
            // and -1, so only row 1 preloads.
            int[] rowPositions = new int[]{this.view.selectedRow + this.view.visibleRows, this.view.selectedRow - 1};

            for(int slot = 0; slot < 2; ++slot) {
               int rowPosition = rowPositions[slot];
               if (rowPosition >= 0 && rowPosition < this.view.rows.size()) {
                  MediaSection section = (MediaSection)this.view.rows.get(rowPosition);
                  if (!section.hidden || !this.view.layoutConfig.compactMode) {
                     int itemIndex = this.view.scrollIndexFor(section);
                     List items = section.items;
                     int size = items.size();
                     // The count is screenWidth divided by columns (at least 1, and columns is
                     // clamped to avoid division by zero) plus one, capped by list size. For
                     // example, width 1920, 6 columns, itemIndex 2 and 10 items give min(10, 320 +
                     // 2 + 1) = 10, so items 2 to 9 are preloaded.
                     int end = Math.min(size, Math.max(1, this.view.screenWidth / Math.max(1, this.view.itemSpacing)) + itemIndex + 1);
                     // Preload the posters that fit on screen from the selected item onward.
                     for (; itemIndex < end; ++itemIndex) {
                        String url = PlaylistUtils2.posterUrl(((FilterState)items.get(itemIndex)).sortKey, "w342");
                        if (!url.isEmpty()) {
                           int width = this.view.posterWidth;
                           int height = this.view.posterHeight;
                           this.view.imageLoader.preload(width, height, url);
                        }
                     }
                  }
               }
            }
         }
         break;
      case 5: {
         List featured = this.view.heroTitles();
         // The carousel advances only with featured rows present, drawing allowed, tab 0,
         // onTabRow on or the view paused, and the view visible and shown.
         if (!featured.isEmpty() && !this.view.suppressDraw && this.view.tab == 0 && (this.view.onTabRow || this.view.phoneLayout) && this.view.getVisibility() == 0 && this.view.isShown()) {
            // Wraps around: with 4 featured rows, dotIndex 3 becomes 0.
            this.view.dotIndex = (this.view.dotIndex + 1) % featured.size();
            this.view.loadMovieDetails(this.view.fadeInTitle = (FilterState)featured.get(this.view.dotIndex), false);
            this.view.buildDots(featured.size());
            View indicator = this.view.dotsRow;
            if (indicator != null) {
               indicator.setVisibility(0);
            }

            // Reposting dotsTask keeps rotation going every 8 seconds; once a condition above
            // fails, nothing is reposted and rotation stops.
            CarouselTask advanceTask = this.view.dotsTask;
            this.view.removeCallbacks(advanceTask);
            this.view.postDelayed(advanceTask, 8000L);
         }
         break;
      }
      case 6: {
         HomeView home = this.view;
         MediaSection row = home.pendingRow;
         // The row must have at least one item, because its first item is read without a check.
         if (row != null && home.isRowFocused(row)) {
            FilterState first = (FilterState)row.items.get(0);
            AppDataTask errorTask = new AppDataTask(7, home, row);
            CatalogManager model = home.model;
            ArrayList candidates = MediaUtils3.sortCandidates(first, null, model.allSegmentIndexes(), null, null);
            model.ensureTmdbSource();
            // Single-element arrays act as mutable slots shared by both callbacks, LoaderTask and
            // onRowPosterCandidate. The items slot starts as "" when there is no candidate, so it
            // counts as already filled; null means still pending.
            String[] itemsResult = new String[]{candidates.isEmpty() ? "" : null};
            String[] pageResult = new String[]{null};
            boolean[] done = new boolean[]{false};
            if (!candidates.isEmpty()) {
               Candidate candidate = (Candidate)candidates.get(0);
               MediaType2 mediaType = first.type;
               ListCallback itemsCallback = new ListCallback(home, itemsResult, row, pageResult, done, 0);
               home.model.fetchItems(candidate, mediaType, false, errorTask, itemsCallback);
            }

            model.fetchPage(first, 0, errorTask, new ListCallback(home, pageResult, row, itemsResult, done, 1));
            // LoaderTask gets the same shared slots 1.5 seconds later, whatever the fetches have
            // filled by then.
            home.postDelayed(new LoaderTask(home, row, pageResult, itemsResult, done, 5), 1500L);
            home.onRowPosterCandidate(row, pageResult, itemsResult, done, false);
         }
         break;
      }
      case 7:
         this.view.maybeShowPending(true);
         break;
      case 8:
         this.view.markDetailsComplete(this.view.focusedMovie);
         break;
      case 9:
         if (!this.view.posterLoaded) {
            this.view.clearPoster();
         }
         break;
      case 10:
         if (this.view.isHeroActive()) {
            MediaSection section = (MediaSection)this.view.rows.get(this.view.selectedRow);
            int current = this.view.scrollIndexFor(section);
            List items = section.items;
            int size = items.size();
            // Next neighbour in the swipe direction, or -1 past either end. With current 0 and
            // direction -1, next is -1 and nothing is prefetched.
            int next = current + (this.view.direction < 0 ? -1 : 1);
            if (next < 0 || next >= size) {
               next = -1;
            }

            // Cancel-then-repost restarts posterDelayTask's 300 ms delay on each run; in light
            // mode it is only cancelled.
            CarouselTask delayTask = this.view.posterDelayTask;
            this.view.removeCallbacks(delayTask);
            boolean lightMode = PlaylistUtils2.isLightMode(this.view.getContext());
            if (!lightMode) {
               this.view.postDelayed(delayTask, 300L);
            }

            if (next >= 0) {
               FilterState item = (FilterState)items.get(next);
               // Prefetching happens only when focus moves to a different item, so repeated runs
               // on the same item do nothing.
               if (this.view.pendingPoster != item) {
                  this.view.pendingPoster = item;
                  this.view.prefetchDetails(item);
                  int currentSize = items.size();
                  int afterNext = (this.view.direction < 0 ? -1 : 1) + next;
                  int following = -1;
                  if (afterNext >= 0 && afterNext < currentSize) {
                     following = afterNext;
                  }

                  // The item after next gets its details loaded ahead of time, except in light
                  // mode.
                  if (!lightMode && following >= 0 && following != next) {
                     FilterState upcoming = (FilterState)items.get(following);
                     this.view.pendingCover = upcoming;
                     this.view.prefetchMeta(upcoming, new DetailsListener(this.view, upcoming, 0));
                  }
               }
            }
         }
         break;
      case 11: {
         // "input_method" is the input method service name; flag 1 is SHOW_IMPLICIT, and the
         // keyboard is requested only in tab 4.
         InputMethodManager inputManager = (InputMethodManager)this.view.getContext().getSystemService("input_method");
         if (inputManager != null && this.view.tab == 4) {
            inputManager.showSoftInput(this.view.searchField, 1);
         }
         break;
      }
      case 12:
         this.view.closeActionPanel();
         break;
      case 13:
         this.view.updateDots();
         break;
      case 14:
         this.view.updateHeader();
         break;
      case 15:
         // Prefetches the selected item of the row below, skipping empty rows and hidden ones
         // unless expanded.
         if (this.view.isHeroActive() && this.view.selectedRow + 1 < this.view.rows.size()) {
            MediaSection nextSection = (MediaSection)this.view.rows.get(this.view.selectedRow + 1);
            if (!nextSection.items.isEmpty() && (!nextSection.hidden || !this.view.layoutConfig.compactMode)) {
               FilterState selected = (FilterState)nextSection.items.get(this.view.scrollIndexFor(nextSection));
               if (this.view.pendingBanner != selected) {
                  this.view.pendingBanner = selected;
                  this.view.prefetchDetails(selected);
               }
            }
         }
         break;
      case 16:
         if (this.view.isHeroActive() && this.view.focusedMovie != null) {
            MediaSection section = (MediaSection)this.view.rows.get(this.view.selectedRow);
            FilterState channel = this.view.focusedMovie;
            int index = this.view.scrollIndexFor(section);

            // Load details for the next two items in the swipe direction.
            for(int step = 0; step < 2; ++step) {
               List items = section.items;
               int size = items.size();
               // Steps one item per iteration. From index 4 of 6 going forward, item 5 loads, then
               // 6 is out of range and the return leaves run.
               index += this.view.direction < 0 ? -1 : 1;
               if (index < 0 || index >= size) {
                  index = -1;
               }

               if (index < 0) {
                  // This leaves run entirely rather than only the loop, which is harmless because
                  // the break that follows is the last step.
                  return;
               }

               this.view.prefetchMeta((FilterState)items.get(index), new DetailsListener(this.view, (FilterState)items.get(index), 0));
            }
         }
         break;
      default: {
         // Mode 0 is MODE_PRIVATE; the serialized string is stored under key "v1" and written with
         // apply, which does not block for the disk write.
         SharedPreferences.Editor editor = this.view.getContext().getSharedPreferences("destaque_escolhidos", 0).edit();
         // Iterates over a copy, so changes to posterCache during serialization do not affect the
         // loop; the copy keeps the source's iteration order.
         LinkedHashMap snapshot = new LinkedHashMap<>(this.view.posterCache);
         ArrayList entries = new ArrayList<>(snapshot.entrySet());
         StringBuilder builder = new StringBuilder();
         // Keep the last 300 entries; \u001e separates records, \u001f separates key from value.
         for (int index = Math.max(0, entries.size() - 300); index < entries.size(); index++) {
            Map.Entry entry = (Map.Entry)entries.get(index);
            // Entries with a null key, a null value or an empty value are left out.
            if (entry.getKey() != null && entry.getValue() != null && !((String)entry.getValue()).isEmpty()) {
               if (builder.length() > 0) {
                  builder.append("\u001e");
               }

               // Separator characters inside keys and values become spaces, so splitting the
               // stored string on the separators cannot break a record apart.
               builder.append(((String)entry.getKey()).replace("\u001f", " ").replace("\u001e", " "));
               builder.append("\u001f");
               builder.append(((String)entry.getValue()).replace("\u001f", " ").replace("\u001e", " "));
            }
         }

         editor.putString("v1", builder.toString()).apply();
      }
      }

   }
}
