/*
 * Small hooks PlayerActivity hands to other code, chosen by kind. Kind 0 is the data sources'
 * filter: the host checks of FilteringDataSource run while the list in use is available. Kinds 1
 * and 2 test a plan index for PlayerUtils.advancePastFullLists: 1 is a list with every screen in
 * use that the user did not accept, 2 a list that can be tried now (loaded, not cooling down, not
 * full).
 */
package unnamed;

import app.nortavo.filmes.PlayerActivity;

public final class PlayerHook implements TransferListener2, ItemFilter {
    public final PlayerActivity activity;
    public final int kind;

    public PlayerHook(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean isSourceHd() {
        return activity.sourceAvailable;
    }

    @Override
    public final boolean accept2(Object item) {
        int index = (Integer) item;
        if (index < 0 || index >= activity.plan.sources.size()) {
            return false;
        }
        DisabledChannel entry = activity.plan.sources.get(index);
        if (kind == 1) {
            return entry.full && !activity.acceptedLists.contains(entry.id);
        }
        return activity.healthyLists().contains(entry.id);
    }
}
