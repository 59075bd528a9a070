/*
 * When the rename dialog closes, however it closes, the keyboard it opened for its field goes
 * away and the lists screen is redrawn.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.nortavo.filmes.InicioActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final InicioActivity activity;
    public final Fader field;

    public DialogDismissListener(InicioActivity activity, Fader field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        activity.buildListsScreen();
    }
}
