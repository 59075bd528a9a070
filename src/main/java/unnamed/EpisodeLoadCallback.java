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
    public final DisabledChannel ref;
    public final ChannelEntry2 channel;

    public EpisodeLoadCallback(PlayerActivity activity, int requestId, int index, DisabledChannel ref, ChannelEntry2 channel) {
        super();
        this.activity = activity;
        this.requestId = requestId;
        this.index = index;
        this.ref = ref;
        this.channel = channel;
    }


    @Override
    public final void onSelected(ContentSummary summary, int httpCode) {
        int[][] table = PlayerActivity.BUFFER_PROFILES;
        PlayerActivity activity = this.activity;
        DisabledChannel ref = this.ref;
        ChannelEntry2 channel = this.channel;
        if (activity.handingOff) return;
        int currentId = activity.playAttempt;
        if (this.requestId != currentId) return;

        Handler handler = activity.handler;
        // Both pending tasks are removed before the null check, so a failed load also stops them
        // before httpCode is reported.
        handler.removeCallbacks(activity.stallTask);
        handler.removeCallbacks(activity.slowStartTask);

        if (summary == null) {
            activity.onEpisodesFailed(httpCode);
            return;
        }
        int season = activity.seasonNumber;
        int episodeNumber = activity.episodeNumber;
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
            EpisodeAvailabilityTracker availability = activity.attemptSummary;
            // A missing episode still raises successCount and adds the last source name, when
            // non-empty, to unusedSourceNames.
            availability.successCount++;
            if (!availability.lastSourceName.isEmpty()) {
                availability.unusedSourceNames.add(availability.lastSourceName);
            }
            activity.tryNextSource("não tem este episódio");
            return;
        }
        activity.fallbackMovie = summary;
        activity.currentEpisode = episode;
        activity.selectedIndex = this.index;
        boolean resumeReached = activity.seekPending;
        if (resumeReached) {
            // A pending resume is cleared only once the current position has reached the resume
            // position; otherwise it stays set.
            if (activity.lastPlaybackPosition >= activity.savedPosition) {
                activity.seekPending = false;
            }
        }
        // For example, season 2, episode 5 titled Pilot gives T2:E5, then the title and the ref's
        // display name, joined by dots.
        String title = "T" + episode.season + ":E" + episode.episode + "  ·  " + episode.title + "  ·  " + ref.channelName;
        activity.subtitleView.setText(MediaUtils2.joinNonEmpty(title, ref.group()));
        HashMap channels = activity.playlistsById;
        ChannelEntry2 known = (ChannelEntry2) channels.get(ref.id);
        // A negative position from lookupPosition becomes 0, and that value is used as both the
        // previous and the current track index.
        int pos = activity.endpointIndexFor(ref.id);
        TrackSelectionState trackState = activity.trackSelectionState;
        int clamped = Math.max(0, pos);
        trackState.previousIndex = clamped;
        trackState.currentIndex = clamped;
        activity.loadingView.setText("Carregando…");
        // Prefers the channel stored under the ref's key and falls back to the channel passed to
        // this callback when none is stored.
        activity.openSourceSoon(activity.resolveUrl(known == null ? channel : known, ref, MediaType2.SERIE, episode.id, episode.containerExtension));
        // Only the first eight queued refs are checked; each is prefetched when its channel is
        // known and its key, such as a|7, is not in seriesDetails.
        int window = Math.min(activity.plan.sources.size(), 8);
        int arrIdx = 0;
        while (arrIdx < window) {
            DisabledChannel item = activity.plan.sources.get(arrIdx);
            ChannelEntry2 itemChannel = (ChannelEntry2) channels.get(item.id);
            if (itemChannel != null && !activity.seriesDetails.containsKey(item.id + "|" + item.contentId)) {
                activity.loadSeries(item, itemChannel, false, new PlayerEventListener2(activity));
            }
            arrIdx++;
        }
        activity.mergeSeriesDetails();
        // The summary's title id is used only while no positive id is set, so a later load keeps
        // the first one.
        if (activity.tmdbId <= 0) {
            activity.tmdbId = summary.stats.recordId;
        }
        SkipBanner skipBanner = activity.skipBanner;
        // The skip banner is optional; when it is present, it gets the title id plus the episode's
        // season and number.
        if (skipBanner != null) {
            skipBanner.requestSkip(activity.tmdbId, episode.season, episode.episode);
        }
    }
}
