/*
 * Runnable whose kind picks one of two jobs for its CatalogManager. Kind 0 sets the quando column
 * of the meta table to 0 on the writable database. Any other kind queues a SyncTask of kind 23 on
 * the refresh executor.
 */
package unnamed;

public final class NotifyTask implements Runnable {
    public final int kind;

    public final CatalogManager owner;

    public NotifyTask(CatalogManager catalogManager, int i) {
        this.kind = i;
        this.owner = catalogManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CatalogManager catalogManager = this.owner;
                catalogManager.getClass();
                try {
                    catalogManager.getDatabase().getWritableDatabase().execSQL("UPDATE meta SET quando=0");
                    return;
                } catch (RuntimeException e) {
                    AppUtil.logInfo("guia: banco ilegível");
                    return;
                }
            default:
                CatalogManager catalogManager2 = this.owner;
                catalogManager2.getClass();
                SyncTask syncTask = new SyncTask(catalogManager2, 23);
                catalogManager2.refreshExecutor.execute(syncTask);
                return;
        }
    }
}
