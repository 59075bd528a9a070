/*
 * This device's side of the app's backend, one per process: its identity (MAC, fingerprint, key),
 * the signed situation it reports and the access state computed from the last verified answer,
 * the server clock, and the data the backend serves besides the catalogue (games of the day,
 * standings tables, teams' times, the channel guide, the logo map). Screens observe it through
 * callbacks, observers, statusObservers and listeners; jobs run as ServiceTask, CatalogTask,
 * DelegateRunnable and CacheTaskRunnable.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DeviceManager {
    public static volatile DeviceManager instance;

    public final Context context;
    public final SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(CatalogManager::newWorkerThread);
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(CatalogManager::newWorkerThread);
    public final ExecutorService workExecutor = Executors.newSingleThreadExecutor(CatalogManager::newWorkerThread);

    public final CopyOnWriteArrayList<TabClickListener> callbacks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Runnable> observers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<HomeStateHandler> statusObservers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<DataListener> listeners = new CopyOnWriteArrayList<>();

    /** Files of the backend data (tables, games, logos, guide). */
    public final PersistentStringSet files;
    public final DataStore dataStore = new DataStore();
    public final ResourceCache tablesStore;
    public final ResponseCache gamesStore;
    public final LogoNameCache logoStore;
    public final EpgStore epgStore;
    public final QueryCache timesStore = new QueryCache(System.currentTimeMillis());
    public final IndexCache catalogStore;
    public final TaskWrapper summaryCache;
    public final DeviceKeyStore keyStore;
    public volatile ApiSession serverClient;
    public final HashMap serverKeys = new HashMap();

    public final String deviceFingerprint;
    public volatile String mac;
    public volatile String identityKey;
    public volatile String scheduleStatus = "";
    public volatile boolean identityRequested;
    public volatile boolean timeReady;
    public volatile boolean refreshQueued;
    public volatile boolean refreshing;
    public volatile boolean registrationFailed;
    public volatile boolean paused;
    public volatile boolean watching;
    public volatile boolean formOpen;
    /** Demonstration access: the launcher showcase stays empty. */
    public volatile boolean demoMode;
    /** Shorter pauses between poster lookups. */
    public volatile boolean fastMode;
    /** elapsedRealtime until which the metadata service asked for a pause. */
    public volatile long tmdbPausedUntil;
    public volatile long watchingSince;
    public volatile long lastFetchAt;
    /** elapsedRealtime from which the tick arms the next hourly situation and panel checks (ServiceTask 1 and 3); 0 before the start's. */
    public volatile long nextCheckAt;
    /** The clock was asked of a site (ServiceTask 16) after a situation request failed (DeferredTask2 1). */
    public volatile boolean siteClockAsked;
    /** elapsedRealtime of the last verified answer, -1 when none this session. */
    public volatile long lastServerAt = -1;
    public volatile int updateCount;
    /** Server clock minus the device clock, from the last Date header. */
    private volatile long clockOffset;
    private volatile boolean clockKnown;
    private volatile AccessState state;
    private volatile Subscription subscription;
    /** The signed situation saved on disk was read (once, by computeStatus). */
    private volatile boolean storedLoaded;

    private DeviceManager(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        prefs = context.getSharedPreferences("aparelho", 0);
        PlaylistUtils2.segmentsBase = prefs.getString("pulos_endereco", "");
        files = new PersistentStringSet(new File(context.getFilesDir(), "servidor"));
        dataStore.cache = new HostCache(0, files, null);
        tablesStore = new ResourceCache((HostCache) dataStore.cache);
        gamesStore = new ResponseCache(files);
        logoStore = new LogoNameCache(files);
        epgStore = new EpgStore(new EpgGuide(files));
        summaryCache = new TaskWrapper(prefs.getString("resumo_enviado", ""), 0);
        catalogStore = new IndexCache(new TaskWrapper(new File(context.getFilesDir(), "indice"), 0));
        keyStore = new DeviceKeyStore(0);
        keyStore.context = context;
        deviceFingerprint = Build.MANUFACTURER + "/" + Build.MODEL;
        clockOffset = prefs.getLong("relogio_diferenca", 0L);
    }

    public static DeviceManager getInstance(Context context) {
        DeviceManager d = instance;
        if (d == null) {
            synchronized (DeviceManager.class) {
                d = instance;
                if (d == null) {
                    d = new DeviceManager(context);
                    instance = d;
                    d.mainHandler.post(new ServiceTask(d, 10));
                    // The start, a minute on (off the start's own work): the logo map, the backend's guide
                    // (CatalogTask 2) and its catalogue index (CatalogTask 1).
                    DeviceManager started = d;
                    d.mainHandler.postDelayed(() -> {
                        started.workExecutor.execute(new ServiceTask(started, 17));
                        started.workExecutor.execute(new ServiceTask(started, 9));
                        started.workExecutor.execute(new CatalogTask(started, started.getClient(), 1));
                        startChecks(started);
                    }, 60_000L);
                }
            }
        }
        return d;
    }

    // ------------------------------------------------------------ static helpers

    /** Reads a whole stream of at most max bytes; a longer one fails. */
    public static byte[] readCapped(InputStream in, int max) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(max, 65536));
            byte[] buf = new byte[16384];
            int n;
            while ((n = s.read(buf)) != -1) {
                if (out.size() + n > max) throw new IOException("arquivo grande demais");
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static byte[] readLimited(InputStream in, int max) throws IOException { return readCapped(in, max); }

    /** The device has no access, expired or blocked by the backend ("bloqueado" in the device preferences, kept by notifyStatus). */
    public static boolean isBlocked(Context context) {
        return context.getApplicationContext().getSharedPreferences("aparelho", 0).getBoolean("bloqueado", false);
    }

    /** How many times the device booted, -1 when the system does not say. */
    public static long bootCount(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    }

    /** The periodic tick: reports the situation when it is due and schedules the next tick. */
    public static void tickRefresh(DeviceManager d) {
        // The change of day in Brasília time (kept as "jogos_dia"): the days' games are asked again (ServiceTask 4).
        long brasilia = d.nowMillis() - 10_800_000L;
        int day = (int) Math.floorDiv(brasilia, 86_400_000L);
        int kept = d.prefs.getInt("jogos_dia", Integer.MIN_VALUE);
        if (kept != day) {
            if (kept != Integer.MIN_VALUE) d.mainHandler.post(new ServiceTask(d, 4));
            d.prefs.edit().putInt("jogos_dia", day).apply();
        }
        long elapsed = SystemClock.elapsedRealtime();
        if (d.nextCheckAt > 0 && elapsed >= d.nextCheckAt) startChecks(d);
        // The logo map again once its wait after a failure is over.
        long retry = d.logoStore.nextRetry;
        if (retry != Long.MIN_VALUE && elapsed >= retry) {
            d.logoStore.nextRetry = Long.MIN_VALUE;
            d.workExecutor.execute(new ServiceTask(d, 17));
        }
        long since = d.lastServerAt < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() - d.lastServerAt;
        if (since >= 6 * 3_600_000L) d.refresh(); else d.pollNovelty();
        // The next tick comes at the latest just after midnight in Brasília.
        long untilMidnight = 86_400_000L - Math.floorMod(brasilia, 86_400_000L);
        d.mainHandler.postDelayed(new ServiceTask(d, 10), Math.min(15 * 60_000L, untilMidnight + 1_000L));
    }

    /** The hourly situation check and the panel check (ServiceTask 1 and 3); the tick arms the next ones an hour on. */
    static void startChecks(DeviceManager d) {
        d.nextCheckAt = SystemClock.elapsedRealtime() + 3_600_000L;
        d.mainHandler.post(new ServiceTask(d, 1));
        d.mainHandler.post(new ServiceTask(d, 3));
    }

    // ------------------------------------------------------------ clock

    /** Device time corrected by the server's Date header. */
    public long nowMillis() { return System.currentTimeMillis() + clockOffset; }

    public void syncClockFromDate(HttpURLConnection connection) {
        long server = AppUtils.parseHttpDate(connection.getHeaderField("Date"));
        if (server <= 0) return;
        clockOffset = server - System.currentTimeMillis();
        clockKnown = true;
        prefs.edit().putLong("relogio_diferenca", clockOffset).apply();
    }

    // ------------------------------------------------------------ identity

    /** The MAC-style address the panel knows this device by, from the Android id. */
    public void loadMac() {
        if (mac != null && !mac.isEmpty()) return;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            mac = AppUtil.deviceMacAddress(androidId == null ? "" : androidId);
        } catch (RuntimeException e) {
            // No address could be derived: it stays empty, which the device screen shows as a dash.
            mac = "";
            Strings.logException(e, new StringBuilder("aparelho: sem o MAC ("), ")");
        }
    }

    /** The code shown for activation: 10 digits derived from the device address. */
    public String deviceCode() {
        loadMac();
        byte[] h = AppUtil.sha256("nortavo|" + mac);
        long v = 0;
        for (int i = 0; i < 5; i++) v = v << 8 | (h[i] & 0xff);
        return String.format(java.util.Locale.ROOT, "%010d", v % 10_000_000_000L);
    }

    public String getConversionCode() { return prefs.getString("conv_codigo", ""); }

    /** Works out the identity key the panel registered this device under (on the work executor). */
    public void resolveIdentity() {
        if (identityRequested) return;
        identityRequested = true;
        workExecutor.execute(new ServiceTask(this, 6));
    }

    /** Reads the stored identity (ServiceTask 6). */
    public void tryLoadSeed() {
        loadMac();
        String stored = prefs.getString("conv_chave_registrada", "");
        identityKey = stored.isEmpty() ? null : stored;
    }

    /** The backend client, built on first use. */
    public synchronized ApiSession getClient() {
        if (serverClient == null) {
            loadMac();
            serverClient = new ApiSession(new ApiCallbackAdapter(this, 0), keyStore, new TaskWrapper(this, 0), serverKeys,
                    new SecureRandom(), mac, Build.MANUFACTURER, String.valueOf(UpdateManager.installedVersionCode(context)), Build.MODEL);
        }
        return serverClient;
    }

    public ApiSession session() { return getClient(); }

    /** What the device reports about itself with the situation. */
    public String getDeviceReport() {
        return "{\"modelo\":" + ChannelEntry2.quote(Build.MODEL) + ",\"android\":" + Build.VERSION.SDK_INT
                + ",\"boot\":" + bootCount(context) + "}";
    }

    /** The day's usage summary kept for the situation report; "" when nothing was recorded. */
    public String buildDailySummary(String day) {
        return prefs.getString("resumo_" + day, "");
    }

    // ------------------------------------------------------------ situation and access

    /** Reports the situation to the backend now, or once the running report ends. */
    public void sendSituation() {
        if (refreshing) {
            refreshQueued = true;
            return;
        }
        refreshing = true;
        Navigation req = new Navigation();
        req.code = getConversionCode();
        req.playing = watching ? "assistindo" : "";
        req.day = CatalogManager.todayKey();
        workExecutor.execute(new DeferredTask2(this, 1, req, CatalogManager.getInstance(context).deadCovers()));
    }

    public void refresh() { sendSituation(); }

    /** A verified answer (type 1) replaces the stored situation; the access state is computed again. */
    public void onSituationReply(ApiError reply, Navigation request) {
        if (reply != null && reply.type == 1 && reply.subscription != null) {
            subscription = reply.subscription;
            lastServerAt = SystemClock.elapsedRealtime();
            prefs.edit().putString("sit_corpo", AppUtils.encodeBase64(reply.payload, AppUtils.BASE64_ALPHABET, true))
                    .putString("sit_assinatura", reply.signature).putString("sit_nonce", reply.nonce)
                    .putString("sit_chave", reply.keyId).apply();
            // The showcase's weather place (VitrineProvider's "clima", "lat|lon|cidade") comes only with a verified answer.
            if (reply.subscription.extra != null) prefs.edit().putString("clima", reply.subscription.extra.toKey()).apply();
        }
        state = null;
        notifyStatus();
    }

    /**
     * The access state from the last verified situation (this session's, else the signed one saved
     * on disk), the server clock and the grace window; without a verified answer the app's own
     * grace window applies (AccessState.resolve): it starts the first time the device is online
     * (status 3 for 48 h, then 7), offline before that it is status 6, and a device the backend
     * blocked gets none. Only a verified answer can give a paid status.
     */
    public AccessState computeStatus() {
        if (subscription == null && !storedLoaded) {
            storedLoaded = true;
            loadMac();
            subscription = new AppDataTask(this, mac, 0).loadSettings();
        }
        long graceStart = prefs.getLong("primeira_abertura", 0L);
        long now = System.currentTimeMillis();
        AccessState s = AccessState.resolve(subscription, now, clockKnown ? nowMillis() : 0L,
                clockKnown, graceStart, CatalogManager.getInstance(context).hasNetwork(), false, isBlocked(context));
        if (graceStart <= 0 && subscription == null && s.status == 3) {
            prefs.edit().putLong("primeira_abertura", Math.max(now, clockKnown ? nowMillis() : 0L)).apply();
        }
        // An update obligation (SimularReceiver's test gate) stamps its deadline; past it, status 8.
        long due = prefs.getLong("obrigacao_ate", 0L);
        int installed = UpdateManager.installedVersionCode(context);
        if (due > 0) s = AccessState.withDeadline(s, installed + 1, due, now, installed, clockKnown ? nowMillis() : 0L);
        return s;
    }

    /** Test broadcast: an update obligation due in hours (0 = already due), or none when off. */
    public void setFakeUpdateGate(int hours, boolean on) {
        prefs.edit().putLong("obrigacao_ate", on ? System.currentTimeMillis() + Math.max(0, hours) * 3600000L : 0L).apply();
        AppUtil.logInfo("teste: obrigação de atualizar " + (on ? "em " + Math.max(0, hours) + " h" : "desligada"));
        notifyStatus();
    }

    public AccessState current() {
        AccessState s = state;
        if (s == null) {
            s = computeStatus();
            state = s;
        }
        return s;
    }

    public AccessState getCurrent() { return current(); }

    public boolean isLoaded() { return state != null || lastServerAt >= 0; }

    public boolean isReady() { return isLoaded() && !refreshing; }

    public void setFormOpen(boolean open) { formOpen = open; }

    /** Posts the access state to the screens (their HomeStateHandler) and the observers (12). */
    public void notifyStatus() {
        AccessState now = state = computeStatus();
        demoMode = now.status == 9;
        // The situation settled: a device without access (expired, 4 and 7, or blocked, 5) is "bloqueado" for the
        // idle and boot jobs, the showcase and sign-in (isBlocked); access back clears it.
        if (now.status == 4 || now.status == 5 || now.status == 7 || now.isActiveStatus()) {
            if (isBlocked(context) != !now.isActiveStatus()) prefs.edit().putBoolean("bloqueado", !now.isActiveStatus()).apply();
        }
        for (HomeStateHandler screen : statusObservers) mainHandler.post(() -> screen.handleState(now));
        mainHandler.post(new ServiceTask(this, 12));
    }

    public void notifyListeners() {
        for (DataListener l : listeners) l.onChanged("");
    }

    /** The situation's access check every hour while the app runs. */
    public void scheduleCheck() {
        mainHandler.postDelayed(new ServiceTask(this, 2), 3_600_000L);
    }

    /** Asks the panel for the lists it keeps for this device (CatalogTask 4). */
    public void requestPanelCheck() {
        workExecutor.execute(new ServiceTask(this, 23));
    }

    /**
     * After a verified situation (DeferredTask2 1): when it names reseller lists ("listas_marca")
     * other than the ones saved, or asks for a check ("conferir"), fetches them (signed answer of
     * /listas) and puts them in the vault; the catalogue refreshes when they changed.
     */
    public void syncPanel(byte[] payload) {
        Subscription s = payload == null ? null : AppUtils.parseLicense(payload);
        if (s == null) return;
        String mark = s.label == null ? "" : s.label;
        if (!s.visible && mark.equals(prefs.getString("listas_marca", ""))) return;
        CharStreamReader answer = new AppDataTask(0, getClient(), s).fetchLists();
        if (answer.length != 1) {
            AppUtil.logInfo("painel: " + answer.buffer);
            return;
        }
        CommandTask lists = (CommandTask) answer.reader;
        CatalogManager catalog = CatalogManager.getInstance(context);
        catalog.loadCatalog();
        if (new PreferenceStore(catalog).saveLists((List) lists.items, (java.util.Set) lists.owner) != null) {
            prefs.edit().putString("listas_marca", lists.label == null ? mark : lists.label).apply();
        }
    }

    /**
     * Asks the backend (a long request, QueuedJob 13) whether its data changed since the mark of
     * the last verified situation; onPollResult gets the answer.
     */
    public void pollNovelty() {
        Subscription s = subscription;
        executor.execute(new QueuedJob(this, getClient(), s == null || s.label == null ? "" : s.label,
                s == null ? "" : s.type, 13));
    }

    /** Something changed (state 1): the situation is reported again, which brings the new data. */
    public void onPollResult(NoveltyResult result) {
        if (result == null) return;
        if (result.state == 1) refresh();
        else if (result.state == 3 && !result.message.isEmpty()) AppUtil.logInfo("aparelho: " + result.message);
    }

    /** The catalogue is joined again when the index the backend sent changed since the last join. */
    public void refreshCatalogIfDue() {
        if (catalogStore.expireIfStale(nowMillis())) {
            CatalogManager catalog = CatalogManager.getInstance(context);
            if (!catalog.isDownloading()) catalog.refreshExecutor.execute(new SyncTask(catalog, 3));
        }
    }

    /**
     * The entry window holds the app (access inactive, or no list to open); closing it clears the
     * flag (setFormOpen). Not a video playing: that is watching, which pauses the list downloads.
     */
    public void setPlayerActive(boolean active) {
        formOpen = active;
    }

    public void notifyPlayback(String what, String label, String kind) {
        watching = "assistindo".equals(what);
        if (watching) watchingSince = SystemClock.elapsedRealtime();
        prefs.edit().putString("assistindo", label == null ? "" : label).putString("assistindo_tipo", kind == null ? "" : kind).apply();
    }

    // ------------------------------------------------------------ backend data

    public void addListener(DataListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

    public void onDataChanged(String name) {
        updateCount++;
        for (DataListener l : listeners) l.onChanged(name);
    }

    /** Fetches a standings table when it is due (or forced); returns how long until the next try. */
    public long getCachedOrFetch(String key, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!tablesStore.hasData(key)) ioExecutor.execute(new CacheTaskRunnable(this, key, 0));
        if (tablesStore.consume(force, key, now)) workExecutor.execute(new DelegateRunnable(this, key, getClient(), 2));
        return tablesStore.getWaitMillis(now, key);
    }

    public void requestUpdate(String key, boolean force) { getCachedOrFetch(key, force); }

    /** A team page's table (TeamDetailView.scheduleRefresh2): fetched when due, as getCachedOrFetch does. */
    public long getRetryDelay(String key, boolean force) {
        return getCachedOrFetch(key, force);
    }

    public LoadRequest requestTable(String key) { return tablesStore.getState(key); }

    public void fetchTables(String key, ApiSession client) {
        long now = SystemClock.elapsedRealtime();
        MessageResult r = client.getTables(nowMillis(), key, tablesStore.getVersion(key));
        tablesStore.applyResponse(key, r, now);
        mainHandler.post(new CacheTaskRunnable(this, key, 5));
    }

    public void fetchGames(String day, ApiSession client) {
        DownloadState entry = gamesStore.getEntry(day);
        MessageResult r = client.getGames(nowMillis(), day, entry == null ? "" : entry.text);
        gamesStore.accept(day, r, SystemClock.elapsedRealtime());
        mainHandler.post(new ServiceTask(this, 11));
    }

    public void fetchTimes(String key, ApiSession client) {
        MessageResult r = client.getTeams(nowMillis(), key, "");
        // New data comes as kind 1 with ok false (ok means "not modified"). Only data that came
        // is announced: a screen that redraws on the news asks again when nothing did.
        if (r.kind == 1 && !r.ok && r.body != null) {
            dataStore.record(LeagueParser.parseLeague(r.body), "times_" + key, 0L);
            timesStore.revision++;
            queueLogoPass();
            mainHandler.post(new CacheTaskRunnable(this, key, 6));
        }
    }

    /** The games of a day ("hoje", "amanha") as the screens show them, with the loading state. */
    public ChannelNoticeOption getSearchFilter(String day) {
        DownloadState entry = gamesStore.getEntry(day);
        boolean loading = entry == null || entry.loading;
        if (entry == null || entry.info == null) {
            // getEntry sets loading once it read the day's saved copy: a day not yet asked for (startedAt unset) is asked now,
            // and one whose last answer failed (accept marks it active) again once the server's wait (retryAfter) is over.
            if (entry == null || !entry.loading || entry.startedAt == Long.MIN_VALUE
                    || entry.active && SystemClock.elapsedRealtime() >= gamesStore.retryAfter) {
                if (entry != null) {
                    entry.startedAt = SystemClock.elapsedRealtime();
                    entry.active = false;
                }
                workExecutor.execute(new DelegateRunnable(this, day, getClient(), 1));
            }
            return new ChannelNoticeOption(null, true, false);
        }
        return new ChannelNoticeOption(entry.info, loading, entry.ready);
    }

    public void reload(String day) {
        workExecutor.execute(new DelegateRunnable(this, day, getClient(), 1));
    }

    /** A team's league data, null until it was fetched. */
    public ParsedConfig getCachedTimes(String key) {
        Object v = dataStore.lookup("times_" + key);
        if (v == null) workExecutor.execute(new DelegateRunnable(this, key, getClient(), 0));
        return (ParsedConfig) v;
    }

    public void refreshTimes(String key) {
        workExecutor.execute(new DelegateRunnable(this, key, getClient(), 0));
    }

    public void fetchEpg(ApiSession client) {
        epgStore.fetch(client, nowMillis());
        queueLogoPass();
    }

    /** The live list's logo pass (SyncTask 20), keyed on the guide's signature and the teams' revision. */
    void queueLogoPass() {
        CatalogManager catalog = CatalogManager.getInstance(context);
        catalog.refreshExecutor.execute(new SyncTask(catalog, 20));
    }

    public void fetchGuide(ApiSession client) {
        if (epgStore.refreshIfStale()) fetchEpg(client);
    }

    public void refreshGuide(String name) {
        updateCount++;
        mainHandler.post(new ServiceTask(this, 12));
    }

    /** Channels hidden from the games' guide (adult groups) are not shown there. */
    public boolean isVisible(CategoryFilter channel) {
        return channel != null && !TitleParser.isAdultContent(channel.category);
    }

    /** Programmes of one game's channel from now on, at most limit. */
    public List getGameList(String title, int limit, long nowSeconds) {
        CatalogManager catalog = CatalogManager.getInstance(context);
        CategoryFilter channel = catalog.findChannel(title);
        return channel == null ? Collections.emptyList() : catalog.findPrograms(channel, limit);
    }

    public List getSchedule(CategoryFilter channel, long nowSeconds, int limit) {
        return getGameList(channel.title, limit, nowSeconds);
    }
}
