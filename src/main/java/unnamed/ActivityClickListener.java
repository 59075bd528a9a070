/*
 * Dialog button listener that ignores which button was pressed. It calls
 * InicioActivity.onUpdateChoice with the update info and flag captured at construction, so the same
 * action runs for any button it is attached to.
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
        this.activity.onUpdateChoice(this.item, this.flag);
    }
}
