/*
 * Moves keyboard focus to one of six fields of an ActivationView form in two steps. Kind 0 posts a
 * kind 1 copy to the form's queue. Kind 1 acts only if the form is still the activity's active
 * overlay and the chosen field is visible and shown. It then focuses the field, moves the cursor
 * to the end and, on devices that are not TVs, asks for the soft keyboard.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.nortavo.filmes.InicioActivity;

public final class FocusFieldTask implements Runnable {
    public final int kind;
    public final InicioActivity activity;
    public final ActivationView form;
    public final int fieldIndex;

    public FocusFieldTask(InicioActivity activity, ActivationView form, int fieldIndex, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.form = form;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Defer the focus request until the form has been laid out.
                form.post(new FocusFieldTask(activity, form, fieldIndex, 1));
                break;
            default:
                if (activity.activeOverlay == form) {
                    boolean tvDevice = TvDisplayUtils.isTelevision(activity);
                    // fieldIndex picks from this order: 0 dns, 1 user, 2 password, 3 to 5 the
                    // partner code, user and password fields.
                    EditText[] fields = { form.dnsField, form.userField, form.passwordField, form.partnerCodeField, form.partnerUserField, form.partnerPasswordField };
                    // Visibility 0 is VISIBLE; isShown also requires every ancestor to be visible.
                    if (fieldIndex >= 0 && fieldIndex < 6 && fields[fieldIndex].getVisibility() == 0 && fields[fieldIndex].isShown()) {
                        fields[fieldIndex].requestFocus();
                        fields[fieldIndex].setSelection(fields[fieldIndex].length());
                        if (!tvDevice) {
                            InputMethodManager imm = (InputMethodManager) form.getContext().getSystemService("input_method");
                            if (imm != null) {
                                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                                imm.showSoftInput(fields[fieldIndex], 1);
                            }
                        }
                    }
                    break;
                }
                break;
        }
    }
}
