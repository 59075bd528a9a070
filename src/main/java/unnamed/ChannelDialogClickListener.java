/*
 * Dialog button handler bound to an activity, an update entry and an action code. On click, action
 * 0 postpones the update through UpdateManager.postponeUpdate, and every other action passes the entry to
 * the activity's onUpdateChoice. Which button was clicked is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import app.nortavo.filmes.InicioActivity;

public final class ChannelDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final InicioActivity activity;
    public final UpdateInfo channel;

    public ChannelDialogClickListener(InicioActivity inicioActivity, UpdateInfo updateInfo, int i) {
        this.action = i;
        this.activity = inicioActivity;
        this.channel = updateInfo;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateInfo updateInfo = this.channel;
        InicioActivity inicioActivity = this.activity;
        switch (this.action) {
            case 0:
                UpdateManager.postponeUpdate(inicioActivity, updateInfo);
                return;
            default:
                inicioActivity.onUpdateChoice(updateInfo, false);
                return;
        }
    }
}
