/*
 * Runnable posted for a MovieGridView, with mode choosing the job and nothing done once the grid
 * is exhausted. Mode 0 raises the row count to fill the scroll container and lays the cells out.
 * Mode 1 refreshes every cell's poster. Other modes prefetch posters for the rows just outside the
 * visible window.
 */
package unnamed;

import java.util.ArrayList;

public final class ListUpdateTask implements Runnable {
    public final int mode;
    public final MovieGridView owner;

    public ListUpdateTask(MovieGridView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MovieGridView grid = this.owner;
                if (!grid.exhausted) {
                    int needed = 2;
                    int height = grid.scrollContainer.getHeight();
                    // Needed rows are the visible height divided by the row stride, plus 2 spare,
                    // and never fewer than 2. Example: height 1000, topPadding 100 and rowStride
                    // 300 give 900/300 + 2 = 5.
                    if (grid.rowStride > 0)
                        needed = Math.max(2, Math.max(0, height - grid.topPadding) / grid.rowStride + 2);
                    // The row count only grows here and is never reduced.
                    if (needed > grid.rowCount) {
                        grid.setRowCount(needed);
                    }
                    grid.layoutCells();
                }
                break;
            case 1: {
                MovieGridView movieGridView = this.owner;
                if (!movieGridView.exhausted) {
                    for (MediaCardView card : movieGridView.cells) {
                        card.refreshPoster();
                    }
                }
                break;
            }
            default: {
                MovieGridView movieGridView2 = this.owner;
                if (!movieGridView2.exhausted) {
                    int firstRow = movieGridView2.lastFirstRow;
                    // A negative lastFirstRow means no first row has been recorded yet, so there
                    // is nothing to prefetch around.
                    if (firstRow < 0) return;
                    int firstVisible = firstRow * movieGridView2.columnCount;
                    ArrayList<ResultItem> imageItems = movieGridView2.items;
                    if (imageItems.isEmpty()) {
                        return;
                    }
                    // The window runs from one row before the first visible row to two rows past
                    // the visible ones. Example: 4 columns, lastFirstRow 3 and rowCount 2 give
                    // firstVisible 12 and a range of 8 to 27; indices 12 to 19 are visible and
                    // skipped, leaving 8–11 and 20–27.
                    int prefetchStart = Math.max(0, firstVisible - movieGridView2.columnCount);
                    int prefetchEnd = Math.min(imageItems.size(), (movieGridView2.rowCount + 2) * movieGridView2.columnCount + firstVisible);
                    for (int i = prefetchStart; i < prefetchEnd; i++) {
                        if (i < firstVisible || i >= firstVisible + (movieGridView2.rowCount * movieGridView2.columnCount)) {
                            ResultItem resultItem = imageItems.get(i);
                            String posterUrlOrEmpty = PlaylistUtils2.posterUrl(resultItem.source.posterPath, "w342");
                            // Items without a poster yield an empty URL and are skipped. Images
                            // are requested at the cell's width and height.
                            if (!posterUrlOrEmpty.isEmpty()) {
                                movieGridView2.appSession.preload(movieGridView2.cellWidth, movieGridView2.cellHeight, posterUrlOrEmpty);
                            }
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
}
