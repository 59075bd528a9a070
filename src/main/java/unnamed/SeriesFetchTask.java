/*
 * Fetches one list's series answer (get_series_info) for PlayerActivity.loadSeries off the main
 * thread. When the list's address in use does not answer, the other addresses in fallbacks are
 * tried in order. The result goes back on the activity's handler: a good answer is cached in
 * seriesDetails, and every callback waiting on the key gets it with code 0; when no address
 * answered they get null with code 1.
 */
package unnamed;

import app.nortavo.filmes.PlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class SeriesFetchTask implements Runnable {
    public final PlayerActivity activity;
    public final String key;
    public final ChannelEntry2 playlist;
    public final DisabledChannel entry;
    public final ArrayList fallbacks;
    public final ChannelEntry2 original;
    public final boolean urgent;

    public SeriesFetchTask(PlayerActivity activity, String key, ChannelEntry2 playlist, DisabledChannel entry,
                           ArrayList fallbacks, ChannelEntry2 original, boolean urgent) {
        this.activity = activity;
        this.key = key;
        this.playlist = playlist;
        this.entry = entry;
        this.fallbacks = fallbacks;
        this.original = original;
        this.urgent = urgent;
    }

    @Override
    public final void run() {
        FetchQueue queue = activity.pendingFetches;
        if (urgent) {
            synchronized (queue) {
                ((HashSet) queue.urgent).add(key);
            }
        }
        ContentSummary summary = load(playlist);
        for (int position = 0; summary == null && position < fallbacks.size() && original != null; position++) {
            int endpoint = (Integer) fallbacks.get(position);
            AppUtil.logInfo("player: epis\u00f3dios da " + entry.channelName + " pelo " + AppUtil.addressLabel(endpoint));
            summary = load(AppUtil.selectUrl(original, endpoint));
        }
        final ContentSummary result = summary;
        activity.handler.post(() -> deliver(result));
    }

    public final ContentSummary load(ChannelEntry2 list) {
        try {
            return IptvApi.loadSeriesInfo(list, entry.contentId);
        } catch (IOException | RuntimeException e) {
            AppUtil.logInfo("player: a " + entry.channelName + " n\u00e3o mandou os epis\u00f3dios ("
                    + e.getClass().getSimpleName() + ")");
            return null;
        }
    }

    /** Runs on the main thread; callbacks are taken out under the queue's lock and called after. */
    public final void deliver(ContentSummary summary) {
        if (summary != null) {
            activity.seriesDetails.put(key, summary);
        }
        FetchQueue queue = activity.pendingFetches;
        List callbacks;
        synchronized (queue) {
            callbacks = (List) ((HashMap) queue.waiting).remove(key);
            ((HashSet) queue.urgent).remove(key);
        }
        if (callbacks == null) {
            return;
        }
        for (Object callback : callbacks) {
            ((SelectionListener) callback).onSelected(summary, summary != null ? 0 : 1);
        }
    }
}
