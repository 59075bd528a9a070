/*
 * The catalogue engine, one per process: keeps the user's IPTV lists (the encrypted vault), copies
 * each list to disk (films and series in "copia_<key>", live channels in "aovivo_<key>.bin"),
 * joins the copies into the catalogue of films, series and live channels with their categories
 * ("catalogo.bin"), and refreshes it every 15 minutes and when the network returns. Every screen
 * reads the catalogue, the shared stores (progress, favourites, notices) and the executors here;
 * the jobs themselves run as SyncTask, PeriodicListRefresher, PlaylistTask and friends.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;

import app.nortavo.filmes.InicioActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CatalogManager {
    /** Showcase sections the launcher provider serves: the ones writeVitrine fills (channels in SyncTask, films in publishShowcase). */
    public static final String[] SECTIONS = {"canais", "filmes"};
    public static volatile CatalogManager instance;
    /** Set by SimularReceiver: fail the next n downloads. */
    public static final AtomicInteger forcedFailures = new AtomicInteger();
    /** Set by SimularReceiver: pretend the device has this much memory (0 = real value). */
    public static volatile long memoryLimitOverride;
    private static final AtomicInteger GENERATION = new AtomicInteger();

    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Executors: one worker each, so jobs of one kind never overlap.
    public final ExecutorService executor = newExecutor(1);
    public final ExecutorService ioExecutor = newExecutor(1);
    public final ExecutorService dbExecutor = newExecutor(1);
    public final ExecutorService refreshExecutor = newExecutor(1);
    public final ExecutorService downloadExecutor = newExecutor(2);
    public final ExecutorService downloadExecutor2 = newExecutor(1);
    public final ExecutorService exportExecutor = newExecutor(1);
    public final ExecutorService networkExecutor = newExecutor(3);
    public final ExecutorService prefetchExecutor = newExecutor(1);
    public final ExecutorService similarExecutor = newExecutor(1);
    public final ExecutorService jobExecutor = newExecutor(1);
    public final ExecutorService posterExecutor = newExecutor(1);

    // Locks
    public final Object cacheLock = new Object();
    public final Object prefsLock = new Object();
    public final Object aoVivoLock = new Object();
    public final Object configLock = new Object();
    public final Object cacheDirLock = new Object();

    // Job flags (see SyncTask)
    public final AtomicBoolean building = new AtomicBoolean();
    public final AtomicBoolean draining = new AtomicBoolean();
    public final AtomicBoolean quickCheckQueued = new AtomicBoolean();
    public final AtomicBoolean recheckPending = new AtomicBoolean();
    public final AtomicBoolean pendingChecks = new AtomicBoolean();
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean cancelled2 = new AtomicBoolean();
    public final AtomicBoolean downloadingLists = new AtomicBoolean();
    public final AtomicBoolean refreshing3 = new AtomicBoolean();
    public final AtomicBoolean inFlight = new AtomicBoolean();
    public final AtomicBoolean loadStarted = new AtomicBoolean();
    public final AtomicInteger generation = new AtomicInteger();
    public final AtomicInteger activeCount = new AtomicInteger();
    public final AtomicInteger attemptCount = new AtomicInteger();
    public final AtomicInteger fetchCount = new AtomicInteger();

    // Lists
    /** The vault: the user's lists, loaded by loadCatalog(). */
    public volatile PlaylistStore catalogLoader;
    public final CopyOnWriteArrayList<CatalogListener> listeners = new CopyOnWriteArrayList<>();
    public final Set<String> blocked = ConcurrentHashMap.newKeySet();
    public final Set<String> blockedKeys = ConcurrentHashMap.newKeySet();
    public final Set<Object> blockedSet = ConcurrentHashMap.newKeySet();
    public final Set<String> excludedKeys = ConcurrentHashMap.newKeySet();
    public final Set<String> disabledSources = ConcurrentHashMap.newKeySet();
    public final Set<String> failedSources = ConcurrentHashMap.newKeySet();
    public final Set<String> ignoredKeys = ConcurrentHashMap.newKeySet();
    public final Set<String> ignoredLists = ConcurrentHashMap.newKeySet();
    public final Set<String> pausedKeys = ConcurrentHashMap.newKeySet();
    public final Set<String> primaryOffline = ConcurrentHashMap.newKeySet();
    public final Set<String> failedRemovals = ConcurrentHashMap.newKeySet();
    public final Set<String> activeKeys = ConcurrentHashMap.newKeySet();
    public final Set<String> pendingIds = ConcurrentHashMap.newKeySet();
    public final Set<String> sendChanges = ConcurrentHashMap.newKeySet();
    public final Set<String> seenIds = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap<String, String> listStatus = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> activeServer = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> announcedServer = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> errorCodes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> loadStatus = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> itemCounts = new ConcurrentHashMap<>();
    /** The lists screen's and the settings' names for listStatus: each list's last outcome. */
    public final ConcurrentHashMap<String, String> listLabels = listStatus;
    public final ConcurrentHashMap<String, String> playlistSummaries = listStatus;
    public final ConcurrentHashMap<String, AuthStatus> statusByKey = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> checkTimes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> refreshTimes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, int[]> lastErrors = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> messageMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> channelIndex2 = new ConcurrentHashMap<>();
    public final ListRefreshLog detailsCache = new ListRefreshLog();
    public final ListRefreshLog blockList = new ListRefreshLog();
    public final PlaybackSessionTracker budget;
    public final PlaybackSessionTracker sessionTracker;
    public PeriodicListRefresher periodicRefresh;
    public PeriodicListRefresher startupCheck;
    public final ListRefreshLog listChecker = new ListRefreshLog();
    public String activeListId = "";
    public volatile boolean active;
    public volatile int openCount;
    public volatile boolean paused;
    public volatile boolean autoLoadAllowed = true;
    public volatile boolean listsRequested;
    public volatile boolean refreshBlocked;
    public volatile boolean refreshRequested;
    public volatile boolean started;
    public volatile boolean ready;
    /** The discover reminders' check is running / was asked for again meanwhile (AlertsPersistTask). */
    public volatile boolean joinPending;
    public volatile boolean joinRunning;
    /** Outcome of the last join: the lists that went into the catalogue and those that did not fit. */
    public volatile MergeResult mergeResult;
    private volatile boolean rejoinWanted;
    public volatile int pendingCount;
    public volatile int retryCount;
    public volatile String lastStatus = "";
    public volatile String preparingReason;
    public volatile long preparingSince;
    public volatile long lastCopyTime;
    public volatile long lastLoadTime;
    public volatile long lastRefreshAt;
    public volatile long lastPrecheckAt;
    public volatile long lastActivityTime = System.currentTimeMillis();
    public final long startupTime = SystemClock.elapsedRealtime();
    public volatile String lastTitle = "";
    public volatile String pilotCategory = "";
    public volatile String pilotChannel = "";
    public volatile Runnable pendingRefresh;
    /** Saves the live sources' ranking and choices (SyncTask 24); the live screen posts it 5 s after a change. */
    public volatile Runnable pendingLoad = new SyncTask(this, 24);
    public volatile Runnable delayedTask = pendingLoad;
    public final Runnable staleRefresh = new SyncTask(this, 22);

    // Catalogue
    public volatile Catalog catalog;
    public volatile int catalogGeneration;
    public volatile boolean catalogReloadQueued;
    public volatile boolean loading;
    public volatile String loadingStatus = "";
    public volatile boolean refreshing;
    public volatile String currentSource = "";
    public volatile String currentKey = "";
    public volatile Object currentSections;
    public volatile Object homeSections;
    public volatile Object visibleSections;
    public volatile Object catalogVersion = new Object();
    public volatile int listsVersion;
    public volatile int movieCount;
    public volatile int seriesCount;
    public volatile List<FilterState> titles = Collections.emptyList();
    public volatile Map<String, List<FilterState>> categoryMap = Collections.emptyMap();
    public volatile Map<String, ArrayList<FilterState>> byName = new HashMap<>();
    public final ConcurrentHashMap<String, List<FilterState>> titleIndex = new ConcurrentHashMap<>();
    public final Set<String> indexedTitles = ConcurrentHashMap.newKeySet();
    public final EnumMap<MenuSection, List> tabs = new EnumMap<>(MenuSection.class);
    public volatile List aoVivoList = Collections.emptyList();
    public final ChannelIndex channelIndex = new ChannelIndex();
    public final ConcurrentHashMap<String, List> channelIndex3 = new ConcurrentHashMap<>();
    public volatile List pending = Collections.emptyList();
    public volatile List ordered = Collections.emptyList();
    public volatile boolean scanning;
    public volatile long lastScanAt;
    public volatile Object snapshot;
    public volatile Object catalogIndex;
    public volatile Object catalogDetails;
    public final ArrayList items = new ArrayList();

    // Caches shared with the screens
    /** The live sources' ranking once read back from "nortavo_aovivo" (getStreamRanker); SyncTask 24 saves it. */
    public LiveSources cache;
    public PanelConfig panelConfig;
    public volatile Object[] hostPolicyCache;
    public volatile PersistentStringSet minhaLista;
    /** The progress store (progresso.json) once read; clearing or restoring the history drops it (UiUpdateTask 3, SaveTask). */
    public volatile Object listener2;
    public volatile Object[] pendingDetailsRequest;
    public volatile boolean detailsTaskQueued;
    public final String language = "pt-BR";
    public volatile String baseUrl = "";
    public volatile long checkedAt;
    public volatile Object cachedValue;
    public volatile Object cachedKey;
    public volatile long lastHeaderFetchMillis;
    public volatile ArrayList<MediaEntry> allLists = new ArrayList<>();
    public volatile HashMap<String, ArrayList<MediaEntry>> flags = new HashMap<>();
    public volatile Object channelKeys;
    public final ConcurrentHashMap<String, Integer> doneCounts = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List> lastFetch = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List> pendingCallbacks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> relatedCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Object, Long> cachedItems = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Object, Object> groupsByName = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> detailIndex = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> cachedCategories = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> cachedLists = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> groupMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> chunkStore = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List> fileSizes2 = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> aliases = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> aliases2 = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Object, Object> dataMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> coverMisses = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> seasonCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List> seasonCallbacks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> tmdbCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> tmdbFailures = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> titleNames = new ConcurrentHashMap<>();
    public final ResourceCache clock = new ResourceCache();
    public final ProbeCache responseCache = new ProbeCache(0);
    public final ProbeCache backdropCache = new ProbeCache(0);
    public final DataStore resultStore = new DataStore();

    private volatile ProgramGuideDatabase database;
    private volatile ProgramGuideDatabase guideDatabase;
    private volatile PosterCache tmdbCovers;
    private volatile NoticeCache alerts;
    private volatile ProbeCache probeCache;
    private volatile HostCache deadCovers;
    private volatile LiveSources streamRanker;
    private volatile NoticeCache reminderCache;
    private final PreferenceStore preferenceStore;

    private static ExecutorService newExecutor(int threads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), CatalogManager::newWorkerThread);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /** Background threads of the engine: low priority, never keeping the process alive. */
    public static Thread newWorkerThread(Runnable runnable) {
        Thread t = new Thread(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
        }, "catalogo-" + GENERATION.incrementAndGet());
        t.setDaemon(true);
        return t;
    }

    private CatalogManager(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferenceStore = new PreferenceStore(this);
        this.budget = new PlaybackSessionTracker(preferenceStore);
        this.sessionTracker = budget;
        if (M3uCache.cacheDir == null) M3uCache.cacheDir = appContext.getFilesDir();
    }

    public static CatalogManager getInstance(Context context) {
        CatalogManager m = instance;
        if (m == null) {
            synchronized (CatalogManager.class) {
                m = instance;
                if (m == null) {
                    m = new CatalogManager(context);
                    instance = m;
                    m.start();
                }
            }
        }
        return m;
    }

    /** Opens the vault and the saved catalogue, then keeps the lists fresh (15 min and on network). */
    private void start() {
        executor.execute(() -> {
            loadCatalog();
            loadTmdbFinds();
            loadSavedCatalog();
            mainHandler.post(this::notifyChanged);
        });
        periodicRefresh = new PeriodicListRefresher(this, 0);
        startupCheck = new PeriodicListRefresher(this, 1);
        mainHandler.postDelayed(periodicRefresh, 15 * 60_000L);
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // The network came back: PeriodicListRefresher mode 2 starts the refresh.
                        if (cancelled.compareAndSet(false, true)) {
                            lastCopyTime = SystemClock.elapsedRealtime();
                            mainHandler.post(new PeriodicListRefresher(CatalogManager.this, 2));
                        }
                    }
                });
            } catch (RuntimeException e) {
                AppUtil.logInfo("rede: sem aviso de volta da internet (" + e.getClass().getSimpleName() + ")");
            }
        }
    }

    // ---------------------------------------------------------------- time

    public long nowMillis() { return System.currentTimeMillis(); }

    /** Days since 1970-01-01 in the device's time zone. */
    public static int currentDay() {
        Calendar c = Calendar.getInstance();
        long local = c.getTimeInMillis() + c.getTimeZone().getOffset(c.getTimeInMillis());
        return (int) Math.floorDiv(local, 86_400_000L);
    }

    /** "yyyymmdd" of today, the key the daily rankings are stored under. */
    public static String todayKey() {
        Calendar c = Calendar.getInstance();
        return String.format(java.util.Locale.ROOT, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Minutes east of UTC of the device's zone right now. */
    public int currentOffsetCode() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000;
    }

    /** Today as days since 1970 (currentDay), which the date labels and the release window count from. */
    public static int generation() {
        return currentDay();
    }

    // ---------------------------------------------------------------- preferences and stores

    public SharedPreferences prefs() { return appContext.getSharedPreferences("nortavo", 0); }

    public SharedPreferences tmdbPrefs() { return appContext.getSharedPreferences("tmdb", 0); }

    /** The live stream container chosen in settings: "ts" (default) or "m3u8". */
    public String getLiveFormat() { return prefs().getString("aovivo_formato", "ts"); }

    /** The start screen InicioActivity saved by its name (Strings.screenName), turned back into its number; 0 when none. */
    public int getSavedEntryIndex() {
        String saved = prefs().getString("entrada", null);
        for (int screen = 1; screen <= 5; screen++) if (Strings.screenName(screen).equals(saved)) return screen;
        return 0;
    }

    public boolean isIncognito() { return prefs().getBoolean("anonimo", false); }

    public boolean remindersDisabled() { return !prefs().getBoolean("lembretes", true); }

    /** Null when the user never chose; otherwise whether the games card is on the home hub. */
    public Boolean getGamesShortcut() {
        SharedPreferences p = prefs();
        return p.contains("atalho_jogos_j13") ? Boolean.valueOf(p.getBoolean("atalho_jogos_j13", true)) : null;
    }

    public LinkedHashSet<String> getHiddenLiveGroups() {
        return new LinkedHashSet<>(prefs().getStringSet("aovivo_escondidos", Collections.<String>emptySet()));
    }

    public LinkedHashSet<String> getRecentChannels() {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String s : prefs().getString("aovivo_recentes", "").split("\n")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    public ArrayList<String> loadRecentLists() { return new ArrayList<>(getRecentChannels()); }

    public ArrayList<String> recentChannels() { return loadRecentLists(); }

    public ArrayList getFavoriteChannels() {
        ArrayList out = new ArrayList();
        for (String id : prefs().getString("aovivo_favoritos", "").split("\n")) {
            CategoryFilter c = id.isEmpty() ? null : findChannel(id);
            if (c != null) out.add(c);
        }
        return out;
    }

    /** Saves the live groups' order and the hidden groups chosen on the live screen. */
    public void saveLiveOrder(ArrayList order, LinkedHashSet hidden) {
        prefs().edit().putString("aovivo_ordem", AppUtil.joinLines(new ArrayList<String>(order)))
                .putStringSet("aovivo_escondidos", new HashSet<String>(hidden)).apply();
    }

    public synchronized ProgressStore getProgressStore() {
        if (listener2 == null) {
            listener2 = ProgressStore.fromJson(PlaylistUtils2.readFileText(appContext, "progresso.json"));
        }
        return (ProgressStore) listener2;
    }

    /** "Minha lista", the favourites (the JSON array in minhalista.json), read on first use. */
    public synchronized PersistentStringSet getMinhaLista() {
        if (minhaLista == null) minhaLista = PersistentStringSet.fromJson(PlaylistUtils2.readFileText(appContext, "minhalista.json"));
        return minhaLista;
    }

    public PersistentStringSet getFavorites() { return getMinhaLista(); }

    public void saveFavorites() { flushPending(); }

    /** Posters found on the metadata service ("key\turl\ttime" lines). */
    public File tmdbCoversFile() { return new File(appContext.getFilesDir(), "capas_tmdb.txt"); }

    public synchronized PosterCache getTmdbCovers() {
        if (tmdbCovers == null) tmdbCovers = PosterCache.load(tmdbCoversFile());
        return tmdbCovers;
    }

    /**
     * The bell's notices (titles and episodes that arrived in the lists), read from "avisos": time,
     * read flag, episode and position, then the title's record as "lembretes_fila" keeps it.
     */
    public synchronized NoticeCache getAlerts() {
        if (alerts == null) {
            NoticeCache cache = new NoticeCache(0);
            for (String line : prefs().getString("avisos", "").split("\n")) {
                String[] f = line.split("\t", -1);
                if (f.length < 12) continue;
                try {
                    cache.items.add(new CacheSlot(new Selection(readItem(f, 4), Integer.parseInt(f[2]), Integer.parseInt(f[3])),
                            Long.parseLong(f[0]), "1".equals(f[1])));
                } catch (NumberFormatException e) {
                    AppUtil.logInfo("avisos: linha ilegível descartada");
                }
            }
            alerts = cache;
        }
        return alerts;
    }

    public NoticeCache notifications() { return getAlerts(); }

    public void saveAlerts() {
        String text;
        StringBuilder b = new StringBuilder();
        synchronized (getAlerts()) {
            for (Object o : getAlerts().items) {
                CacheSlot c = (CacheSlot) o;
                b.append(c.timestamp).append('\t').append(c.active ? 1 : 0).append('\t').append(c.item.row).append('\t')
                        .append(c.item.column).append('\t').append(itemLine(c.item.item)).append('\n');
            }
        }
        text = b.toString();
        prefs().edit().putString("avisos", text).apply();
    }

    public void saveBell() { saveAlerts(); }

    /** Refreshes the bell's badge on the screens that show it. */
    public void updateBell() { notifyChanged(); }

    public synchronized NoticeCache getReminderCache() {
        if (reminderCache == null) reminderCache = NoticeCache.parse(prefs().getString("lembretes_hora", null));
        return reminderCache;
    }

    /** Saves the reminder queue (programmes and games marked to be told of when they start); "lembretes" is the on/off setting. */
    public void saveReminders(NoticeCache queue) {
        String text;
        synchronized (queue) {
            text = queue.serialize();
        }
        prefs().edit().putString("lembretes_hora", text).apply();
    }

    /** Saves the reminders of the discover screen and the title pages (see getProbeCache). */
    public void saveReminders() {
        StringBuilder b = new StringBuilder();
        for (Object o : getProbeCache().snapshot()) {
            // snapshot() is newest first; inserting at the front keeps the oldest first on disk.
            b.insert(0, itemLine((ItemState) o) + "\n");
        }
        prefs().edit().putString("lembretes_fila", b.toString()).apply();
    }

    /**
     * Checks the discover reminders against the catalogue: a film arrived when a title of its kind
     * and name is in the lists; a series' variants are asked for their episodes (QueuedJob 12, one
     * panel request every 2 s) and AlertsPersistTask compares the newest one, counted only when
     * every variant answered. A series is looked at again after 6 hours ("descobrir_avisos_horas").
     * One check at a time: a request meanwhile runs after it (joinPending).
     */
    public void checkDiscoverReminders(HomeResultCallback callback) {
        if (joinRunning) {
            joinPending = true;
            return;
        }
        joinRunning = true;
        LinkedHashMap lastSeen = new LinkedHashMap();
        LinkedHashMap persistedSeen = new LinkedHashMap();
        HashMap grouped = new HashMap();
        HashMap flags = new HashMap();
        HashMap pending = new HashMap();
        ArrayList requests = new ArrayList();
        for (String part : prefs().getString("descobrir_avisos_horas", "").split(";")) {
            int eq = part.indexOf('=');
            try {
                if (eq > 0) persistedSeen.put(part.substring(0, eq), Long.parseLong(part.substring(eq + 1)));
            } catch (NumberFormatException ignored) {
                // a damaged entry is looked at again now
            }
        }
        long now = System.currentTimeMillis();
        for (Object o : getProbeCache().snapshot()) {
            ItemState r = (ItemState) o;
            String key = ProbeCache.cacheKey(r.position, r.enabled);
            List<FilterState> same = titleIndex.get((r.enabled ? MediaType2.SERIE : MediaType2.FILME) + "|" + TitleParser.normalizeTitle(r.title));
            if (!r.enabled) {
                if (same != null && !same.isEmpty()) pending.put(key, 0);
                continue;
            }
            Long seen = (Long) persistedSeen.get(key);
            if (seen != null && seen <= now && now - seen < 6 * 3_600_000L) continue;
            int variants = 0;
            if (same != null) for (FilterState f : same) {
                for (Candidate v : f.items) {
                    ChannelEntry2 list = findList(v);
                    if (list == null || list.isM3u()) continue;
                    requests.add(new Object[]{key, list, v});
                    variants++;
                }
            }
            lastSeen.put(key, variants);
            flags.put(key, Boolean.TRUE);
        }
        AlertsPersistTask finish = new AlertsPersistTask(this, lastSeen, grouped, flags, pending, persistedSeen, getProbeCache(), callback);
        jobExecutor.execute(new QueuedJob(this, requests, grouped, finish, 12));
    }

    /** A reminder exists for this metadata id (series: the new-episode alert). */
    public boolean hasReminder(int id, boolean series) { return getProbeCache().hasEntry(id, series); }

    public void removeReminder(int id, boolean series) {
        ProbeCache cache = getProbeCache();
        synchronized (cache) {
            cache.entries.remove(ProbeCache.cacheKey(id, series));
        }
        saveReminders();
    }

    /** Saves the reminders found by the discover screen's check. */
    public void saveDiscoveredAlerts() {
        saveAlerts();
        saveReminders();
    }

    /**
     * The discover reminders (films and series to announce when they reach the lists, and
     * new-episode alerts), read from "lembretes_fila": one tab-separated record a line.
     */
    public synchronized ProbeCache getProbeCache() {
        if (probeCache == null) {
            ProbeCache cache = new ProbeCache(1);
            for (String line : prefs().getString("lembretes_fila", "").split("\n")) {
                String[] f = line.split("\t", -1);
                if (f.length < 8) continue;
                try {
                    cache.addRecord(readItem(f, 0));
                } catch (NumberFormatException e) {
                    AppUtil.logInfo("avisos: linha ilegível descartada");
                }
            }
            probeCache = cache;
        }
        return probeCache;
    }

    /** A title's record as the reminder and notice lines keep it: eight tab-separated fields. */
    static String itemLine(ItemState r) {
        return r.position + "\t" + (r.enabled ? 1 : 0) + "\t" + r.selected + "\t" + r.timestamp + "\t" + r.total
                + "\t" + ProbeCache.stripWhitespace(r.title) + "\t" + ProbeCache.stripWhitespace(r.url)
                + "\t" + ProbeCache.stripWhitespace(r.group);
    }

    static ItemState readItem(String[] f, int from) {
        ItemState r = new ItemState();
        r.position = Integer.parseInt(f[from]);
        r.enabled = "1".equals(f[from + 1]);
        r.selected = Integer.parseInt(f[from + 2]);
        r.timestamp = Long.parseLong(f[from + 3]);
        r.total = Integer.parseInt(f[from + 4]);
        r.title = f[from + 5];
        r.url = f[from + 6];
        r.group = f[from + 7];
        return r;
    }

    /** The live sources' one ranking (scores, cool-downs, each channel's chosen source), read back from "fontes" at first use. */
    public synchronized LiveSources getStreamRanker() {
        if (streamRanker == null) {
            LiveSources ranker = new LiveSources();
            readSources(ranker, appContext.getSharedPreferences("nortavo_aovivo", 0).getString("fontes", ""));
            cache = ranker;
            streamRanker = ranker;
        }
        return streamRanker;
    }

    /** The channels' chosen sources are the ranking's own (choiceKeys). */
    public LiveSources memoryCache() { return getStreamRanker(); }

    /** Reads the lines SyncTask 24 writes: N (a source's record), E (a channel's chosen source), X (when a choice was shown). */
    static void readSources(LiveSources ranker, String text) {
        for (String line : text.split("\n")) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("N") && f.length == 8) {
                LiveSource s = new LiveSource();
                s.smoothedRate = Double.parseDouble(f[2]);
                s.rateDeviation = Double.parseDouble(f[3]);
                s.lastUpdate = Long.parseLong(f[4]);
                s.bytes = Long.parseLong(f[5]);
                s.elapsedMs = Long.parseLong(f[6]);
                s.lastPickAt = Long.parseLong(f[7]);
                ((LinkedHashMap) ranker.scores).put(f[1], s);
            } else if (f[0].equals("E") && f.length == 3) {
                ((LinkedHashMap) ranker.choiceKeys).put(f[1], f[2]);
            } else if (f[0].equals("X") && f.length == 3) {
                ((LinkedHashMap) ranker.shownAt).put(f[1], Long.parseLong(f[2]));
            }
        }
    }

    public synchronized ProgramGuideDatabase database() {
        if (database == null) database = new ProgramGuideDatabase(appContext, "detalhes.db", null, 3, 0);
        return database;
    }

    /** The channel guide (programmes), kept apart from the details cache. */
    public synchronized ProgramGuideDatabase getDatabase() {
        if (guideDatabase == null) guideDatabase = new ProgramGuideDatabase(appContext, "guia.db", null, 1, 1);
        return guideDatabase;
    }

    // ---------------------------------------------------------------- storage

    public File cacheFile(String key) { return new File(appContext.getFilesDir(), "copia_" + key); }

    public File getLiveFile(String key) { return new File(appContext.getFilesDir(), "aovivo_" + key + ".bin"); }

    public static String cacheName(String section) { return "vitrine_" + section + ".txt"; }

    public long getFreeBytes() {
        try {
            return new StatFs(appContext.getFilesDir().getPath()).getAvailableBytes();
        } catch (RuntimeException e) {
            return appContext.getFilesDir().getUsableSpace();
        }
    }

    public long getFreeStorage() { return getFreeBytes(); }

    /** Under 200 MB free: big downloads and caches hold back. */
    public boolean hasLowStorage() { return getFreeBytes() < 200L << 20; }

    /** Bytes used by the list copies, the catalogue and the caches, in that order. */
    public long[] storageStats() {
        long copies = 0, catalogBytes = 0, caches = 0;
        File[] files = appContext.getFilesDir().listFiles();
        if (files != null) for (File f : files) {
            if (f.getName().startsWith("copia_") || f.getName().startsWith("aovivo_")) copies += f.length();
            else if (f.getName().equals("catalogo.bin")) catalogBytes += f.length();
        }
        File[] cached = appContext.getCacheDir().listFiles();
        if (cached != null) for (File f : cached) caches += sizeOf(f);
        // The lists screen also shows the free space, the fourth figure.
        return new long[]{copies, catalogBytes, caches, new StatFs(appContext.getFilesDir().getPath()).getAvailableBytes()};
    }

    private static long sizeOf(File f) {
        if (!f.isDirectory()) return f.length();
        long n = 0;
        File[] in = f.listFiles();
        if (in != null) for (File c : in) n += sizeOf(c);
        return n;
    }

    /** Writes through a temporary file and renames it over the target. */
    public boolean writeFileAtomically(File file, String text) {
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            w.write(text);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    // ---------------------------------------------------------------- network

    public boolean hasNetwork() {
        // SimularReceiver's "semRede" makes the device count as offline until it is switched off.
        if (appContext.getSharedPreferences("aparelho", 0).getBoolean("teste_sem_rede", false)) return false;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return true;
        Network n = cm.getActiveNetwork();
        NetworkCapabilities caps = n == null ? null : cm.getNetworkCapabilities(n);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isOnline() { return hasNetwork(); }

    // ---------------------------------------------------------------- listeners

    public void addListener(CatalogListener l) { if (!listeners.contains(l)) listeners.add(l); }

    public void removeListener(CatalogListener l) { listeners.remove(l); }

    /** Tells every screen the catalogue or the lists changed (on the main thread). */
    public void notifyChanged() {
        generation.incrementAndGet();
        mainHandler.post(new SyncTask(this, 7));
    }

    public void setActive(boolean on) {
        active = on;
        if (on) openCount++;
        lastActivityTime = System.currentTimeMillis();
    }

    public boolean isIdle() { return activeCount.get() == 0 && !loading && !refreshing; }

    // ---------------------------------------------------------------- lists

    /** Opens the vault (the encrypted lists) once. */
    public synchronized void loadCatalog() {
        if (catalogLoader != null) return;
        ArrayList<ChannelEntry2> saved = MediaUtils2.readSavedLists(appContext);
        catalogLoader = new PlaylistStore(saved, new ListStore(this));
        listsVersion++;
    }

    /** The lists held by the vault (the lists screen's source). */
    public List<ChannelEntry2> listsOf(PlaylistStore store) {
        return store == null || store.playlists == null ? Collections.<ChannelEntry2>emptyList() : store.playlists;
    }

    public List<ChannelEntry2> getLists() {
        PlaylistStore store = catalogLoader;
        return store == null || store.playlists == null ? Collections.<ChannelEntry2>emptyList() : store.playlists;
    }

    public ChannelEntry2 findPlaylist(String key) {
        for (ChannelEntry2 p : getLists()) if (p.key.equals(key)) return p;
        return null;
    }

    /** The list a catalogue variant came from (matched by the source name written in the catalogue). */
    public ChannelEntry2 findList(Candidate candidate) {
        String source = candidate.sourceName == null ? "" : candidate.sourceName;
        for (ChannelEntry2 p : getLists()) if (p.key.equals(source) || p.name.equals(source)) return p;
        return null;
    }

    public String sourceName(String key) {
        ChannelEntry2 p = findPlaylist(key);
        return p == null ? "" : p.name;
    }

    /** Keys of the lists with every screen in use ("lotadas"), as their panels last answered (lastErrors: screens, in use). */
    public HashSet<String> getActiveHosts() {
        HashSet<String> out = new HashSet<>();
        for (Map.Entry<String, int[]> e : lastErrors.entrySet()) {
            if (e.getValue()[0] > 0 && e.getValue()[1] >= e.getValue()[0]) out.add(e.getKey());
        }
        return out;
    }

    /** Keys of the lists whose copies are usable now. */
    public HashSet<String> getActiveIds() {
        HashSet<String> out = new HashSet<>();
        for (ChannelEntry2 p : getLists()) {
            if (!p.isDisabled() && !blocked.contains(p.key) && !excludedKeys.contains(p.key)) out.add(p.key);
        }
        return out;
    }

    public LinkedHashSet<String> mergedKeys() {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (ChannelEntry2 p : getLists()) if (getLiveFile(p.key).isFile() || cacheFile(p.key).isFile()) out.add(p.key);
        return out;
    }


    /** Lists the refresh should leave alone for now: disabled, discarded, or failing with a login error. */
    public boolean shouldSkip(ChannelEntry2 list) {
        if (list.isDisabled() || list.isDiscarded() || pausedKeys.contains(list.key)) return true;
        Integer code = errorCodes.get(list.key);
        return code != null && code >= 1 && code <= 5;
    }

    public boolean isEligible(ChannelEntry2 list) {
        return !shouldSkip(list) && !excludedKeys.contains(list.key) && !ignoredKeys.contains(list.key);
    }

    /** A failed list is retried at most every 5 minutes. */
    public boolean canRetry(ChannelEntry2 list) {
        Long last = checkTimes.get(list.key);
        return last == null || System.currentTimeMillis() - last >= 5 * 60_000L;
    }

    /** The titles (recommendations) that still have a source in a list that is switched on. */
    public ArrayList filterLists(ArrayList titles) {
        ArrayList out = new ArrayList();
        for (Object o : titles) {
            if (!(o instanceof FilterState)) continue;
            for (Candidate c : ((FilterState) o).items) {
                if (!disabledSources.contains(c.sourceName)) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** "server|user" for a panel list, "m3u|link" for an M3U list: one key per account. */
    public static String buildAccountKey(ChannelEntry2 list, ServerConfig account) {
        if (list.isM3u()) return "m3u|" + list.link.trim().toLowerCase(java.util.Locale.ROOT);
        String server = PlaylistUtils2.hostOnly(list.server);
        return server + "|" + list.username;
    }

    /** Panel status words shown when a list is refused ("Banned", "Disabled", "Expired"). */
    public static String describeBlock(String status) {
        String s = status == null ? "" : status.trim().toLowerCase(java.util.Locale.ROOT);
        switch (s) {
            case "banned": return "conta banida";
            case "disabled": return "conta desativada";
            case "expired": return "conta vencida";
            case "": return "sem motivo informado";
            default: return status.trim();
        }
    }

    public boolean isLoaded(ChannelEntry2 list) { return cacheFile(list.key).isFile() || getLiveFile(list.key).isFile(); }

    /** Marks a list busy or free while a check runs, for the list screen. */
    public void updateListBusyState(ChannelEntry2 list, boolean busy, int done, int total, long since, boolean failed) {
        loadStatus.put(list.key, busy ? 1 : failed ? 2 : 0);
        listStatus.put(list.key, busy ? "conferindo (" + done + "/" + total + ")" : failed ? "não respondeu" : "ok");
        statusByKey.put(list.key, busy ? AuthStatus.CONFERINDO : failed ? AuthStatus.SEM_RESPOSTA : AuthStatus.ATIVA);
        if (!busy) checkTimes.put(list.key, System.currentTimeMillis());
        notifyChanged();
    }

    /**
     * Adds a list typed on the TV (name; server address or M3U link; user; password): the form's
     * rules (PlaylistParser), the server's answer (AccountValidator), then the vault. A new list
     * is downloaded and joined at once. Runs off the main thread.
     */
    public SaveResult registerFromTv(String name, String server, String user, String password) {
        DeviceKeyStore form = PlaylistParser.validateXtreamInput(name, server, user, password, getLists());
        AccountValidator validator = new AccountValidator(new ServerConfig[1]);
        SaveResult result = catalogLoader().savePlaylist(form, name, validator, validator);
        if (result.ok) {
            listsVersion++;
            ChannelEntry2 saved = result.list;
            if (saved != null && !result.addedAsBackup) downloadExecutor.execute(() -> {
                refreshOne(saved);
                joinLists();
                notifyChanged();
            });
            notifyChanged();
        }
        return result;
    }

    /**
     * The demonstration the backend granted: its account is a list on the shared demo server
     * (AppUtil.isSharedSource); the situation report tells the backend about it ("demo_pendente").
     */
    public SaveResult loginDemo(String user, String password) {
        SaveResult result = registerFromTv("Demonstração", "https://api.vistaplay.example", user, password);
        if (result.ok) DeviceManager.getInstance(appContext).prefs.edit().putBoolean("demo_pendente", true).apply();
        return result;
    }

    /** Forgets a list the vault already dropped (PlaylistTask): its copies and outcomes; the caller rebuilds the catalogue. */
    public boolean removeList(String key) {
        boolean removed = cacheFile(key).delete() | getLiveFile(key).delete();
        listStatus.remove(key);
        errorCodes.remove(key);
        itemCounts.remove(key);
        listsVersion++;
        return removed;
    }

    // ---------------------------------------------------------------- downloads

    /**
     * A video is playing (the player is downloading a stream): list downloads give way and big
     * jobs wait until it stops.
     */
    public boolean isDownloading() { return DeviceManager.getInstance(appContext).watching; }

    public boolean isRefreshing() { return refreshing || activeCount.get() > 0; }

    /**
     * The lists' work is done: no download, load or refresh running. Its callers read it with
     * hasCatalog() as "the catalogue is loaded and idle" (the same as isIdle()).
     */
    public boolean hasPendingWork() { return isIdle(); }

    /** Downloads one list into its copies (films and series; live channels), then records the outcome. */
    public void refreshOne(ChannelEntry2 list) {
        if (forcedFailures.get() > 0 && forcedFailures.getAndDecrement() > 0) {
            errorCodes.put(list.key, 9);
            listStatus.put(list.key, "falha simulada");
            statusByKey.put(list.key, AuthStatus.SEM_RESPOSTA);
            recordLiveCopy(list.key, -1);
            return;
        }
        activeCount.incrementAndGet();
        attemptCount.incrementAndGet();
        list.checkedAt = System.currentTimeMillis();
        checkTimes.put(list.key, System.currentTimeMillis());
        loadingStatus = "baixando \u201c" + list.name + "\u201d";
        try {
            // A list SimularReceiver pretends is down ("lista=N fora") fails as an unreachable one does.
            if (blockedKeys.contains(list.key)) throw new java.net.ConnectException("lista fingindo fora do ar");
            int count;
            if (list.isM3u()) {
                EpisodeList[] results = new EpisodeList[1];
                ArrayList entries = new ArrayList();
                int[] live = {0};
                count = MediaUtils2.writeListFile(cacheFile(list.key), writer ->
                        live[0] = AppUtil.saveChannelCopy(getLiveFile(list.key), liveWriter ->
                                new ReaderAction(this, list, true, results, entries, liveWriter).accept(writer)));
                itemCounts.put(list.key, count + live[0]);
                recordLiveCopy(list.key, live[0]);
            } else {
                boolean[] flagged = new boolean[1];
                EnumMap loaded = new EnumMap(MediaType2.class);
                DetTransaction details = database().forList(list.key);
                boolean written = false;
                try {
                    count = MediaUtils2.writeListFile(cacheFile(list.key), new CategoryLoader(this, list,
                            loaded, new EnumMap(MediaType2.class), false, details, false, false, lastLoadTime, flagged));
                    written = true;
                } finally {
                    details.finish(written);
                }
                for (Object type : loaded.keySet()) {
                    writeCacheMap(list.key, ".cats-" + ((MediaType2) type).name().toLowerCase(java.util.Locale.ROOT), (Map) loaded.get(type));
                }
                int channels = saveLiveCopy(list);
                itemCounts.put(list.key, count + channels);
                recordLiveCopy(list.key, channels);
            }
            errorCodes.remove(list.key);
            listStatus.put(list.key, "ok \u00b7 " + itemCounts.get(list.key) + " itens");
            statusByKey.put(list.key, AuthStatus.ATIVA);
            blocked.remove(list.key);
            lastCopyTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            if (isDownloading()) {
                // A video started: the copy stops without counting as a failure and is redone later.
                listStatus.put(list.key, "pausada: um vídeo começou");
                pendingRefresh = staleRefresh;
                return;
            }
            errorCodes.put(list.key, e instanceof HttpStatusException ? 6 : 7);
            blocked.add(list.key);
            listStatus.put(list.key, failureText(e.getClass().getSimpleName() + ": " + e.getMessage(), "não baixou (" + e.getClass().getSimpleName() + ")"));
            // A panel that refuses the login (401/403) is a refused list; any other failure, one that does not answer.
            statusByKey.put(list.key, e instanceof HttpStatusException && (((HttpStatusException) e).statusCode == 401
                    || ((HttpStatusException) e).statusCode == 403) ? AuthStatus.RECUSADA : AuthStatus.SEM_RESPOSTA);
            recordLiveCopy(list.key, -1);
            AppUtil.logInfo("lista \u201c" + list.name + "\u201d: não baixou (" + e.getMessage() + ")");
        } finally {
            activeCount.decrementAndGet();
            loadingStatus = "";
        }
    }

    /**
     * The outcome of a list's live channel copy, as the hub's live card reads it: the channel count
     * saved ("aovivo_<key>"), or a failure (channels below 0) marked in "aovivo_falha_<key>" and
     * failedSources, whose channels stay out of the live list until a copy succeeds again.
     */
    private void recordLiveCopy(String key, int channels) {
        if (channels < 0) {
            failedSources.add(key);
            prefs().edit().putLong("aovivo_falha_" + key, System.currentTimeMillis()).apply();
            return;
        }
        failedSources.remove(key);
        prefs().edit().putInt("aovivo_" + key, channels).remove("aovivo_falha_" + key).apply();
    }

    /**
     * A failed download's or check's text on the lists screens: the sentences they show as they are
     * for no network, a list over the size limit and too little space; otherwise the given text.
     */
    private String failureText(String cause, String otherwise) {
        if (!hasNetwork() || cause.startsWith("UnknownHostException")) return "Sem internet: a lista volta sozinha quando a conexão voltar";
        if (cause.contains("grande demais")) return "Grande demais: a lista passa do tamanho que o app consegue baixar";
        if (cause.contains("ENOSPC") || cause.contains("No space left")) return "Pouco espaço: falta lugar no aparelho para guardar a lista";
        return otherwise;
    }

    /** Live channels of a panel list: its live categories and streams into the channel copy. */
    private int saveLiveCopy(ChannelEntry2 list) throws IOException {
        return AppUtil.saveChannelCopy(getLiveFile(list.key), writer -> {
            HashMap<String, String> categories;
            try (InputStreamReader r = IptvApi.openReader(30000, IptvApi.buildPlayerApiUrl(list) + "&action=get_live_categories")) {
                categories = AppUtil.parseCategoryMap(r);
            }
            try (InputStreamReader r = IptvApi.openReader(60000, IptvApi.buildPlayerApiUrl(list) + "&action=get_live_streams")) {
                AppUtil.parseChannelList(r, categories, writer);
            }
        });
    }

    /** Asks a panel list's account how many of its screens are in use (lastErrors); true when the panel answered. */
    public boolean tryFetchList(ChannelEntry2 list) {
        if (list.isM3u()) return false;
        try {
            ServerConfig account = IptvApi.fetchAccountStatus(list);
            lastErrors.put(list.key, new int[] {account.weight, account.priority});
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Downloads every list that is due, joins the copies and tells the screens. */
    public void refreshLists() {
        refreshing = true;
        try {
            boolean any = false;
            for (ChannelEntry2 list : getLists()) {
                if (isDownloading()) break;
                if (!isEligible(list) || !canRetry(list) && blocked.contains(list.key)) continue;
                refreshOne(list);
                any = true;
            }
            if (any || catalog == null) joinLists();
        } finally {
            refreshing = false;
            lastRefreshAt = System.currentTimeMillis();
        }
        notifyChanged();
    }

    /** Downloads the lists that are due on the calling thread, unless a download already runs. */
    public void downloadLists() {
        if (downloadingLists.compareAndSet(false, true)) runDownload();
    }

    /** Opens the lists and downloads the due ones; the caller holds downloadingLists, released here. */
    private void runDownload() {
        loading = true;
        try {
            loadCatalog();
            refreshLists();
        } finally {
            loading = false;
            downloadingLists.set(false);
        }
    }

    /** Queues a refresh of the lists unless one is already queued. */
    public void startRefresh(boolean force) {
        if (force) lastLoadTime = 0;
        if (!downloadingLists.compareAndSet(false, true)) return;
        loading = true;
        downloadExecutor.execute(this::runDownload);
    }

    /** Rebuilds the catalogue with what a poster or release-date pass saved (SyncTask 3), downloading no list. */
    public void requestRefresh() { refreshExecutor.execute(new SyncTask(this, 3)); }

    public void refreshSources(boolean force, Set<String> keys) { startCheck(force, keys); }

    /** Checks that the lists (or only the keys given) answer, without downloading them. */
    public void startCheck(boolean force, Set keys) {
        checkLists(force, keys);
    }

    public void checkLists(boolean force, Set<String> keys) {
        refreshExecutor.execute(() -> {
            for (ChannelEntry2 list : getLists()) {
                if (keys != null && !keys.contains(list.key)) continue;
                if (!force && !canRetry(list) && blocked.contains(list.key)) continue;
                ProbeResult result = pickBestAddress(list);
                handleCheckResult(list, result);
            }
            notifyChanged();
        });
    }

    /**
     * Asks each address of a list whether it answers and keeps the first that does. A list
     * SimularReceiver pretends is down answers at none; one in primaryOffline ("principalFora")
     * not at its primary address.
     */
    public ProbeResult pickBestAddress(ChannelEntry2 list) {
        ProbeResult r = new ProbeResult();
        r.checkedAt = System.currentTimeMillis();
        r.key = list.key;
        List<String> addresses = list.isM3u() ? Collections.singletonList(list.link) : list.servers();
        for (String address : addresses) {
            try {
                if (blockedKeys.contains(list.key) || primaryOffline.contains(list.key) && address.equalsIgnoreCase(list.server)) {
                    throw new java.net.ConnectException("endereço fingindo fora do ar");
                }
                String url = list.isM3u() ? address : address + "/player_api.php?username="
                        + IptvApi.percentEncode(list.username) + "&password=" + IptvApi.percentEncode(list.password);
                try (InputStreamReader ignored = IptvApi.openReader(10000, url)) {
                    r.address = address;
                    r.ok = true;
                    return r;
                }
            } catch (IOException | RuntimeException e) {
                r.error = e.getClass().getSimpleName();
            }
        }
        return r;
    }

    public void handleCheckResult(ChannelEntry2 list, ProbeResult result) {
        checkTimes.put(list.key, result.checkedAt);
        if (result.ok) {
            if (!list.isM3u() && !result.address.equalsIgnoreCase(list.server)) {
                activeServer.put(list.key, result.address);
            }
            listStatus.put(list.key, "respondeu");
            // It answers: no longer "no answer" (a refusal stays until a download is accepted).
            statusByKey.compute(list.key, (k, s) -> s == AuthStatus.RECUSADA ? s : AuthStatus.ATIVA);
            listChecker.answered(list.key);
            // It answers again: no longer down (the down lists' probe, WorkTask 28, reads this).
            blocked.remove(list.key);
        } else {
            listStatus.put(list.key, failureText(String.valueOf(result.error), "não respondeu (" + result.error + ")"));
            statusByKey.put(list.key, AuthStatus.SEM_RESPOSTA);
            listChecker.unanswered(list.key);
            blocked.add(list.key);
        }
    }

    /** Saves a fresh copy of one list (PlaylistTask type 3). */
    public void saveCopy(ChannelEntry2 list) { refreshOne(list); }

    /** Forgets every in-memory outcome so the next check starts clean. */
    public void clearState(String reason) {
        AppUtil.logInfo("listas: recomeçando a conferência (" + reason + ")");
        blocked.clear();
        errorCodes.clear();
        listStatus.clear();
        statusByKey.clear();
        checkTimes.clear();
        lastErrors.clear();
    }

    // ---------------------------------------------------------------- catalogue

    /** Reads every list's copy and builds the catalogue of films and series, then saves it. */
    public void joinLists() {
        if (!building.compareAndSet(false, true)) {
            rejoinWanted = true;
            return;
        }
        try {
            CatalogBuilder builder = new CatalogBuilder(System.currentTimeMillis() / 1000L);
            HashMap<String, String> dedup = new HashMap<>();
            ArrayList<String> sources = new ArrayList<>();
            MergeResult merge = new MergeResult();
            // The join holds every list's titles in memory: the copies may take a quarter of it
            // (SimularReceiver's "memoriaMaxMb" pretends another size); a list past that is left out.
            long budget = (memoryLimitOverride > 0 ? memoryLimitOverride : Runtime.getRuntime().maxMemory()) / 4;
            long used = 0;
            long[] counted = new long[1];
            for (ChannelEntry2 list : getLists()) {
                File copy = cacheFile(list.key);
                if (list.isDisabled() || !MediaUtils2.isValidListFile(copy)) continue;
                if (used + copy.length() > budget && !sources.isEmpty()) {
                    merge.overflowIds.add(list.key);
                    continue;
                }
                used += copy.length();
                merge.mergedIds.add(list.key);
                sources.add(list.key);
                try {
                    // PlayerEventAction indexes each record; its id is the list's place in the
                    // catalogue's sources (the variants' id, see MediaUtils3).
                    MediaUtils2.readListFile(copy, new PlayerEventAction(builder, sources.size(), counted), dedup);
                } catch (IOException e) {
                    // What was read of a damaged copy is left out.
                    builder.removeById(sources.size());
                    AppUtil.logInfo("catálogo: cópia de \u201c" + list.name + "\u201d ilegível (" + e.getMessage() + ")");
                }
            }
            ArrayList<FilterState> built = builder.buildCatalog();
            for (FilterState f : built) {
                for (Candidate v : f.items) {
                    v.sourceIndex = v.id;
                    if (v.id >= 1 && v.id <= sources.size()) v.setSource(sources.get(v.id - 1));
                }
            }
            Catalog fresh = new Catalog();
            fresh.name = "listas";
            fresh.sourceNames = sources;
            fresh.channels = built;
            saveCatalog(fresh);
            installCatalog(fresh);
            catalog = fresh;
            mergeResult = merge;
            loadLiveChannels();
        } finally {
            building.set(false);
        }
        if (rejoinWanted) {
            rejoinWanted = false;
            refreshExecutor.execute(new SyncTask(this, 19));
        }
    }

    private void saveCatalog(Catalog c) {
        File file = new File(appContext.getFilesDir(), "catalogo.bin");
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp), 65536))) {
            MediaUtils2.writeCatalog(c.name, c.sourceNames, c.channels, out);
        } catch (IOException e) {
            tmp.delete();
            AppUtil.logInfo("catálogo: não gravei (" + e.getMessage() + ")");
            return;
        }
        if (!tmp.renameTo(file)) tmp.delete();
    }

    /** Loads the catalogue saved by the last run, so the screens have it before any download. */
    public void loadSavedCatalog() {
        File file = new File(appContext.getFilesDir(), "catalogo.bin");
        if (file.isFile()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 65536))) {
                Catalog c = MediaUtils2.readCatalog(in);
                catalog = c;
                installCatalog(c);
                MergeResult merge = new MergeResult();
                if (c.sourceNames != null) merge.mergedIds.addAll(c.sourceNames);
                mergeResult = merge;
            } catch (IOException e) {
                AppUtil.logInfo("catálogo: o guardado não abriu (" + e.getMessage() + ")");
            }
        }
        loadLiveChannels();
    }

    /**
     * SyncTask 5, queued by the Discover hero (ViewUpdateTask 7) for a card whose details are not
     * cached: the latest pending request is taken and its flag cleared under configLock, then its
     * details are fetched (or read from memory) and handed to its callback.
     */
    public static void reloadFromDisk(CatalogManager manager) {
        Object[] request;
        synchronized (manager.configLock) {
            request = manager.pendingDetailsRequest;
            manager.pendingDetailsRequest = null;
            manager.detailsTaskQueued = false;
        }
        if (request == null) return;
        manager.fetchCached(MediaParser2.buildDetailsUrl((Integer) request[0], (Boolean) request[1]), new ErrorCode(23),
                (ResultCallback) request[2]);
    }

    /** SyncTask kinds 6 and 12: open the vault, then read the saved catalogue (and refresh it if asked). */
    public void loadCatalog(boolean fromDisk, boolean refresh) {
        loadCatalog();
        if (fromDisk) loadSavedCatalog();
        notifyChanged();
        if (refresh) startRefresh(false);
    }

    /** Makes a catalogue current: titles, counts, categories and the home sections. */
    public void installCatalog(Catalog c) {
        List<FilterState> list = c.channels == null ? Collections.<FilterState>emptyList() : c.channels;
        int movies = 0, series = 0;
        HashMap<String, ArrayList<FilterState>> names = new HashMap<>();
        // The two indexes the hub waits for: titles by type and key (metadata matching, with the
        // sorted keys for prefix searches) and titles by their history key.
        HashMap<String, List<FilterState>> byKey = new HashMap<>();
        HashMap<String, FilterState> byHistoryKey = new HashMap<>();
        for (FilterState f : list) {
            if (f.type == MediaType2.SERIE) series++; else movies++;
            names.computeIfAbsent(TitleParser.normalizeTitle(f.name), k -> new ArrayList<>()).add(f);
            indexedTitles.add(ProgressStore.cacheKey(f));
            byKey.computeIfAbsent(f.type + "|" + TitleParser.normalizeKey(f.name), k -> new ArrayList<>()).add(f);
            byHistoryKey.put(ProgressStore.cacheKey(f), f);
        }
        String[] keys = byKey.keySet().toArray(new String[0]);
        java.util.Arrays.sort(keys);
        channelKeys = keys;
        catalogIndex = byKey;
        catalogDetails = byHistoryKey;
        HashMap<String, List<FilterState>> freshIndex = new HashMap<>();
        for (FilterState f : list) {
            freshIndex.computeIfAbsent(f.type + "|" + TitleParser.normalizeTitle(f.name), k -> new ArrayList<>()).add(f);
        }
        titleIndex.putAll(freshIndex);
        titleIndex.keySet().retainAll(freshIndex.keySet());
        titles = list;
        byName = names;
        movieCount = movies;
        seriesCount = series;
        categoryMap = CatalogBuilder.indexByCategory(list);
        currentSections = categoryMap;
        if (homeSections == null) homeSections = currentSections;
        if (visibleSections == null) visibleSections = currentSections;
        catalogGeneration++;
        catalogVersion = new Object();
        // The home tab's shelves (trending, popular, top rated) come from the metadata API once
        // there is a catalogue to match them against, and again after 6 hours.
        if (!list.isEmpty() && System.currentTimeMillis() - lastHeaderFetchMillis > 6 * 3_600_000L
                && shelvesFetching.compareAndSet(false, true)) {
            networkExecutor.execute(() -> {
                try {
                    new TmdbRefreshTask(this, "", null, 2).run();
                } finally {
                    shelvesFetching.set(false);
                }
            });
        }
        // The release-date pass (TmdbRefreshTask, any mode past 2) the same way, 12 hours after it last
        // completed (checkedAt), in the language its save of the dates matches.
        if (!list.isEmpty() && System.currentTimeMillis() - checkedAt > 12 * 3_600_000L
                && datesFetching.compareAndSet(false, true)) {
            networkExecutor.execute(() -> {
                try {
                    ensureTmdbSource();
                    new TmdbRefreshTask(this, baseUrl, null, 3).run();
                    tmdbPrefs().edit().putLong("datas_em", checkedAt).apply();
                } finally {
                    datesFetching.set(false);
                }
            });
        }
    }

    /** What the release-date pass saved: the real release days ("datas"), the metadata names, when it last completed. */
    private void loadTmdbFinds() {
        SharedPreferences p = tmdbPrefs();
        for (String line : p.getString("datas", "").split("\n")) {
            String[] f = line.split("\t");
            try {
                if (f.length == 2) doneCounts.putIfAbsent(f[0], Integer.parseInt(f[1]));
            } catch (NumberFormatException e) {
                AppUtil.logInfo("tmdb: data ilegível descartada");
            }
        }
        for (String line : p.getString("nomes", "").split("\n")) {
            String[] f = line.split("\t", 2);
            if (f.length == 2) titleNames.putIfAbsent(f[0], f[1]);
        }
        checkedAt = Math.max(checkedAt, p.getLong("datas_em", 0L));
    }

    public Catalog mergeCatalog(Catalog current) {
        Catalog merged = new Catalog();
        merged.name = current.name;
        merged.sourceNames = current.sourceNames;
        ArrayList<FilterState> items = new ArrayList<>(current.channels);
        PosterCache covers = getTmdbCovers();
        for (FilterState f : items) {
            String poster = covers.getPoster(ProgressStore.cacheKey(f));
            if (poster != null && !poster.isEmpty() && f.sortKey.isEmpty()) f.sortKey = poster;
        }
        merged.channels = items;
        return merged;
    }

    /** Rebuilds the catalogue from the copies on disk (after a list changed). */
    public void rebuildCatalog() { joinLists(); }

    public void onIndexSizeChanged() { listsVersion++; }

    /** Rows of the home tab follow the catalogue's categories. */
    public void updateHome(List sections) {
        if (sections != null) homeSections = sections;
    }

    public boolean hasCatalog() { return catalog != null && !titles.isEmpty(); }

    public boolean isLoaded() { return catalog != null; }

    public Catalog currentCatalog() { return catalog; }

    public List<FilterState> allTitles() { return titles; }

    private final AtomicBoolean shelvesFetching = new AtomicBoolean();
    private final AtomicBoolean datesFetching = new AtomicBoolean();
    /** The shelves last matched: the metadata lists, the catalogue they were matched in, the result. */
    private Object[] shelves = {null, null, null, Collections.emptyMap()};

    /**
     * The home tab's shelves by name ("Em alta hoje", "Séries em alta", ...; "Em alta esta semana"
     * is the trending list): the titles of the lists each metadata list names, in its order.
     */
    public synchronized Map<String, List<FilterState>> getCategoryMap() {
        if (shelves[0] != flags || shelves[1] != allLists || shelves[2] != catalogVersion) {
            LinkedHashMap<String, List<FilterState>> map = new LinkedHashMap<>();
            if (!allLists.isEmpty()) map.put("Em alta esta semana", resolveTitles(allLists));
            for (Map.Entry<String, ArrayList<MediaEntry>> e : flags.entrySet()) map.put(e.getKey(), resolveTitles(e.getValue()));
            shelves = new Object[]{flags, allLists, catalogVersion, map};
        }
        return (Map<String, List<FilterState>>) shelves[3];
    }

    public List getSections(MenuSection kind) {
        List cached = tabs.get(kind);
        if (cached != null) return cached;
        ArrayList<MediaSection> out = new ArrayList<>();
        MediaType2 type = kind == MenuSection.FILMES ? MediaType2.FILME : kind == MenuSection.SERIES ? MediaType2.SERIE : null;
        // Início leads with the lists' own ranking (their most watched) and their new series.
        if (kind == MenuSection.INICIO) {
            HomeSections.addSection(out, "Top 10 nas suas listas", categoryMap.get("Em alta"), 10);
            HomeSections.addSection(out, "Séries novas", HomeSections.filterByType(categoryMap.get("Lançamentos"), MediaType2.SERIE), Integer.MAX_VALUE);
        }
        // The row plan's order (releases, news, trending, 4K, the services, the genres...), then the lists' other
        // categories; a row keeps its whole category (its panel lists it), Início caps its rows itself.
        for (String name : (List<String>) HomeSections.allGenres) {
            List<FilterState> items = categoryMap.get(name);
            HomeSections.addSection(out, name, type == null ? items : HomeSections.filterByType(items, type), Integer.MAX_VALUE);
        }
        for (Map.Entry<String, List<FilterState>> e : categoryMap.entrySet()) {
            if (HomeSections.allGenres.contains(e.getKey())) continue;
            ArrayList<FilterState> items = new ArrayList<>();
            for (FilterState f : e.getValue()) {
                if (kind == MenuSection.FILMES && f.type != MediaType2.FILME) continue;
                if (kind == MenuSection.SERIES && f.type != MediaType2.SERIE) continue;
                items.add(f);
            }
            if (!items.isEmpty()) out.add(new MediaSection(e.getKey(), items, "Adultos".equals(e.getKey())));
        }
        return out;
    }

    public FilterState findTitle(String key) {
        Map<String, FilterState> details = (Map<String, FilterState>) catalogDetails;
        return details == null ? null : details.get(key);
    }

    public FilterState findTitle(MediaType2 type, String title, int year) {
        List<FilterState> same = titleIndex.get(type + "|" + TitleParser.normalizeTitle(title));
        if (same == null) return null;
        for (FilterState f : same) if (year <= 0 || f.count <= 0 || Math.abs(f.count - year) <= 1) return f;
        return null;
    }

    public FilterState findCatalogItem(String key) { return findTitle(key); }

    /** The current catalogue's copy of a title a screen holds (it may predate a refresh); the title itself when gone. */
    public FilterState resolveChannel(FilterState item) {
        FilterState f = item == null ? null : findTitle(ProgressStore.cacheKey(item));
        return f != null ? f : item;
    }

    public int countOf(FilterState item) {
        Integer n = doneCounts.get(ProgressStore.cacheKey(item));
        return n == null ? 0 : n;
    }

    // ---------------------------------------------------------------- live channels

    /**
     * Reads the live channel copies of every list into the live list (a list whose last copy failed
     * stays out); panel channels open in the live format chosen in settings, read again when it changes.
     */
    public void loadLiveChannels() {
        ArrayList<CategoryFilter> channels = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        HashMap<String, CategoryFilter> byName = new HashMap<>();
        for (ChannelEntry2 list : getLists()) {
            File file = getLiveFile(list.key);
            if (list.isDisabled() || failedSources.contains(list.key) || !file.isFile()) continue;
            try {
                for (RawItem raw : AppUtil.readChannelCopy(file)) {
                    String id = list.key + ":" + raw.streamId;
                    if (!seen.add(id)) continue;
                    // Each copy is a source of its channel (LiveSources ranks them); a name already seen gets another source.
                    ListEntry variant = new ListEntry(list.key, raw, list.isM3u() ? IptvApi.resolveStreamUrl(list, MediaType2.FILME, raw.streamId, null)
                            : list.server + "/live/" + IptvApi.percentEncode(list.username) + "/" + IptvApi.percentEncode(list.password) + "/" + raw.streamId + "." + getLiveFormat(), false);
                    CategoryFilter same = byName.get(raw.name);
                    if (same != null) { same.items.add(variant); continue; }
                    CategoryFilter c = new CategoryFilter(raw.name);
                    c.items.add(variant);
                    byName.put(raw.name, c);
                    c.title = raw.name;
                    c.category = raw.categoryId;
                    // An adult channel (by its name or category, as ChannelNames flags entries) goes to the live screen's locked Adultos group.
                    c.isSelected = NameNormalizer.isAdultContent(raw.name) || NameNormalizer.isAdultContent(raw.categoryId) || ChannelNames.isAdultTitle(raw.name);
                    c.source = list.key;
                    c.id = id;
                    c.excludedTerm = raw.icon;
                    c.hidden = raw.hidden;
                    channels.add(c);
                }
            } catch (IOException e) {
                AppUtil.logInfo("ao vivo: cópia de \u201c" + list.name + "\u201d ilegível (" + e.getMessage() + ")");
            }
        }
        applyLogos(channels);
        synchronized (aoVivoLock) {
            aoVivoList = channels;
        }
        channelIndex.rebuild(channels);
        // The launcher showcase's channel cards follow the live list (SyncTask 8).
        if (!channels.isEmpty()) refreshExecutor.execute(new SyncTask(this, 8));
        // The guide follows it too: the lists' XMLTV into the guide database (stale lists only).
        if (!channels.isEmpty()) downloadExecutor2.execute(new GuideRefreshTask(this, new ArrayList<>(getLists()), 1));
    }

    public CategoryFilter findChannel(String id) {
        if (id == null) return null;
        for (Object o : aoVivoList) {
            CategoryFilter c = (CategoryFilter) o;
            if (id.equals(c.id) || id.equals(c.name)) return c;
        }
        return null;
    }

    public boolean channelsEmpty() { return aoVivoList.isEmpty(); }

    /** The live channels' names and ids as an alias view (PlaylistUtils2.matchesAlias reads its target). */
    public ApiCallbackAdapter createIndexView() { return new ApiCallbackAdapter(channelIndex.byName, 16); }

    public boolean hasChannels() { return !aoVivoList.isEmpty(); }

    /** Lists with channels exist but none of their copies could be read. */
    public boolean channelsFailing() {
        if (!aoVivoList.isEmpty()) return false;
        for (ChannelEntry2 p : getLists()) if (!p.isDisabled() && blocked.contains(p.key)) return true;
        return false;
    }

    /** Programmes of one channel from the guide database, at most limit of them from now on. */
    public List findPrograms(CategoryFilter channel, int limit) {
        // The guide keeps programmes by list and XMLTV channel id: a source's guide id, where one has it.
        for (Object o : channel.items) {
            ListEntry source = (ListEntry) o;
            if (!source.extra.isEmpty()) return getDatabase().loadPrograms(limit, nowMillis() / 1000L, source.key, source.extra);
        }
        String id = channel.id == null ? "" : channel.id;
        String stream = id.startsWith(channel.source + ":") ? id.substring(channel.source.length() + 1) : id;
        return getDatabase().loadPrograms(limit, nowMillis() / 1000L, channel.source, stream);
    }

    /** The stale-catalogue test after the app was away: more than 15 minutes offline. */
    public boolean isStale(long offlineMs) { return offlineMs >= 15 * 60_000L; }

    /** Prepares the engine for the screens (InicioActivity.onCreate) or logs a preparation step. */
    public void prepare() {
        if (preparingReason == null) {
            preparingReason = "abrindo o app";
            preparingSince = SystemClock.elapsedRealtime();
        }
        if (loadStarted.compareAndSet(false, true)) executor.execute(new SyncTask(this, 16));
    }

    public void prepare(String reason) { AppUtil.logInfo(reason); }

    // ---------------------------------------------------------------- vault and small helpers

    /** The vault, opened on first use. */
    public PlaylistStore catalogLoader() {
        loadCatalog();
        return catalogLoader;
    }

    public static String joinLines(ArrayList<String> lines) { return AppUtil.joinLines(lines); }

    /**
     * Checks the adult PIN against "senha_adultos" ("<hex salt>:<hex sha256 of salt + PIN>"). Until
     * the user sets one, the PIN is 0000.
     */
    public boolean isBlocked(String pin) {
        if (pin == null) return false;
        String stored = prefs().getString("senha_adultos", "");
        int colon = stored.indexOf(':');
        if (colon <= 0) return "0000".equals(pin);
        String salt = stored.substring(0, colon);
        return stored.substring(colon + 1).equalsIgnoreCase(AppUtil.toHex(AppUtil.sha256(salt + pin)));
    }

    /**
     * Starts the boot-time preparation once: open the lists and catalogue, download the lists that
     * are due, then run the task.
     */
    public boolean scheduleDownload(String reason, Runnable task) {
        if (preparingReason != null) return false;
        preparingReason = reason;
        preparingSince = SystemClock.elapsedRealtime();
        executor.execute(() -> {
            try {
                loadCatalog();
                if (catalog == null) loadSavedCatalog();
            } finally {
                // The download runs on its own executor, so a screen opened meanwhile is not held up.
                downloadExecutor.execute(() -> {
                    try {
                        downloadLists();
                        task.run();
                    } finally {
                        preparingReason = null;
                    }
                });
            }
        });
        return true;
    }

    /** Reads one stored file with the given parser and keeps the result under key. */
    public void readStoredList(String key, ReaderParser parser, File file) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object result = parser.parse(in);
            if (result != null) cachedLists.put(key, result);
        } catch (IOException | RuntimeException e) {
            AppUtil.logInfo("cópia \u201c" + file.getName() + "\u201d ilegível (" + e.getClass().getSimpleName() + ")");
        }
    }

    /** The categories ("id\tname" lines) saved for a list and media type, "" when none. */
    public String readCacheMap(String key, String suffix) {
        File f = new File(appContext.getFilesDir(), "copia_" + key + suffix);
        if (!f.isFile()) return "";
        try {
            return new String(MediaUtils2.readFileBytes(f), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private void writeCacheMap(String key, String suffix, Map<?, ?> categories) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<?, ?> e : categories.entrySet()) b.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
        writeFileAtomically(new File(appContext.getFilesDir(), "copia_" + key + suffix), b.toString());
    }

    /** Downloads only the live channels of a list (its films and series wait for the next refresh). */
    public void addListChannels(ChannelEntry2 list) {
        try {
            int n = saveLiveCopy(list);
            itemCounts.merge(list.key, n, Integer::sum);
            recordLiveCopy(list.key, n);
            loadLiveChannels();
        } catch (IOException | RuntimeException e) {
            recordLiveCopy(list.key, -1);
            AppUtil.logInfo("ao vivo \u201c" + list.name + "\u201d: não baixou (" + e.getMessage() + ")");
        }
    }

    /** Cover hosts that kept failing with the internet working ("capas_mortas.txt"), read once. */
    public synchronized HostCache deadCovers() {
        if (deadCovers == null) deadCovers = HostCache.load(new File(appContext.getFilesDir(), "capas_mortas.txt"));
        return deadCovers;
    }

    /**
     * The backend answered, so the internet works: cover hosts marked dead 72 hours ago or more
     * (or with a mark in the future) are forgotten and tried again; the file is saved.
     */
    public void evictStale(HostCache covers) {
        long now = System.currentTimeMillis();
        boolean changed;
        synchronized (covers) {
            changed = ((HashMap<String, Long>) covers.primary).values().removeIf(t -> t > now || now - t >= 259_200_000L);
        }
        if (changed) ioExecutor.execute(new DeleteDeadCoversTask(this, covers, 1));
    }

    /** A cover host answered: it is no longer counted as failing. */
    public void invalidateCover(String host) { coverMisses.remove(host); }

    /** A cover host was tried; remember when, so failing hosts are not asked again at once. */
    public void markChecked(String host) { coverMisses.put(host, System.currentTimeMillis()); }

    /** Drops the game reminder the user took off in the bell (its game key). */
    public synchronized void forgetEntry(String key) {
        if (getReminderCache().removeByTag(key)) saveReminders(getReminderCache());
    }

    /** Keys of the games the user asked to be reminded of: the game reminders of the reminder queue. */
    public synchronized HashSet<String> collectIds() {
        HashSet<String> out = new HashSet<>();
        for (Object o : getReminderCache().getFlagged()) out.add(((PendingItem) o).source);
        return out;
    }

    /** New kick-off times (seconds) of reminded games, by game key. */
    public synchronized void updateTimestamps(HashMap map) {
        boolean changed = false;
        for (Object o : getReminderCache().getFlagged()) {
            PendingItem p = (PendingItem) o;
            Number start = (Number) map.get(p.source);
            if (start != null && start.longValue() != p.timestamp) {
                p.timestamp = start.longValue();
                changed = true;
            }
        }
        if (changed) saveReminders(getReminderCache());
    }

    /**
     * A game reminder by its key alone (test broadcast): the reminder check gives it the kick-off
     * of that game among the day's games (updateTimestamps) before it looks for due ones; a key
     * of no such game is dropped there as long past.
     */
    public synchronized void addReminder(String key) {
        if (key == null || key.isEmpty() || collectIds().contains(key)) return;
        PendingItem p = new PendingItem();
        p.timestamp = 0;
        p.key = "";
        p.label = key;
        p.value = "";
        p.longLived = true;
        p.source = key;
        getReminderCache().items.add(p);
        saveReminders(getReminderCache());
    }

    public AuthStatus getListStatus(ChannelEntry2 list) {
        AuthStatus s = statusByKey.get(list.key);
        if (s != null) return s;
        return blocked.contains(list.key) ? AuthStatus.SEM_RESPOSTA : AuthStatus.ATIVA;
    }

    public AuthStatus statusOf(ChannelEntry2 list) { return getListStatus(list); }

    /** How long ago (ms) the list was last checked or downloaded; 0 before the first time. */
    public long listDetail(ChannelEntry2 list) {
        Long at = checkTimes.get(list.key);
        return at == null ? 0L : Math.max(0L, System.currentTimeMillis() - at);
    }

    public long detailsOf(ChannelEntry2 list) { return listDetail(list); }

    /** Name variants of the teams the user follows. */
    public HashSet<String> getFollowedTeams() {
        return new HashSet<>(prefs().getStringSet("times_seguidos", Collections.<String>emptySet()));
    }

    /** Unfollows the team when any of its names is followed, else follows it under all of them. */
    public synchronized void toggleFollowedTeams(ArrayList<String> keys) {
        HashSet<String> followed = getFollowedTeams();
        boolean following = false;
        for (String k : keys) following |= followed.contains(k);
        if (following) followed.removeAll(keys); else followed.addAll(keys);
        prefs().edit().putStringSet("times_seguidos", followed).apply();
    }

    /** Newest titles of the catalogue (all its titles when none is new), for the featured row; empty until it loads. */
    public List<FilterState> getFeaturedItems() {
        List<FilterState> news = categoryMap.get("Lançamentos");
        return news == null ? titles : news;
    }

    // ---------------------------------------------------------------- metadata service

    /** Opens a metadata (TMDB-style) address; the caller closes the reader. */
    public InputStreamReader openTmdbStream(String url) throws IOException {
        // A stored "tmdb_endereco" replaces the built-in metadata address; empty keeps it.
        String base = DeviceManager.getInstance(appContext).prefs.getString("tmdb_endereco", "");
        if (!base.isEmpty() && url.startsWith(TmdbApi.BASE)) url = base + url.substring(TmdbApi.BASE.length());
        return IptvApi.openReader(20000, url);
    }

    /** Settings the metadata parser needs: the language asked for. */
    public static String tmdbConfig() { return "pt-BR"; }

    /** A fresh answer for url already in memory, or null. */
    public Object peekCached(String url) { return resultStore.lookup(url); }

    /**
     * Fetches url once for all who ask at the same time, parses it with parser and hands the
     * result (null on failure) to callback on the main thread; fresh answers come from memory.
     */
    public void fetchCached(String url, ReaderParser parser, ResultCallback callback) {
        Object cached = resultStore.lookup(url);
        if (cached != null) {
            mainHandler.post(() -> callback.accept(cached));
            return;
        }
        synchronized (pendingCallbacks) {
            List waiting = pendingCallbacks.get(url);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            ArrayList list = new ArrayList();
            list.add(callback);
            pendingCallbacks.put(url, list);
        }
        long started = SystemClock.elapsedRealtime();
        networkExecutor.execute(() -> {
            Object value = null;
            try (InputStreamReader reader = openTmdbStream(url)) {
                value = parser.parse(reader);
            } catch (IOException | RuntimeException e) {
                AppUtil.logInfo("descobrir: sem resposta (" + e.getClass().getSimpleName() + ")");
            }
            final Object result = value;
            mainHandler.post(() -> {
                resultStore.record(result, url, SystemClock.elapsedRealtime() - started);
                List callbacks;
                synchronized (pendingCallbacks) {
                    callbacks = pendingCallbacks.remove(url);
                }
                if (callbacks != null) for (Object c : callbacks) ((ResultCallback) c).accept(result);
            });
        });
    }

    /**
     * Reads pages 1..pages of a list address (built by source) and keeps at most limit of the
     * catalogue titles they stand for (resolveTitles): the shelves hold titles of the lists.
     */
    public ArrayList fetchFromPages(LabelSource source, Boolean forceTv, int pages, int limit) throws IOException {
        ArrayList<FilterState> out = new ArrayList<>();
        for (int page = 1; page <= pages && out.size() < limit; page++) {
            try (InputStreamReader reader = openTmdbStream(source.getLabel(page))) {
                for (Object o : TmdbApi.parseResultList(reader, forceTv, Integer.MAX_VALUE)) {
                    // The list reader gives ChannelSource items; the rows and checks read MediaEntry.
                    ChannelSource c = (ChannelSource) o;
                    MediaEntry e = new MediaEntry();
                    e.flagged = c.series;
                    e.title = c.title;
                    e.subtitle = c.originalTitle;
                    e.url = c.posterPath;
                    e.date = c.releaseDate;
                    e.year = e.getYear();
                    for (FilterState f : resolveTitles(java.util.Collections.singletonList(e))) {
                        if (out.size() < limit && !out.contains(f)) out.add(f);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // The first page is required: its failure reaches the caller; a later one only
                // ends the paging.
                if (page == 1) throw e;
                AppUtil.logInfo("tmdb: página " + page + " sem resposta (" + e.getClass().getSimpleName() + ")");
                break;
            }
        }
        return out;
    }

    /** Remembers the metadata titles seen under the key of the catalogue title each stands for, for the search by other names; kept in "nomes". */
    public void recordJunctions(ArrayList<MediaEntry> page) {
        boolean changed = false;
        for (MediaEntry e : page) {
            // Normalized as the search's query is (SearchTask scores it like the list name).
            String name = TitleParser.normalizeTitle(e.title);
            FilterState row = name.isEmpty() ? null
                    : AppUtil.findByTitlePrefix((Map<String, List<FilterState>>) catalogIndex, (String[]) channelKeys, e.flagged, e.title, e.subtitle, e.getYear());
            if (row != null) changed |= !name.equals(titleNames.put(ProgressStore.cacheKey(row), name));
        }
        if (!changed) return;
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> n : titleNames.entrySet()) lines.append(n.getKey()).append('\t').append(n.getValue()).append('\n');
        tmdbPrefs().edit().putString("nomes", lines.toString()).apply();
    }

    /** The catalogue title a metadata result stands for (same kind, name and year), or null. */
    public FilterState findItem(ChannelSource source) {
        return findTitle(source.series ? MediaType2.SERIE : MediaType2.FILME, source.title, source.year());
    }

    /** Metadata results paired with the catalogue title each stands for (null when not in the lists). */
    public ArrayList<ResultItem> toResults(ArrayList sources) {
        ArrayList<ResultItem> out = new ArrayList<>();
        for (Object o : sources) out.add(new ResultItem((ChannelSource) o, findItem((ChannelSource) o)));
        return out;
    }

    /** Only the results the user's lists carry. */
    public ArrayList<ResultItem> filterAvailable(ArrayList sources) {
        ArrayList<ResultItem> out = new ArrayList<>();
        for (ResultItem r : toResults(sources)) if (r.item != null) out.add(r);
        return out;
    }

    /** Loads the covers of the metadata service once per session (the poster cache on disk). */
    public void ensureTmdbSource() {
        getTmdbCovers();
        if (baseUrl.isEmpty()) baseUrl = TmdbApi.BASE;
    }

    /** Queues the titles whose list cover is missing for a poster lookup, then starts the lookups. */
    public void refreshPosters() {
        ArrayList<FilterState> missing = new ArrayList<>();
        for (FilterState f : titles) if (f.sortKey.isEmpty() || coverMisses.containsKey(PlaylistUtils2.extractHost(f.sortKey))) missing.add(f);
        ordered = missing;
        drainQueue();
    }

    /** Queues the titles of the given rows (or titles) for a poster lookup a little later. */
    public void scheduleDeferredRefresh(List items) {
        if (items == null || items.isEmpty()) return;
        ArrayList<FilterState> titles = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof MediaSection) {
                for (Object t : ((MediaSection) o).items) if (t instanceof FilterState && !titles.contains(t)) titles.add((FilterState) t);
            } else if (o instanceof FilterState && !titles.contains(o)) {
                titles.add((FilterState) o);
            }
        }
        ordered = titles;
        mainHandler.postDelayed(new SyncTask(this, 26), 1500L);
    }

    /** Runs the poster lookups (SyncTask 21) unless a run is going on. */
    public void drainQueue() {
        if (!ordered.isEmpty() && draining.compareAndSet(false, true)) posterExecutor.execute(new SyncTask(this, 21));
    }

    /**
     * Puts the panel's logos (the logo name map, by channel name without its quality word) on live
     * channels that came without one. Logos (slug.png) sit beside the map ("logos_endereco"). The
     * same list when nothing changes.
     */
    public List applyLogos(List channels) {
        DeviceManager device = DeviceManager.getInstance(appContext);
        Map<String, String> names = device.logoStore.names;
        if (names.isEmpty()) return channels;
        String map = device.prefs.getString("logos_endereco", "");
        String mapUrl = map.isEmpty() ? "https://painel.example/logos/nomes.json" : map;
        String base = mapUrl.substring(0, mapUrl.lastIndexOf('/') + 1);
        ArrayList out = null;
        for (int i = 0; i < channels.size(); i++) {
            CategoryFilter c = (CategoryFilter) channels.get(i);
            if (c.excludedTerm != null && !c.excludedTerm.isEmpty()) continue;
            String name = ChannelNames.QUALITY_TOKEN_PATTERN.matcher(TitleParser.normalizeTitle(c.name)).replaceAll(" ");
            String file = names.get(name.trim().replaceAll(" +", " "));
            if (file == null || file.isEmpty()) continue;
            if (out == null) out = new ArrayList(channels);
            c.excludedTerm = base + file + ".png";
        }
        return out == null ? channels : out;
    }

    /** Installs a new live list built from source. */
    public void applyCatalog(String source, ArrayList channels) {
        synchronized (aoVivoLock) {
            aoVivoList = channels;
        }
        currentSource = source;
        channelIndex.rebuild(channels);
    }

    /** The continue-watching keys, newest first, for the launcher showcase. */
    public ArrayList<String> recordsForList() {
        ArrayList<String> out = new ArrayList<>();
        for (PlaylistSourcePair p : AppUtil.buildEntryList(getProgressStore(), new ListStore(this))) {
            out.add(ProgressStore.cacheKey(p.mediaSource));
        }
        return out;
    }

    /** Writes one showcase section for the launcher provider; false when the text did not change. */
    public boolean writeVitrine(String section, ArrayList cards) throws IOException {
        StringBuilder b = new StringBuilder("[");
        for (Object o : cards) {
            ParsedEntry e = (ParsedEntry) o;
            if (b.length() > 1) b.append(',');
            b.append("{\"t\":").append(ChannelEntry2.quote(e.title)).append(",\"c\":").append(ChannelEntry2.quote(e.meta))
                    .append(",\"l\":").append(ChannelEntry2.quote(e.link)).append(",\"i\":").append(ChannelEntry2.quote(e.imageUrl))
                    .append(",\"p\":").append(ChannelEntry2.quote(e.posterUrl)).append(",\"m\":").append(ChannelEntry2.quote(e.mediaType))
                    .append(",\"u\":").append(ChannelEntry2.quote(e.url)).append(",\"v\":").append(ChannelEntry2.quote(e.video)).append('}');
        }
        String text = b.append(']').toString();
        if (text.equals(PlaylistUtils2.readFileText(appContext, cacheName(section)))) return false;
        if (!writeFileAtomically(new File(appContext.getFilesDir(), cacheName(section)), text)) {
            throw new IOException("vitrine: " + cacheName(section) + " não gravado");
        }
        return true;
    }

    /** Publishes the pending film and series cards (SyncTask 23, under prefsLock). */
    public void publishShowcase(List cards) {
        try {
            if (writeVitrine("filmes", new ArrayList(cards))) {
                AppUtil.logInfo("vitrine: " + cards.size() + " títulos para a tela inicial");
            }
        } catch (IOException e) {
            Strings.logException(e, new StringBuilder("vitrine dos filmes: não gravei ("), ")");
        }
        pending = Collections.emptyList();
    }

    /**
     * The idle refresh (UiUpdateTask): downloads the lists that are due, by the refresh's own
     * intervals, while the refresh budget lasts (with force, whatever the budget); else re-reads
     * the saved catalogue. Then tells the screens.
     */
    public void refreshCatalog(boolean force, Runnable done) {
        downloadExecutor.execute(() -> {
            if (force || budget.hasRemaining()) downloadLists(); else loadSavedCatalog();
            notifyChanged();
            if (done != null) mainHandler.post(done);
        });
    }

    public void refreshRows() { notifyChanged(); }

    // ---------------------------------------------------------------- details, reminders, misc

    /** Cached details of one variant of a title, loaded from its list (and saved) when allowed. */
    public ContentSummary loadSummary(FilterState item, boolean useNetwork, int index) {
        if (item.items.isEmpty()) return null;
        Candidate variant = item.items.get(Math.max(0, Math.min(index, item.items.size() - 1)));
        ChannelEntry2 list = findList(variant);
        if (list == null) return null;
        String id = variant.idText();
        ContentSummary details = database().loadDetails(list.key, item.type, id);
        if (details != null || !useNetwork) return details;
        try {
            details = item.type == MediaType2.SERIE ? IptvApi.loadSeriesInfo(list, id) : IptvApi.loadVodInfo(list, id);
        } catch (IOException e) {
            AppUtil.logInfo("detalhes: \u201c" + list.name + "\u201d não respondeu (" + e.getClass().getSimpleName() + ")");
            return null;
        }
        if (details != null) database().saveDetails(list.key, item.type, id, details);
        return details;
    }

    /**
     * The IMDb id known for a series' metadata id, "" when none yet; an unknown one is looked up
     * once in the background (DeferredTask, /tv/<id>/external_ids), for a later call.
     */
    public String tmdbDataFor(int tmdbId) {
        Object known = dataMap.get(tmdbId);
        if (known != null) return (String) known;
        String saved = tmdbPrefs().getString("imdb_" + tmdbId, "");
        if (saved.isEmpty() && tmdbId > 0 && blockedSet.add(tmdbId)) networkExecutor.execute(new DeferredTask(tmdbId, this, ""));
        return saved;
    }

    /** The quality measured for a film's source ("Full HD"), "" before it was measured. */
    public String lookupMessage(Candidate candidate) {
        ChannelEntry2 list = findList(candidate);
        if (list == null || candidate.url == null) return "";
        String path = M3uParser.extractPath(candidate.url);
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String q = messageMap.get(list.key + "|" + (dot > 0 ? file.substring(0, dot) : file));
        return q == null ? "" : q;
    }

    /**
     * The places (1-based, the variants' id) of the catalogue's lists that may be played: every
     * list still saved and not switched off. MediaUtils3 keeps only variants of these.
     */
    public HashSet<Integer> allSegmentIndexes() {
        HashSet<Integer> out = new HashSet<>();
        Catalog c = catalog;
        List<String> names = c == null || c.sourceNames == null ? Collections.<String>emptyList() : c.sourceNames;
        for (int i = 0; i < names.size(); i++) {
            ChannelEntry2 list = findPlaylist(names.get(i));
            if (list != null && !list.isDisabled() && !disabledSources.contains(list.key)) out.add(i + 1);
        }
        return out;
    }

    /** The screens' state may only change on the main thread. */
    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("fora da thread principal");
    }

    /** The live list's filter text and order, as the live screen saved them. */
    public String filterKey() { return prefs().getString("aovivo_filtro", ""); }

    public String sortKey() { return prefs().getString("aovivo_ordenar", ""); }

    /** The same as hasCatalog, under the name HomeStateHandler calls it by (isActionable's hasCatalog). */
    public boolean hasPaidAccess() {
        return hasCatalog();
    }

    /** Writes "Minha lista" (minhalista.json) after a change. */
    public void flushPending() {
        PersistentStringSet list = minhaLista;
        if (list == null) return;
        StringBuilder b = new StringBuilder("[");
        for (Object key : list.snapshot()) b.append(b.length() > 1 ? "," : "").append(ChannelEntry2.quote((String) key));
        String json = b.append(']').toString();
        ioExecutor.execute(() -> {
            synchronized (cacheLock) {
                PlaylistUtils2.updateLockedFile(appContext, "minhalista.json", (UrlSigner2) before -> json);
            }
        });
    }

    /** The catalogue titles a list of related metadata results stands for (those in the lists). */
    public ArrayList<FilterState> resolveTitles(List related) {
        ArrayList<FilterState> out = new ArrayList<>();
        for (Object o : related) {
            // A title kept from an earlier build stands for the current catalogue's copy (gone when the lists lost it).
            FilterState f = o instanceof ChannelSource ? findItem((ChannelSource) o) : o instanceof FilterState ? findTitle(ProgressStore.cacheKey((FilterState) o)) : null;
            if (o instanceof MediaEntry) {
                MediaEntry e = (MediaEntry) o;
                f = findTitle(e.flagged ? MediaType2.SERIE : MediaType2.FILME, e.title, e.getYear());
                if (f == null && !e.subtitle.isEmpty()) f = findTitle(e.flagged ? MediaType2.SERIE : MediaType2.FILME, e.subtitle, e.getYear());
            }
            if (f != null && !out.contains(f)) out.add(f);
        }
        return out;
    }

    /**
     * Switches a game reminder on or off (games screen): a long-lived item of the reminder queue
     * tagged with the game key, told of at kick-off with the match and the channel. 1 when set, 0
     * when removed, 2 when the game has already started, 3 when the queue is full (as
     * NoticeCache.addOrRemove).
     */
    public synchronized int addEntry(String channel, String title, String match, long startSeconds, long nowSeconds, String id) {
        NoticeCache queue = getReminderCache();
        int result;
        if (queue.removeByTag(id)) {
            result = 0;
        } else if (startSeconds <= nowSeconds) {
            return 2;
        } else if (queue.items.size() >= 50) {
            return 3;
        } else {
            PendingItem p = new PendingItem();
            p.timestamp = startSeconds;
            p.key = channel == null ? "" : channel;
            p.label = match;
            p.value = title == null ? "" : title;
            p.longLived = true;
            p.source = id;
            queue.items.add(p);
            result = 1;
        }
        saveReminders(queue);
        return result;
    }

    /** Forgets the lists' state after the panel changed them (ServiceTask 19) and checks again. */
    public void resetState() {
        clearState("o painel mudou as listas");
        startCheck(false, null);
    }

    /** Poster of a title: the list's cover, else one found on the metadata service; "" when none. */
    public void fetchCover(FilterState item, ResultCallback callback) {
        String key = ProgressStore.cacheKey(item);
        PosterCache covers = getTmdbCovers();
        String known = covers.getPoster(key);
        if (known != null && !known.isEmpty()) {
            mainHandler.post(() -> callback.accept(known));
            return;
        }
        if (!covers.needsRefresh(System.currentTimeMillis(), key)) {
            mainHandler.post(() -> callback.accept(item.sortKey));
            return;
        }
        networkExecutor.execute(() -> {
            String poster = "";
            try (InputStreamReader reader = openTmdbStream(TmdbApi.searchUrl(item))) {
                poster = PosterCache.pickPoster(TmdbApi.collectResults(reader, item.type == MediaType2.SERIE), item);
            } catch (IOException | RuntimeException e) {
                poster = "";
            }
            long now = System.currentTimeMillis();
            if (poster.isEmpty()) covers.markSeen(now, key); else covers.put(now, key, poster);
            String found = poster.isEmpty() ? item.sortKey : poster;
            mainHandler.post(() -> callback.accept(found));
        });
    }

    /** Details of one variant (its list's panel answer, cached in the details database). */
    private ContentSummary loadVariant(Candidate variant, MediaType2 type, boolean useNetwork) {
        ChannelEntry2 list = findList(variant);
        if (list == null) return null;
        String id = variant.idText();
        ContentSummary details = database().loadDetails(list.key, type, id);
        // The details database keeps no episodes: a series' episodes always come from its list. A
        // film's row written by the list download (version 0: no cast, no metadata id) is asked
        // again of the list (get_vod_info); without an answer the row is what there is.
        if (details != null && !(type == MediaType2.SERIE ? details.sections.isEmpty() : details.stats.version < 1) || !useNetwork) return details;
        ContentSummary stored = details;
        try {
            details = type == MediaType2.SERIE ? IptvApi.loadSeriesInfo(list, id) : IptvApi.loadVodInfo(list, id);
        } catch (IOException e) {
            return stored;
        }
        if (details != null) database().saveDetails(list.key, type, id, details);
        return details;
    }

    /**
     * Loads a variant's details in the background, from its list only when useNetwork (else from
     * the details database alone); the callback gets them, an empty ContentSummary when there are
     * none, while still wanted.
     */
    public void fetchItems(Candidate variant, MediaType2 type, boolean useNetwork, Availability wanted, ResultCallback callback) {
        networkExecutor.execute(() -> {
            ContentSummary loaded = loadVariant(variant, type, useNetwork);
            ContentSummary details = loaded == null ? new ContentSummary() : loaded;
            mainHandler.post(() -> {
                if (wanted == null || wanted.isAvailable()) callback.accept(details);
            });
        });
    }

    /** Loads the details of a title's variant number index in the background (see loadSummary). */
    public void fetchPage(FilterState item, int index, Availability wanted, ResultCallback callback) {
        networkExecutor.execute(() -> {
            ContentSummary loaded = loadSummary(item, true, index);
            ContentSummary details = loaded == null ? new ContentSummary() : loaded;
            mainHandler.post(() -> {
                if (wanted == null || wanted.isAvailable()) callback.accept(details);
            });
        });
    }

    public void fetchInfo(Candidate variant, MediaType2 type, ResultCallback callback) {
        fetchItems(variant, type, true, null, callback);
    }

    /**
     * Metadata-service details of a title by its id there; id 0 first finds the title by name and
     * year. The callback gets them, or an empty ContentSummary when nothing was found, while still
     * wanted.
     */
    public void loadDetails(FilterState item, int id, Availability wanted, ResultCallback callback) {
        boolean series = item.type == MediaType2.SERIE;
        networkExecutor.execute(() -> {
            ContentSummary details = null;
            try {
                int found = id;
                if (found <= 0) {
                    try (InputStreamReader reader = openTmdbStream(TmdbApi.searchUrl(item))) {
                        for (Object o : TmdbApi.parseResultList(reader, series, 20)) {
                            ChannelSource s = (ChannelSource) o;
                            if (MediaInfo2.matchesTitle(item.titleKey, item.count, s.title, s.originalTitle, s.year())) {
                                found = s.id;
                                break;
                            }
                        }
                    }
                }
                if (found > 0) {
                    try (InputStreamReader reader = openTmdbStream(MediaParser2.buildDetailsUrl(found, series))) {
                        details = TmdbApi.parseDetails(reader, new ExtraFields());
                    }
                }
            } catch (IOException | RuntimeException e) {
                AppUtil.logInfo("tmdb: detalhes sem resposta (" + e.getClass().getSimpleName() + ")");
            }
            ContentSummary result = details == null ? new ContentSummary() : details;
            mainHandler.post(() -> {
                if (wanted == null || wanted.isAvailable()) callback.accept(result);
            });
        });
    }

    /**
     * Episode names of one season on the metadata service (SeasonLoader), by episode number, or
     * null on failure; one request per season at a time, kept in memory. Main thread only.
     */
    public void loadSeasonInfo(int showId, int season, ResultCallback callback) {
        String key = showId + ":" + season;
        Object known = seasonCache.get(key);
        if (known != null) {
            mainHandler.post(() -> callback.accept(known));
            return;
        }
        List waiting = seasonCallbacks.get(key);
        if (waiting != null) {
            waiting.add(callback);
            return;
        }
        waiting = new ArrayList();
        waiting.add(callback);
        seasonCallbacks.put(key, waiting);
        networkExecutor.execute(new SeasonLoader(this, showId, season, language, key));
    }

    /**
     * Looks a person up on the metadata service by name (UpdateTask mode 2); both callbacks get the
     * ProfileData, an empty one when nobody matched, or null on failure. Main thread only.
     */
    public void searchPerson(String name, boolean deSistema, ResultCallback first, ResultCallback second) {
        String key = (deSistema ? "s|" : "u|") + TitleNormalizer.normalize(name);
        Object known = cachedCategories.get(key);
        if (known != null) {
            mainHandler.post(() -> {
                first.accept(known);
                second.accept(known);
            });
            return;
        }
        List waiting = channelIndex3.get(key);
        boolean start = waiting == null;
        if (start) {
            waiting = new ArrayList();
            channelIndex3.put(key, waiting);
        }
        waiting.add(first);
        waiting.add(second);
        if (start) networkExecutor.execute(new UpdateTask(this, () -> true, name, null, deSistema, key));
    }

    /** Cached details of a variant, looked up as a film and then as a series. */
    public ContentSummary loadDetails(ChannelEntry2 list, Candidate variant, String titleId) {
        ContentSummary d = database().loadDetails(list.key, MediaType2.FILME, variant.idText());
        return d != null ? d : database().loadDetails(list.key, MediaType2.SERIE, variant.idText());
    }

    /** The cover the details give for a title, "" when they have none. */
    public static String pickCover(ContentSummary details, FilterState item) {
        if (details == null) return "";
        String cover = details.posterUrl == null ? "" : details.posterUrl.trim();
        return cover.equals(item.sortKey) ? "" : cover;
    }

    /** Finds a live channel's current id from the id or name saved in the preferences. */
    public static final class ChannelIndex {
        private volatile HashMap<String, String> byName = new HashMap<>();

        void rebuild(List<CategoryFilter> channels) {
            HashMap<String, String> map = new HashMap<>();
            for (CategoryFilter c : channels) {
                map.put(c.id, c.id);
                map.putIfAbsent(TitleParser.normalizeTitle(c.name), c.id);
            }
            byName = map;
        }

        public String resolve(String saved) {
            if (saved == null) return null;
            String id = byName.get(saved);
            return id != null ? id : byName.get(TitleParser.normalizeTitle(saved));
        }
    }
}
