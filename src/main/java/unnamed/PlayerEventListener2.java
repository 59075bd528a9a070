/*
 * Selection callback that ignores the chosen item and index and only asks PlayerActivity to
 * merge the series details again, since another list's episodes just arrived.
 */
package unnamed;

import app.nortavo.filmes.PlayerActivity;

public final class PlayerEventListener2 implements SelectionListener {

    public final PlayerActivity activity;

    public PlayerEventListener2(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(ContentSummary metadata, int i) {
        int[][] l = PlayerActivity.BUFFER_PROFILES;
        activity.mergeSeriesDetails();
    }
}
