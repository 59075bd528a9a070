/*
 * The update card's cancel (Back): like its "Depois" button, it holds the card back for this
 * opening through InicioActivity.onUpdateChoice when dismissable (access with a deadline), and
 * otherwise postpones the update for a day through UpdateManager.postponeUpdate.
 */
package unnamed;

import android.content.DialogInterface;

import app.nortavo.filmes.InicioActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final InicioActivity activity;
    public final UpdateInfo item;
    public final boolean dismissable;

    public CancelListener(InicioActivity activity, UpdateInfo item, boolean dismissable) {
        this.activity = activity;
        this.item = item;
        this.dismissable = dismissable;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        String[] sectionNames = InicioActivity.SECTION_NAMES;
        if (this.dismissable) this.activity.onUpdateChoice(this.item, true);
        else UpdateManager.postponeUpdate(this.activity, this.item);
    }
}
