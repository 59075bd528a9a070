/*
 * Runs one of two deferred jobs, chosen by the constructor that built it. Mode 0 starts a channel
 * on a LiveTvView and can then go fullscreen. Mode 1 hands an AppDataTask to
 * PlaylistUtils2.updateLockedFile while holding the catalog's cache lock, clears the matching
 * cached field and bumps retryCount. It then posts a completion message and notifies the catalog.
 * The fields are typed as Object so both modes can share them, and run casts them back for the
 * active mode.
 */
package unnamed;

// mode 0 starts a channel on the live TV view; mode 1 rewrites a saved list file.
public final class SaveTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final String text;
    public final boolean flag;

    public SaveTask(LiveTvView owner, CategoryFilter payload, String text, boolean flag) {
        mode = 0;
        this.owner = owner;
        this.payload = payload;
        this.text = text;
        this.flag = flag;
    }

    public SaveTask(CatalogManager owner, boolean flag, String text, HomeResultCallback payload) {
        mode = 1;
        this.owner = owner;
        this.flag = flag;
        this.text = text;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CategoryFilter item = (CategoryFilter) this.payload;
                String text = this.text;
                LiveTvView owner = (LiveTvView) this.owner;
                owner.startChannel(item, text);
                // Fullscreen is applied only after startChannel, so it acts on the channel just
                // started.
                if (this.flag) {
                    owner.setFullscreen(true);
                }
                return;
            }
            default: {
                CatalogManager catalog = (CatalogManager) this.owner;
                boolean flag = this.flag;
                String text = this.text;
                HomeResultCallback callback = (HomeResultCallback) this.payload;
                // A true flag selects the progress file and clears listener2. A false flag selects
                // the list file and clears minhaLista.
                String fileName = flag ? "progresso.json" : "minhalista.json";
                // Set by the update task once the file was written.
                boolean[] done = {false};
                // The file update, the cleared cache field and the retryCount increment all happen
                // under cacheLock, so other code that synchronizes on it sees all three together.
                synchronized (catalog.cacheLock) {
                    PlaylistUtils2.updateLockedFile(catalog.appContext, fileName, new AppDataTask(done, text, 3));
                    if (flag) {
                        catalog.listener2 = null;
                    } else {
                        catalog.minhaLista = null;
                    }
                    catalog.retryCount++;
                }
                // This is posted after the lock is released. The message gets the same done array
                // the update task may set, so it can tell whether the write happened.
                catalog.mainHandler.post(new DelayedMessage(22, callback, done));
                catalog.notifyChanged();
            }
        }
    }
}
