/*
 * Handles the keyboard action key for one numbered field and reports that field as done to the
 * screen's state.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionHandler2 implements TextView.OnEditorActionListener {
    public final ActivationView screen;
    public final int fieldIndex;

    public EditorActionHandler2(ActivationView codeEntryScreen, int i) {
        this.screen = codeEntryScreen;
        this.fieldIndex = i;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        ActivationView codeEntryScreen = this.screen;
        codeEntryScreen.getClass();
        // 5 and 6 are EditorInfo IME_ACTION_NEXT and IME_ACTION_DONE; other actions return false
        // so default handling runs.
        if (actionId != 5 && actionId != 6) {
            return false;
        }
        // Only Done hides the keyboard.
        if (actionId == 6) {
            codeEntryScreen.hideKeyboard();
        }
        codeEntryScreen.state.setFocusedIndex(this.fieldIndex);
        if (codeEntryScreen.state.moveFocus(5)) {
            codeEntryScreen.restoreFocus();
        }
        return true;
    }
}
