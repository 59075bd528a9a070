/*
 * Gathers a short programme list for one channel and filter, caches it in the catalog's shared
 * map, and posts it to the callback on the main handler. Sources are tried in order, each used
 * only if the previous ones returned nothing: the catalog, the device's game list, the device's
 * schedule, and finally a network EPG fetch.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheLoadTask implements Runnable {
    public final CatalogManager catalog;
    public final CategoryFilter filter;
    public final ChannelEntry2 channel;
    public final ListEntry entry;
    public final DeviceManager deviceManager;
    public final int generation;
    public final String key;
    public final ResultCallback callback;

    public CacheLoadTask(CatalogManager catalogManager, CategoryFilter categoryFilter, ChannelEntry2 channelEntry2, ListEntry listEntry, DeviceManager deviceManager, int i, String str, ResultCallback resultCallback) {
        this.catalog = catalogManager;
        this.filter = categoryFilter;
        this.channel = channelEntry2;
        this.entry = listEntry;
        this.deviceManager = deviceManager;
        this.generation = i;
        this.key = str;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        List emptyList;
        List findPrograms = this.catalog.findPrograms(this.filter, 4);
        if (findPrograms.isEmpty()) {
            try {
                // The network EPG is fetched before the local sources are tried but is used only
                // if they all come back empty; an IOException or RuntimeException yields an empty
                // list.
                emptyList = IptvApi.fetchShortEpg(this.channel, this.entry.name);
            } catch (IOException | RuntimeException unused) {
                emptyList = Collections.EMPTY_LIST;
            }
            // currentTime is divided by 1000, so these lookups take seconds.
            findPrograms = this.deviceManager.getGameList(this.filter.title, 4, this.catalog.nowMillis() / 1000);
            if (findPrograms.isEmpty()) {
                findPrograms = this.deviceManager.getSchedule(this.filter, this.catalog.nowMillis() / 1000, 4);
            }
            if (findPrograms.isEmpty()) {
                findPrograms = emptyList;
            }
        }
        ConcurrentHashMap concurrentHashMap = this.catalog.cachedLists;
        // Rather than evicting single entries, the whole map is emptied once it holds more than
        // 400, so a run finding 401 entries leaves only its own.
        if (concurrentHashMap.size() > 400) {
            concurrentHashMap.clear();
        }
        // The result is cached only if no device update has happened since the task was made, or
        // if the filter is not visible; the callback gets the list either way.
        if (this.generation == this.deviceManager.updateCount || !this.deviceManager.isVisible(this.filter)) {
            concurrentHashMap.put(this.key, new Object[]{Long.valueOf(System.currentTimeMillis()), findPrograms});
        }
        this.catalog.mainHandler.post(new ListTask(this.callback, findPrograms, 0));
    }
}
