/*
 * Runs one of many delayed or posted jobs for the live TV view, picked by the kind number given at
 * construction. A single instance is posted to the view's handler for each job, and the view's own
 * fields are read and changed directly. Kinds cover: closing stream attempts and retries, logging
 * playback statistics, counting buffering pauses, prefetching programme data for nearby channels,
 * hiding overlays, submitting typed channel numbers and clearing caches after a settings change.
 * Kind 0 and any kind with no case of its own both end up in the shared code after the switch,
 * which saves the current channel to a stored list of recent channels.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Posted by the live TV view for timeouts, retries and overlay hiding. Each instance does one job,
 * fixed by kind.
 */
public final class DelayedAction implements Runnable {
    /**
     * Chooses the case in run. Values 1 to 18 have their own case. Kind 0 runs only the
     * recent-channel code after the switch, and any other value resizes the video.
     */
    public final int kind;
    public final LiveTvView target;

    public DelayedAction(LiveTvView liveTvView, int n) {
        super();
        this.kind = n;
        this.target = liveTvView;
    }

    /**
     * Runs on whichever thread the view posts to. Nothing in this method is synchronized except
     * the recent-list update, which holds repo.aoVivoLock.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // Used by every kind without a case of its own. It copies the player's current
                // video width and height into the view.
                this.target.setVideoSize(this.target.player.getVideoSize().width, this.target.player.getVideoSize().height);
                return;
            }
            case 18: {
                // Switches the view mode to 1 before redrawing, so the redraw sees the new mode.
                this.target.viewMode = 1;
                this.target.refreshUi();
                return;
            }
            case 17: {
                this.target.onStreamFailed("FORMAT não suportado");
                return;
            }
            case 16: {
                this.target.refreshUi();
                return;
            }
            case 15: {
                LiveTvView liveTvView = this.target;
                long l = SystemClock.uptimeMillis();
                TimedBuffer numberInput = liveTvView.numberInput;
                // The typed number is submitted only after 1500 ms pass with no new digit. For
                // example, a digit typed at 10 000 ms is submitted by the first check at or after
                // 11 500 ms.
                if (numberInput.buffer.length() > 0 && l - numberInput.timestamp >= 1500L) {
                    liveTvView.submitNumberInput();
                    return;
                }
                if (numberInput.buffer.length() <= 0) return;
                // Digits are still pending but not yet stale, so the check is posted again in 250
                // ms. If the buffer is empty, nothing is posted and polling stops.
                liveTvView.postDelayed(liveTvView.numberClearRunnable, 250L);
                return;
            }
            case 14: {
                LiveTvView liveTvView = this.target;
                // The menu is closed only if it is still open and no popup callback is waiting.
                // Otherwise a menu that the user is busy with would be taken away.
                if (liveTvView.popupMenu == null) return;
                if (liveTvView.popupCallback != null) return;
                AppUtil.logInfo("ao vivo: menu Qualidade fechou sozinho (parado 8 s)");
                liveTvView.closePopupMenu();
                // Records when the menu closed, for the view's later timing checks.
                liveTvView.lastPopupTime = SystemClock.uptimeMillis();
                return;
            }
            case 13: {
                LiveTvView liveTvView = this.target;
                ExoPlayer player = liveTvView.player;
                if (player == null) return;
                if (liveTvView.currentChannel == null) return;
                // The counters can be null. In that case the frame counts are left out of the log
                // line and the rest is still written.
                DecoderCounters counters = player.getVideoDecoderCounters();
                VideoSize videoSize = liveTvView.player.getVideoSize();
                AppUtil.logInfo(new StringBuilder("ao vivo: pronto em ").append(liveTvView.lastPlayStart).append(" ms · vídeo ").append(videoSize.width).append("×").append(videoSize.height).append(counters == null ? "" : " · quadros mostrados " + counters.renderedOutputBufferCount + ", perdidos " + counters.droppedBufferCount).append(" · pausas ").append(liveTvView.bufferingCount).toString());
                return;
            }
            case 12: {
                LiveTvView liveTvView = this.target;
                Player player = liveTvView.player;
                if (player == null) return;
                // A negative lastPlayStart means the stream has not started yet. Pauses are
                // counted only once playback is running and the player is in state 2, which is
                // buffering.
                if (liveTvView.lastPlayStart < 0L) return;
                if (player.getPlaybackState() != 2) return;
                ++liveTvView.bufferingCount;
                long l = SystemClock.elapsedRealtime();
                // epgWindow holds the most recent buffering timestamps in a fixed-size array.
                // slots.length is its capacity.
                LongHashSet window = liveTvView.epgWindow;
                int size = window.size;
                long[] slots = window.slots;
                // keep only the most recent timestamps, dropping the oldest when full
                if (size == slots.length) {
                    System.arraycopy(slots, 1, slots, 0, slots.length - 1);
                    --window.size;
                }
                slots[window.size++] = l;
                // The buffering event is only recorded when there is a current source. The view's
                // own buffering counter has already gone up either way.
                ListEntry source = liveTvView.currentSource();
                if (source == null) return;
                Context context = liveTvView.getContext();
                CategoryFilter channel = liveTvView.currentChannel;
                String title;
                if (channel == null) {
                    title = "";
                } else if (channel.isSelected) {
                    title = "Conteúdo adulto";
                } else {
                    title = channel.title;
                }
                String key = source.key == null ? "" : source.key;
                // The source key and title fall back to empty strings, so the recorded event never
                // holds a null.
                Analytics.record(context, "engasgo", key, title != null ? title : "");
                return;
            }
            case 11: {
                // Prefetches programme data for the channels just before and just after the
                // current one in its group, so moving to a neighbour can show its data at once.
                CategoryFilter channel = this.target.currentChannel;
                if (channel == null) return;
                // Only runs once the current stream has started playing.
                if (this.target.lastPlayStart < 0L) return;
                String group = MediaUtils2.channelGroup(channel);
                List list = (List) this.target.groupChannels.get(group);
                if (list == null) return;
                // If the current channel is not in its group list, index is -1. The previous slot
                // is then -2 and is skipped, and the index check below also skips the next slot.
                int index = list.indexOf(this.target.currentChannel);
                int size = list.size();
                ArrayList<Integer> neighbours = new ArrayList<>();
                int previous = index - 1;
                if (previous >= 0 && previous < size) {
                    neighbours.add(previous);
                }
                int next = index + 1;
                // For example, with index 0 in a list of 5, only position 1 is added. With index
                // 4, only position 3 is added.
                if (next < size && index >= 0) {
                    neighbours.add(next);
                }
                for (int position : neighbours) {
                    // Channels whose programme data is already cached are not fetched again.
                    if (this.target.epgCache.containsKey(((CategoryFilter) list.get(position)).name)) continue;
                    this.target.prefetchEpg((CategoryFilter) list.get(position));
                }
                return;
            }
            case 10: {
                LiveTvView liveTvView = this.target;
                liveTvView.retryAt = -1;
                if (liveTvView.currentChannel == null) return;
                AppUtil.logInfo("ao vivo: nova tentativa " + liveTvView.retryCount + " (nenhuma fonte tinha servido)");
                CatalogManager repo = liveTvView.repo;
                // Rebuilds the list of sources from the in-memory cache, using the current time
                // and the active hosts. A retry can then pick up sources that were not available
                // before.
                liveTvView.channels = repo.getStreamRanker().rankStreams(liveTvView.currentChannel, System.currentTimeMillis(), repo.getActiveHosts());
                // Every per-attempt counter and flag is reset, so the retry starts like a first
                // attempt from source 0.
                liveTvView.sourceIndex = 0;
                liveTvView.sourceFailCount = 0;
                liveTvView.keepAlive = false;
                liveTvView.sourceTryCount = 0;
                liveTvView.playerSwitching = false;
                liveTvView.startPlayback(0);
                return;
            }
            case 9: {
                this.target.hideInfoBar();
                return;
            }
            case 8: {
                LiveTvView liveTvView = this.target;
                // Opens the pending stream URL.
                if (liveTvView.player == null) return;
                String url = liveTvView.currentStreamUrl;
                if (url == null) return;
                // The pending URL is cleared before opening. This marks it as taken, and the "not
                // started in 10 s" job (kind 5) bails out while a URL is still pending.
                liveTvView.currentStreamUrl = null;
                long l = SystemClock.elapsedRealtime();
                liveTvView.sourceStartMillis = l;
                DefaultHttpDataSource.Factory httpFactory = liveTvView.httpFactory;
                if (httpFactory != null) {
                    String[] streamInfo = liveTvView.currentStreamInfo;
                    // streamInfo[0] supplies the user agent, and a fixed fallback agent is used
                    // when it is missing or empty. streamInfo[1] supplies the Referer header.
                    httpFactory.setUserAgent(streamInfo != null && !streamInfo[0].isEmpty() ? streamInfo[0] : "okhttp/4.12.0");
                    // A fresh header map is built for every stream. A stream without a referer
                    // therefore gets an empty map instead of the last stream's headers.
                    HashMap<String, String> headers = new HashMap<>();
                    if (streamInfo != null && !streamInfo[1].isEmpty()) {
                        headers.put("Referer", streamInfo[1]);
                    }
                    liveTvView.httpFactory.setDefaultRequestProperties(headers);
                }
                // Opening a stream within 2 s of closing the previous one is logged along with the
                // gap.
                if (l - liveTvView.lastPlayTimestamp < 2000L) {
                    AppUtil.logInfo(new StringBuilder("ao vivo: abrindo ").append(l - liveTvView.lastPlayTimestamp).append(" ms depois de fechar a anterior").toString());
                }
                try {
                    liveTvView.player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
                    liveTvView.player.prepare();
                    liveTvView.player.setPlayWhenReady(true);
                }
                catch (RuntimeException runtimeException) {
                    AppUtil.logInfo("ao vivo: o player não abriu este formato (" + runtimeException.getClass().getSimpleName() + ")");
                    liveTvView.post(new DelayedAction(liveTvView, 17));
                    return;
                }
                DelayedAction noSource = liveTvView.noSourceRunnable;
                // Any earlier timeout is removed first, so only one is ever pending.
                liveTvView.removeCallbacks(noSource);
                if (liveTvView.currentChannel == null) return;
                // The 10 s timeout is set only while another source is left to try after the
                // current one. For example, with 3 sources it is set for source indexes 0 and 1
                // but not for 2.
                if (liveTvView.sourceIndex + 1 >= liveTvView.channels.size()) return;
                liveTvView.postDelayed(noSource, 10000L);
                return;
            }
            case 7: {
                // currentChannel() is the channel being pointed at, which can differ from the
                // currentChannel field that is playing.
                CategoryFilter channel = this.target.currentChannel();
                if (channel == null) return;
                // No programme info is shown while adult content is locked, or while a channel
                // plays in fullscreen.
                if (this.target.isAdultLocked()) return;
                if (this.target.currentChannel != null && this.target.fullscreen) return;
                this.target.showProgramInfo(channel);
                return;
            }
            case 6: {
                this.target.channelNumberText.setVisibility(8);
                return;
            }
            case 5: {
                LiveTvView liveTvView = this.target;
                if (liveTvView.currentChannel == null) return;
                if (liveTvView.player == null) return;
                // Reports a start failure only when a channel and player exist, playback never
                // started, and no URL is still waiting to be opened.
                if (liveTvView.lastPlayStart >= 0L) return;
                if (liveTvView.currentStreamUrl != null) return;
                liveTvView.onStreamFailed("não começou em 10 s");
                return;
            }
            case 4: {
                this.target.toastText.setVisibility(8);
                return;
            }
            case 3: {
                LiveTvView liveTvView = this.target;
                // Runs after a settings change. It does nothing if the view has been detached.
                if (!liveTvView.isAttachedToWindow()) return;
                DeviceManager deviceManager = DeviceManager.getInstance(liveTvView.getContext());
                // Saves the settings update count that has now been handled.
                liveTvView.lastPrefsVersion = deviceManager.updateCount;
                liveTvView.repo.cachedLists.clear();
                // Checks every channel that has programme data in either the memory cache or the
                // other cache.
                HashSet keys = new HashSet(liveTvView.epgMemCache.keySet());
                keys.addAll(liveTvView.epgCache.keySet());
                boolean changed = false;
                for (String key : (HashSet<String>) keys) {
                    CategoryFilter channel = liveTvView.repo.findChannel(key);
                    // Channels that are gone or not visible under the new settings keep their data
                    // and do not count as a change.
                    if (channel == null || !deviceManager.isVisible(channel)) continue;
                    if (liveTvView.epgMemCache.containsKey(key)) {
                        // Entries from the memory cache are added to prefetchSkipped before their
                        // cached data and fetch time are dropped.
                        liveTvView.prefetchSkipped.add(key);
                    }
                    liveTvView.epgLastFetch.remove(key);
                    liveTvView.epgCache.remove(key);
                    changed = true;
                }
                // The screen is redrawn only when at least one entry was dropped.
                if (!changed) return;
                // In fullscreen, the playing channel is refreshed. Otherwise the channel being
                // pointed at is refreshed.
                CategoryFilter shown = liveTvView.fullscreen ? liveTvView.currentChannel : liveTvView.currentChannel();
                if (shown != null && !liveTvView.isAdultLocked() && deviceManager.isVisible(shown)) {
                    liveTvView.showProgramInfo(shown);
                }
                // Refreshes the mini list if it is open, or the channel strip if it is not, never
                // both.
                if (liveTvView.miniListLayout != null) {
                    liveTvView.updateMiniList();
                    return;
                }
                liveTvView.updateChannelStrip();
                return;
            }
            case 2: {
                List list = this.target.currentChannels();
                if (this.target.miniListLayout == null) return;
                // Does nothing if the mini list is closed or its selection is beyond the current
                // channel list.
                if (this.target.miniListSelection >= list.size()) return;
                if (this.target.epgCache.containsKey(((CategoryFilter) list.get(this.target.miniListSelection)).name)) return;
                this.target.prefetchEpg((CategoryFilter) list.get(this.target.miniListSelection));
                return;
            }
            case 1: {
                this.target.hideMiniList();
                // Records when the mini list was hidden, for later timing checks.
                this.target.lastMiniListTime = SystemClock.uptimeMillis();
                return;
            }
            case 0:
        }
        // Shared path for kind 0. It puts the playing channel first in the stored recent list.
        // Adult channels are never added.
        CategoryFilter channel = this.target.currentChannel;
        if (channel == null) return;
        if (channel.isSelected) return;
        CatalogManager repo = this.target.repo;
        String name = channel.name;
        // The lock covers the read, rebuild and write, so two updates running at once cannot
        // overwrite each other's list.
        synchronized (repo.aoVivoLock) {
            ArrayList list = repo.loadRecentLists();
            // If the first entry already matches this channel, directly or through an alias,
            // nothing is written.
            if (!list.isEmpty() && PlaylistUtils2.matchesAlias((String) list.get(0), name, repo.createIndexView())) {
                return;
            }
            SharedPreferences.Editor editor = repo.prefs().edit();
            ArrayList<String> recent = new ArrayList<>();
            // A null or empty name, or one containing a line feed, is not added. The rest of the
            // list is still rewritten.
            if (name != null && !name.isEmpty() && name.indexOf(10) < 0) {
                recent.add(name);
            }
            // Exact repeats of the name are skipped and at most 20 entries are kept. For example,
            // with 20 stored entries and a new name, the new name plus the first 19 old entries
            // are kept, and the 20th old entry drops off.
            for (Object item : list) {
                String entry = (String) item;
                if (entry.equals(name)) continue;
                if (recent.size() >= 20) continue;
                recent.add(entry);
            }
            while (recent.size() > 20) {
                recent.remove(recent.size() - 1);
            }
            editor.putString("aovivo_recentes", AppUtil.joinLines(recent)).apply();
        }
    }
}
