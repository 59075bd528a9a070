/*
 * As a SeasonCallback, it handles a loaded season summary for PlayerAntigoActivity. The season
 * path ignores stale results, then either asks the activity to try the next candidate or opens the
 * found episode, prefetches up to eight other sources, and applies the resume offset.
 */
package unnamed;

import app.nortavo.filmes.PlayerAntigoActivity;

import java.util.Iterator;
import java.util.List;

public final class EpisodeLoadHandler implements SeasonCallback {
   /**
    * Holds the PlayerAntigoActivity.
    */
   public final Object owner;
   public final Object item;
   public final int startIndex;
   public final int endIndex;
   public final Object payload;

   // library-internal constructor (AdsMediaSource) removed: see README

   /**
    * In this form, startIndex is the attempt number the request belongs to and endIndex the plan
    * item index stored on success.
    */
   public EpisodeLoadHandler(PlayerAntigoActivity owner, int startIndex, int endIndex, DisabledChannel item, ChannelEntry2 payload) {
      this.owner = owner;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.item = item;
      this.payload = payload;
   }

   @Override
   public void onSummary(ContentSummary summary) {
      ContentSummary lock = PlayerAntigoActivity.sharedMenuLock;
      PlayerAntigoActivity activity = (PlayerAntigoActivity) this.owner;
      DisabledChannel entry = (DisabledChannel) this.item;
      ChannelEntry2 playlist = (ChannelEntry2) this.payload;
      // Results that arrive after the activity stopped, or for an earlier attempt, are dropped, so
      // a slow response cannot override a newer candidate.
      if (activity.stopped) return;
      int attempt = activity.attemptCount;
      if (this.startIndex != attempt) return;
      // A response arrived, so the pending guard runnable is cancelled.
      activity.handler.removeCallbacks(activity.guardRunnable);
      activity.waitingForProbe = false;
      ContentSummary sharedLock = PlayerAntigoActivity.sharedMenuLock;
      EpisodeAvailabilityTracker tracker = activity.availabilityTracker;
      // The shared sentinel summary, compared by identity, signals no response; it is recorded as
      // such and the next candidate is tried.
      if (summary == sharedLock) {
         tracker.recordNoResponse();
         activity.tryNextCandidate("não mandou os episódios");
         return;
      }
      int season = activity.seasonNumber;
      int episode = activity.episodeNumber;
      // sections is keyed by season number; a missing season gives null and ends in the not-found
      // branch.
      List list = (List) summary.sections.get(season);
      EpisodeItem found = null;
      // break search leaves found null when the iterator runs out; otherwise the first item whose
      // episode number matches wins.
      search:
      {
         if (list != null) {
            Iterator iterator = list.iterator();
            EpisodeItem candidate;
            do {
               if (!iterator.hasNext()) {
                  break search;
               }
               candidate = (EpisodeItem) iterator.next();
            } while (candidate.episode != episode);
            found = candidate;
         }
      }

      if (found == null) {
         // A source that answered but lacks the episode increments successCount, and its non-empty
         // lastSourceName is added to unusedSourceNames.
         tracker.successCount++;
         if (!tracker.lastSourceName.isEmpty()) {
            tracker.unusedSourceNames.add(tracker.lastSourceName);
         }
         activity.tryNextCandidate("não tem este episódio");
      } else {
         activity.fallbackSeries = summary;
         activity.selectedEpisode = found;
         activity.planItemIndex = this.endIndex;
         // For example, season 2 episode 5 gives "T2:E5  ·  title  ·  name", joined with the entry
         // suffix.
         activity.subtitleView.setText(MediaUtils2.joinNonEmpty("T" + found.season + ":E" + found.episode + "  ·  " + found.title + "  ·  " + entry.channelName, entry.group()));
         MediaType2 type = MediaType2.SERIE;
         String contentId = found.id;
         String extension = found.containerExtension;
         String streamUrl;
         // Local placeholder addresses stand in for the real stream URL
         if (entry.id.equals(activity.plan.broken)) {
            streamUrl = "http://127.0.0.1:9/teste.mp4";
         } else {
            streamUrl = IptvApi.resolveStreamUrl(playlist, type, contentId, extension);
            if (streamUrl == null) streamUrl = "http://127.0.0.1:9/sem-video";
         }

         // Both fallbacks above ensure openSource always receives a non-null string.
         activity.openSource(streamUrl);
         // Prefetches at most the first eight plan sources, skipping any without a playlist or
         // whose "id|contentId" key is already in fetchedKeys.
         int min = Math.min(activity.plan.sources.size(), 8);
         for (int i = 0; i < min; i++) {
            DisabledChannel source = activity.plan.sources.get(i);
            ChannelEntry2 found2 = (ChannelEntry2) activity.playlists.get(source.id);
            if (found2 != null && !activity.fetchedKeys.containsKey(source.id + "|" + source.contentId)) {
               activity.fetchSeries(source, found2, new PlayerListener(activity));
            }
         }

         activity.collectSeriesCandidates();
         // An initialOffset that is already positive wins over the summary's resumePosition.
         if (activity.initialOffset <= 0) {
            activity.initialOffset = summary.stats.recordId;
         }
         SkipBanner overlay = activity.playbackOverlay;
         if (overlay != null) {
            overlay.requestSkip(activity.initialOffset, found.season, found.episode);
         }
      }
   }

   // library-internal branch removed: see README (Consumer of HlsInterstitialsAdsLoader)
}
