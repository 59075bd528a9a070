/*
 * Pairs an InicioActivity with a mode number and has no behaviour of its own.
 */
package unnamed;

import app.nortavo.filmes.InicioActivity;

public final class ActivityRef {
    public final int mode;
    public final InicioActivity activity;

    public ActivityRef(InicioActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
