/*
 * Hands a result loaded off the main thread back to PlayerAntigoActivity on its handler. Kind 10
 * delivers the user's lists (with their reserve addresses) read by PlayerActionTask2 kind 12.
 */
package unnamed;

import app.nortavo.filmes.PlayerAntigoActivity;

import java.util.ArrayList;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final PlayerAntigoActivity activity;
    public final Object result;

    public ActivityTask(int kind, PlayerAntigoActivity activity, Object result) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        if (kind == 10) {
            activity.onListsLoaded((ArrayList) result);
        }
    }
}
