/*
 * Work happens in two hops. Mode 0 posts a mode-1 copy of itself to owner.mainHandler. That copy
 * calls getCachedOrFetch for key only if tablesStore still has data for it when it runs.
 */
package unnamed;

public final class DeferredAction implements Runnable {
    // 0 = repassa para o handler principal; outro valor = executa.
    public final int mode;
    public final DeviceManager owner;
    public final String key;
    public final boolean primary;

    public DeferredAction(DeviceManager owner, String key, boolean primary, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.primary = primary;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                owner.mainHandler.post(
                        new DeferredAction(owner, key, primary, 1));
                break;
            default:
                // Checked when the copy runs, not when it was queued.
                if (owner.tablesStore.hasData(key)) {
                    owner.getCachedOrFetch(key, primary);
                }
                break;
        }
    }
}
