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
        // value is an index into plan.sources. A source passes only if it is enabled and its key
        // is not in blockedKeys.
        final EpisodeRef2 source = activity.plan.sources.get((int) index);
        return source.enabled && !activity.blockedKeys.contains(source.key);
    }

    @Override
    public void onEnded(final ContentSummary season) {
        activity.collectSeriesCandidates();
    }
}
