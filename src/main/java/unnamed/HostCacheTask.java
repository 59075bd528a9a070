/*
 * Background step of the sports tables file store (a HostCache over a PersistentStringSet), run on
 * the store's executor. Mode 3, the one ResourceCache.persist queues, writes the bytes to the file
 * named by key.
 */
package unnamed;

public final class HostCacheTask implements Runnable {
    public final HostCache store;
    public final int mode;
    public final String key;
    public final byte[] data;

    public HostCacheTask(HostCache store, int mode, String key, byte[] data) {
        this.store = store;
        this.mode = mode;
        this.key = key;
        this.data = data;
    }

    @Override
    public final void run() {
        if (mode == 3) {
            ((PersistentStringSet) store.primary).writeFile(key, data);
        }
    }
}
