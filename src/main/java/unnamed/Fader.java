/*
 * The text field of the forms (lists, activation, PIN, search). On a TV the remote's centre key
 * opens the on-screen keyboard for it, which a plain EditText leaves to a touch.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class Fader extends EditText {
    public Fader(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
