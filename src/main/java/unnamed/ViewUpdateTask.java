/*
 * A Runnable posted to a DiscoverView that performs one deferred UI job chosen by kind. The jobs
 * are: redraw, refresh posters, show the keyboard, hide the hint bar, reset cached rows, preload
 * posters, update the focused-item header, request item details, or preload around the focus. All
 * state lives in the view, and the task only reads and writes its fields. Because it touches views
 * directly, it needs to run on the UI thread, which posting through the view provides. The header
 * update removes any earlier posting of focusRunnable and idleRunnable before posting them again,
 * so a burst of focus changes leaves only the latest of each pending.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ViewUpdateTask implements Runnable {
    /**
     * Values 0 to 7 pick a specific job. Any other value runs the neighbour preload in the default
     * branch.
     */
    public final int kind;
    public final DiscoverView view;

    public ViewUpdateTask(DiscoverView discoverView, int kind) {
        this.kind = kind;
        this.view = discoverView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.view.invalidate();
                return;
            case 1:
                // Rows in cells can be null and are skipped. Every card of every other row
                // refreshes its poster.
                for (CarouselRow row : this.view.cells) {
                    if (row != null) {
                        MediaCardView[] cards = row.cards;
                        for (MediaCardView card : cards) {
                            card.refreshPoster();
                        }
                    }
                }
                return;
            case 2:
                {
                    DiscoverView target = this.view;
                    InputMethodManager inputManager = (InputMethodManager) target.getContext()
                            .getSystemService("input_method");
                    // searchMode is checked when the task runs, not when it was posted, so the
                    // keyboard stays hidden if search was left in between. Flag 1 is
                    // SHOW_IMPLICIT.
                    if (inputManager != null && target.searchMode) {
                        inputManager.showSoftInput(target.searchField, 1);
                    }
                    return;
                }
            case 3:
                // Visibility 8 is View.GONE, so the hint bar also stops taking layout space.
                this.view.hintBar.setVisibility(8);
                return;
            case 4:
                {
                    DiscoverView target = this.view;
                    // Entries whose keys start with "b:" are dropped from both the card cache and
                    // the unavailable set, so later lookups miss them. Removal goes through the
                    // iterator because removing inside a for-each would throw
                    // ConcurrentModificationException.
                    Iterator keys = target.cardCache.keySet().iterator();
                    while (keys.hasNext()) {
                        if (((String) keys.next()).startsWith("b:")) {
                            keys.remove();
                        }
                    }
                    Iterator unavailable = target.unavailableKeys.iterator();
                    while (unavailable.hasNext()) {
                        if (((String) unavailable.next()).startsWith("b:")) {
                            unavailable.remove();
                        }
                    }
                    // Selection, saved positions, the scroll offset and the seek offsets are all
                    // reset before rows are rebuilt. This makes the rebuilt list start from its
                    // top.
                    target.selectedIndex = 0;
                    target.scrollPositions.clear();
                    target.scrollOffsetHolder = 0;
                    target.seekOffsets.clear();
                    target.rebuildRows(true);
                    target.updateCells(0);
                    return;
                }
            case 5:
                {
                    DiscoverView target = this.view;
                    // Nothing is done in grid layout, with no rows, or when the window is not
                    // visible (0 is View.VISIBLE).
                    if (!target.useGridLayout) {
                        ArrayList rows = target.rows;
                        if (!rows.isEmpty() && target.getWindowVisibility() == 0) {
                            // Targets the row that lies visibleCells positions after the selected
                            // row. Rows that show a subset are skipped.
                            int rowIndex = target.selectedIndex + target.visibleCells;
                            if (rowIndex < rows.size() && !((GroupHolder) rows.get(rowIndex)).hasSubset()) {
                                GroupHolder group = (GroupHolder) rows.get(rowIndex);
                                int position = target.savedPosition(group);
                                int size = group.size();
                                int perRow = Math.max(1, target.rowSize);
                                // Preloads a number of posters starting at the saved position.
                                // With cardWidth 900 and rowSize 300 that is 3 + 1 = 4, capped at
                                // the group size. max(1, rowSize) avoids dividing by zero.
                                int end = Math.min(size, Math.max(1, target.cardWidth / perRow) + position + 1);
                                for (; position < end; position++) {
                                    // Items without a poster path that yields a URL are skipped.
                                    String url = PlaylistUtils2.posterUrl(
                                            ((ResultItem) group.tracks.get(position)).source.posterPath, "w342");
                                    if (!url.isEmpty()) {
                                        int cellWidth = target.cellWidth;
                                        int gridWidth = target.gridWidth;
                                        target.imageLoader.preload(cellWidth, gridWidth, url);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            case 6:
                {
                    DiscoverView target = this.view;
                    // The header only changes when no search, detail view or overlay covers it.
                    if (!target.searchMode && target.detailView == null && target.overlays.isEmpty()) {
                        boolean grid = target.useGridLayout;
                        View castView = target.castView;
                        View infoView = target.infoView;
                        TextView subtitleView = target.subtitleView;
                        TextView titleView = target.titleView;
                        ArrayList rows = target.rows;
                        ViewUpdateTask focusTask = target.focusRunnable;
                        ResultItem item;
                        // In row layout with a nonzero uiMode, the selected row decides what is
                        // shown. In grid layout or uiMode 0, pendingCard is used, or else the
                        // first entry of the first plain non-empty group.
                        if (!grid && target.uiMode != 0) {
                            // When a row header has focus, the pending card is cleared and the
                            // focus task cancelled so no work continues for a card that lost
                            // focus. The backdrop then comes from the group's first entry, or is
                            // cleared.
                            if (target.rowHeaderFocused && target.selectedIndex < rows.size()) {
                                GroupHolder group = (GroupHolder) rows.get(target.selectedIndex);
                                target.pendingCard = null;
                                target.removeCallbacks(focusTask);
                                titleView.setText(group.groupInfo.label);
                                subtitleView.setText(group.isAdaptiveGroup ? "Carregando\u2026"
                                        : target.useGridLayout ? "Toque no nome para ver todos" : "OK mostra todos");
                                infoView.setVisibility(8);
                                castView.setVisibility(8);
                                PlaylistUtils2.announceAccessibility(target, group.groupInfo.label.concat(". OK mostra todos"));
                                if (group.size() > 0 && !group.hasSubset()) {
                                    target.loadPoster((ResultItem) group.tracks.get(0));
                                    return;
                                }
                                target.clearBackdrop();
                                return;
                            }
                            GroupHolder group;
                            if (!rows.isEmpty() && target.selectedIndex < rows.size()
                                    && !(group = (GroupHolder) rows.get(target.selectedIndex)).hasSubset()
                                    && group.size() != 0) {
                                item = (ResultItem) group.tracks.get(target.savedPosition(group));
                            } else {
                                item = null;
                            }
                            // For a row that shows a subset (genres), the subset entry at the
                            // saved position is shown. Its backdrop URL is looked up in genreCache
                            // under "s:" or "f:" plus the id.
                            if (item == null && target.selectedIndex < rows.size()
                                    && ((GroupHolder) rows.get(target.selectedIndex)).hasSubset()) {
                                GroupHolder genreGroup = (GroupHolder) rows.get(target.selectedIndex);
                                target.pendingCard = null;
                                target.removeCallbacks(focusTask);
                                ListEntry2 entry = (ListEntry2) genreGroup.adaptiveTrackIndices.get(target.savedPosition(genreGroup));
                                titleView.setText(entry.label);
                                subtitleView.setText(target.useGridLayout ? "Toque para ver todos do g\u00eanero"
                                        : "OK mostra todos do g\u00eanero");
                                infoView.setVisibility(8);
                                castView.setVisibility(8);
                                PlaylistUtils2.announceAccessibility(target,
                                        entry.label.concat(". OK mostra todos do g\u00eanero"));
                                String backdropUrl = (String) target.genreCache.get(
                                        (entry.enabled ? "s:" : "f:") + entry.priority);
                                if (backdropUrl != null && !backdropUrl.isEmpty()) {
                                    // When the same backdrop URL is already displayed, the image
                                    // is not reloaded.
                                    if (backdropUrl.equals(target.lastBackdropUrl)
                                            && target.backdropImage.getDrawable() != null) {
                                        return;
                                    }
                                    target.lastBackdropUrl = backdropUrl;
                                    ScreenLayout layout = target.layoutMetrics;
                                    int width = layout.contentWidth;
                                    // A cached bitmap is shown immediately. Otherwise an
                                    // asynchronous load reports through BitmapLoadCallback or
                                    // ImageLoadError.
                                    Bitmap bitmap = target.imageLoader.getCached(width, backdropUrl);
                                    if (bitmap != null) {
                                        target.setBackdrop(bitmap, false);
                                        return;
                                    }
                                    BitmapLoadCallback onLoaded = new BitmapLoadCallback(target, backdropUrl, 1);
                                    ImageLoadError onError = new ImageLoadError(target, backdropUrl, 1);
                                    int posterHeight = target.posterHeight;
                                    int loadWidth = layout.contentWidth;
                                    target.imageLoader.load(backdropUrl, loadWidth, posterHeight, onLoaded, onError);
                                    return;
                                }
                                target.clearBackdrop();
                                return;
                            }
                        } else {
                            item = target.pendingCard;
                            if (item == null) {
                                int size = rows.size();
                                for (int index = 0; index < size; index++) {
                                    GroupHolder group = (GroupHolder) rows.get(index);
                                    if (!group.hasSubset() && group.size() > 0) {
                                        item = (ResultItem) group.tracks.get(0);
                                        break;
                                    }
                                }
                            }
                        }
                        // With nothing to show, the default title appears. A subtitle appears only
                        // when rows exist, and the backdrop is cleared.
                        if (item == null) {
                            target.pendingCard = null;
                            target.removeCallbacks(focusTask);
                            titleView.setText("Descobrir");
                            subtitleView.setText(!rows.isEmpty() ? "Estreias e tudo sobre cinema" : "");
                            infoView.setVisibility(8);
                            castView.setVisibility(8);
                            target.clearBackdrop();
                        } else {
                            // If the same item is focused again while pendingCardActive is still true,
                            // details are rebound but the poster load and the 600 ms focus task
                            // are not restarted. A different item restarts both.
                            boolean unchanged = item == target.pendingCard && target.pendingCardActive;
                            target.pendingCard = item;
                            target.pendingCardActive = true;
                            ChannelSource source = item.source;
                            String detailsKey = MediaParser2.buildDetailsUrl(source.id, source.series);
                            // Binds whatever details the repository already has cached for this
                            // item, which may be none.
                            target.updateHero(item, (PairHolder) target.repository.peekCached(detailsKey));
                            if (!target.useGridLayout) {
                                PlaylistUtils2.announceAccessibility(target,
                                        source.title + (item.hasItem() ? ", nas suas listas" : ""));
                            }
                            if (!unchanged) {
                                target.loadPoster(item);
                                target.removeCallbacks(focusTask);
                                target.postDelayed(focusTask, 600L);
                            }
                        }
                        // After every header update, the idle task is pushed back to 300 ms from
                        // now.
                        ViewUpdateTask idleTask = target.idleRunnable;
                        target.removeCallbacks(idleTask);
                        target.postDelayed(idleTask, 300L);
                    }
                    return;
                }
            case 7:
                {
                    DiscoverView target = this.view;
                    ResultItem item = target.pendingCard;
                    // pendingCard is read when the task runs, so details follow the latest focus.
                    // The request is skipped for a destroyed or hidden view.
                    if (item != null && !target.destroyed && target.getWindowVisibility() == 0) {
                        CatalogManager repository = target.repository;
                        ChannelSource source = item.source;
                        int id = source.id;
                        boolean series = source.series;
                        ResultHandler callback = new ResultHandler(1, target, item);
                        String detailsKey = MediaParser2.buildDetailsUrl(id, series);
                        if (detailsKey != null) {
                            // When neither the clock lookup nor lastFetch knows the key, the
                            // request is written under configLock into a single shared slot,
                            // overwriting any earlier one. A SyncTask is queued only if none is
                            // already queued, so quick successive requests lead to one task.
                            // Otherwise the details are fetched through fetchCached with error
                            // code 23.
                            if (repository.peekCached(detailsKey) == null
                                    && !repository.lastFetch.containsKey(detailsKey)) {
                                synchronized (repository.configLock) {
                                    repository.pendingDetailsRequest = new Object[]{id, series, callback};
                                    if (repository.detailsTaskQueued) {
                                        return;
                                    }
                                    repository.detailsTaskQueued = true;
                                }
                                repository.dbExecutor.execute(new SyncTask(repository, 5));
                            } else {
                                repository.fetchCached(MediaParser2.buildDetailsUrl(id, series), new ErrorCode(23),
                                        callback);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    DiscoverView target = this.view;
                    // The preload is skipped in grid layout, with reduced motion, or when a detail
                    // view, overlay or hidden window makes it pointless.
                    if (!target.useGridLayout && !target.reduceMotion) {
                        ArrayList rows = target.rows;
                        if (!rows.isEmpty() && target.selectedIndex < rows.size() && target.detailView == null
                                && target.overlays.isEmpty() && target.getWindowVisibility() == 0) {
                            GroupHolder group = (GroupHolder) rows.get(target.selectedIndex);
                            boolean subset = group.hasSubset();
                            CoverCache imageLoader = target.imageLoader;
                            int posterHeight = target.posterHeight;
                            ScreenLayout layout = target.layoutMetrics;
                            if (!subset) {
                                // Neighbouring positions come from MovieFormatter, based on the
                                // saved position, group size and movement direction. Null items
                                // and empty poster URLs are skipped.
                                ArrayList neighbours = MovieFormatter.neighbourIndices(target.savedPosition(group),
                                        group.size(), target.direction);
                                int size = neighbours.size();
                                int index = 0;
                                while (index < size) {
                                    Object value = neighbours.get(index);
                                    index++;
                                    int position = (Integer) value;
                                    ResultItem item = (ResultItem) group.tracks.get(position);
                                    if (item == null || target.posterUrl(item).isEmpty()) {
                                        continue;
                                    }
                                    String url = target.posterUrl(item);
                                    imageLoader.preload(layout.contentWidth, posterHeight, url);
                                }
                            }
                            // Also preloads the saved card of the next row. The position is capped
                            // at the last index in case the saved position exceeds the row's size.
                            if (target.selectedIndex + 1 < rows.size()) {
                                GroupHolder next = (GroupHolder) rows.get(target.selectedIndex + 1);
                                if (!next.hasSubset() && next.size() > 0) {
                                    int position = Math.min(target.savedPosition(next), next.size() - 1);
                                    ResultItem item = (ResultItem) next.tracks.get(position);
                                    if (item != null && !target.posterUrl(item).isEmpty()) {
                                        String url = target.posterUrl(item);
                                        imageLoader.preload(layout.contentWidth, posterHeight, url);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
