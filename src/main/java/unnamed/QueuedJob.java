/*
 * Runs one of many queued jobs chosen by an integer kind, acting on an owner object and up to
 * three untyped arguments whose meaning depends on that kind. Some kinds chain into others. Kind 5
 * fetches credits and posts kind 6 to the catalog's main handler, and kind 6 hands off to
 * FilterAndPostTask. Kind 14 performs a demo login and posts the final branch to the device
 * handler. Other kinds hand follow-up work to executors, handlers or callbacks. Every branch casts
 * its fields, so a constructor call with arguments in the wrong order only fails when run()
 * executes. (Held in the first commit as a second TaskRunnable; the two only shared the name.)
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QueuedJob implements Runnable {
    /**
     * Selects the branch in run(). 14 runs performDemoLogin, and any value outside 1 to 14 takes
     * the demo-result branch, which is how kind 15 is reached.
     */
    public final int kind;

    /**
     * Type and meaning vary with kind. Each branch casts it, so a wrong type surfaces as a
     * ClassCastException only at run time.
     */
    public final Object argument2;
    public final Object argument3;
    /**
     * Object the branch acts on, such as a CatalogManager, DeviceManager, view or activity, cast
     * per kind.
     */
    public final Object owner;

    public final Object argument;

    /**
     * Kind 14: starts a demo with the stored username and password. Only when the reply has an
     * enabled subscription whose status is not "bloqueado" does it log in through CatalogManager.
     * A missing session or any RuntimeException becomes an error DemoResult, so a result always
     * reaches the kind-15 task posted to the device handler.
     */
    private final void performDemoLogin() {
        DeviceManager deviceManager = (DeviceManager) this.owner;
        deviceManager.getClass();
        SaveResult trackEntry = null;
        DemoResult demoResult;
        try {
            ApiSession session = deviceManager.session();
            String username = (String) this.argument;
            String password = (String) this.argument2;
            // With no session there is no network call, just an error result with code 0.
            if (session == null) {
                demoResult = DemoResult.error(0, "demo: o aparelho ainda sem identidade");
            } else {
                demoResult = session.requestDemo(SystemClock.elapsedRealtime(), username, password);
            }
            ApiError result = demoResult.result;
            int i = 0;
            if (result != null) {
                Subscription subscription = result.subscription;
                // The default branch repeats this same eligibility test when it picks the message
                // to show.
                if (subscription != null && subscription.enabled && !"bloqueado".equals(subscription.type)) {
                    i = 1;
                }
            }
            if (i != 0) {
                trackEntry = CatalogManager.getInstance(deviceManager.context).loginDemo(username, password);
            }
        } catch (RuntimeException e) {
            // Any exception, from the session or from loginDemo, replaces the result. trackEntry
            // keeps what was set before, which is null if loginDemo itself threw.
            demoResult = DemoResult.error(0, "demo: " + e.getClass().getSimpleName());
        }
        String message = demoResult.message;
        if (!message.isEmpty()) {
            AppUtil.logInfo("aparelho: a demonstração não entrou (" + message + ")");
        }
        // The argument order (result, callback, entry) is the one the default branch casts, and
        // kind 15 lands there.
        deviceManager.mainHandler.post(new QueuedJob(deviceManager, demoResult, (CallbackAdapter2) this.argument3, trackEntry, 15));
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Serves as the scroll offset in kind 3 and as the eligibility flag in the default branch.
        int i = 0;
        switch (this.kind) {
            // library-internal branch removed: see README
            case 1:
                DiscoverView discoverView = (DiscoverView) this.owner;
                // The key is cleared first, so it stops being pending even when the branch returns
                // early.
                discoverView.pendingGenreKeys.remove((String) this.argument);
                // Nothing reloads once the view is destroyed or once the genre already has a
                // cached result.
                if (!discoverView.destroyed && !discoverView.genreCache.containsKey((String) this.argument)) {
                    for (CarouselRow carouselRow : discoverView.cells) {
                        for (MediaCardView mediaCardView : carouselRow.cards) {
                            // Matching is by identity, so only a visible card (visibility 0) still
                            // bound to this exact entry triggers the cache removal and reload.
                            // Only the first such card does, because the branch returns there.
                            if (mediaCardView.boundKey == ((ListEntry2) this.argument2) && mediaCardView.getVisibility() == 0) {
                                ((LinkedHashMap) discoverView.repository.backdropCache.entries).remove((String) this.argument3);
                                discoverView.loadBackdropFor((ListEntry2) this.argument2, (String) this.argument);
                                return;
                            }
                        }
                    }
                    return;
                }
                return;
            case 2:
                // The shared one-element counter is decremented only while the view still holds
                // the same listener list; after a swap the task does nothing. Whichever task
                // brings it to zero runs the WorkTask. For example, with three tasks sharing {3},
                // the third one fires it.
                if (((ShimmerCardView) this.owner).listeners == ((List) this.argument) && --((int[]) this.argument2)[0] == 0) {
                    ((WorkTask) this.argument3).run();
                    return;
                }
                return;
            case 3:
                int[][] stateSets = PlayerActivity.BUFFER_PROFILES;
                PlayerActivity playerActivity = (PlayerActivity) this.owner;
                playerActivity.getClass();
                View view = (TextView) this.argument;
                LinearLayout linearLayout = (LinearLayout) this.argument2;
                ScrollView scrollView = (ScrollView) this.argument3;
                // Offset of the view inside the scrolled container
                View current = view;
                // Sums each ancestor's top until the LinearLayout is reached. If the view is not
                // inside it, the walk ends at null after covering the whole chain.
                while (current != null && current != linearLayout) {
                    i += current.getTop();
                    current = (View) current.getParent();
                }
                // When the view starts above the visible area, scroll so its top sits dp(8) below
                // the edge, never below 0. For example, offset 500 with scrollY 600 scrolls to 500
                // - dp(8).
                if (i < scrollView.getScrollY()) {
                    scrollView.scrollTo(0, Math.max(0, i - playerActivity.dp(8)));
                    return;
                }
                int visibleBottom = scrollView.getScrollY() + scrollView.getHeight();
                int viewBottom = i + view.getHeight();
                // When the view ends below the visible area, align its bottom dp(8) above the
                // viewport bottom. For example, offset 1000, height 100 and viewport 800 at
                // scrollY 0 give 1100 > 800, so it scrolls to 300 + dp(8). A fully visible view
                // leaves the scroll unchanged.
                if (viewBottom > visibleBottom) {
                    scrollView.scrollTo(0, (i + view.getHeight()) - scrollView.getHeight() + playerActivity.dp(8));
                    return;
                }
                return;
            case 4:
                ContentSummary contentSummary = PlayerAntigoActivity.sharedMenuLock;
                PlayerAntigoActivity playerAntigoActivity = (PlayerAntigoActivity) this.owner;
                playerAntigoActivity.getClass();
                ContentSummary contentSummary2 = (ContentSummary) this.argument;
                // Only a real summary is cached under the key in argument2; a null is never
                // stored.
                if (contentSummary2 != null) {
                    playerAntigoActivity.fetchedKeys.put((String) this.argument2, contentSummary2);
                }
                SeasonCallback seasonCallback = (SeasonCallback) this.argument3;
                ContentSummary contentSummary3 = PlayerAntigoActivity.sharedMenuLock;
                if (contentSummary2 != null) {
                    contentSummary3 = contentSummary2;
                }
                // The callback always gets a value: the loaded summary, or the shared
                // sharedMenuLock summary when loading gave null.
                seasonCallback.onSummary(contentSummary3);
                return;
            case 5:
                ProfileData profileData = (ProfileData) this.argument;
                ResultHandler2 resultHandler2 = (ResultHandler2) this.argument2;
                CatalogManager catalogManager = (CatalogManager) this.owner;
                Handler handler = catalogManager.mainHandler;
                ArrayList credits;
                try {
                    // Fetches combined credits for the person id in profileData.count. The reader
                    // is closed on both paths, and a close failure is attached as suppressed to
                    // the parse failure.
                    InputStreamReader reader = catalogManager.openTmdbStream(TmdbApi.buildUrl(Strings.joinWithInt("/person/", profileData.count, "/combined_credits")));
                    try {
                        credits = MediaInfo2.parseCredits(profileData.subtitle, TmdbApi.parseJson(reader, CatalogManager.tmdbConfig()));
                    } catch (Throwable th) {
                        try {
                            reader.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    reader.close();
                } catch (IOException | RuntimeException e) {
                    AppUtil.logInfo("tmdb: créditos sem resposta (" + e.getClass().getSimpleName() + ")");
                    handler.post(new ListCallbackRunnable(resultHandler2, 1));
                    return;
                }
                // Chains to kind 6 on the main handler. The arguments are reordered to credits,
                // filter, handler, matching kind 6's casts.
                handler.post(new QueuedJob(catalogManager, credits, (FilterState) this.argument3, resultHandler2, 6));
                return;
            case 6:
                CatalogManager catalogManager2 = (CatalogManager) this.owner;
                ArrayList arrayList = (ArrayList) this.argument;
                FilterState filterState = (FilterState) this.argument2;
                ResultHandler2 resultHandler22 = (ResultHandler2) this.argument3;
                catalogManager2.getClass();
                // The lists are kept in parallel: exactCounts and looseCounts hold, at the same
                // index, the item count for the title added to the matching title list.
                ArrayList exactTitles = new ArrayList();
                ArrayList looseTitles = new ArrayList();
                ArrayList exactCounts = new ArrayList();
                ArrayList looseCounts = new ArrayList();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ItemInfo itemInfo = (ItemInfo) it.next();
                    // Hidden items are searched as series and all others as films.
                    MediaType2 mediaType2 = itemInfo.hidden ? MediaType2.SERIE : MediaType2.FILME;
                    FilterState match = catalogManager2.findTitle(mediaType2, itemInfo.label, itemInfo.rank);
                    // The url field is used as a second title when lookup by label finds nothing.
                    if (match == null && !itemInfo.url.isEmpty()) {
                        match = catalogManager2.findTitle(mediaType2, itemInfo.url, itemInfo.rank);
                    }
                    if (match != null) {
                        String normalized = match.genre;
                        int rank = match.count;
                        String[][] table = MediaInfo2.CONTENT_LABELS;
                        // An exact match needs a non-empty normalized title, positive and equal
                        // ranks on both sides, and the normalized label or url equal to that
                        // title. Anything weaker falls through to the loose search below.
                        if (normalized != null && !normalized.isEmpty() && rank > 0) {
                            int itemRank = itemInfo.rank;
                            if (itemRank > 0 && rank == itemRank && (normalized.equals(TitleParser.normalizeTitle(itemInfo.label)) || (!itemInfo.url.isEmpty() && normalized.equals(TitleParser.normalizeTitle(itemInfo.url))))) {
                                exactTitles.add(match);
                                exactCounts.add(Integer.valueOf(itemInfo.count));
                                continue;
                            }
                        }
                    }
                    // The loose search looks up both label and url in titleIndex under the type, a
                    // bar and the normalized title, so a title found by both is added twice. Items
                    // with a count of 0 or less add nothing.
                    for (String title : new String[]{itemInfo.label, itemInfo.url}) {
                        List titles = title.isEmpty() ? null : (List) catalogManager2.titleIndex.get(mediaType2 + "|" + TitleParser.normalizeTitle(title));
                        if (titles != null) {
                            Iterator it2 = titles.iterator();
                            while (it2.hasNext()) {
                                FilterState filterState2 = (FilterState) it2.next();
                                if (itemInfo.count > 0) {
                                    looseTitles.add(filterState2);
                                    looseCounts.add(Integer.valueOf(itemInfo.count));
                                }
                            }
                        }
                    }
                }
                // Filtering and delivery of the matched titles happen in FilterAndPostTask on the job
                // executor.
                catalogManager2.jobExecutor.execute(new FilterAndPostTask(catalogManager2, exactTitles, looseTitles, exactCounts, looseCounts, filterState, resultHandler22));
                return;
            case 7:
                String key = (String) this.argument;
                ReaderParser readerParser = (ReaderParser) this.argument2;
                File file = (File) this.argument3;
                CatalogManager catalogManager3 = (CatalogManager) this.owner;
                Set set = catalogManager3.activeKeys;
                // The key is released from activeKeys in finally, whether readStoredList returns
                // or throws.
                try {
                    catalogManager3.readStoredList(key, readerParser, file);
                    return;
                } finally {
                    set.remove(key);
                }
            case 8:
                ArrayList statuses = (ArrayList) this.argument;
                ArrayList entries = (ArrayList) this.argument2;
                HashSet newKeys = (HashSet) this.argument3;
                CatalogManager catalogManager4 = (CatalogManager) this.owner;
                catalogManager4.getClass();
                try {
                    // statuses and entries are indexed together, so entries must be at least as
                    // long as statuses. Entries no longer in the catalog are skipped.
                    for (int index = 0; index < statuses.size(); index++) {
                        if (catalogManager4.findCatalogItem(((ChannelEntry2) entries.get(index)).key) != null) {
                            catalogManager4.handleCheckResult((ChannelEntry2) entries.get(index), (ProbeResult) statuses.get(index));
                        }
                    }
                    catalogManager4.notifyChanged();
                    // While downloading, only new, enabled lists with ATIVA status and no live
                    // file get their channels added right away. Joining and the second
                    // notification happen once, and only if something was added.
                    if (catalogManager4.isDownloading()) {
                        Iterator it3 = catalogManager4.getLists().iterator();
                        boolean added = false;
                        while (it3.hasNext()) {
                            ChannelEntry2 channelEntry2 = (ChannelEntry2) it3.next();
                            if (newKeys.contains(channelEntry2.key) && !channelEntry2.isDisabled() && catalogManager4.statusByKey.get(channelEntry2.key) == AuthStatus.ATIVA && !catalogManager4.getLiveFile(channelEntry2.key).isFile()) {
                                catalogManager4.addListChannels(channelEntry2);
                                added = true;
                            }
                        }
                        if (added) {
                            catalogManager4.joinLists();
                            catalogManager4.notifyChanged();
                            AppUtil.logInfo("painel: os canais das listas novas já entraram; filmes e séries quando o vídeo parar");
                        }
                    }
                    // A refresh starts in every case except when a RuntimeException above ends the
                    // branch early.
                    catalogManager4.startRefresh(false);
                    return;
                } catch (RuntimeException e2) {
                    Strings.logException(e2, new StringBuilder("painel: não apliquei as listas novas ("), ")");
                    return;
                }
            case 9:
                List list = (List) this.argument;
                ArrayList downLists = (ArrayList) this.argument3;
                CatalogManager catalogManager5 = (CatalogManager) this.owner;
                // The flag is cleared in finally on every exit, which lets the next probe start.
                AtomicBoolean atomicBoolean = catalogManager5.refreshing3;
                try {
                    try {
                        ArrayList recovered = new ArrayList();
                        ArrayList recoveredStatuses = new ArrayList();
                        for (Object obj : list) {
                            ChannelEntry2 channelEntry22 = (ChannelEntry2) obj;
                            // Only lists that were probed (ids in argument2) and are still blocked
                            // get checked. A list counts as recovered when its best address has a
                            // reachable server.
                            if (((ArrayList) this.argument2).contains(channelEntry22.key) && catalogManager5.blocked.contains(channelEntry22.key)) {
                                ProbeResult bestAddress = catalogManager5.pickBestAddress(channelEntry22);
                                if (bestAddress.ok) {
                                    recovered.add(channelEntry22);
                                    recoveredStatuses.add(bestAddress);
                                }
                            }
                        }
                        String snapshot = downLists.toString();
                        // The miss counter restarts whenever the string form of the down-list set
                        // changes.
                        if (!snapshot.equals(catalogManager5.lastStatus)) {
                            catalogManager5.lastStatus = snapshot;
                            catalogManager5.pendingCount = 0;
                        }
                        int count = catalogManager5.pendingCount;
                        catalogManager5.pendingCount = count + 1;
                        // Only log every tenth probe that brought nothing back
                        if (recovered.isEmpty() && count % 10 == 0) {
                            // Because the counter is read before the increment, misses 0, 10 and
                            // 20 are logged while 1 to 9 stay quiet.
                            StringBuilder sb = new StringBuilder();
                            sb.append("sonda: ");
                            sb.append(((ArrayList) this.argument2).size());
                            sb.append(" de ");
                            sb.append(downLists.size());
                            sb.append(downLists.size() == 1 ? " lista caída perguntada de novo; continua" : " listas caídas perguntadas de novo; continuam");
                            sb.append(" sem responder");
                            AppUtil.logInfo(sb.toString());
                        }
                        if (!recovered.isEmpty()) {
                            // Recovered lists and their statuses go as parallel lists to WorkTask
                            // kind 28, and the counter resets.
                            catalogManager5.pendingCount = 0;
                            catalogManager5.refreshExecutor.execute(new WorkTask(catalogManager5, 28, recovered, recoveredStatuses));
                        }
                        return;
                    } catch (RuntimeException e3) {
                        AppUtil.logInfo("sonda das listas caídas: parou (" + e3.getClass().getSimpleName() + ")");
                        return;
                    }
                } finally {
                    atomicBoolean.set(false);
                }
            case 10:
                FilterState filterState3 = (FilterState) this.argument2;
                String source = "";
                CatalogManager catalogManager6 = (CatalogManager) this.owner;
                ConcurrentHashMap concurrentHashMap = catalogManager6.aliases2;
                String coverKey = (String) this.argument;
                // aliases2 caches found covers by key. A hit skips every lookup and is posted as
                // is.
                String cover = (String) concurrentHashMap.get(coverKey);
                if (cover == null) {
                    // Tracks the latest chosen cover, so an exception still yields whatever had
                    // been found before it.
                    String lastCover = "";
                    try {
                        // First choice: a stored cover served from another host than the current one
                        String sameHostCover = "";
                        String found = "";
                        // A stored cover whose host is empty or differs from the host of sortKey
                        // wins at once. The first same-host cover is kept only as a last resort.
                        for (Candidate candidate : filterState3.items) {
                            ChannelEntry2 listEntry = catalogManager6.findList(candidate);
                            if (listEntry == null) {
                                continue;
                            }
                            String stored = CatalogManager.pickCover(catalogManager6.database().loadDetails(listEntry.key, filterState3.type, candidate.idText()), filterState3);
                            if (stored.isEmpty()) {
                                continue;
                            }
                            String sortKey = filterState3.sortKey;
                            String host = PlaylistUtils2.extractHost(stored);
                            String currentHost = PlaylistUtils2.extractHost(sortKey);
                            if (!(!host.isEmpty() && host.equals(currentHost))) {
                                found = stored;
                                break;
                            }
                            if (sameHostCover.isEmpty()) {
                                sameHostCover = stored;
                            }
                        }
                        cover = found;
                        lastCover = cover;
                        // Then ask at most two lists for fresh details
                        int asked = 0;
                        // Runs only while nothing has been found. asked counts only candidates
                        // that have a list, so at most two loadDetails calls are made; for
                        // candidates with lists A, none, B and C, only A and B are asked.
                        for (Candidate candidate2 : filterState3.items) {
                            if (!cover.isEmpty() || asked >= 2) {
                                break;
                            }
                            ChannelEntry2 listEntry2 = catalogManager6.findList(candidate2);
                            if (listEntry2 == null) {
                                continue;
                            }
                            asked++;
                            String loaded = CatalogManager.pickCover(catalogManager6.loadDetails(listEntry2, candidate2, filterState3.id), filterState3);
                            if (loaded.isEmpty()) {
                                continue;
                            }
                            String sortKey2 = filterState3.sortKey;
                            String host2 = PlaylistUtils2.extractHost(loaded);
                            String currentHost2 = PlaylistUtils2.extractHost(sortKey2);
                            // A freshly loaded same-host cover again only fills the fallback slot.
                            if (!host2.isEmpty() && host2.equals(currentHost2)) {
                                if (sameHostCover.isEmpty()) {
                                    sameHostCover = loaded;
                                }
                                continue;
                            }
                            cover = loaded;
                            lastCover = cover;
                        }
                        if (!cover.isEmpty()) {
                            source = "lista";
                        }
                        if (cover.isEmpty()) {
                            // As a TMDB fallback, takes the details' language field, or genre when
                            // that is empty.
                            ContentSummary loadTitleDetails = catalogManager6.loadSummary(filterState3, false, 0);
                            if (loadTitleDetails != null) {
                                cover = !loadTitleDetails.language.isEmpty() ? loadTitleDetails.language : loadTitleDetails.genre;
                                lastCover = cover;
                            }
                            if (!cover.isEmpty()) {
                                source = "TMDB";
                            }
                        }
                        // The same-host cover is used only after the lists and TMDB give nothing.
                        if (cover.isEmpty() && !sameHostCover.isEmpty()) {
                            lastCover = sameHostCover;
                            source = "lista (mesmo servidor)";
                            cover = sameHostCover;
                        }
                        if (!cover.isEmpty()) {
                            AppUtil.logInfo("capa alternativa achada (" + source + ")");
                        }
                    } catch (RuntimeException e4) {
                        // On failure the cover reverts to the last value assigned before the
                        // exception; the same-host fallback is not used here.
                        cover = lastCover;
                        AppUtil.logInfo("capa alternativa: ".concat(e4.getClass().getSimpleName()));
                    }
                    // A miss records the current time in coverMisses. A hit is cached and clears
                    // any earlier miss.
                    if (cover.isEmpty()) {
                        catalogManager6.coverMisses.put(coverKey, System.currentTimeMillis());
                    } else {
                        concurrentHashMap.put(coverKey, cover);
                        catalogManager6.coverMisses.remove(coverKey);
                    }
                }
                // The callback is always posted, with an empty string when no cover was found.
                catalogManager6.mainHandler.post(new DelayedMessage(17, (ResultCallback) this.argument3, cover));
                return;
            case 11:
                CatalogManager catalogManager7 = (CatalogManager) this.owner;
                catalogManager7.getClass();
                List list2 = (List) this.argument;
                // A non-empty preloaded list goes straight to the callback, while an empty one
                // triggers fetchChannelList with the category filter.
                if (!list2.isEmpty()) {
                    ((ChannelLoadCallback) this.argument2).accept(list2);
                    return;
                } else {
                    catalogManager7.ioExecutor.execute(new WorkTask(catalogManager7, 25, this.argument3, this.argument2));
                    return;
                }
            case 12:
                CatalogManager catalogManager8 = (CatalogManager) this.owner;
                ArrayList requests = (ArrayList) this.argument;
                HashMap hashMap = (HashMap) this.argument2;
                AlertsPersistTask alertsPersistTask = (AlertsPersistTask) this.argument3;
                catalogManager8.getClass();
                try {
                    for (int index = 0; index < requests.size(); index++) {
                        // Requests run in order, with a 2000 ms pause before each one after the
                        // first and none after the last.
                        if (index > 0) {
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                // An interruption restores the interrupt flag and stops early;
                                // finally still posts the persist task.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                        // Each request is an array of group key, list entry and candidate, in that
                        // order.
                        Object[] request = (Object[]) requests.get(index);
                        try {
                            ContentSummary info = IptvApi.loadSeriesInfo((ChannelEntry2) request[1], ((Candidate) request[2]).idText());
                            // Results are grouped by key while holding the map's monitor, and a
                            // key's list is created on first use.
                            synchronized (hashMap) {
                                List list3 = (List) hashMap.get((String) request[0]);
                                if (list3 == null) {
                                    list3 = new ArrayList();
                                    hashMap.put((String) request[0], list3);
                                }
                                list3.add(info);
                            }
                        } catch (IOException | RuntimeException e5) {
                            // A failed request is logged and skipped, and the loop moves on to the
                            // next one.
                            AppUtil.logInfo("avisos: a lista não respondeu sobre uma série (" + e5.getClass().getSimpleName() + ")");
                        }
                    }
                    return;
                } finally {
                    // Posted on every exit path, including interruption and exceptions.
                    catalogManager8.mainHandler.post(alertsPersistTask);
                }
            case 13:
                ApiSession apiSession = (ApiSession) this.argument;
                String username = (String) this.argument2;
                String password = (String) this.argument3;
                DeviceManager deviceManager2 = (DeviceManager) this.owner;
                deviceManager2.getClass();
                NoveltyResult novelty = null;
                try {
                    novelty = apiSession.checkNovelty(SystemClock.elapsedRealtime(), username, password);
                } catch (RuntimeException e) {
                    // Failure is reported as a null result
                }
                // The result is posted as DeferredCall kind 3 even when it is null after a
                // failure.
                deviceManager2.mainHandler.post(new DeferredCall(3, deviceManager2, novelty));
                return;
            case 14:
                performDemoLogin();
                return;
            default:
                // Kind 15, or any unlisted kind, finishes the demo login. A result is applied only
                // when present. If eligible, the login entry's message, field and success flag are
                // shown, or the no-connection text if the entry is null. Rejected credentials
                // point at the usuario field. Otherwise, a present result means the device is not
                // released, and no result means no connection.
                DeviceManager deviceManager3 = (DeviceManager) this.owner;
                deviceManager3.getClass();
                DemoResult demoResult = (DemoResult) this.argument;
                ApiError result = demoResult.result;
                if (result != null) {
                    deviceManager3.onSituationReply(result, new Navigation());
                }
                CallbackAdapter2 callbackAdapter2 = (CallbackAdapter2) this.argument2;
                if (result != null) {
                    Subscription subscription = result.subscription;
                    i = (subscription == null || !subscription.enabled || "bloqueado".equals(subscription.type)) ? 0 : 1;
                }
                String noConnection = "Não consegui falar com o servidor. Confira a internet da TV e tente de novo.";
                if (i != 0) {
                    SaveResult trackEntry = (SaveResult) this.argument3;
                    boolean success = trackEntry != null && trackEntry.ok;
                    callbackAdapter2.showLoading(trackEntry != null ? trackEntry.message : noConnection, trackEntry != null ? trackEntry.field : "", success);
                    return;
                } else if (demoResult.rejected) {
                    callbackAdapter2.showLoading("O servidor não aceitou esse usuário e senha. Confira letra por letra (maiúsculas e minúsculas contam).", "usuario", false);
                    return;
                } else {
                    callbackAdapter2.showLoading(result != null ? "Este aparelho não está liberado agora." : noConnection, "", false);
                    return;
                }
        }
    }

    /**
     * Kind-5 constructor. It stores the result handler as argument2 and the filter as argument3,
     * the order that kind 5 casts.
     */
    public QueuedJob(CatalogManager catalogManager, ProfileData profileData, String label, ResultHandler2 resultHandler2, FilterState filterState) {
        this.kind = 5;
        this.owner = catalogManager;
        this.argument = profileData;
        this.argument2 = resultHandler2;
        this.argument3 = filterState;
    }

    /**
     * General constructor. kind comes last, and the other arguments must match the casts of that
     * kind's branch.
     */
    public QueuedJob(Object owner, Object argument, Object argument2, Object argument3, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }
}
