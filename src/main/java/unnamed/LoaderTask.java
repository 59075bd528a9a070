/*
 * Runs one piece of background work chosen by kind and hands its result to the main thread or to a
 * callback. host is the object the work belongs to. first to fourth are untyped arguments whose
 * meaning depends on kind, so callers must fill them in the order each case casts them. The calls
 * to registerFromTv, loadSeriesInfo, fetchInfo and the database query run on whichever thread
 * calls run, and their results are posted through runOnUiThread or a Handler.
 */
package unnamed;

import android.os.Handler;

import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

import java.io.IOException;
import java.io.Serializable;

public final class LoaderTask implements Runnable {
    public final int kind;
    public final Object host;
    public final Object second;
    public final Object third;
    public final Object first;
    public final Object fourth;

    /**
     * Builds a kind 2 task with this mapping: season number in first, playlist in second, episode
     * in third and handler in fourth.
     */
    public LoaderTask(PlayerAntigoActivity host, ChannelEntry2 playlist, DisabledChannel episode, String seasonNumber, SeasonCallback handler) {
        this.kind = 2;
        this.host = host;
        this.second = playlist;
        this.third = episode;
        this.first = seasonNumber;
        this.fourth = handler;
    }

    @Override
    public final void run() {
        // Shared by kinds 2 and 4, and stays null when their load fails.
        ContentSummary summary = null;
        switch (this.kind) {
            case 0: {
                InicioActivity activity = (InicioActivity) this.host;
                CatalogManager repository = activity.repository;
                // The registration call runs here, and only its result is posted to the UI thread.
                activity.runOnUiThread(new UiUpdateTask2(activity, repository.registerFromTv((String) this.first, (String) this.second, (String) this.third, (String) this.fourth), 0));
                return;
            }
            case 1: {
                InicioActionHandler handler = (InicioActionHandler) this.host;
                InicioActivity activity = handler.activity;
                CatalogManager repository = activity.repository;
                LoginResultHandler callback = (LoginResultHandler) this.fourth;
                // Passes an empty first argument where kind 0 passes first, shifting first to
                // third into the remaining three slots. The callback from fourth is delivered
                // together with the result.
                activity.runOnUiThread(new WorkTask(handler, 8, callback, repository.registerFromTv("", (String) this.first, (String) this.second, (String) this.third)));
                return;
            }
            case 2: {
                ChannelEntry2 playlist = (ChannelEntry2) this.second;
                DisabledChannel episode = (DisabledChannel) this.third;
                PlayerAntigoActivity activity = (PlayerAntigoActivity) this.host;
                try {
                    summary = IptvApi.loadSeriesInfo(playlist, episode.contentId);
                } catch (IOException | RuntimeException error) {
                    // Failures are logged and summary stays null. The season task is posted
                    // anyway, so the callback runs even when no episodes arrived.
                    Strings.logException(error, new StringBuilder("player: a lista n\u00e3o mandou os epis\u00f3dios ("), ")");
                }
                Handler handler = activity.handler;
                SeasonCallback callback = (SeasonCallback) this.fourth;
                String seasonNumber = (String) this.first;
                handler.post(new QueuedJob(activity, summary, seasonNumber, callback, 4));
                return;
            }
            case 3: {
                CatalogManager catalogManager = (CatalogManager) this.host;
                ResultCallback callback = (ResultCallback) this.third;
                ContentSummary currentInfo = (ContentSummary) this.fourth;
                // Wraps the callback in ResultHandler action 6, so it receives currentInfo instead
                // of a fetched summary that has both title and genre empty.
                ResultHandler handler = new ResultHandler(6, callback, currentInfo);
                catalogManager.fetchInfo((Candidate) this.first, (MediaType2) this.second, handler);
                return;
            }
            case 4: {
                ChannelEntry2 playlist = (ChannelEntry2) this.first;
                MediaType2 type = (MediaType2) this.second;
                Candidate candidate = (Candidate) this.third;
                CatalogManager catalogManager = (CatalogManager) this.host;
                try {
                    summary = catalogManager.database().loadDetails(playlist.key, type, candidate.idText());
                } catch (RuntimeException error) {
                    // A RuntimeException from the database is logged and treated like a missing
                    // row.
                    AppUtil.logInfo("detalhes: banco ileg\u00edvel");
                }
                // The callback is posted only on a hit; after a miss or a failed read nothing is
                // delivered.
                if (summary != null) {
                    Handler mainHandler = catalogManager.mainHandler;
                    SessionCallback callback = (SessionCallback) this.fourth;
                    mainHandler.post(new DelayedMessage(29, callback, summary));
                }
                return;
            }
            default:
                ((HomeView) this.host).onRowPosterCandidate((MediaSection) this.first, (String[]) this.second, (String[]) this.third, (boolean[]) this.fourth, true);
                return;
        }
    }

    public LoaderTask(Object host, Object first, Serializable second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.host = host;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
