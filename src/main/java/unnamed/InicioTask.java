/*
 * Runs one of InicioActivity's start-up steps as a Runnable posted on its root, chosen by kind:
 * 0 gives focus back to the preferred view, 2 tries the frame-rate probe again, 11 polls the
 * splash again, 12 runs the access check again and 18 opens the app once the splash has played
 * its closing animation.
 */
package unnamed;

import app.nortavo.filmes.InicioActivity;

public final class InicioTask implements Runnable {
    public final InicioActivity activity;
    public final int kind;

    public InicioTask(InicioActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InicioActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.focusPreferred();
                return;
            case 2:
                activity.container.removeCallbacks(activity.probeTask);
                activity.container.post(activity.probeTask);
                return;
            case 11:
                activity.checkSplash();
                return;
            case 12:
                if (!activity.isDestroyed() && !activity.listeningRepository && activity.splash != null) {
                    activity.checkAccess();
                }
                return;
            case 18: {
                if (activity.isDestroyed()) {
                    return;
                }
                // The splash leaves the root; from here on splash is null, which the entry and
                // refresh checks read as "start-up is over".
                SplashScreen splash = activity.splash;
                if (splash != null) {
                    splash.showing = false;
                    splash.progressBar.setAnimating(false);
                    activity.container.removeView(splash);
                    activity.splash = null;
                }
                activity.startupDone = true;
                activity.traceMark("abertura");
                // A deep link may already have opened its screen under the splash; otherwise the
                // hub is shown.
                if (activity.activeRequest == null && activity.dialogHelper == null && activity.catalogView == null
                        && !InicioActivity.isVisible(activity.homeView)) {
                    activity.showUpdatePanel();
                }
                activity.checkEmptyEntry();
                activity.refreshOnResume();
                return;
            }
        }
    }
}
