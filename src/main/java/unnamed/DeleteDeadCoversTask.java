/*
 * Has the given HostCache save itself to capas_mortas.txt in the app's files directory, on
 * whatever thread runs the task. Both mode branches run identical code, so mode does not change
 * the outcome.
 */
package unnamed;

import java.io.File;

public final class DeleteDeadCoversTask implements Runnable {
    public final int mode;
    public final CatalogManager owner;
    public final HostCache callback;

    public DeleteDeadCoversTask(CatalogManager owner, HostCache callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            CatalogManager owner = this.owner;
            HostCache callback = this.callback;
            File deadCovers = new File(owner.appContext.getFilesDir(), "capas_mortas.txt");
            // The path is resolved when run is called, using the catalog's app context.
            callback.save(deadCovers);
        } else {
            CatalogManager owner = this.owner;
            HostCache callback = this.callback;
            File deadCovers = new File(owner.appContext.getFilesDir(), "capas_mortas.txt");
            callback.save(deadCovers);
        }
    }
}
