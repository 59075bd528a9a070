/*
 * Receives the details a detail page asked for: kind 0 the title's own details (one of the page's
 * two load steps), kind 1 the details found by the list-provided external id.
 */
package unnamed;

public final class CandidateHolderRef implements ResultCallback {
    public final DetailPageView page;
    public final int kind;

    public CandidateHolderRef(DetailPageView page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        DetailPageView page = this.page;
        if (page.destroyed) return;
        if (result != null) page.loadedDetails = (ContentSummary) result;
        if (kind == 0) {
            page.onLoadStepDone("detalhes");
            return;
        }
        page.externalDone = true;
        if (page.pendingLoads <= 0) page.detailsSettled = true;
        page.applyDetails();
        page.lookupCast();
    }
}
