/*
 * Runs one of two background jobs, chosen by the constructor used, and its fields are shared
 * between modes and cast back in run(). Mode 0 loads a series' episode info for the player. After
 * plain network failures it retries on fallback server indexes, then posts the outcome to the
 * player's handler. The other mode looks up a cached content summary for an account and posts
 * either the summary or a loader task to the catalog's main handler.
 */
package unnamed;

import android.os.SystemClock;

import app.nortavo.filmes.PlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class LoadTask implements Runnable {
    public final int mode;
    public final Object context;
    public final Object id;
    public final ChannelEntry2 account;
    public final Object query;
    public final Object request;
    public final boolean flag;
    public final Object list;

    public LoadTask(PlayerActivity activity, String showId, ChannelEntry2 account, DisabledChannel target,
                    ArrayList servers, ChannelEntry2 authAccount, boolean reload) {
        this.mode = 0;
        this.context = activity;
        this.id = showId;
        this.account = account;
        this.request = target;
        this.list = servers;
        this.query = authAccount;
        this.flag = reload;
    }

    public LoadTask(CatalogManager catalogManager, Availability availability, ChannelEntry2 activity, MediaType2 account, Candidate query, boolean movie, ResultCallback target) {
        this.mode = 1;
        this.context = catalogManager;
        this.id = availability;
        this.account = activity;
        this.query = account;
        this.request = query;
        this.flag = movie;
        this.list = target;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0: {
            PlayerActivity attached = (PlayerActivity) context;
            String showId = (String) id;
            ChannelEntry2 candidate = account;
            DisabledChannel target = (DisabledChannel) request;
            ArrayList servers = (ArrayList) list;
            ChannelEntry2 authAccount = (ChannelEntry2) query;
            boolean resumeSeen = flag;
            HostCache claimed = attached.pendingFetches;
            boolean waiting;
            synchronized (claimed) {
                // Proceeds only if showId is pending in primary and not yet in secondary.
                // HashSet.add returns false on a duplicate, so a second task for the same id stops
                // here, and the lock makes the check and the claim one step.
                waiting = ((HashMap) claimed.primary).containsKey(showId) && ((HashSet) claimed.secondary).add(showId);
            }
            if (!waiting) break;
            long startedAt = SystemClock.elapsedRealtime();
            ContentSummary loaded = null;
            // Stays -1 when the first account answered; otherwise it holds the server index that
            // succeeded.
            int usedIndex = -1;
            // 0: sem erro conhecido, 1: só falhas de rede, 2: acesso negado (401/403)
            int failure = 0;
            try {
                loaded = IptvApi.loadSeriesInfo(candidate, target.contentId);
            } catch (IOException | RuntimeException e) {
                Exception bad = e;
                Strings.logException(bad, new StringBuilder("player: a lista não mandou os episódios ("), ")");
                // A 401 or 403 means access denied, and HTTP errors like these skip the retries
                // below.
                if (bad instanceof HttpStatusException) {
                    int code = ((HttpStatusException) bad).statusCode;
                    if (code == 401 || code == 403)
                        failure = 2;
                }
                if (bad instanceof IOException && !(bad instanceof HttpStatusException)) {
                    boolean networkOnly = MediaUtils2.isNetworkError(PlayerActivity.describeError(bad));
                    boolean allIo = true;
                    // Each servers entry is an Integer index for AppUtil.selectUrl, and the
                    // entries are tried in order until one loads.
                    for (Object itemObject : servers) {
                        int index = (Integer) itemObject;
                        try {
                            loaded = IptvApi.loadSeriesInfo(AppUtil.selectUrl(authAccount, index), target.contentId);
                            usedIndex = index;
                            break;
                        } catch (IOException | RuntimeException again) {
                            Exception retryBad = again;
                            AppUtil.logInfo("player: o " + AppUtil.addressLabel(index) + " também não mandou os episódios (" + retryBad.getClass().getSimpleName() + ")");
                            // allIo turns false once a retry fails with something other than plain
                            // IO, and networkOnly turns false once a root cause is not a network
                            // error.
                            if (!(retryBad instanceof IOException) || retryBad instanceof HttpStatusException)
                                allIo = false;
                            if (!MediaUtils2.isNetworkError(PlayerActivity.describeError(retryBad)))
                                networkOnly = false;
                        }
                    }
                    // Example: the first call times out, and indexes 1 and 2 also time out. On an
                    // unverified account this gives failure 1; otherwise failure stays 0.
                    if (loaded == null && allIo && networkOnly && !candidate.isVerified())
                        failure = 1;
                }
            }
            // Posted even when loading failed, with loaded null, so the player still gets its
            // callback.
            attached.handler.post(new EpisodesLoadedTask(attached, usedIndex, target, loaded, showId, startedAt, resumeSeen, failure));
            break;
        }
        default: {
            Availability connected = (Availability) id;
            ChannelEntry2 account = (ChannelEntry2) this.account;
            MediaType2 playlistCategory = (MediaType2) query;
            Candidate requestedMetadata = (Candidate) request;
            boolean refreshLocalFavorites = flag;
            ResultCallback callback = (ResultCallback) list;
            CatalogManager catalogManager = (CatalogManager) context;
            if (!connected.isAvailable())
                break;
            ContentSummary covered;
            try {
                // An unreadable database counts as no summary.
                covered = catalogManager.database().loadDetails(account.key, playlistCategory, requestedMetadata.key());
            } catch (RuntimeException ex) {
                AppUtil.logInfo("detalhes: banco ilegível");
                covered = null;
            }
            // For movies with a local-favorites refresh, a summary whose stats version is below 1 is
            // rejected as poster-only, once per account|key pair. Adding the pair to ignoredLists
            // makes later requests accept it.
            boolean coversPosterOnly = refreshLocalFavorites
                    && playlistCategory == MediaType2.FILME
                    && covered != null
                    && covered.stats.version < 1
                    && !catalogManager.ignoredLists.contains(
                    account.key + "|" + requestedMetadata.key());
            if (coversPosterOnly)
                catalogManager.ignoredLists.add(account.key + "|" + requestedMetadata.key());
            boolean coveredUseful = covered != null && (!covered.title.isEmpty() || !covered.genre.isEmpty());
            // A summary with a title or genre is posted directly. Otherwise the loader fetches
            // fresh data and receives that summary as partial coverage when one exists.
            if (coveredUseful && !coversPosterOnly) {
                catalogManager.mainHandler.post(new ActionTask(callback, covered, 2));
            } else {
                ContentSummary partialCoverage = coveredUseful ? covered : null;
                catalogManager.mainHandler.post(new LoaderTask(catalogManager, requestedMetadata, playlistCategory, callback, partialCoverage, 3));
            }
            break;
        }
        }
    }
}
