/*
 * Hands a series answer fetched by LoadTask back to PlayerActivity on its handler. A good answer
 * is cached in seriesDetails under its "listId|contentId" key; when it came from another address
 * of the list (usedIndex >= 0), that address is used for the list from then on. Every callback
 * waiting on the key then gets the answer with code 0, or null with LoadTask's failure code (1:
 * only network failures, 2: access refused, 0: other).
 */
package unnamed;

import android.os.SystemClock;

import app.nortavo.filmes.PlayerActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class EpisodesLoadedTask implements Runnable {
    public final PlayerActivity activity;
    public final int usedIndex;
    public final DisabledChannel entry;
    public final ContentSummary summary;
    public final String key;
    public final long startedAt;
    public final boolean urgent;
    public final int failure;

    public EpisodesLoadedTask(PlayerActivity activity, int usedIndex, DisabledChannel entry, ContentSummary summary,
                              String key, long startedAt, boolean urgent, int failure) {
        this.activity = activity;
        this.usedIndex = usedIndex;
        this.entry = entry;
        this.summary = summary;
        this.key = key;
        this.startedAt = startedAt;
        this.urgent = urgent;
        this.failure = failure;
    }

    @Override
    public final void run() {
        PlayerActivity activity = this.activity;
        if (summary != null) {
            activity.seriesDetails.put(key, summary);
            ChannelEntry2 original = (ChannelEntry2) activity.originalPlaylists.get(entry.id);
            if (usedIndex >= 0 && original != null) {
                activity.playlistsById.put(entry.id, AppUtil.selectUrl(original, usedIndex));
                activity.endpointIndices.put(entry.id, usedIndex);
            }
            AppUtil.logInfo("player: epis\u00f3dios da " + entry.channelName + " em "
                    + (SystemClock.elapsedRealtime() - startedAt) + " ms" + (urgent ? "" : " (em segundo plano)"));
        }
        HostCache queue = activity.pendingFetches;
        List callbacks;
        synchronized (queue) {
            callbacks = (List) ((HashMap) queue.primary).remove(key);
            ((HashSet) queue.secondary).remove(key);
        }
        if (callbacks == null) {
            return;
        }
        for (Object callback : callbacks) {
            ((SelectionListener) callback).onSelected(summary, summary != null ? 0 : failure);
        }
    }
}
