/*
 * Dialog button handler that ignores which button was pressed. It queues a UiUpdateTask with code
 * 3 on the repository's ioExecutor, handing it a ConfirmClearListener built with the same activity
 * and forceRefresh flag, so the work runs on that executor instead of inside the click.
 */
package unnamed;

import android.content.DialogInterface;

import app.nortavo.filmes.InicioActivity;

public final class RefreshDialogListener implements DialogInterface.OnClickListener {

    public final InicioActivity activity;
    public final boolean forceRefresh;

    public RefreshDialogListener(InicioActivity activity, boolean forceRefresh) {
        this.activity = activity;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        InicioActivity activity = this.activity;
        CatalogManager repository =
                activity.repository;
        boolean refresh = this.forceRefresh;
        ConfirmClearListener listener =
                new ConfirmClearListener(activity, refresh);
        repository.getClass();
        UiUpdateTask task =
                new UiUpdateTask(repository, 3, listener, refresh);
        repository.ioExecutor.execute(task);
    }
}
