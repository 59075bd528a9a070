/*
 * Background job of InicioActivity's lists screen, run on the repository executor. Mode 1 is the
 * "Liberar espaço" button: the cover cache is trimmed, then the storage figures are measured
 * again and handed to the screen (ActivityActionTask 6), which redraws the lists header.
 */
package unnamed;

import app.nortavo.filmes.InicioActivity;

public final class UserActivity implements Runnable {
    public final InicioActivity activity;
    public final int mode;

    public UserActivity(InicioActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            CoverCache.getInstance(activity).trimCache();
            new ActivityActionTask(activity, 6).run();
        }
    }
}
