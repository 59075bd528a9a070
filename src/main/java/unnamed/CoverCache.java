/*
 * Turns cover URLs into bitmaps. It uses an in-memory LRU cache keyed by url@width and a disk
 * cache under the app cache's "capas" folder, and downloads over HTTP only when no file exists.
 * The load, prefetch and preload methods first check memory and the recent-failure timestamps.
 * They then register the key in pendingLoads so later requests for it join the waiting list, and
 * hand an ImageLoadTask to a three-thread executor. The download method writes through a temp file
 * and trims the folder every twentieth save. decodeCover subsamples, rejects blank images and may
 * frame dark pinned images on a light backdrop.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CoverCache {

    public static CoverCache instance;

    /**
     * Builds the single instance lazily from the application context, so no activity is kept
     * alive. The method is synchronized so two first callers cannot each construct one.
     */
    public static synchronized CoverCache getInstance(Context ctx) {
        if (instance == null) instance = new CoverCache(ctx.getApplicationContext());
        return instance;
    }

    public final Context appContext;
    public final boolean lowRamDevice;
    public final LruBitmapCache memoryCache;
    public final File coverDir;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps url@width keys to the callbacks waiting on a queued or running load. A present key
     * means work is already scheduled, so later requests attach instead of starting another.
     * HashMap is not thread-safe, so every access locks this map.
     */
    public final HashMap<String, List<CallbackPair>> pendingLoads = new HashMap<>();
    /**
     * A URL that failed within this window is not retried. Hosts stay blocked for five minutes,
     * except URLs under PANEL_URL_PREFIX, which use this one-minute window.
     */
    private static final long FAIL_TTL_MS = 60 * 1000L;
    private static final long HOST_FAIL_TTL_MS = 5 * 60 * 1000L;
    private static final String PANEL_URL_PREFIX = "https://panel.example/";
    public final ConcurrentHashMap<String, Long> hostFailures = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> urlFailures = new ConcurrentHashMap<>();
    /**
     * Hosts already reported by logFailure. Once about 50 are stored, further failures go
     * unlogged.
     */
    public final Set<String> loggedErrors = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final AtomicInteger saveCounter = new AtomicInteger();
    public volatile boolean closed;

    /**
     * Returns an empty string instead of throwing for malformed URLs, so callers can use the
     * result directly as a map key.
     */
    public static String hostOf(String url) {
        try {
            String host = new URL(url).getHost();
            return host == null ? "" : host;
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Logs each host at most once, naming the exception class and, when present, its cause's
     * class.
     */
    public static void logFailure(CoverCache self, String url, Throwable error) {
        String host = hostOf(url);
        if (self.loggedErrors.size() < 50 && self.loggedErrors.add(host)) {
            Throwable cause = error.getCause();
            Strings.logAppendedTwo(new StringBuilder("capas: ").append(host).append(" falhou (")
                            .append(error.getClass().getSimpleName()),
                    cause == null ? "" : " ← ".concat(cause.getClass().getSimpleName()), ")");
        }
    }

    public final CopyOnWriteArrayList<Runnable> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The pool's three threads drain this queue. Because core threads time out after 30 idle
     * seconds, the pool can shrink to zero workers.
     */
    public final BoundedTaskQueue queue = new BoundedTaskQueue(this);
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3,
            30, TimeUnit.SECONDS, queue);

    /**
     * prefetch and preload drop requests once this many tasks are waiting, so speculative work
     * cannot crowd the queue.
     */
    private static final int PRELOAD_BACKLOG_HIGH = 20;

    public final AtomicInteger requestCount = new AtomicInteger();
    /**
     * Set when a load starts; the load that leaves nothing running or queued clears it and runs
     * the callbacks once, so views can re-request covers that are still missing.
     */
    public volatile boolean idleCallbackPending;
    /**
     * Filled by loadPinned. For these URLs, decodeCover keeps alpha, relaxes the blank test and
     * may add a backdrop.
     */
    public final Set<String> pinnedUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Memory budget: on light mode it is heap/12 clamped to 12–16 MiB, otherwise heap/10 clamped
     * to 24–64 MiB. A 256 MiB heap gives 25.6 MiB, and a 1 GiB heap hits the 64 MiB cap.
     */
    public CoverCache(Context ctx) {
        appContext = ctx.getApplicationContext();
        lowRamDevice = PlaylistUtils2.isLightMode(ctx);
        long heap = Runtime.getRuntime().maxMemory();
        int size = (int) ((lowRamDevice
                ? Math.max(12L * 1024 * 1024, Math.min(16L * 1024 * 1024, heap / 12))
                : Math.max(24L * 1024 * 1024, Math.min(64L * 1024 * 1024, heap / 10))));
        memoryCache = new LruBitmapCache(size);
        coverDir = new File(ctx.getCacheDir(), "capas");
        // A missing folder is only logged. Later writes into it then fail with an IOException from
        // FileOutputStream.
        if (!coverDir.isDirectory() && !coverDir.mkdirs()) {
            AppUtil.logInfo("capas: sem pasta de cache");
        }
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Resolves the disk file through buildDayScopedUrl of the current time. If the file is missing
     * and the URL failed under a minute ago, it fails fast. Otherwise it downloads and stamps a
     * new failure time on any error, wrapping runtime exceptions so callers handle only
     * IOException.
     */
    public final File ensureFile(String url) throws IOException {
        File file = new File(this.coverDir, PlaylistUtils2.buildDayScopedUrl(System.currentTimeMillis(), url));
        if (!file.isFile()) {
            Long last = this.urlFailures.get(url);
            if (last != null && System.currentTimeMillis() - last < FAIL_TTL_MS) {
                throw new IOException("imagem falhou há pouco");
            }
            try {
                download(file, url);
            } catch (IOException | RuntimeException e) {
                this.urlFailures.put(url, System.currentTimeMillis());
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
        // Refreshes the modification time on every use, so the disk file records recency.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public final void download(File file, String url) throws IOException {
        // Host policy for the connection, cached against the current server list.
        CatalogManager catalog = CatalogManager.getInstance(this.appContext);
        PanelConfig config = catalog.panelConfig;
        HostPolicy policy;
        // With no panel config loaded, a saved non-empty brand preference enables the policy with
        // no exclusions. Otherwise the policy is NONE.
        if (config == null) {
            String brand = catalog.appContext.getSharedPreferences("aparelho", 0).getString("painel_marca", "");
            if (brand != null && !brand.isEmpty()) {
                policy = new HostPolicy(true, new HashSet<>());
            } else {
                policy = HostPolicy.NONE;
            }
        } else {
            List<ServerEntry> servers = config.servers;
            Object[] cached = catalog.hostPolicyCache;
            // The cache is matched by identity of the servers list. Replacing config.servers
            // rebuilds it, but editing that list in place does not.
            if (cached != null && cached[0] == servers) {
                policy = (HostPolicy) cached[1];
            } else {
                Set<String> hosts = new HashSet<>();
                boolean global = false;
                for (ServerEntry entry : servers) {
                    // Any global entry enables the policy. The hosts of all other entries are
                    // collected as exclusions.
                    if (entry.isGlobal()) {
                        global = true;
                        continue;
                    }
                    List<String> addresses = entry.hasFixedHost()
                            ? Collections.singletonList(entry.host) : AppUtil.hostsOf(entry);
                    for (String address : addresses) {
                        String host = HostNames.normalize(address);
                        if (!host.isEmpty()) hosts.add(host);
                    }
                }
                policy = global ? new HostPolicy(true, hosts) : HostPolicy.NONE;
                catalog.hostPolicyCache = new Object[]{servers, policy};
            }
        }
        // The flag passed here is true only when the policy is enabled and the normalized URL is
        // not among the excluded hosts.
        // A stored "imagens_endereco" replaces the built-in metadata image address; empty keeps it.
        String images = appContext.getSharedPreferences("aparelho", 0).getString("imagens_endereco", "");
        // Crests sit on the panel host of the logo map, so a stored "logos_endereco" moves them with it.
        String logos = appContext.getSharedPreferences("aparelho", 0).getString("logos_endereco", "");
        HttpURLConnection con = MediaUtils2.openWithRedirects(!images.isEmpty() && url.startsWith(TmdbApi.IMAGE_BASE)
                        ? images + url.substring(TmdbApi.IMAGE_BASE.length())
                        : !logos.isEmpty() && url.startsWith("https://painel.example/")
                        ? new URL(new URL(logos), url.substring(22)).toString() : url,
                3,
                policy.enabled && !policy.excludedHosts.contains(HostNames.normalize(url)),
                new MultiRoleAdapter(26));
        try {
            int code = con.getResponseCode();
            if (code != 200) throw new IOException("capa respondeu " + code);
            // The thread id and nanoTime make the temp name unique, so concurrent downloads of the
            // same cover never share a partial file. The final name appears only through the
            // rename.
            File temp = new File(file.getPath() + '.' + Thread.currentThread().getId()
                    + '.' + System.nanoTime() + ".tmp");
            try (InputStream in = con.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                long total = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    total += n;
                    // Stops at 4 MiB. The catch below then deletes the partial temp file.
                    if (total > 4L * 1024 * 1024) throw new IOException("capa grande demais");
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                if (!temp.delete()) temp.deleteOnExit();
                throw e;
            }
            // Another thread finished this cover first, so its file is kept and this copy is
            // discarded.
            if (file.isFile()) {
                if (!temp.delete()) temp.deleteOnExit();
                return;
            }
            // A failed rename is tolerated when the target exists anyway, for example when a
            // concurrent download won the race.
            if (!temp.renameTo(file) && !file.isFile()) {
                throw new IOException("não troquei a capa");
            }
            // Trims the disk cache on the 20th, 40th and every further multiple of 20 successful
            // saves.
            if (saveCounter.incrementAndGet() % 20 == 0) {
                trimCache();
            }
            // Invalidation errors are swallowed, so a saved cover still counts as a successful
            // download.
            try {
                CatalogManager.getInstance(this.appContext).invalidateCover(hostOf(url));
            } catch (RuntimeException ignored) {
            }
        } finally {
            con.disconnect();
        }
    }

    /**
     * Reads the bounds first, without allocating pixels. A file that yields no size is deleted so
     * it is not decoded again.
     */
    public final Bitmap decodeCover(int w, int h, String url) throws IOException {
        File file = new File(this.coverDir, PlaylistUtils2.buildDayScopedUrl(System.currentTimeMillis(), url));
        if (!file.isFile()) {
            download(file, url);
        }
        file.setLastModified(System.currentTimeMillis());
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), op);
        if (op.outWidth <= 0 || op.outHeight <= 0) {
            if (!file.delete()) AppUtil.logInfo("capas: não apaguei arquivo ruim");
            throw new IOException("não é imagem");
        }
        // Picks the largest power of two that keeps both sides at least the requested size. For a
        // 1000×1500 file and a 200×300 request: scale 2 gives 500×750, which passes; scale 4 gives
        // 250×375, which passes; scale 8 would give 125 < 200, so the loop stops at 4.
        int scale = 1;
        while (op.outWidth / (scale * 2) >= w && op.outHeight / (scale * 2) >= h) {
            scale *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        boolean pinned = pinnedUrls.contains(url);
        // && binds before ||, so ARGB_8888 goes to PNGs under the first prefix, panel shields and
        // logos, and pinned URLs. Everything else decodes as RGB_565, which uses half the memory
        // and drops alpha.
        decodeOptions.inPreferredConfig = url.startsWith("https://image.tmdb.org/t/p/")
                && url.toLowerCase(Locale.ROOT).endsWith(".png")
                || url.startsWith(PANEL_URL_PREFIX + "escudos/")
                || url.startsWith(PANEL_URL_PREFIX + "logos/")
                || pinned ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
        // URLs under that first prefix skip the blank test entirely.
        if (bitmap != null && !url.startsWith("https://image.tmdb.org/t/p/")) {
            int[] samples = sampleColors(bitmap);
            boolean pinnedNow = pinnedUrls.contains(url);
            if (samples.length != 0) {
                int opaque = 0;
                int minLuma = 255;
                int maxLuma = 0;
                for (int c : samples) {
                    // Alpha of 0x20 or more counts as opaque. Luma uses the Rec. 709 weights.
                    if ((c >>> 24) >= 0x20) {
                        opaque++;
                        int luma = (int) Math.round((c & 0xFF) * 0.0722
                                + (((c >> 8) & 0xFF) * 0.7152 + ((c >> 16) & 0xFF) * 0.2126));
                        if (luma < minLuma) minLuma = luma;
                        if (luma > maxLuma) maxLuma = luma;
                    }
                }
                // Nearly transparent or flat images are refused; pinned images with
                // enough transparent area skip the luminance test.
                boolean blank = pinnedNow
                        ? opaque * 100 < samples.length
                        || (samples.length - opaque) * 10 < samples.length && maxLuma - minLuma < 8
                        : opaque < samples.length / 10 || maxLuma - minLuma < 8;
                if (blank) {
                    if (!file.delete()) AppUtil.logInfo("capas: não apaguei a capa vazia");
                    AppUtil.logInfo("capas: imagem vazia recusada (" + hostOf(url) + ")");
                    throw new IOException("capa vazia");
                }
            }
        }
        if (bitmap != null && pinned) {
            int[] edge = sampleColors(bitmap);
            if (edge.length != 0) {
                int visible = 0, dark = 0;
                long light = 0;
                for (int c : edge) {
                    // Samples with alpha below 0x40 are counted in dark, which here means mostly
                    // transparent.
                    if ((c >>> 24) < 0x40) {
                        dark++;
                        continue;
                    }
                    visible++;
                    int hi = Math.max((c >> 16) & 0xFF, Math.max((c >> 8) & 0xFF, c & 0xFF));
                    light += hi;
                }
                // Dark images with transparent areas get a light rounded backdrop.
                if (visible * 100 >= edge.length * 3
                        && dark * 100 >= edge.length * 15
                        && light / visible < 80) {
                    // The border is 8% of the longer side, at least 2 px. A 200×100 image gets 16
                    // px, making the frame 232×132 with corner radius 0.18×132 ≈ 23.8.
                    int b = Math.max(2, Math.round(Math.max(bitmap.getWidth(), bitmap.getHeight()) * 0.08f));
                    Bitmap framed;
                    try {
                        framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * b,
                                bitmap.getHeight() + 2 * b, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError ignored) {
                        // If there is no memory for the frame, the unframed bitmap is returned
                        // instead of failing the load.
                        return bitmap;
                    }
                    Canvas hud = new Canvas(framed);
                    Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
                    bg.setColor(0xFFE9EAEE);
                    float rx = Math.min(framed.getWidth(), framed.getHeight()) * 0.18f;
                    hud.drawRoundRect(new RectF(0, 0,
                            framed.getWidth(), framed.getHeight()), rx, rx, bg);
                    hud.drawBitmap(bitmap, b, b, null);
                    // The source is recycled only after it has been drawn into the frame.
                    bitmap.recycle();
                    bitmap = framed;
                }
            }
        }
        return bitmap;
    }

    /**
     * The limit is (free space + used)/20, clamped to 20–120 MiB, and trimming goes down to 75% of
     * it. For example, 1 GiB free plus 100 MiB used gives about 56 MiB, so deletion proceeds in
     * comparator order until usage drops to about 42 MiB. Files that fail to delete still count as
     * used.
     */
    public final void trimCache() {
        File[] files = coverDir.listFiles();
        if (files == null) return;
        long used = 0;
        for (File f : files) used += f.length();
        long usable = coverDir.getUsableSpace();
        long budget = diskUsage();
        long limit = Math.max(20L * 1024 * 1024,
                Math.min(120L * 1024 * 1024, (usable + budget) / 20));
        if (used <= limit) return;
        long target = limit * 3 / 4;
        Arrays.sort(files, new SortComparator2(16));
        for (File f : files) {
            if (used <= target) break;
            long len = f.length();
            if (f.delete()) used -= len;
        }
    }

    /**
     * Reads cell centres of a 12×18 grid. For a width of 120, column 0 samples x = 120/24 = 5. A
     * zero-sized bitmap yields an empty array.
     */
    public static int[] sampleColors(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w <= 0 || h <= 0) return new int[0];
        final int cols = 12, rows = 18;
        int[] colors = new int[cols * rows];
        int k = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int px = Math.min(w - 1, ((2 * x + 1) * w) / (cols * 2));
                int py = Math.min(h - 1, ((2 * y + 1) * h) / (rows * 2));
                colors[k++] = bitmap.getPixel(px, py);
            }
        }
        return colors;
    }

    /**
     * Runs only on API 24 and later, and only for bitmaps that are not recycled.
     */
    public static void prepareBitmap(Bitmap b) {
        if (b != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !b.isRecycled()) {
            b.prepareToDraw();
        }
    }

    /**
     * The width goes through the same scaleIfLarge as load, so the key matches the one that load
     * stored.
     */
    public final Bitmap getCached(int widthPx, String url) {
        widthPx = MediaUtils2.scaleIfLarge(widthPx, lowRamDevice);
        if (url.isEmpty()) return null;
        String key = url + '@' + widthPx;
        return memoryCache.get(key);
    }

    /**
     * When the width is reduced, the height follows proportionally: 400×600 scaled to 300 wide
     * becomes 300×450. A memory hit calls the callback at once on the caller's thread and never
     * runs completed. An empty URL or a recent failure posts only completed to the main thread.
     */
    public final void load(String url, int reqWidth, int reqHeight, BitmapCallback callback, Runnable completed) {
        int scaled = MediaUtils2.scaleIfLarge(reqWidth, lowRamDevice);
        if (scaled != reqWidth) {
            reqHeight = Math.max(1, Math.round(reqHeight * ((float) scaled / reqWidth)));
        }
        if (url.isEmpty()) {
            if (completed != null) mainHandler.post(completed);
            return;
        }
        String key = url + '@' + scaled;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            callback.onBitmapLoaded(cached);
            return;
        }
        Long failedAt = urlFailures.get(url);
        Long hostFailed = hostFailures.get(hostOf(url));
        long now = System.currentTimeMillis();
        if ((failedAt != null && now - failedAt < FAIL_TTL_MS)
                || (hostFailed != null && now - hostFailed
                < (url.startsWith(PANEL_URL_PREFIX) ? FAIL_TTL_MS : HOST_FAIL_TTL_MS))) {
            if (completed != null) mainHandler.post(completed);
            return;
        }
        synchronized (pendingLoads) {
            List<CallbackPair> list = pendingLoads.get(key);
            if (list != null) {
                list.add(new CallbackPair(callback, completed));
                return;
            }
            list = new ArrayList<>();
            list.add(new CallbackPair(callback, completed));
            pendingLoads.put(key, list);
        }
        idleCallbackPending = true;
        executor.execute(new ImageLoadTask(this, key, url, scaled, reqHeight, 0));
    }

    /**
     * The URL is registered before the load starts, so decodeCover already treats it as pinned.
     */
    public final void loadPinned(String url, int reqWidth, int reqHeight, BitmapCallback callback, Runnable completed) {
        if (url != null && !url.isEmpty()) {
            pinnedUrls.add(url);
        }
        load(url, reqWidth, reqHeight, callback, completed);
    }

    /**
     * Prefetches without a caller callback and gives up quietly on a cache hit, a blocked host,
     * pending work or a full backlog. The pending check here is only a shortcut; enqueue repeats
     * it under the lock.
     */
    public final void prefetch(int widthPx, int heightPx, String url) {
        int scaled = MediaUtils2.scaleIfLarge(widthPx, lowRamDevice);
        if (scaled != widthPx) heightPx = Math.max(1, Math.round(heightPx * ((float) scaled / widthPx)));
        if (url.isEmpty() || memoryCache.get(url + '@' + scaled) != null) return;
        Long failed = hostFailures.get(hostOf(url));
        if (failed != null && System.currentTimeMillis() - failed
                < (url.startsWith(PANEL_URL_PREFIX) ? FAIL_TTL_MS : HOST_FAIL_TTL_MS)) return;
        synchronized (pendingLoads) {
            if (pendingLoads.containsKey(url + '@' + scaled)) return;
        }
        if (queue.size() >= PRELOAD_BACKLOG_HIGH) return;
        enqueue(url, scaled, heightPx, null);
    }

    /**
     * Same as prefetch, but a bitmap already in memory is prepared for drawing, and new work
     * carries a MultiRoleAdapter(27) completion.
     */
    public final void preload(int widthPx, int heightPx, String url) {
        int scaled = MediaUtils2.scaleIfLarge(widthPx, lowRamDevice);
        if (scaled != widthPx) heightPx = Math.max(1, Math.round(heightPx * ((float) scaled / widthPx)));
        if (url.isEmpty()) return;
        Bitmap cached = memoryCache.get(url + '@' + scaled);
        if (cached != null) {
            prepareBitmap(cached);
            return;
        }
        Long failed = hostFailures.get(hostOf(url));
        if (failed != null && System.currentTimeMillis() - failed
                < (url.startsWith(PANEL_URL_PREFIX) ? FAIL_TTL_MS : HOST_FAIL_TTL_MS)) return;
        synchronized (pendingLoads) {
            if (pendingLoads.containsKey(url + '@' + scaled)) return;
        }
        if (queue.size() >= PRELOAD_BACKLOG_HIGH) return;
        enqueue(url, scaled, heightPx, new MultiRoleAdapter(27));
    }

    /**
     * Also skips URLs that failed within the last minute. When no completion is given, the key is
     * registered with an empty callback list. offerLast puts the task straight onto the queue
     * without going through execute, so no worker would start on its own; prestarting the core
     * threads guarantees someone drains it.
     */
    public final void enqueue(String url, int reqWidth, int reqHeight, MultiRoleAdapter completed) {
        String key = url + '@' + reqWidth;
        Long failedAt = urlFailures.get(url);
        if (failedAt != null && System.currentTimeMillis() - failedAt < FAIL_TTL_MS) return;
        synchronized (pendingLoads) {
            if (pendingLoads.containsKey(key)) return;
            List<CallbackPair> list = new ArrayList<>();
            if (completed != null) list.add(new CallbackPair(completed, null));
            pendingLoads.put(key, list);
        }
        executor.prestartAllCoreThreads();
        queue.offerLast(new ImageLoadTask(this, key, url, reqWidth, reqHeight, 1));
    }

    /**
     * Sums the file sizes in the folder, and returns 0 when the folder cannot be listed.
     */
    public final long diskUsage() {
        long bytes = 0;
        File[] files = coverDir.listFiles();
        if (files != null) {
            for (File f : files) bytes += f.length();
        }
        return bytes;
    }
}
