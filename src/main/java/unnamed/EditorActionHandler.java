/*
 * The keyboard's action key in a form field, chosen by kind: 0 (the category panel's search) and
 * 3 (discover's search) close the keyboard, since the text already filters as it is typed; 1 (the
 * list form's password) presses the button below it (Salvar); 2 (the rename dialog) presses the
 * dialog's Salvar.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final Object target;
    public final int kind;

    public EditorActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter comes as a key event: only its release counts, once.
        if (event != null && event.getAction() != KeyEvent.ACTION_UP) return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        switch (kind) {
            case 1: {
                View next = view.getRootView().findViewById(view.getNextFocusDownId());
                if (next == null) return false;
                next.requestFocus();
                next.performClick();
                return true;
            }
            case 2: {
                View save = ((AlertDialog) target).getButton(DialogInterface.BUTTON_POSITIVE);
                if (save == null) return false;
                save.performClick();
                return true;
            }
            default: {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
        }
    }
}
