/*
 * Hides a TextView as soon as the watched text changes and tells the InicioActivity to mark the
 * associated Fader item as not visible.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

public final class TextClearWatcher implements TextWatcher {

    public final InicioActivity activity;
    public final TextView view;
    public final Fader item;

    public TextClearWatcher(InicioActivity activity, TextView view, Fader item) {
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        TextView field = view;
        if (field.getVisibility() == View.VISIBLE) {
            field.setVisibility(View.GONE);
            String[] names = InicioActivity.SECTION_NAMES;
            activity.setFieldError(item, false);
        }
    }
}
