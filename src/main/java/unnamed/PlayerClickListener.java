/*
 * Click listener shared by two player activities. mode 0 treats the activity as PlayerActivity,
 * and any other mode treats it as PlayerAntigoActivity. Both paths store the captured value and
 * index as the current selection, then call applySelection and refreshUi.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class PlayerClickListener implements View.OnClickListener {

    public final int mode;
    public final Activity activity;
    public final int value;
    public final int index;

    /**
     * mode must match the activity's real type, because onClick casts without checking; a mismatch
     * throws ClassCastException.
     */
    public PlayerClickListener(Activity activity, int value, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
        this.index = index;
    }


    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                int newValue = value;
                PlayerActivity playerActivity = (PlayerActivity) this.activity;
                // value and index were captured when the listener was made, so every click on this
                // view repeats the same selection.
                playerActivity.trackTab = newValue;
                playerActivity.trackFocus = this.index;
                playerActivity.applyTrackSelection();
                playerActivity.refreshTracksPanel();
                break;
            default:
                int oldPlayerValue = value;
                PlayerAntigoActivity playerAntigoActivity = (PlayerAntigoActivity) this.activity;
                // The same steps as mode 0, in the same order, on the other activity class.
                playerAntigoActivity.selectedValue = oldPlayerValue;
                playerAntigoActivity.selectedIndex = this.index;
                playerAntigoActivity.applySelection();
                playerAntigoActivity.refreshUi();
                break;
        }
    }


}
