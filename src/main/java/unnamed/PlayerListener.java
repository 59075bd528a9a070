/*
 * Links two callbacks to the older player activity: a source filter over plan indexes and a
 * season-ended hook that gathers the series candidates again.
 */
package unnamed;

import app.nortavo.filmes.PlayerAntigoActivity;

public final class PlayerListener implements ItemFilter, SeasonCallback {
    public final PlayerAntigoActivity activity;

    public PlayerListener(final PlayerAntigoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept2(final Object value) {
        final Integer index = (Integer) value;
        // value is an index into plan.sources. A source passes only if its list is loaded, it is not a
        // full list the user has not accepted, and its list is not in blockedKeys.
        final DisabledChannel source = activity.plan.sources.get((int) index);
        return activity.playlists.containsKey(source.id) && (!source.full || activity.acceptedLists.contains(source.id))
                && !activity.blockedKeys.contains(source.id);
    }

    @Override
    public void onSummary(final ContentSummary season) {
        activity.collectSeriesCandidates();
    }
}
