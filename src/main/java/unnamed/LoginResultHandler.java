/*
 * Handles the result of a login attempt from one of two forms on an ActivationView, with type 0
 * for the main form and any other value for the partner form. A success starts the launch from
 * that form's button. A failure clears loginPending, restores the button label, and shows message
 * against the fields named by the error code. Results from an older attempt, whose generation no
 * longer matches actionGeneration, are dropped.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class LoginResultHandler {
    public final int type;
    public final ActivationView activationView;
    /**
     * The actionGeneration value at the moment this handler was created.
     */
    public final int generation;

    public LoginResultHandler(ActivationView activationView, int i, int i2) {
        this.type = i2;
        this.activationView = activationView;
        this.generation = i;
    }

    /**
     * message is shown as the error text or handed to startLaunch, str names the failing field,
     * and z is true on success.
     */
    public final void onResult(String message, String str, boolean z) {
        int i = this.type;
        ActivationView activationView = this.activationView;
        int i2 = this.generation;
        switch (i) {
            case 0:
                if (i2 == activationView.actionGeneration) {
                    ActionButton actionButton = activationView.enterButton;
                    if (!z) {
                        activationView.loginPending = false;
                        actionButton.updateLabel("Entrar ›", false);
                        // Error codes map to fields: dns to dnsField, usuario to userField and
                        // senha to passwordField. Any other code marks no field but still shows
                        // message.
                        boolean isDns = "dns".equals(str);
                        StyledEditText styledEditText = null;
                        StyledEditText styledEditText2 = activationView.passwordField;
                        if (isDns) {
                            styledEditText = activationView.dnsField;
                        } else if ("usuario".equals(str)) {
                            styledEditText = activationView.userField;
                        } else if ("senha".equals(str)) {
                            styledEditText = styledEditText2;
                        }
                        ArrayList arrayList = new ArrayList();
                        if (styledEditText != null) {
                            arrayList.add(styledEditText);
                        }
                        // A bad user also flags the password field, so usuario yields two fields,
                        // userField then passwordField.
                        if ("usuario".equals(str)) {
                            arrayList.add(styledEditText2);
                        }
                        activationView.showErrors(arrayList, activationView.errorText, message);
                        return;
                    }
                    activationView.startLaunch(actionButton, message);
                    return;
                }
                return;
            default:
                if (i2 == activationView.actionGeneration) {
                    ActionButton actionButton2 = activationView.partnerEnterButton;
                    if (z) {
                        activationView.startLaunch(actionButton2, message);
                        return;
                    }
                    // Same failure reset as the main form, but only a usuario code marks fields,
                    // and then both partner fields together; any other code shows message against
                    // no field.
                    activationView.loginPending = false;
                    actionButton2.updateLabel("Entrar ›", false);
                    activationView.showErrors("usuario".equals(str) ? Arrays.asList(new View[]{activationView.partnerUserField, activationView.partnerPasswordField}) : Collections.EMPTY_LIST, activationView.partnerErrorText, message);
                    return;
                }
                return;
        }
    }
}
