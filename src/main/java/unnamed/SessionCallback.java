/*
 * Delivers a ContentSummary result to a HomeView, acting only if the view still shows the session
 * the request was made for. Case 0 just refreshes details. Case 1 sets hasDescription and the
 * default branch sets descriptionPending, and whichever of the two arrives second calls markDetailsComplete.
 * Neither flag is cleared here, so a repeated result calls markDetailsComplete again.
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
                if (host.focusedMovie == session) {
                    host.applyDetails(session, (ContentSummary) result, true);
                    host.descriptionPending = true;
                    if (host.hasDescription) host.markDetailsComplete(session);
                    // With a non-empty poster and no poster cached under the session's key, the
                    // details' poster becomes the chosen one; otherwise maybeShowPending(false) runs.
                    if (!((ContentSummary) result).posterUrl.isEmpty()) {
                        String key = ProgressStore.cacheKey(session);
                        if (!host.posterCache.containsKey(key)) {
                            host.showPlaceholder(session, ((ContentSummary) result).posterUrl);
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
                if (host.focusedMovie == session) {
                    host.applyDetails(session, (ContentSummary) result, false);
                    host.hasDescription = true;
                    if (host.descriptionPending) host.markDetailsComplete(session);
                    host.pendingDescription = ((ContentSummary) result).posterUrl;
                    host.maybeShowPending(false);
                }
                break;
            }
            case 0:
                if (host.focusedMovie == session) {
                    host.applyDetails(session, (ContentSummary) result, false);
                }
                break;
        }
    }
}
