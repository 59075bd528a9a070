/*
 * Runs when the rename dialog is confirmed. It hides the soft keyboard for the name field, then
 * starts a WorkTask on a background thread with the entered text and the target entry.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.nortavo.filmes.InicioActivity;

public final class RenameDialogListener implements DialogInterface.OnClickListener {
  public final InicioActivity activity;
  public final Fader nameField;
  public final ChannelEntry2 target;

  public RenameDialogListener(InicioActivity activity, Fader nameField,
      ChannelEntry2 target) {
    this.activity = activity;
    this.nameField = nameField;
    this.target = target;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    /* Esconde o teclado e renomeia em segundo plano. */
    InputMethodManager inputManager =
        (InputMethodManager) activity.getSystemService("input_method");
    // The keyboard is hidden only when the field is still attached to a window.
    if (inputManager != null && nameField.getWindowToken() != null) {
      inputManager.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
    }
    String value = nameField.getText().toString();
    // The rename runs off the UI thread on a thread named "renomear".
    new Thread(
            new WorkTask(
                activity, 7, target, value),
            "renomear")
        .start();
  }
}
