/*
 * Result callback bound to a view and a request index, with two branches chosen by kind. Kind 0
 * receives a map of channel names to TimeSpan arrays for a LiveTvView. It stores the fresh EPG
 * data and then either refreshes the visible strip or starts another prefetch pass. Any other kind
 * receives a list for a DetailPageView and applies it only when the index still matches the view's
 * current request.
 */
package unnamed;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MapResultRow implements ResultCallback {
    /**
     * Selects the branch, and with it which FrameLayout subclass layout must be; a mismatch throws
     * on the cast.
     */
    public final int kind;
    public final FrameLayout layout;
    public final int index;

    public MapResultRow(FrameLayout layout, int index, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.index = index;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                Map map = (Map) obj;
                LiveTvView liveTvView = (LiveTvView) this.layout;
                // The running flag is cleared before the attachment check, so a detached view can
                // still start a new prefetch later.
                liveTvView.channelPrefetchRunning = false;
                if (liveTvView.isAttachedToWindow()) {
                    CatalogManager catalogManager = liveTvView.repo;
                    // The catalog clock is in milliseconds; it is divided to seconds so it can be
                    // compared with TimeSpan.end values.
                    long nowSeconds = catalogManager.nowMillis() / 1000L;
                    boolean prefetchHit = false;
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        int updateCount = DeviceManager.getInstance(liveTvView.getContext()).updateCount;
                        // When index equals the device manager's updateCount, no channel lookup is
                        // made and the entry is always cached.
                        CategoryFilter findChannel = this.index == updateCount ? null : catalogManager.findChannel((String) entry.getKey());
                        if (findChannel != null) {
                            DeviceManager deviceManager = DeviceManager.getInstance(liveTvView.getContext());
                            // Otherwise a channel that is found and visible is skipped entirely.
                            // Its data is neither cached nor counted as a prefetch hit.
                            if (this.index != deviceManager.updateCount && deviceManager.isVisible(findChannel)) {
                                continue;
                            }
                        }
                        // Both maps are keyed by channel name, so a newer result for the same name
                        // overwrites the older data and timestamp.
                        liveTvView.epgMemCache.put((String) entry.getKey(), (TimeSpan[]) entry.getValue());
                        liveTvView.epgLastFetch.put((String) entry.getKey(), Long.valueOf(nowSeconds));
                        // A name still waiting in prefetchSkipped is removed and counted without
                        // further checks. Any other name counts only when its first span exists
                        // and ends after now. For example, with now at 1000, a first span ending
                        // at 1000 is skipped.
                        if (!liveTvView.prefetchSkipped.remove(entry.getKey())) {
                            TimeSpan[] timeSpanArr = (TimeSpan[]) entry.getValue();
                            if (timeSpanArr == null) {
                                continue;
                            }
                            TimeSpan timeSpan = timeSpanArr[0];
                            if (timeSpan == null || timeSpan.end <= nowSeconds) {
                                continue;
                            }
                        }
                        // Any prefetchList entry with the same name marks a hit. The scan does not
                        // stop early, but the result is the same.
                        for (Object item : liveTvView.prefetchList) {
                            if (((CategoryFilter) item).name.equals(entry.getKey())) {
                                prefetchHit = true;
                            }
                        }
                    }
                    // On a hit, only the view in use is redrawn: the mini list if its layout
                    // exists, otherwise the channel strip.
                    if (prefetchHit) {
                        if (liveTvView.miniListLayout != null) {
                            liveTvView.updateMiniList();
                            return;
                        } else {
                            liveTvView.updateChannelStrip();
                            return;
                        }
                    }
                    ArrayList list = liveTvView.prefetchList;
                    // With no hit, the whole prefetch list is prefetched again from position 0. A
                    // copy is passed, so changes to prefetchList during that pass do not affect
                    // it.
                    liveTvView.prefetchVisible(new ArrayList<>(list), 0, list.size());
                    return;
                }
                return;
            }
            default: {
                List list = (List) obj;
                DetailPageView detailPageView = (DetailPageView) this.layout;
                // Drops results for a destroyed page or an older request. For example, index 5 is
                // ignored once similarRequestId has moved on to 6.
                if (!detailPageView.destroyed && this.index == detailPageView.similarRequestId) {
                    // The list is copied before rebuildSimilar runs, and similarPending is switched
                    // off.
                    detailPageView.episodeTabItems = new ArrayList<>(list);
                    detailPageView.similarPending = false;
                    detailPageView.rebuildSimilar();
                    return;
                }
                return;
            }
        }
    }
}
