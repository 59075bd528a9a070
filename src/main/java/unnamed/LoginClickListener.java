/*
 * Single click handler for the activation screen, where action picks the button: 0 submits the
 * server login, 1 submits the partner-code login, 2 shows a loading message, 3 closes the PIN
 * form, and any other value starts or looks up an update once the screen has ended. Submit paths
 * check the fields and mark the empty ones. When the fields pass, a submit path sets loginPending
 * and a busy button before handing off to a delayed task, a new thread or the device manager's
 * executor. loginPending then ignores further taps on either submit button.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

// Cliques da tela de ativacao; `action` escolhe o botao tratado.
public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final ActivationView screen;

    public LoginClickListener(ActivationView screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        String empty = "";
        ActivationView screen = this.screen;
        switch (this.action) {
            case 0:
                if (!screen.loginPending) {
                    TextView errorText = screen.errorText;
                    ActivationView.clearError(screen.errorRow, errorText);
                    EditText serverInput = screen.dnsField;
                    String server = serverInput.getText().toString();
                    EditText userInput = screen.userField;
                    String user = userInput.getText().toString();
                    EditText passwordInput = screen.passwordField;
                    String password = passwordInput.getText().toString();
                    ChannelEntry2 saved = screen.savedLogin;
                    // With no saved login the typed values are compared against empty strings with
                    // the saved flag false; otherwise against the alternate server when one is
                    // set, else the primary server.
                    boolean changed = saved == null
                            ? LoginValidator.credentialsChanged("", "", "", false, server, user, password)
                            : LoginValidator.credentialsChanged(saved.hasAlternateServer() ? saved.activeServer : saved.server,
                                    saved.username, saved.password, true, server, user, password);
                    // 1: reaproveita a sessao; 2: faltam campos; 3: entrada completa
                    int mode;
                    // An existing session with unchanged credentials wins over field checks; e.g.
                    // a session and unchanged fields give 1, while no session and an empty
                    // password give 2.
                    if (screen.state.hasSession && !changed) {
                        mode = 1;
                    } else if (!LoginValidator.isBlank(server) && !LoginValidator.isBlank(user) && !LoginValidator.isBlank(password)) {
                        mode = 3;
                    } else {
                        mode = 2;
                    }
                    if (mode == 2) {
                        ArrayList<EditText> missing = new ArrayList<>();
                        EditText[] inputs = {serverInput, userInput, passwordInput};
                        // A field is marked missing when its text is empty after trimming.
                        for (int i = 0; i < 3; i++) {
                            EditText input = inputs[i];
                            if (input.getText().toString().trim().isEmpty()) {
                                missing.add(input);
                            }
                        }
                        screen.showErrors(missing, errorText, "Preencha o endere\u00e7o, o usu\u00e1rio e a senha.");
                    } else {
                        screen.hideKeyboard();
                        ActionButton button = screen.enterButton;
                        if (mode == 1) {
                            screen.loginPending = true;
                            button.updateLabel("Entrando\u2026", true);
                            // Session reuse makes no network call: LoginScreenTask 1 runs after 600
                            // ms, or at once under reduced motion.
                            screen.handler.postDelayed(new LoginScreenTask(screen, 1), screen.isReducedMotion() ? 0L : 600L);
                        } else {
                            screen.loginPending = true;
                            button.updateLabel("Entrando\u2026", true);
                            int attempt = screen.actionGeneration;
                            LoginResultHandler resultHandler = new LoginResultHandler(screen, attempt, 0);
                            InicioActionHandler listener = screen.listener;
                            // A blocked device gets an immediate failure through the same result
                            // handler and no login thread is started; otherwise LoaderTask 1 runs on
                            // a new named thread.
                            if (DeviceManager.isBlocked(listener.activity)) {
                                resultHandler.onResult("Este aparelho n\u00e3o est\u00e1 liberado agora.", "", false);
                            } else {
                                new Thread(new LoaderTask(listener, server, user, password, resultHandler, 1), "cadastro-entrada").start();
                            }
                        }
                    }
                }
                return;
            case 1:
                if (!screen.loginPending) {
                    TextView errorText = screen.partnerErrorText;
                    ActivationView.clearError(screen.partnerErrorRow, errorText);
                    EditText codeInput = screen.partnerCodeField;
                    String code = codeInput.getText().toString();
                    EditText userInput = screen.partnerUserField;
                    String user = userInput.getText().toString();
                    EditText passwordInput = screen.partnerPasswordField;
                    String password = passwordInput.getText().toString();
                    String error;
                    if (!LoginValidator.isBlank(code) && !LoginValidator.isBlank(user) && !LoginValidator.isBlank(password)) {
                        // The code is normalized by removing all whitespace and upper-casing in
                        // the root locale, so "de mo" matches DEMO; DEMO skips the format check
                        // and every other code must pass AppUtils.isValidActivationCode.
                        boolean demo = "DEMO"
                                .equals(code == null ? "" : code.replaceAll("\\s", "").toUpperCase(Locale.ROOT));
                        error = null;
                        if (!demo && !AppUtils.isValidActivationCode(code == null ? "" : code.replaceAll("\\s", "").toUpperCase(Locale.ROOT))) {
                            error = "O c\u00f3digo da parceria tem 6 letras ou n\u00fameros.";
                        }
                    } else {
                        error = "Preencha o c\u00f3digo, o usu\u00e1rio e a senha.";
                    }
                    // The missing-fields message is recognized by its exact text; the two strings
                    // must stay identical or blank fields would take the single-field branch.
                    if ("Preencha o c\u00f3digo, o usu\u00e1rio e a senha.".equals(error)) {
                        ArrayList<EditText> missing = new ArrayList<>();
                        EditText[] inputs = {codeInput, userInput, passwordInput};
                        for (int i = 0; i < 3; i++) {
                            EditText input = inputs[i];
                            if (input.getText().toString().trim().isEmpty()) {
                                missing.add(input);
                            }
                        }
                        screen.showErrors(missing, errorText, error);
                    } else if (error != null) {
                        // A malformed code highlights only the code field.
                        screen.showErrors(Collections.singletonList(codeInput), errorText, error);
                    } else {
                        screen.hideKeyboard();
                        screen.loginPending = true;
                        screen.partnerEnterButton.updateLabel("Entrando\u2026", true);
                        String typedCode = codeInput.getText().toString();
                        // The code is re-read and normalized again; DEMO goes to the device
                        // manager's executor with the trimmed user and the untrimmed password,
                        // while any other valid code runs LoginScreenTask 3 after 900 ms, or at
                        // once under reduced motion.
                        if ("DEMO".equals(typedCode != null ? typedCode.replaceAll("\\s", "").toUpperCase(Locale.ROOT) : empty)) {
                            int attempt = screen.actionGeneration;
                            String demoUser = userInput.getText().toString().trim();
                            String demoPassword = passwordInput.getText().toString();
                            LoginResultHandler resultHandler = new LoginResultHandler(screen, attempt, 1);
                            InicioActionHandler listener = screen.listener;
                            DeviceManager deviceManager = listener.activity.deviceManager;
                            CallbackAdapter2 relay = new CallbackAdapter2(17, listener, resultHandler);
                            QueuedJob task = new QueuedJob(deviceManager, demoUser, demoPassword, relay, 14);
                            deviceManager.executor.execute(task);
                        } else {
                            screen.handler.postDelayed(new LoginScreenTask(screen, 3), screen.isReducedMotion() ? 0L : 900L);
                        }
                    }
                }
                return;
            case 2:
                // Ignored once the screen is dismissed; the message is shown only while the
                // activity is alive, has an overlay and the device is not blocked.
                if (!screen.dismissed) {
                    InicioActivity activity = screen.listener.activity;
                    if (!activity.isDestroyed() && activity.activeOverlay != null && !DeviceManager.isBlocked(activity)) {
                        activity.showLoadingMessage();
                    } else if (!activity.isDestroyed()) {
                        // A device without access gets no such message; its status is still asked for again.
                        activity.navigator.refresh();
                    }
                }
                return;
            case 3:
                // Only acts in preview state with no submission in progress and a device that is
                // not blocked.
                if (!screen.loginPending && screen.state.isPreview) {
                    InicioActivity activity = screen.listener.activity;
                    if (!DeviceManager.isBlocked(activity)) {
                        activity.closeAccountForm();
                    }
                }
                return;
            default:
                // Both this screen's state and the activity's current overlay must have ended, so
                // a click on a screen that is no longer the active overlay changes nothing.
                if (!screen.state.isEnded) {
                    return;
                }
                final InicioActivity activity = screen.listener.activity;
                final ActivationView overlay = activity.activeOverlay;
                if (overlay != null && overlay.state.isEnded) {
                    // A pending update starts at once; otherwise a fresh check is started, with
                    // the interaction time reset and an ActivityRef as the callback.
                    UpdateInfo updateInfo = UpdateManager.getPendingUpdate(activity);
                    if (updateInfo != null) {
                        activity.activeOverlay.setMessage("A vers\u00e3o nova est\u00e1 pronta. Preparando a atualiza\u00e7\u00e3o\u2026");
                        activity.startUpdate(updateInfo);
                    } else {
                        activity.activeOverlay.setMessage("Procurando a vers\u00e3o nova\u2026");
                        activity.lastInteraction = SystemClock.uptimeMillis();
                        UpdateManager.checkForUpdate(activity, true,
                                new ActivityRef(activity, 4));
                    }
                }
        }
    }
}
