/*
 * Dialog cancel listener that calls InicioActivity.onUpdateChoice with the UpdateInfo and
 * dismissable flag fixed at construction, so cancelling the dialog triggers onUpdateChoice for that
 * same update.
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
        this.activity.onUpdateChoice(this.item, this.dismissable);
    }
}
