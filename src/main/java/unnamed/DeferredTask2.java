/*
 * Runs one of several deferred jobs chosen by caseIndex, so one Runnable type serves many
 * unrelated tasks. Case 1 is a server round trip for DeviceManager: it fills the request, sends it
 * and updates the summary cache. It then posts case 2 through mainHandler to deliver the reply,
 * and only after that does the catalog and pending-demo work. Cases 4 and 5 are
 * compare-before-change updates to HomeView's poster cache. The types of target, argOne and argTwo
 * depend on the case, and a wrong pairing fails with ClassCastException.
 */
package unnamed;

import android.os.SystemClock;

public final class DeferredTask2 implements Runnable {
  /**
   * Selects the branch in run(). Values 1 to 5 are handled; every other value does nothing.
   */
  public final int caseIndex;

  public final Object argOne;

  public final Object argTwo;

  /**
   * The object the chosen branch acts on; argOne and argTwo are its inputs, cast to whatever that
   * branch expects.
   */
  public final Object target;

    /**
     * Argument order is target, case, then the two inputs. Case 1 relies on this when it posts
     * case 2 with the error first and the request second.
     */
    public DeferredTask2(Object target, int caseIndex, Object argOne, Object argTwo) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.argOne = argOne;
        this.argTwo = argTwo;
    }

    @Override
    public final void run() {
        switch(caseIndex) {
            // library-internal branch removed: see README
            case 1: {
                DeviceManager self = (DeviceManager)target;
                Navigation req = (Navigation)argOne;
                HostCache svc = (HostCache)argTwo;

                // Stays null unless getState returns a result. A RuntimeException anywhere in the
                // try also resets it to null, so case 2 can receive null.
                ApiError apiError = null;
                try {
                    ApiSession client = self.getClient();
                    req.deviceReport   = self.getDeviceReport();
                    req.summary = self.buildDailySummary(req.day);

                    ApiError status = null;
                    if (client != null) {
                        // With no client the request is not sent and status stays null, so the
                        // follow-up work below is skipped.
                        status = client.getState(req, SystemClock.elapsedRealtime());
                    }
                    apiError = status;

                    // Only code 1 counts as success. The summary just sent is then stored under
                    // the cache's own lock, and an empty summary never overwrites the previous
                    // one.
                    if (status != null && status.type == 1) {
                        TaskWrapper cache = self.summaryCache;
                        String json = req.summary;
                        synchronized (cache) {
                            if (!json.isEmpty()) {
                                cache.target = json;
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    Strings.logException(e, new StringBuilder("aparelho: a conversa com o servidor parou ("), ")");
                    apiError = null;
                }

                // Resultado volta à thread principal.
                self.mainHandler.post(new DeferredTask2(self, 2, apiError, req));

                // The request failed: the clock is taken once from a site's Date header (ServiceTask 16, on this worker).
                if ((apiError == null || apiError.type != 1) && !self.siteClockAsked) {
                    self.siteClockAsked = true;
                    new ServiceTask(self, 16).run();
                }

                // Só segue se o servidor respondeu com sucesso.
                if (apiError != null && apiError.type == 1) {
                    // The reply is posted before this block, so case 2 is queued before catalog
                    // eviction, panel sync and the demo request run. A failure in eviction or sync
                    // is only logged.
                    try {
                        CatalogManager repo = CatalogManager.getInstance(self.context);
                        repo.evictStale(svc);
                        self.syncPanel(apiError.payload);
                    } catch (RuntimeException error) {
                        Strings.logException(error, new StringBuilder("aparelho: as listas do painel pararam ("), ")");
                    }
                    // Outside the try, so it runs even when eviction or panel sync failed.
                    self.refreshCatalogIfDue();

                    // Demonstração pendente: reporta ao servidor quando
                    // o intervalo de espera já passou.
                    long now = SystemClock.elapsedRealtime();
                    // lastFetchAt is the earliest time for the next demo attempt. It is compared
                    // with elapsedRealtime, a clock that does not jump when the wall clock
                    // changes.
                    if (self.prefs.getBoolean("demo_pendente", false)
                            && now >= self.lastFetchAt) {
                        ApiSession cli = self.serverClient;
                        CatalogManager repo = CatalogManager.getInstance(self.context);
                        if (cli != null) {
                            // If loading still leaves catalogLoader null, the whole task ends here
                            // and the pending flag is kept for a later run.
                            if (repo.catalogLoader == null) {
                                repo.loadCatalog();
                                if (repo.catalogLoader == null) return;
                            }
                            PlaylistStore catalog = repo.catalogLoader;
                            ChannelEntry2 chosen = null;
                            // The first playlist accepted by AppUtil.isDemoCandidate is used, so
                            // the order of catalog.playlists decides which one.
                            if (catalog != null) for (ChannelEntry2 c : (java.util.List<ChannelEntry2>) catalog.playlists) {
                                if (AppUtil.isSharedSource(c)) { chosen = c; break; }
                            }
                            if (chosen == null) {
                                // Sem canal pra escolher = sem demonstração
                                // possível: a pendência é descartada.
                                self.prefs.edit().remove("demo_pendente").apply();
                            } else {
                                DemoResult demo = cli.requestDemo(
                                        now, chosen.serverId, chosen.streamKey);
                                // A refused login and a verified reply both clear the flag, so a
                                // refusal is not retried. Otherwise lastFetchAt moves forward:
                                // retryAfterSeconds 30 gives 30000 ms, below the 120000 ms floor,
                                // so the next try is 2 minutes away, while 300 gives 300000 ms.
                                if (demo.rejected || demo.result != null) {
                                    self.prefs.edit().remove("demo_pendente").apply();
                                } else {
                                    // Reagenda: no mínimo 2 min ou o intervalo
                                    // pedido pelo servidor, o que for maior.
                                    self.lastFetchAt = now
                                            + Math.max(120000L, demo.retryAfterSeconds * 1000L);
                                }
                                // Logged whether or not the demo finished; demo.message must be
                                // non-null here.
                                if (!demo.message.isEmpty()) {
                                    Strings.logAppendedTwo(new StringBuilder(
                                            "aparelho: a lista da demonstração ainda não " +
                                            "contada ao servidor ("), demo.message, ")");
                                }
                                // By this point the pending flag has already been cleared above.
                                if (demo.result != null) {
                                    // A resposta volta à thread principal.
                                    self.mainHandler.post(new DeferredCall(4, self, demo));
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                DeviceManager owner = (DeviceManager)target;
                ApiError apiError = (ApiError)argOne;
                Navigation requested = (Navigation)argTwo;
                // If refreshQueued is set, it is cleared before sendSituation, so only one further
                // request follows, however many times the flag was set.
                owner.refreshing = false;
                owner.onSituationReply(apiError, requested);
                if (owner.refreshQueued) {
                    owner.refreshQueued = false;
                    owner.sendSituation();
                }
                return;
            }
            case 3: {
                // Writes argTwo's bytes under the name in argOne through the HostCache's primary
                // set.
                PersistentStringSet cache = (PersistentStringSet) ((HostCache)target).primary;
                byte[] data = (byte[])argTwo;
                cache.writeFile((String)argOne, data);
                return;
            }
            case 4: {
                HomeView owner = (HomeView)target;
                FilterState previous = (FilterState)argOne;
                // The entry is changed only if it still holds storedSignature, so a newer value
                // written since this task was created is left alone.
                String key = ProgressStore.cacheKey(previous);
                String storedSignature = (String)argTwo;
                LruCache2 cache = owner.posterCache;
                Object currentSignature = cache.get(key);
                if (storedSignature.equals(currentSignature)) {
                    // While the same channel is still shown and a load is pending, the entry is
                    // replaced by shownPosterUrl, or removed when that is null. In every other case
                    // the matching entry is dropped.
                    if (owner.focusedMovie == previous && !owner.posterLoaded) {
                        String pendingSignature = owner.shownPosterUrl;
                        if (pendingSignature != null) {
                            cache.put(key, pendingSignature);
                        } else {
                            cache.remove(key);
                        }
                    } else {
                        cache.remove(key);
                    }
                }
                // Runs whether or not the signature matched: if the channel is still current and
                // nothing is loading, the backdrop is cleared.
                if (owner.focusedMovie == previous && owner.posterLoaded) {
                    owner.clearPoster();
                }
                return;
            }
            case 5: {
                HomeView owner = (HomeView)target;
                String key = (String)argTwo;
                String fallbackSignature = (String)argOne;
                LruCache2 cache = owner.posterCache;
                Object currentSignature = cache.get(key);
                // Removes the entry only if it still equals fallbackSignature and belongs to a
                // channel other than the current one. With no current channel, or when the key is
                // the current channel's, the entry stays.
                if (fallbackSignature.equals(currentSignature)) {
                    FilterState currentChannel = owner.focusedMovie;
                    if (currentChannel != null) {
                        String currentSig = ProgressStore.cacheKey(currentChannel);
                        if (!key.equals(currentSig)) {
                            cache.remove(key);
                        }
                    }
                }
                return;
            }
            // library-internal branch removed: see README
        }
        // library-internal branch removed: see README
    }
}
