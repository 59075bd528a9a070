/*
 * The update card's "Depois" button. With the flag (access with a deadline) it calls
 * InicioActivity.onUpdateChoice to hold the card back for this opening; without it the update is
 * postponed for a day through UpdateManager.postponeUpdate.
 */
package unnamed;

import android.content.DialogInterface;

import app.nortavo.filmes.InicioActivity;

public final class ActivityClickListener implements DialogInterface.OnClickListener {
    public final InicioActivity activity;
    public final UpdateInfo item;
    public final boolean flag;

    public ActivityClickListener(InicioActivity inicioActivity, UpdateInfo updateInfo, boolean bl) {
        this.activity = inicioActivity;
        this.item = updateInfo;
        this.flag = bl;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        if (this.flag) this.activity.onUpdateChoice(this.item, true);
        else UpdateManager.postponeUpdate(this.activity, this.item);
    }
}
