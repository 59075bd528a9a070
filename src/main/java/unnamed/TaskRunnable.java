/*
 * Packs one of two deferred calls into a Runnable. The constructor that runs sets mode and
 * stores its arguments in the shared Object fields, and run() casts them back according to mode.
 * Each mode reuses the same fields with different types, so a field must only be read under the
 * mode that wrote it, or a cast in run() throws ClassCastException.
 */
package unnamed;

public final class TaskRunnable implements Runnable {
    /**
     * Set to 1 or 2 by the constructor that was used; 2 takes the default branch.
     */
    public final int mode;
    public final Object owner;
    public final Object items;
    public final Object extra;
    public final Object label;
    public final int index;
    @Override
    public final void run() {
        switch (mode) {
            // library-internal branch removed: see README
            // Only the first element of the array is passed, and false is a fixed argument for
            // every task.
            case 1: ((LiveTvView) owner).openEntry(((OptionsDialogView[]) items)[0], (ListEntry) extra, (String) label, false, index); break;
            default: {
                CatalogManager catalogManager = (CatalogManager) owner;
                // When unavailable, nothing happens: no summary is loaded and the callback is
                // never posted.
                if (((Availability) items).isAvailable()) {
                    ContentSummary summary = catalogManager.loadSummary((FilterState) extra, true, index);
                    // A null summary is replaced by an empty ContentSummary, so the callback
                    // always receives a non-null value.
                    ContentSummary result = summary == null ? new ContentSummary() : summary;
                    // The callback runs on the main handler's thread, not on the thread running
                    // this task.
                    ResultCallback callback = (ResultCallback) label;
                    catalogManager.mainHandler.post(() -> callback.accept(result));
                }
                break;
            }
        }
    }
    // library-internal constructor (mode 0, OfflineLicenseHelper) removed: see README
    public TaskRunnable(LiveTvView liveTvView, OptionsDialogView[] optionsDialogViewArr, ListEntry listEntry, String str, int i) {
        this.mode = 1;
        this.owner = liveTvView;
        this.items = optionsDialogViewArr;
        this.extra = listEntry;
        this.label = str;
        this.index = i;
    }

    public TaskRunnable(CatalogManager catalogManager, Availability availability, FilterState filterState, int i, ResultCallback resultCallback) {
        this.mode = 2;
        this.owner = catalogManager;
        this.items = availability;
        this.extra = filterState;
        this.index = i;
        this.label = resultCallback;
    }
}
