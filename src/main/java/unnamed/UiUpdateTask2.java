/*
 * A Runnable that applies a result to InicioActivity. Mode 0 handles the outcome of saving a list;
 * any other mode stores track.message as errorMessage and calls rebuildLists. Both paths return at
 * once when the activity is destroyed. In mode 0, a successful save clears the fields and passes
 * the message to onListSaved. Otherwise the result's field names the input that failed, and its
 * message is the one shown.
 */
package unnamed;

import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

// Atualiza a InicioActivity na main thread, se ela ainda está viva.
public final class UiUpdateTask2 implements Runnable {
    public final int mode;
    public final InicioActivity activity;
    public final SaveResult entry;

    public UiUpdateTask2(InicioActivity activity, SaveResult entry, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.entry = entry;
    }


    @Override
    public final void run() {
        SaveResult track = this.entry;
        InicioActivity a = this.activity;
        switch (this.mode) {
            case 0: {
                String[] ss = InicioActivity.SECTION_NAMES;
                if (a.isDestroyed()) return;
                // Clears the busy flag and restores the button label before branching, so every
                // path that is not destroyed resets them.
                a.submitting = false;
                a.saveButton.setText("Salvar lista");
                // submitSignup disabled the four fields while the list was checked.
                a.setInputEnabled(a.nameField, true);
                a.setInputEnabled(a.addressField, true);
                a.setInputEnabled(a.userField, true);
                a.setInputEnabled(a.passwordField, true);
                if (track.ok) {
                    a.clearFields();
                    String texto = track.message;
                    if (!track.addedAsBackup) {
                        // When addedAsBackup is false, the message gets a loading suffix appended before
                        // it is passed on.
                        texto = Strings.concatStrings(texto, " Carregando os filmes e séries…");
                    }
                    a.onListSaved(texto);
                    return;
                }
                // Hides the general message (GONE) first, so an earlier general error does not
                // remain visible next to a field error.
                a.countText3.setVisibility(8);
                String chave = track.field;
                // Campo ligado à chave do erro e o texto de aviso abaixo dele
                // (null quando a chave não corresponde a nenhum campo).
                Fader campo = null;
                TextView dica = null;
                // Both chains test the same four keys, so campo and dica are either both set or
                // both null, which lets the check below test only campo.
                if (chave.equals("dns")) { campo = a.addressField; } else if (chave.equals("usuario")) { campo = a.userField; } else if (chave.equals("senha")) { campo = a.passwordField; } else if (chave.equals("nome")) { campo = a.nameField; }
                if (chave.equals("dns")) { dica = a.countText; } else if (chave.equals("usuario")) { dica = a.hintText; } else if (chave.equals("senha")) { dica = a.passwordError; } else if (chave.equals("nome")) { dica = a.titleText2; }
                if (campo == null) {
                    // Erro sem campo associado: mostra a mensagem geral e foca no botão.
                    a.countText3.setTextColor(0xffffb4a0);
                    a.countText3.setText(track.message);
                    a.countText3.setVisibility(0);
                    a.saveButton.requestFocus();
                    return;
                }
                // Mostra a mensagem abaixo do campo errado, destaca-o e foca nele.
                dica.setText(track.message);
                dica.setVisibility(0);
                a.setFieldError(campo, true);
                campo.requestFocus();
                return;
            }
            default: {
                String[] ss = InicioActivity.SECTION_NAMES;
                if (a.isDestroyed()) return;
                a.listsMessage = track.message;
                a.buildListsScreen();
                return;
            }
        }
    }
}
