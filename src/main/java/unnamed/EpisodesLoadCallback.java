/*
 * Receives the episode map for one season requested by SeasonsView and stores each episode under a
 * "season:episode" key. It then builds a sorted EpisodeItem list per season and updates the season
 * list UI when that season is selected. A forceRefresh call only refreshes loadedEpisodes and
 * hides the loading indicator, leaving episodesBySeason and the messages untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class EpisodesLoadCallback implements ResultCallback {
   public final SeasonsView owner;
   public final int seasonNumber;
   public final boolean forceRefresh;

   public EpisodesLoadCallback(SeasonsView owner, int seasonNumber, boolean forceRefresh) {
      this.owner = owner;
      this.seasonNumber = seasonNumber;
      this.forceRefresh = forceRefresh;
   }

   @Override
   public final void accept(Object o) {
      Map map = (Map)o;
      int season = this.seasonNumber;
      Integer seasonKey = season;
      SeasonsView view = this.owner;
      // Removed from pendingSeasons first, even when the view is released, so the season can be
      // requested again.
      view.pendingSeasons.remove(seasonKey);
      if (!view.pending && view.seasonList != null) {
         boolean forceRefresh = this.forceRefresh;
         // A null map means failure; removing the season from requestedSeasons lets a later
         // request retry it.
         if (map == null) {
            Integer requestKey = season;
            view.requestedSeasons.remove(requestKey);
            if (forceRefresh) {
               view.seasonList.refreshItemStates();
               return;
            }

            if (season == view.selectedSeasonId()) {
               view.seasonList.setEmptyMessage("Não foi possível carregar os episódios agora.");
               view.seasonList.rebuildEpisodes();
            }
         } else {
            ArrayList list = new ArrayList();

            for (EpisodeInfo ae : (Collection<EpisodeInfo>)map.values()) {
               int episodeSeason = ae.season;
               // Episodes with season 0 or less take the requested season; for example, episode 3
               // with season 0 in a season 2 request gets key "2:3".
               if (episodeSeason <= 0) {
                  episodeSeason = season;
               }

               String key = episodeSeason + ":" + ae.episode;
               view.loadedEpisodes.put(key, ae);
               EpisodeItem item = new EpisodeItem();
               item.season = episodeSeason;
               item.episode = ae.episode;
               item.title = ae.title;
               item.subtitle = ae.subtitle;
               item.description = ae.description;
               item.durationMinutes = ae.duration;
               list.add(item);
            }

            // The refresh path has already updated loadedEpisodes above, but skips sorting and
            // episodesBySeason.
            if (forceRefresh) {
               view.seasonList.refreshItemStates();
               return;
            }

            // The list is sorted before storing, so episodesBySeason holds ordered lists.
            Collections.sort(list, new SortComparator2(22));
            Integer episodesKey = season;
            view.episodesBySeason.put(episodesKey, list);
            // The UI changes only when the loaded season is still selected; an empty list shows a
            // notice and the list is still shown.
            if (season == view.selectedSeasonId()) {
               if (list.isEmpty()) {
                  view.seasonList.setEmptyMessage("Os episódios desta temporada ainda não foram divulgados.");
               }

               view.seasonList.rebuildEpisodes();
            }
         }
      }
   }
}
