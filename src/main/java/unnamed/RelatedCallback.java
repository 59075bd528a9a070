/*
 * Receives titles for a detail page: kind 0 the parts of its collection (the saga), kind 1 the
 * related titles of the metadata service, resolved to catalogue titles.
 */
package unnamed;

import java.util.List;

public final class RelatedCallback {
    public final DetailPageView page;
    public final MovieDetails details;
    public final int kind;

    public RelatedCallback(DetailPageView page, MovieDetails details, int kind) {
        this.page = page;
        this.details = details;
        this.kind = kind;
    }

    public final void onResult(List list) {
        DetailPageView page = this.page;
        if (page.destroyed || page.loadedDetails != details) return;
        if (kind == 0) {
            details.external.collectionParts.clear();
            details.external.collectionParts.addAll(list);
            page.applyExternal();
            return;
        }
        page.relatedLoading = false;
        page.relatedDone = true;
        page.episodeTabNames = new java.util.ArrayList(list);
        page.rebuildSimilar();
    }
}
