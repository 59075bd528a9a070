/*
 * Handles the loaded episode data for a series in PlayerActivity and starts the selected episode.
 * It acts only while the activity is not finishing and its stored requestId still equals the
 * activity's current one, so replies to older requests are dropped. It then cancels the timeout
 * and progress tasks and finds the episode by season and number. Next it updates the title and
 * track indexes and starts the source. Finally it prefetches up to eight queued episodes and
 * refreshes the next-episode and skip data.
 */
package unnamed;

import android.os.Handler;

import app.nortavo.filmes.PlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// Recebe os episódios carregados e inicia o episódio pedido, se o pedido ainda é o atual.
public final class EpisodeLoadCallback implements SelectionListener {
    public final PlayerActivity activity;
    public final int requestId;
    public final int index;
    public final EpisodeRef2 ref;
    public final ChannelEntry2 channel;

    public EpisodeLoadCallback(PlayerActivity activity, int requestId, int index, EpisodeRef2 ref, ChannelEntry2 channel) {
        super();
        this.activity = activity;
        this.requestId = requestId;
        this.index = index;
        this.ref = ref;
        this.channel = channel;
    }


    @Override
    public final void onSelected(ContentSummary summary, int httpCode) {
        int[][] table = PlayerActivity.PLAYBACK_TABLES;
        PlayerActivity activity = this.activity;
        EpisodeRef2 ref = this.ref;
        ChannelEntry2 channel = this.channel;
        if (activity.finishing) return;
        int currentId = activity.requestId;
        if (this.requestId != currentId) return;

        Handler handler = activity.handler;
        // Both pending tasks are removed before the null check, so a failed load also stops them
        // before httpCode is reported.
        handler.removeCallbacks(activity.timeoutTask);
        handler.removeCallbacks(activity.progressTask);

        if (summary == null) {
            activity.reportErrorCode(httpCode);
            return;
        }
        int season = activity.selectedSeason;
        int episodeNumber = activity.selectedEpisode;
        List episodes;
        EpisodeItem episode = null;
        // sections is looked up by the selected season; a missing season ends in the same notice
        // as a missing episode number.
        episodes = (List) summary.sections.get(season);
        if (episodes != null) {
            Iterator it = episodes.iterator();
            while (it.hasNext()) {
                Object candidate = it.next();
                EpisodeItem ep = (EpisodeItem) candidate;
                if (ep.episode == episodeNumber) {
                    episode = ep;
                    break;
                }
            }
        }
        if (episode == null) {
            EpisodeAvailabilityTracker availability = activity.availability;
            // A missing episode still raises successCount and adds the last source name, when
            // non-empty, to unusedSourceNames.
            availability.successCount++;
            if (!availability.lastSourceName.isEmpty()) {
                availability.unusedSourceNames.add(availability.lastSourceName);
            }
            activity.showNotice("não tem este episódio");
            return;
        }
        activity.currentContent = summary;
        activity.currentEpisode = episode;
        activity.currentIndex = this.index;
        boolean resumeReached = activity.pendingResume;
        if (resumeReached) {
            // A pending resume is cleared only once the current position has reached the resume
            // position; otherwise it stays set.
            if (activity.currentPosition >= activity.resumePosition) {
                activity.pendingResume = false;
            }
        }
        // For example, season 2, episode 5 titled Pilot gives T2:E5, then the title and the ref's
        // display name, joined by dots.
        String title = "T" + episode.season + ":E" + episode.episode + "  ·  " + episode.title + "  ·  " + ref.displayName();
        activity.titleLabel.setText(MediaUtils2.joinNonEmpty(title, ref.channelName));
        HashMap channels = activity.channels;
        ChannelEntry2 known = (ChannelEntry2) channels.get(ref.channelKey);
        // A negative position from lookupPosition becomes 0, and that value is used as both the
        // previous and the current track index.
        int pos = activity.lookupPosition(ref.channelKey);
        TrackSelectionState trackState = activity.trackState;
        int clamped = Math.max(0, pos);
        trackState.previousIndex = clamped;
        trackState.currentIndex = clamped;
        activity.loadingLabel.setText("Carregando…");
        // Prefers the channel stored under the ref's key and falls back to the channel passed to
        // this callback when none is stored.
        activity.startSource(activity.buildSource(known == null ? channel : known, ref, MediaType2.SERIE, episode.id, episode.url));
        // Only the first eight queued refs are checked; each is prefetched when its channel is
        // known and its key, such as a|7, is not in loadedEpisodes.
        int window = Math.min(activity.playlist.episodeRefs.size(), 8);
        int arrIdx = 0;
        while (arrIdx < window) {
            EpisodeRef2 item = (EpisodeRef2) activity.playlist.episodeRefs.get(arrIdx);
            ChannelEntry2 itemChannel = (ChannelEntry2) channels.get(item.channelKey);
            if (itemChannel != null && !activity.loadedEpisodes.containsKey(item.channelKey + "|" + item.episodeKey)) {
                activity.prefetch(item, itemChannel, false, new PlayerEventListener2(activity));
            }
            arrIdx++;
        }
        activity.updateNextEpisode();
        // The summary's runtime is used only while no positive runtime is set, so a later load
        // keeps the first one.
        if (activity.seriesRuntime <= 0) {
            activity.seriesRuntime = summary.stats.runtime;
        }
        SkipBanner skipBanner = activity.skipBanner;
        // The skip banner is optional; when it is present, it gets the runtime plus the episode's
        // season and number.
        if (skipBanner != null) {
            skipBanner.requestSkip(activity.seriesRuntime, episode.season, episode.episode);
        }
    }
}
