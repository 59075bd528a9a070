/*
 * Delivers a ContentSummary result to a HomeView, acting only if the view still shows the session
 * the request was made for. Case 0 just refreshes details. Case 1 sets detailsReady and the
 * default branch sets artReady, and whichever of the two arrives second calls commitPending.
 * Neither flag is cleared here, so a repeated result calls commitPending again.
 */
package unnamed;

/** Server session results should update only their originating surface. */
public final class SessionCallback implements ResultCallback {
    /**
     * Any value other than 0 or 1 takes the default branch, the only one that passes true to
     * applyDetails.
     */
    public final int caseIndex;

    public final HomeView host;
    public final FilterState session;

    public SessionCallback(HomeView host, FilterState session, int caseIndex) {
        this.caseIndex = caseIndex;
        this.host = host;
        this.session = session;
    }

    @Override
    public final void accept(Object result) {
        switch (caseIndex) {
            default: {
                if (host.currentChannel == session) {
                    host.applyDetails(session, (ContentSummary) result, true);
                    host.artReady = true;
                    if (host.detailsReady) host.commitPending(session);
                    // With a non-empty genre and no poster cached under the session's key, the
                    // genre becomes the highlight title; otherwise maybeShowPending(false) runs.
                    if (!((ContentSummary) result).genre.isEmpty()) {
                        String key = ProgressStore.cacheKey(session);
                        if (!host.posterCache.containsKey(key)) {
                            host.setHighlightTitle(session, ((ContentSummary) result).genre);
                        } else {
                            host.maybeShowPending(false);
                        }
                    } else {
                        host.maybeShowPending(false);
                    }
                }
                break;
            }
            case 1: {
                if (host.currentChannel == session) {
                    host.applyDetails(session, (ContentSummary) result, false);
                    host.detailsReady = true;
                    if (host.artReady) host.commitPending(session);
                    host.currentGenre = ((ContentSummary) result).genre;
                    host.maybeShowPending(false);
                }
                break;
            }
            case 0:
                if (host.currentChannel == session) {
                    host.applyDetails(session, (ContentSummary) result, false);
                }
                break;
        }
    }
}
