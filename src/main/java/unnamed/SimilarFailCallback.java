/*
 * Ends the similar search of one request of a detail page when it failed, so the tab stops saying
 * it is still searching.
 */
package unnamed;

public final class SimilarFailCallback implements ResultCallback {
    public final DetailPageView page;
    public final int request;
    public final int kind;

    public SimilarFailCallback(DetailPageView page, int request, int kind) {
        this.page = page;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void accept(Object error) {
        DetailPageView page = this.page;
        if (page.destroyed || request != page.similarRequestId) return;
        page.similarFinished = true;
        page.similarPending = false;
        page.rebuildSimilar();
    }
}
