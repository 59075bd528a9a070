/*
 * Runs one step of DeviceManager's data loading for a named table, chosen by mode. Mode 0 reads a
 * cached table file on a worker thread and then posts mode 6 to the main handler. Modes 1, 3 and 4
 * get the backend client and pass it to a DelegateRunnable with kinds 3, 5 and 4. Mode 2 posts
 * mode 7, and the remaining modes notify listeners or refresh the guide. Cached data fills an
 * entry only if nothing else has filled it first.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

// Classe: CacheTaskRunnable
// Caminho da classe: unnamed/CacheTaskRunnable.java

public final class CacheTaskRunnable implements Runnable{
    public final int mode;
    public final DeviceManager owner;
    public final String name;
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DataStore store = owner.dataStore;
                loadCached: {
                    if (DataStore.isCacheable(name)) {
                        LazyValue list;
                        synchronized (store) {
                            // An already loaded entry skips the file read, but the completion post
                            // below still runs, as it does for names that are not cacheable.
                            if (store.entryFor(name).loaded) {
                                break loadCached;
                            }
                            // The lock is released during the file read, and the entry is checked
                            // again under the lock before anything is written to it.
                            list = null;
                        }
                        byte[] data;
                        try {
                            HostCache cache = (HostCache) store.cache;
                            if (cache != null) {
                                // The lista table has its own file name; every other name maps to
                                // tabela_ followed by the name.
                                String fileName = "lista".equals(name) ? "tabelas_lista" : "tabela_" + name;
                                data = ((PersistentStringSet) cache.primary).readFile(fileName);
                            } else {
                                data = null;
                            }
                        } catch (RuntimeException e) {
                            // A read failure is handled like a missing file: there is no data, so
                            // the entry is only marked as loaded.
                            data = null;
                        }
                        // the cached file is a header line followed by the serialized table
                        String header = "";
                        ContentItem table = null;
                        // Files over 524488 bytes are ignored, and the header must end with a
                        // newline (byte 10) within the first 200 bytes; otherwise nothing is
                        // parsed.
                        if (data != null && data.length <= 524488) {
                            int newline = -1;
                            for (int i = 0; i < data.length && i < 200; i++) {
                                if (data[i] == 10) {
                                    newline = i;
                                    break;
                                }
                            }
                            if (newline >= 0) {
                                header = new String(data, 0, newline, StandardCharsets.UTF_8);
                                byte[] body = Arrays.copyOfRange(data, newline + 1, data.length);
                                if ("lista".equals(name)) {
                                    LazyValue parsed = CompetitionParser.parseCompetitionList(body);
                                    // An incomplete list is discarded, and a null parse result
                                    // leaves list null either way.
                                    if (parsed == null || parsed.initialized) {
                                        list = parsed;
                                    }
                                } else {
                                    table = CompetitionParser.parseCompetitionResponse(body);
                                    // A table is kept only if it is complete and its embedded name
                                    // equals the requested name.
                                    if (table != null && (!table.enabled || !name.equals(table.key))) {
                                        table = null;
                                    }
                                }
                            }
                        }
                        synchronized (store) {
                            CacheEntry entry = store.entryFor(name);
                            // loaded is set even when nothing was parsed, so the file is not read
                            // again, and loading is cleared.
                            entry.loaded = true;
                            entry.loading = false;
                            // Cached data is applied only when the entry holds neither a list nor
                            // a table, so data stored while the file was being read is not
                            // overwritten.
                            if (entry.list == null && entry.table == null && (list != null || table != null)) {
                                entry.list = list;
                                entry.table = table;
                                // A header that fails ResponseCache.isValidEtag is stored as an empty etag
                                // (message) string.
                                entry.message = !ResponseCache.isValidEtag(header) ? "" : header;
                            }
                        }
                    }
                }
                // Posted whether or not anything was loaded, so main-thread listeners always learn
                // that this name has finished.
                owner.mainHandler.post(new CacheTaskRunnable(owner, name, 6));
                break;
            }
            case 1: {
                ApiSession config = null;
                try {
                    // A RuntimeException from getClient leaves config null, and the follow-up
                    // task is still queued with that null.
                    config = owner.getClient();
                } catch (RuntimeException e) {
                    // continue without a config
                }
                owner.ioExecutor.execute(new DelegateRunnable(owner, name, config, 3));
                break;
            }
            case 2: owner.mainHandler.post(new CacheTaskRunnable(owner, name, 7)); break;
            case 3: {
                ApiSession config = null;
                try {
                    config = owner.getClient();
                } catch (RuntimeException e) {
                    // continue without a config
                }
                owner.ioExecutor.execute(new DelegateRunnable(owner, name, config, 5));
                break;
            }
            case 4: {
                ApiSession config = null;
                try {
                    config = owner.getClient();
                } catch (RuntimeException e) {
                    // continue without a config
                }
                owner.ioExecutor.execute(new DelegateRunnable(owner, name, config, 4));
                break;
            }
            case 5: owner.onDataChanged(name); break;
            case 6: owner.onDataChanged(name); break;
            case 7: owner.refreshGuide(name); break;
            case 8: {
                // Because the listener list is a CopyOnWriteArrayList, listeners may be added or
                // removed during this loop without a ConcurrentModificationException.
                for (DataListener listener : (CopyOnWriteArrayList<DataListener>) owner.listeners) {
                    listener.onChanged(name);
                }
                break;
            }
            // Any other mode reports a change under the name prefixed with times:.
            default: owner.onDataChanged("times:" + name); break;
        }
    }
    public CacheTaskRunnable(DeviceManager deviceManager, String str, int i) {
        this.mode = i;
        this.owner = deviceManager;
        this.name = str;
    }
}
