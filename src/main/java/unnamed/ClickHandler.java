/*
 * Click action for a playlist card in InicioActivity, chosen by kind. The rename path shows an
 * AlertDialog whose Salvar button hands the field and playlist to RenameDialogListener. The
 * removal path keeps tap times per list id in the activity's cache map, and on a confirmed tap
 * submits a PlaylistTask to the repository's refreshExecutor. Reseller lists are ignored by both
 * paths.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import app.nortavo.filmes.InicioActivity;

import java.util.HashMap;

// Click on a playlist card: kind 0 opens the rename dialog; otherwise a
// second tap within 10 s removes the list.
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final InicioActivity activity;
    public final ChannelEntry2 playlist;

    public ClickHandler(InicioActivity activity, ChannelEntry2 g, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.playlist = g;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        ChannelEntry2 category = this.playlist;
        InicioActivity b = this.activity;
        switch (kind) {
            case 0:
                if (!category.isFromPanel()) {
                    final Fader nameInput =
                            b.createEditField(8193, 6, "Nome da lista");
                    nameInput.setText(category.name);
                    // Puts the caret at the end of the prefilled name.
                    nameInput.setSelection(
                            nameInput.getText().length());
                    LinearLayout block = new LinearLayout(b);
                    block.setPadding(b.dpToPx(20), b.dpToPx(8),
                            b.dpToPx(20), 0);
                    block.addView(nameInput,
                            new LinearLayout.LayoutParams(-1, -2));
                    final Dialog dlg = new AlertDialog.Builder(b, 4)
                            .setTitle("Nome da lista")
                            .setView(block)
                            .setPositiveButton("Salvar",
                                    new RenameDialogListener(b,
                                            nameInput, category))
                            .setNegativeButton("Cancelar", null)
                            .create();
                    final Dialog dialog = dlg;
                    // The field's keyboard action is handled with the dialog, and dismissal runs
                    // DialogDismissListener with the field.
                    nameInput.setOnEditorActionListener
                            (new EditorActionHandler(dialog, 2));
                    dialog.setOnDismissListener
                            (new DialogDismissListener
                                    (b, nameInput));
                    dialog.show();
                    // Focus is requested after show, once the field is in the visible dialog.
                    nameInput.requestFocus();
                }
                return;

            default:
                if (!category.isFromPanel()) {
                    HashMap<String, Long> taps = b.removeConfirmations;
                    Long lastTap = taps.get(category.key);
                    long agora = SystemClock.elapsedRealtime();
                    Handler h = b.handler;
                    // A second tap counts only within 10000 ms of the first: taps at 0 and 9000 ms
                    // remove the list, while taps at 0 and 12000 ms only restart the window.
                    if (lastTap != null &&
                            agora - lastTap < 10000L) {
                        // The tap entry is cleared, so a later tap starts a new confirmation.
                        taps.remove(category.key);
                        b.pendingRemovals.put(category.key,
                                SystemClock.elapsedRealtime());
                        // ActivityActionTask 16 is posted 120050 ms after a removal and 10050 ms
                        // after a first tap, just past the 10 s window.
                        h.postDelayed
                                (new ActivityActionTask(b, 16),
                                        120050L);
                        b.listsMessage = Strings.appendTwoAndString
                                (new StringBuilder(), category.name,
                                        " foi tirada.");
                        CatalogManager q = b.repository;
                        String ult = category.key;
                        // The removal runs on the repository's refreshExecutor, off the click, as
                        // a PlaylistTask built with 4 and the list id.
                        PlaylistTask task = new PlaylistTask
                                (4, q, ult);
                        q.refreshExecutor.execute(task);
                    } else {
                        taps.put(category.key, agora);
                        h.postDelayed
                                (new ActivityActionTask(b, 16),
                                        10050L);
                    }
                    // Views refresh after either tap.
                    b.buildListsScreen();
                }
        }
    }
}
