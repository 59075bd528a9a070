/*
 * Text watcher InicioActivity attaches to its text fields: typing counts as use of the screen,
 * like a key or a touch.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import app.nortavo.filmes.InicioActivity;

public final class ActivityWatcher implements TextWatcher {
    public final InicioActivity activity;

    public ActivityWatcher(InicioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        activity.noteUserInteraction();
    }
}
