/*
 * Receives the genre-ranked similar titles of one request of a detail page; a reply to an older
 * request is dropped.
 */
package unnamed;

import java.util.ArrayList;

public final class SimilarCallback implements ResultCallback {
    public final DetailPageView page;
    public final int request;
    public final int kind;

    public SimilarCallback(DetailPageView page, int request, int kind) {
        this.page = page;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        DetailPageView page = this.page;
        if (page.destroyed || request != page.similarRequestId) return;
        page.similarByGenre = true;
        page.similarFinished = true;
        page.similarPending = false;
        page.episodeTabItems = (ArrayList) result;
        page.rebuildSimilar();
    }
}
