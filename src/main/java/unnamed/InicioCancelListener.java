/*
 * Cancelling the dialog is reported to InicioActivity.onUpdateChoice as a null update with true
 * (later) as the second argument.
 */
package unnamed;

import android.content.DialogInterface;

import app.nortavo.filmes.InicioActivity;

public final class InicioCancelListener implements DialogInterface.OnCancelListener {

    public final InicioActivity activity;


    public InicioCancelListener(final InicioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        final String[] sectionNames = InicioActivity.SECTION_NAMES;
        this.activity.onUpdateChoice(null, true);
    }
}
