/*
 * Single click handler for the start screen whose action code selects what a button does. Most
 * cases call straight into InicioActivity. Case 1 queues a DelayedMessage on the repository's
 * executor, and the default case opens the playlist saved in the banner state.
 */
package unnamed;

import android.view.View;

import app.nortavo.filmes.InicioActivity;

public final class InicioClickListener implements View.OnClickListener {
    public final InicioActivity activity;
    public final int action;

    public InicioClickListener(InicioActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InicioActivity activity = this.activity;
        switch (action) {
            // The work runs on the repository executor, not on the UI thread that delivered the
            // click.
            case 1:
                CatalogManager repository = activity.repository;
                UserActivity activity2 = new UserActivity(activity, 1);
                repository.executor.execute(new DelayedMessage(15, repository, activity2));
                return;
            case 0:
                // The field is cleared before the action runs, so a second click finds null and
                // the action runs at most once.
                UiUpdateTask action2 = activity.messageAction;
                if (action2 != null) {
                    activity.messageAction = null;
                    action2.run();
                    return;
                }
                return;
            case 2:
                // The error text is emptied before the form is shown, so an old error is not
                // displayed again.
                activity.listsMessage = "";
                activity.showAccountForm();
                return;
            case 3:
                // Passes true to startRefresh; what that flag selects is decided inside
                // CatalogManager.
                activity.repository.startRefresh(true);
                return;
            case 4:
                String[] sectionNames = InicioActivity.SECTION_NAMES;
                activity.togglePasswordVisibility();
                return;
            case 5:
                String[] sectionNames2 = InicioActivity.SECTION_NAMES;
                activity.submitSignup();
                return;
            case 6:
                String[] sectionNames3 = InicioActivity.SECTION_NAMES;
                activity.clearFields();
                activity.showListsSection();
                return;
            default:
                // bannerState is read before clearRunner runs, so the banner that was current at
                // click time is the one opened.
                PendingItem menuItem = activity.bannerState;
                activity.clearRunner.run();
                if (menuItem != null) {
                    activity.openPlaylist(menuItem.key);
                }
        }
    }
}
