/*
 * Runs one of many maintenance jobs on a shared CatalogManager, picked by the integer kind given
 * at construction. The jobs include merging and rebuilding the catalog, starting list checks and
 * refreshes, looking up posters in throttled batches, writing the channel showcase, saving source
 * scores to shared preferences, and logging diagnostics and disk usage. Several jobs schedule
 * follow-up work by posting a new SyncTask of another kind to the manager's main handler or
 * executors: kind 4 reposts itself every minute while a download runs, and the poster job posts
 * kind 26 to continue. Jobs guarded by one of the manager's AtomicBoolean flags clear that flag,
 * either at the start or in a finally block, so the next request can be queued.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;

import app.nortavo.filmes.InicioActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs one of the catalog manager's jobs, chosen by {@link #kind}. */
public final class SyncTask implements Runnable {
    /**
     * Selects the branch in run(). Kinds 0 to 27 each have their own branch; any other value falls
     * to the default, which queues kind 20.
     */
    public final int kind;
    /**
     * The manager whose fields and methods every job reads and changes directly. Locks are taken
     * only where shown.
     */
    public final CatalogManager owner;

    public SyncTask(CatalogManager catalogManager, int kind) {
        this.kind = kind;
        this.owner = catalogManager;
    }

    /**
     * Clears listener2 and bumps retryCount together under cacheLock, so code holding that lock
     * never sees one change without the other. notifyChanged runs only after the lock is released,
     * so listener code never runs while cacheLock is held.
     */
    private final void invalidateSource() {
        CatalogManager manager = this.owner;
        synchronized (manager.cacheLock) {
            manager.listener2 = null;
            manager.retryCount++;
        }
        manager.notifyChanged();
    }

    /**
     * Builds a key from the guide signature and the times store revision, and re-applies logos to
     * the live list only when that key differs from the last one. For example, signature "abc" and
     * revision 7 give "abc|7". An empty guide gives "|7" whatever signature is stored.
     */
    private final void refreshSignature() {
        CatalogManager manager = this.owner;
        DeviceManager device = DeviceManager.getInstance(manager.appContext);
        StringBuilder builder = new StringBuilder();
        EpgStore epg = device.epgStore;
        // Loads the guide before its entries and signature are read under the store's own monitor.
        epg.ensureLoaded();
        String signature;
        synchronized (epg) {
            // An empty guide counts as an empty signature, so a guide that has become empty still
            // changes the key.
            signature = epg.guide.byKey.isEmpty() ? "" : epg.signature;
        }
        String key = builder.append(signature).append("|").append(device.timesStore.revision).toString();
        if (!key.equals(manager.currentKey)) {
            // The key is recorded even when the live list is null or empty, so a later call with
            // the same key does nothing even if the list has filled meanwhile.
            manager.currentKey = key;
            List current = manager.aoVivoList;
            if (current != null && !current.isEmpty()) {
                List withLogos = manager.applyLogos(current);
                // Compares by identity: applyLogos handing back the same list means there is
                // nothing new to install.
                if (withLogos != current) {
                    ArrayList copy = new ArrayList<>(withLogos);
                    manager.applyCatalog(manager.currentSource, copy);
                    manager.notifyChanged();
                }
            }
        }
    }

    /**
     * Works through manager.ordered, doing at most ten poster lookups per run with a pause after
     * each one. A run stops early on an active pause window or a connection error. Afterwards it
     * saves the covers through BackgroundTask 27, then either requests a catalog refresh or posts
     * kind 26 to continue after the chosen delay.
     */
    private final void loadLogos() {
        CatalogManager manager = this.owner;
        boolean stoppedEarly;
        long delay;
        boolean refresh;
        try {
            manager.ensureTmdbSource();
            PosterCache covers = manager.getTmdbCovers();
            // Keeps this list reference so that the identity check after the loop leaves alone a
            // queue that was replaced during the run.
            List list = manager.ordered;
            Iterator iterator = list.iterator();
            int fetched = 0;
            int found = 0;
            while (true) {
                // The delay is reset on every pass, so a fast-mode or pause delay only applies to
                // the step that set it.
                delay = 1500L;
                if (!iterator.hasNext()) {
                    stoppedEarly = false;
                    break;
                }
                FilterState item = (FilterState) iterator.next();
                // at most ten lookups per run
                if (fetched >= 10) {
                    stoppedEarly = true;
                    break;
                }
                String key = ProgressStore.cacheKey(item);
                // Titles that don't need a refresh are skipped without counting toward the ten and
                // without a pause.
                if (!covers.needsRefresh(System.currentTimeMillis(), key)) {
                    continue;
                }
                // Remaining pause time, measured on the elapsed-realtime clock. For example,
                // paused until 10000 at time 7000 gives a wait of 3000, so the next attempt comes
                // 3000 ms later. A wait of 800 is raised to the 1500 ms floor.
                long wait = Math.max(0L,
                        DeviceManager.getInstance(manager.appContext).tmdbPausedUntil - SystemClock.elapsedRealtime());
                if (wait > 0L) {
                    delay = Math.max(1500L, wait);
                    stoppedEarly = true;
                    break;
                }
                try (InputStreamReader reader = manager.openTmdbStream(TmdbApi.searchUrl(item))) {
                    String poster = PosterCache.pickPoster(
                            TmdbApi.collectResults(reader, item.type == MediaType2.SERIE), item);
                    if (poster.isEmpty()) {
                        // Marks the title as looked up so it isn't asked again until needsRefresh
                        // allows it.
                        covers.markSeen(System.currentTimeMillis(), key);
                    } else {
                        long now = System.currentTimeMillis();
                        // Stores the poster only under the cache's lock and only when the key and
                        // the URL pass both checks.
                        synchronized (covers) {
                            if (PosterCache.isValidText(key) && PosterCache.isImageUrl(poster)) {
                                covers.put(now, key, poster);
                            }
                        }
                        found++;
                    }
                } catch (TmdbRequestException | TmdbResponseException e) {
                    // no usable answer for this title: mark it as looked up
                    covers.markSeen(System.currentTimeMillis(), key);
                } catch (IOException | RuntimeException e) {
                    // connection trouble: try the rest a minute later
                    delay = Math.max(1500L, 60000L);
                    // The failing title is neither marked nor counted, so it is looked up again on
                    // the next run, one minute later.
                    stoppedEarly = true;
                    break;
                }
                // Counts every finished lookup, including ones that found no poster. This counter
                // is what caps a run at ten.
                fetched++;
                if (DeviceManager.getInstance(manager.appContext).fastMode) {
                    delay = 500L;
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns. The finally block still clears
                    // draining, but no refresh is requested and nothing is reposted.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            if (fetched > 0) {
                // Saves the covers on the I/O executor whenever at least one lookup finished, even
                // if none produced a poster.
                manager.ioExecutor.execute(new BackgroundTask(27, manager, covers));
                if (found > 0) {
                    AppUtil.logInfo("capas: " + found + " p\u00f4ster(es) do TMDB no lugar da capa da lista fora do ar");
                }
            }
            if (!stoppedEarly && manager.ordered == list) {
                // The whole queue was processed and nobody replaced it, so it is emptied. This
                // stops the repost check below from scheduling another run.
                manager.ordered = Collections.emptyList();
            }
            if (found > 0) {
                // scanning carries "posters arrived" across runs until a refresh consumes it.
                manager.scanning = true;
            }
            // For example, with lastScanAt at 100000, a run that stops early at 200000 is only 100
            // s later and waits. One at 250000 refreshes. A finished queue refreshes at once.
            long now = SystemClock.elapsedRealtime();
            // while the queue is still running, refresh at most every 150 s
            if (manager.scanning && (!stoppedEarly || now - manager.lastScanAt >= 150000L)) {
                manager.scanning = false;
                manager.lastScanAt = now;
                refresh = true;
            } else {
                refresh = false;
            }
        } finally {
            // Cleared even when an exception escapes, so a later request can start another pass.
            manager.draining.set(false);
        }
        if (refresh) {
            // While a download runs, the refresh is handed to kind 4, which keeps reposting every
            // 60 s until the download ends.
            if (manager.isDownloading()) {
                manager.mainHandler.postDelayed(new SyncTask(manager, 4), 60000L);
            } else {
                manager.requestRefresh();
            }
        } else if (!manager.ordered.isEmpty()) {
            // Continues the queue after the delay this run chose: 1500 ms, 500 ms in fast mode,
            // the remaining pause, or 60000 ms after a connection error.
            manager.mainHandler.postDelayed(new SyncTask(manager, 26), delay);
        }
    }

    /**
     * Serialises the source scores as tab-separated lines. N lines hold key, smoothedRate,
     * rateDeviation, lastUpdate, bytes, elapsedMs and lastPickAt. E lines hold a choice key and its
     * value. X lines hold a key and its shown-at value. Nothing is written when cache is null.
     */
    private final void saveSources() {
        CatalogManager manager = this.owner;
        if (manager.cache != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences.Editor editor = manager.appContext.getSharedPreferences("nortavo_aovivo", 0).edit();
            LiveSources cache = manager.cache;
            String text;
            // The text is built under the cache's own lock so that the three maps are written from
            // one consistent state, in insertion order.
            synchronized (cache) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Object item : ((LinkedHashMap) cache.scores).entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    LiveSource value = (LiveSource) entry.getValue();
                    stringBuilder.append("N\t");
                    stringBuilder.append((String) entry.getKey());
                    stringBuilder.append('\t');
                    stringBuilder.append(value.smoothedRate);
                    stringBuilder.append('\t');
                    stringBuilder.append(value.rateDeviation);
                    stringBuilder.append('\t');
                    stringBuilder.append(value.lastUpdate);
                    stringBuilder.append('\t');
                    stringBuilder.append(value.bytes);
                    stringBuilder.append('\t');
                    stringBuilder.append(value.elapsedMs);
                    stringBuilder.append('\t');
                    stringBuilder.append(value.lastPickAt);
                    stringBuilder.append('\n');
                }
                for (Object item : ((LinkedHashMap) cache.choiceKeys).entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    stringBuilder.append("E\t");
                    stringBuilder.append((String) entry.getKey());
                    stringBuilder.append('\t');
                    stringBuilder.append((String) entry.getValue());
                    stringBuilder.append('\n');
                }
                for (Object item : ((LinkedHashMap) cache.shownAt).entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    stringBuilder.append("X\t");
                    stringBuilder.append((String) entry.getKey());
                    stringBuilder.append('\t');
                    stringBuilder.append(entry.getValue());
                    stringBuilder.append('\n');
                }
                text = stringBuilder.toString();
            }
            // apply() commits in memory at once and writes to disk asynchronously, outside the
            // cache lock.
            editor.putString("fontes", text).apply();
        }
    }

    /**
     * Publishes the pending showcase under prefsLock, the same lock kind 8 holds around
     * writeVitrine, so the two writes never interleave.
     */
    private final void flushPending() {
        CatalogManager manager = this.owner;
        List list = manager.pending;
        if (list != null && !list.isEmpty()) {
            synchronized (manager.prefsLock) {
                manager.publishShowcase(list);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CatalogManager manager = this.owner;
                // Cleared first so another quick check can be queued while this one runs.
                manager.quickCheckQueued.set(false);
                Set unanswered = manager.listChecker.unanswered();
                if (!unanswered.isEmpty()) {
                    if (manager.isDownloading()) {
                        // During a download the recheck is only flagged, not started.
                        manager.recheckPending.set(true);
                    } else {
                        AppUtil.logInfo(new StringBuilder("confer\u00eancia r\u00e1pida: ").append(unanswered.size())
                                .append(unanswered.size() == 1 ? " lista que n\u00e3o respondeu"
                                        : " listas que n\u00e3o responderam").toString());
                        // Checks only the lists that did not answer, then refreshes if the budget
                        // still allows it.
                        manager.startCheck(false, unanswered);
                        if (manager.budget.hasRemaining()) {
                            manager.startRefresh(false);
                        }
                    }
                }
                return;
            }
            case 1: {
                CatalogManager manager = this.owner;
                manager.building.set(false);
                // A refresh starts only when at least one listener is registered.
                if (!manager.listeners.isEmpty()) {
                    manager.startRefresh(false);
                }
                return;
            }
            case 2: {
                CatalogManager manager = this.owner;
                manager.catalogReloadQueued = false;
                // The generation is read before the merge, because another load may replace the
                // catalog while merging runs.
                int generation = manager.catalogGeneration;
                Catalog current = manager.catalog;
                if (current != null) {
                    int size = manager.indexedTitles.size();
                    Catalog merged = manager.mergeCatalog(current);
                    // skip the result if another load replaced the catalog meanwhile
                    if (generation == manager.catalogGeneration) {
                        manager.catalog = merged;
                        // Remembers the old sections so that home and visible sections follow the
                        // new ones only if they still point, by identity, at the old object.
                        Object previous = manager.currentSections;
                        manager.installCatalog(merged);
                        if (manager.indexedTitles.size() != size) {
                            // Called only when merging changed the number of indexed titles.
                            manager.onIndexSizeChanged();
                        }
                        if (manager.homeSections == previous) {
                            manager.homeSections = manager.currentSections;
                        }
                        if (manager.visibleSections == previous) {
                            manager.visibleSections = manager.currentSections;
                        }
                        manager.updateHome((List) manager.tabs.get(MenuSection.INICIO));
                        manager.notifyChanged();
                    }
                }
                return;
            }
            case 3: {
                CatalogManager manager = this.owner;
                // The rebuild is skipped during a download or before any catalog exists.
                if (!manager.isDownloading() && manager.catalog != null) {
                    manager.rebuildCatalog();
                    manager.notifyChanged();
                }
                return;
            }
            case 4: {
                CatalogManager manager = this.owner;
                if (manager.isDownloading()) {
                    manager.mainHandler.postDelayed(new SyncTask(manager, 4), 60000L);
                } else {
                    manager.requestRefresh();
                }
                return;
            }
            case 5:
                CatalogManager.reloadFromDisk(this.owner);
                return;
            case 6:
                this.owner.loadCatalog(true, true);
                return;
            case 7:
                // The listener list is copy-on-write, so iterating it is not disturbed by
                // listeners added or removed meanwhile.
                for (CatalogListener listener : (CopyOnWriteArrayList<CatalogListener>) this.owner.listeners) {
                    ((InicioActivity) listener).refreshHome();
                }
                return;
            case 8: {
                CatalogManager manager = this.owner;
                try {
                    // Builds recommendations from the list records, recent channels and live list,
                    // and turns them into at most 20 channel cards.
                    ArrayList candidates = MediaUtils2.buildRecommendations(new ArrayList<>(manager.recordsForList()),
                            manager.recentChannels(), manager.aoVivoList, new ListStore(manager));
                    ArrayList cards = new ArrayList<>();
                    HashSet keep = new HashSet<>();
                    int withoutLogo = 0;
                    for (Object candidate : candidates) {
                        // The limit is checked before each card is built, and skipped candidates
                        // don't count toward the 20.
                        if (cards.size() >= 20) {
                            break;
                        }
                        ParsedEntry card = MediaUtils2.buildLiveChannel((CategoryFilter) candidate);
                        try {
                            // A card whose logo or backdrop file can't be obtained is counted as
                            // without logo and left out.
                            MediaUtils2.getChannelCardFile(manager.appContext, card.imageUrl);
                            MediaUtils2.getChannelCardFile(manager.appContext, card.posterUrl);
                        } catch (IOException | RuntimeException e) {
                            withoutLogo++;
                            continue;
                        }
                        cards.add(card);
                        // Collects the file keys of the kept cards and passes them to
                        // cleanChannelCards.
                        keep.add(card.imageHash);
                        keep.add(card.posterHash);
                    }
                    boolean written;
                    synchronized (manager.prefsLock) {
                        written = manager.writeVitrine("canais", cards);
                    }
                    MediaUtils2.cleanChannelCards(manager.appContext, keep);
                    // Logs only when writeVitrine reports that it wrote. Failures are logged and
                    // never propagate.
                    if (written) {
                        AppUtil.logInfo("vitrine: " + cards.size() + " canais para a aba TV ao Vivo da tela inicial ("
                                + withoutLogo + " sem logo que abre)");
                    }
                } catch (IOException | RuntimeException e) {
                    Strings.logException(e, new StringBuilder("vitrine dos canais: n\u00e3o gravei ("), ")");
                }
                return;
            }
            case 9: {
                CatalogManager manager = this.owner;
                PlaylistStore vault = manager.catalogLoader;
                if (vault == null) {
                    AppUtil.logInfo("diagn\u00f3stico: o cofre ainda n\u00e3o abriu");
                } else {
                    List playlists = vault.playlists;
                    Strings.logAppendedTwo(new StringBuilder("diagn\u00f3stico: ").append(playlists.size()),
                            playlists.size() == 1 ? " lista" : " listas",
                            " neste aparelho (s\u00f3 o endere\u00e7o do servidor; nunca o login)");
                    int index = 0;
                    while (index < playlists.size()) {
                        // The index is incremented before it is printed, so the first list is
                        // logged as "lista 1".
                        ChannelEntry2 entry = (ChannelEntry2) playlists.get(index);
                        index++;
                        String status = (String) manager.listStatus.get(entry.key);
                        String activeServer = (String) manager.activeServer.get(entry.key);
                        String announcedServer = (String) manager.announcedServer.get(entry.key);
                        StringBuilder builder = new StringBuilder("diagn\u00f3stico: lista ");
                        builder.append(index);
                        builder.append(" \"");
                        builder.append(entry.name);
                        builder.append("\" \u00b7 ");
                        // M3U lists show the host and an account tag from the URL. Xtream lists
                        // show the host, an account tag from the login, their backup hosts, and
                        // the announced and in-use servers.
                        if (entry.isM3u()) {
                            builder.append("link M3U \u00b7 ");
                            builder.append(PlaylistUtils2.hostOnly(entry.link));
                            builder.append(" \u00b7 conta #");
                            builder.append(PlaylistUtils2.accountTag("m3u", entry.link));
                        } else {
                            builder.append("Xtream \u00b7 ");
                            builder.append(PlaylistUtils2.hostOnly(entry.server));
                            builder.append(" \u00b7 conta #");
                            builder.append(PlaylistUtils2.accountTag("xtream", entry.username, entry.password));
                            ArrayList backups = entry.backupUrlList();
                            if (!backups.isEmpty()) {
                                builder.append(" \u00b7 ");
                                builder.append(backups.size());
                                builder.append(backups.size() == 1 ? " reserva: " : " reservas: ");
                                for (int i = 0; i < backups.size(); i++) {
                                    builder.append(i > 0 ? ", " : "");
                                    builder.append(PlaylistUtils2.hostOnly((String) backups.get(i)));
                                }
                            }
                            // The in-use server is shown only when it differs, ignoring case, from
                            // the configured server URL.
                            if (activeServer != null && !activeServer.isEmpty()
                                    && !activeServer.equalsIgnoreCase(entry.server)) {
                                builder.append(" \u00b7 em uso agora: ");
                                builder.append(PlaylistUtils2.hostOnly(activeServer));
                            }
                            if (announcedServer != null && !announcedServer.isEmpty()) {
                                builder.append(" \u00b7 o servidor anuncia: ");
                                builder.append(PlaylistUtils2.hostOnly(announcedServer));
                            }
                        }
                        StringBuilder line = builder.append(" \u00b7 ");
                        // A missing or empty status is logged as not yet checked.
                        if (status == null || status.isEmpty()) {
                            status = "ainda n\u00e3o conferida";
                        }
                        Strings.logAppended(line, status);
                    }
                }
                return;
            }
            case 10:
                invalidateSource();
                return;
            case 11: {
                CatalogManager manager = this.owner;
                manager.pendingChecks.set(false);
                // Reads and clears the loading flag and passes its old value to startCheck.
                boolean wasLoading = manager.loading;
                manager.loading = false;
                manager.startCheck(wasLoading, null);
                return;
            }
            case 12:
                this.owner.loadCatalog(true, false);
                return;
            case 13:
                this.owner.notifyChanged();
                return;
            case 14: {
                CatalogManager manager = this.owner;
                AtomicBoolean running = manager.cancelled2;
                try {
                    // cancelled2 is cleared in the finally block even if clearState throws. In
                    // that case the check below does not start.
                    manager.clearState("cofre de novo");
                } finally {
                    running.set(false);
                }
                manager.startCheck(false, null);
                return;
            }
            case 15: {
                CatalogManager manager = this.owner;
                manager.refreshPosters();
                manager.refreshLists();
                return;
            }
            case 16: {
                CatalogManager manager = this.owner;
                manager.clearState("ao abrir o app");
                manager.startCheck(false, null);
                return;
            }
            case 17: {
                CatalogManager manager = this.owner;
                // Hands the quick check (kind 0) to the refresh executor.
                manager.refreshExecutor.execute(new SyncTask(manager, 0));
                return;
            }
            case 18: {
                CatalogManager manager = this.owner;
                Context context = manager.appContext;
                // listFiles returns null for a missing or unreadable directory, and each null case
                // leaves its total at zero.
                File[] files = context.getFilesDir().listFiles();
                long otherBytes = 0L;
                long catalogBytes = 0L;
                long copiesBytes = 0L;
                int copies = 0;
                int others = 0;
                if (files != null) {
                    for (File file : files) {
                        // Files in the files directory are split into copies (prefix "copia_"),
                        // the joined catalog, and everything else.
                        if (file.getName().startsWith("copia_")) {
                            copiesBytes += file.length();
                            copies++;
                        } else if (file.getName().equals("catalogo.bin")) {
                            catalogBytes += file.length();
                        } else {
                            otherBytes += file.length();
                            others++;
                        }
                    }
                }
                // Sums every file in the directory that holds the database, not just the database
                // file.
                File[] databaseFiles = context.getDatabasePath("detalhes.db").getParentFile().listFiles();
                long databaseBytes = 0L;
                if (databaseFiles != null) {
                    for (File file : databaseFiles) {
                        databaseBytes += file.length();
                    }
                }
                File[] coverFiles = new File(context.getCacheDir(), "capas").listFiles();
                long coversBytes = 0L;
                if (coverFiles != null) {
                    for (File file : coverFiles) {
                        coversBytes += file.length();
                    }
                }
                long titles;
                try (Cursor cursor = manager.database().getReadableDatabase()
                        .rawQuery("SELECT count(*) FROM det", null)) {
                    titles = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
                } catch (RuntimeException e) {
                    // -1 in the log means the title count could not be read.
                    titles = -1L;
                }
                File[] discoverFiles = new File(context.getCacheDir(), "descobrir").listFiles();
                long discoverBytes = 0L;
                if (discoverFiles != null) {
                    for (File file : discoverFiles) {
                        discoverBytes += file.length();
                    }
                }
                // Sizes are in decimal megabytes, so 2500000 bytes prints as 2.5. Locale.ROOT
                // keeps the decimal point a dot.
                AppUtil.logInfo(String.format(Locale.ROOT,
                        "disco: %d c\u00f3pias %.1f MB \u00b7 cat\u00e1logo juntado %.1f MB \u00b7 banco %.1f MB (%d t\u00edtulos) \u00b7 capas %.1f MB \u00b7 descobrir %.1f MB \u00b7 %d outros %.1f MB \u00b7 livre %.0f MB",
                        Integer.valueOf(copies), Double.valueOf(copiesBytes / 1E06), Double.valueOf(catalogBytes / 1E06),
                        Double.valueOf(databaseBytes / 1E06), Long.valueOf(titles), Double.valueOf(coversBytes / 1E06),
                        Double.valueOf(discoverBytes / 1E06), Integer.valueOf(others), Double.valueOf(otherBytes / 1E06),
                        Double.valueOf(manager.getFreeBytes() / 1E06)));
                return;
            }
            case 19: {
                CatalogManager manager = this.owner;
                // The current source is reset before the lists are joined and the catalog rebuilt.
                manager.currentSource = "";
                manager.joinLists();
                manager.rebuildCatalog();
                manager.notifyChanged();
                return;
            }
            case 20:
                refreshSignature();
                return;
            case 21:
                loadLogos();
                return;
            case 22:
                this.owner.startRefresh(false);
                return;
            case 23:
                flushPending();
                return;
            case 24:
                saveSources();
                return;
            case 25: {
                CatalogManager manager = this.owner;
                // Downloads the live file for Xtream lists that have none yet. Lists are skipped
                // if they are M3U, skipped, excluded or blocked, or already have the file.
                AtomicBoolean running = manager.downloadingLists;
                try {
                    Iterator iterator = manager.getLists().iterator();
                    boolean started = false;
                    while (iterator.hasNext()) {
                        ChannelEntry2 entry = (ChannelEntry2) iterator.next();
                        if (entry.isM3u() || manager.shouldSkip(entry) || manager.excludedKeys.contains(entry.key)
                                || manager.blocked.contains(entry.key) || manager.getLiveFile(entry.key).isFile()) {
                            continue;
                        }
                        // lists whose last attempt ended with codes 1 to 5 are left alone
                        Integer code = (Integer) manager.errorCodes.get(entry.key);
                        if (code != null) {
                            int value = code;
                            // For example, a stored code of 3 skips the list, while code 6 or no
                            // code lets it be tried.
                            if (value >= 1 && value <= 5) {
                                continue;
                            }
                        }
                        if (manager.isDownloading()) {
                            // Stops at the first list reached while a download is in progress. The
                            // remaining lists wait for a later run.
                            break;
                        }
                        manager.refreshOne(entry);
                        started = true;
                    }
                    if (started) {
                        // Joins the lists only when at least one download was started. Listeners
                        // are notified either way.
                        manager.joinLists();
                    }
                    manager.notifyChanged();
                    return;
                } finally {
                    // downloadingLists is cleared on every exit, including exceptions, so another
                    // run can be queued.
                    running.set(false);
                }
            }
            case 26:
                this.owner.drainQueue();
                return;
            case 27: {
                CatalogManager manager = this.owner;
                // Refreshes only while the budget has some left.
                if (manager.budget.hasRemaining()) {
                    manager.startRefresh(false);
                }
                return;
            }
            default: {
                CatalogManager manager = this.owner;
                // Any unknown kind queues the guide-signature job, kind 20.
                manager.refreshExecutor.execute(new SyncTask(manager, 20));
                return;
            }
        }
    }
}
