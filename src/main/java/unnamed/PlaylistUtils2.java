/*
 * Small helpers shared by the screens and the catalogue engine: accessibility announcements,
 * metadata image addresses and sizes, calendar arithmetic, colour maths, light-mode detection,
 * text joining, host and account tags for the logs, category maps and locked file updates.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlaylistUtils2 {
    /** Labels of SearchPanelView's four sort orders, in sortChannels' order. */
    public static final String[] sortOptions = {"Mais recentes", "Nome (A–Z)", "Ano", "Nota"};
    /** Light mode as last detected; null until isLightMode runs (SimularReceiver clears it). */
    public static volatile Boolean lightModeCache;
    /** Stored frame-time samples as read by storedFluency; cleared after a new measurement. */
    public static volatile String cachedFluency;
    /** Set by SimularReceiver: true turns the warm-up off. */
    public static volatile boolean cachedFlag;
    /** Draw probe (SimularReceiver "quemDesenha"): frames counted until timestampCache. */
    public static volatile int counter;
    public static volatile long timestampCache;
    /** Result of the last isLowMemoryDevice check. */
    public static volatile boolean lowRamDevice;

    private PlaylistUtils2() {
    }

    // ------------------------------------------------------------ accessibility and views

    /** Speaks text through TalkBack when an accessibility service is on. */
    public static void announceAccessibility(View view, CharSequence text) {
        if (view == null || text == null || text.length() == 0) return;
        AccessibilityManager am = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null && am.isEnabled()) view.announceForAccessibility(text);
    }

    public static void scrollHorizontalTo(HorizontalScrollView view, int x, boolean animate) {
        if (animate) view.smoothScrollTo(x, view.getScrollY());
        else view.scrollTo(x, view.getScrollY());
    }

    public static void scrollVerticalTo(ScrollView view, int y, boolean animate) {
        if (animate) view.smoothScrollTo(view.getScrollX(), y);
        else view.scrollTo(view.getScrollX(), y);
    }

    // ------------------------------------------------------------ light mode

    public static SharedPreferences getPlayerPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("player_ajustes", 0);
    }

    /** Devices Android marks as low-RAM, or with under 1.5 GB (or SimularReceiver's override). */
    public static boolean isLowMemoryDevice(Context context) {
        long override = CatalogManager.memoryLimitOverride;
        boolean low;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (override > 0) {
            low = override < 1536L << 20;
        } else if (am == null) {
            low = false;
        } else {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            low = am.isLowRamDevice() || info.totalMem > 0 && info.totalMem < 1536L << 20;
        }
        lowRamDevice = low;
        return low;
    }

    /** Frame-time samples measured on this device ("18,17,20"), "" before any measurement. */
    public static String storedFluency(Context context) {
        String s = cachedFluency;
        if (s == null) {
            s = getPlayerPrefs(context).getString("fluidez_ms", "");
            cachedFluency = s;
        }
        return s;
    }

    /** One frame at the display's refresh rate, in whole milliseconds (17 at 60 Hz). */
    public static int fluencyLimitMs(Context context) {
        float rate = 60f;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm == null ? null : wm.getDefaultDisplay();
        if (d != null && d.getRefreshRate() >= 20f) rate = d.getRefreshRate();
        return Math.round(1000f / rate);
    }

    /** "modo_leve" 1 forces light mode, 2 forbids it; otherwise low memory or a slow measured GPU. */
    public static boolean isLightMode(Context context) {
        int mode = getPlayerPrefs(context).getInt("modo_leve", 0);
        if (mode == 1) return true;
        if (mode == 2) return false;
        Boolean cached = lightModeCache;
        if (cached != null) return cached;
        boolean light = isLowMemoryDevice(context)
                || MediaUtils2.compareToThreshold(MediaUtils2.parseIntList(storedFluency(context)), fluencyLimitMs(context)) == 2;
        lightModeCache = light;
        return light;
    }

    // ------------------------------------------------------------ images

    /** Metadata image address for a path such as "/abc.jpg" at a size such as "w342"; full URLs pass. */
    public static String imageUrl(String path, String size) { return TmdbApi.imageUrl(path, size); }

    public static String posterUrl(String path, String size) { return imageUrl(path, size); }

    private static String widthStep(int px) {
        return px <= 92 ? "w92" : px <= 154 ? "w154" : px <= 185 ? "w185" : px <= 342 ? "w342" : px <= 500 ? "w500" : "w780";
    }

    /** Poster size for grids: about a seventh of the screen width (a fifth on narrow screens). */
    public static String posterWidth(int screenWidth, boolean narrow) { return widthStep(screenWidth / (narrow ? 5 : 7)); }

    /** Poster size for the big poster of a detail page: about a quarter of the screen. */
    public static String imageWidthFor(int screenWidth, boolean narrow) { return widthStep(screenWidth / (narrow ? 3 : 4)); }

    /** Backdrop size: w780 on screens up to 1280 px or with reduced motion, w1280 above. */
    public static String backdropSize(int screenWidth, boolean reduceMotion) {
        return reduceMotion || screenWidth <= 1280 ? "w780" : "w1280";
    }

    /** Logo box inside a card: at most 60% of the width and 40% of the height, never under 24 dp. */
    public static int[] logoSize(int width, int height, float density) {
        int min = Math.round(24 * density);
        return new int[]{Math.max(min, width * 6 / 10), Math.max(min, height * 4 / 10)};
    }

    /** Chip width, chip height, gap and top margin for a card of the given size. */
    public static int[] computeRingSizes(int width, int height, float density) {
        int chipH = Math.max(Math.round(20 * density), height / 8);
        int chipW = Math.max(chipH * 2, width / 3);
        int gap = Math.max(1, Math.round(4 * density));
        return new int[]{chipW, chipH, gap, Math.max(gap, height / 20)};
    }

    public static boolean isLogoUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://")) && s.length() < 500 && !s.contains(" ");
    }

    /** Cover file name: a day stamp and a hash of the URL, so a cover is fetched again once a day. */
    public static String buildDayScopedUrl(long nowMillis, String url) {
        long day = nowMillis / 86_400_000L;
        return day + "_" + AppUtil.toHex(AppUtil.sha256(url)).substring(0, 24);
    }

    // ------------------------------------------------------------ colours

    public static int blendColors(int base, int overlay) {
        float a = Color.alpha(overlay) / 255f;
        int r = Math.round(Color.red(overlay) * a + Color.red(base) * (1 - a));
        int g = Math.round(Color.green(overlay) * a + Color.green(base) * (1 - a));
        int b = Math.round(Color.blue(overlay) * a + Color.blue(base) * (1 - a));
        return Color.argb(Color.alpha(base), r, g, b);
    }

    /** One sRGB channel (0..255) in linear light (0..1). */
    public static double srgbToLinear(int c) {
        double v = c / 255.0;
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    // ------------------------------------------------------------ dates

    /** Days since 1970-01-01 of a civil date (proleptic Gregorian). */
    public static int daysFromCivil(int y, int m, int d) {
        y -= m <= 2 ? 1 : 0;
        int era = (y >= 0 ? y : y - 399) / 400;
        int yoe = y - era * 400;
        int doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    private static int[] civilFromDays(int z) {
        z += 719468;
        int era = (z >= 0 ? z : z - 146096) / 146097;
        int doe = z - era * 146097;
        int yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        int y = yoe + era * 400;
        int doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        int mp = (5 * doy + 2) / 153;
        int d = doy - (153 * mp + 2) / 5 + 1;
        int m = mp + (mp < 10 ? 3 : -9);
        return new int[]{y + (m <= 2 ? 1 : 0), m, d};
    }

    public static int yearFromDays(int days) { return civilFromDays(days)[0]; }

    /** "yyyy-mm-dd" of a day number. */
    public static String formatDate(int days) {
        int[] c = civilFromDays(days);
        return String.format(Locale.ROOT, "%04d-%02d-%02d", c[0], c[1], c[2]);
    }

    public static boolean isValidDate(int y, int m, int d) {
        if (y < 1800 || y > 2200 || m < 1 || m > 12 || d < 1) return false;
        int[] len = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean leap = y % 4 == 0 && (y % 100 != 0 || y % 400 == 0);
        return d <= (m == 2 && leap ? 29 : len[m - 1]);
    }

    // ------------------------------------------------------------ text

    public static String join(String sep, Collection<?> parts) {
        StringBuilder b = new StringBuilder();
        for (Object p : parts) {
            if (p == null || p.toString().isEmpty()) continue;
            if (b.length() > 0) b.append(sep);
            b.append(p);
        }
        return b.toString();
    }

    public static String joinStrings(String sep, Collection<?> parts) { return join(sep, parts); }

    public static boolean isAllDigits(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
        return true;
    }

    /** IMDb ids look like "tt" and 7 or more digits. */
    public static boolean isImdbId(String s) {
        return s != null && s.length() >= 9 && s.length() <= 12 && s.startsWith("tt") && isAllDigits(s.substring(2));
    }

    public static String normalizeTitle(String s) { return TitleParser.normalizeTitle(s); }

    /** Search keys of a list name: the normalized name and each of its words of 3+ letters. */
    public static ArrayList<String> buildSearchKeys(String name) {
        ArrayList<String> out = new ArrayList<>();
        String n = TitleParser.normalizeTitle(name);
        if (n.isEmpty()) return out;
        out.add(n.replace(" ", ""));
        for (String w : n.split(" ")) if (w.length() >= 3 && !out.contains(w)) out.add(w);
        return out;
    }

    /** Replaces "{key}" markers in a stored address with the list's keys, in order. */
    public static String expandPlaceholders(String text, List<String> keys) {
        String out = text;
        for (int i = 0; i < keys.size(); i++) out = out.replace("{" + i + "}", keys.get(i));
        return out;
    }

    /** "Pacote Coleção" gives "Pacote": a saga name without the collection word, for the search. */
    public static String cleanCollectionName(String name) {
        if (name == null) return "";
        return name.replaceAll("(?i)\\b(cole[cç][aã]o|collection|saga|trilogia|duologia)\\b", " ")
                .replaceAll("[:\\-–]+\\s*$", "").replaceAll("\\s{2,}", " ").trim();
    }

    public static String buildCollectionSearchUrl(String name) {
        return TmdbApi.buildUrl("/search/collection", "query", name);
    }

    /** The live stream container setting as the settings screen shows it. */
    public static String describeStreamType(String format) {
        return "m3u8".equals(format) ? "HLS (m3u8)" : "MPEG-TS (ts)";
    }

    /** "1920x1080" gives "1080p", 3840 wide gives "4K"; "" when unknown. */
    public static String formatResolution(int width, int height) {
        if (width <= 0 || height <= 0) return "";
        int lines = Math.min(width * 9 / 16, height);
        if (width >= 3200 || lines >= 2000) return "4K";
        if (lines >= 1000) return "1080p";
        if (lines >= 700) return "720p";
        if (lines >= 470) return "480p";
        return lines + "p";
    }

    /** Quality words of a name as a level: 4 for 4K, 3 for full HD, 2 for HD, 1 for SD, 0 unknown. */
    public static int qualityFromName(String s) {
        String t = s == null ? "" : s.toUpperCase(Locale.ROOT);
        if (t.contains("4K") || t.contains("UHD") || t.contains("2160")) return 4;
        if (t.contains("FHD") || t.contains("1080")) return 3;
        if (t.contains("HD") || t.contains("720")) return 2;
        if (t.contains("SD") || t.contains("480")) return 1;
        return 0;
    }

    /** The measured resolution wins over the name's quality words. */
    public static int resolutionLevel(String resolution, String quality) {
        int r = qualityFromName(resolution);
        return r > 0 ? r : qualityFromName(quality);
    }

    /** "1,2 s" between two elapsed-realtime instants. */
    public static String formatDelay(long from, long to) {
        long ms = Math.max(0, to - from);
        return String.format(new Locale("pt", "BR"), "%.1f s", ms / 1000.0);
    }

    /** Label of the skip button: "Pular em 3" while counting, "Pular" at the end. */
    public static String skipLabel(int kind, int seconds) {
        String what = kind == 1 ? "abertura" : kind == 2 ? "recapitulação" : "créditos";
        return seconds > 0 ? "Pular " + what + " (" + seconds + ")" : "Pular " + what;
    }

    // ------------------------------------------------------------ hosts and keys

    /** "http://a.b:8080/x" gives "a.b:8080"; the input itself when it is no URL. */
    public static String hostOnly(String url) {
        if (url == null) return "";
        try {
            URI u = new URI(url.trim());
            if (u.getHost() == null) return url.trim();
            return u.getPort() > 0 ? u.getHost() + ":" + u.getPort() : u.getHost();
        } catch (Exception e) {
            return url.trim();
        }
    }

    /** Host name in lower case, "" when there is none. */
    public static String extractHost(String url) {
        if (url == null) return "";
        try {
            String h = new URI(url.trim()).getHost();
            return h == null ? "" : h.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "";
        }
    }

    /** A short, non-reversible tag of an account for the logs: 6 hex digits of its hash. */
    public static String accountTag(String kind, String... parts) {
        StringBuilder b = new StringBuilder(kind);
        for (String p : parts) b.append('|').append(p == null ? "" : p);
        return AppUtil.toHex(AppUtil.sha256(b.toString())).substring(0, 6);
    }

    /** Key of a panel list derived from an M3U list (same account, another kind). */
    public static String dimensionKey(String key) { return PlaylistParser.sha256Prefix("painel|" + key); }

    /** True when key names itemKey directly or through a saved alias. */
    public static boolean matchesAlias(String key, String itemKey, ApiCallbackAdapter aliases) {
        if (key.equals(itemKey)) return true;
        String resolved = aliases == null ? null : aliases.resolve(itemKey);
        return resolved != null && resolved.equals(key);
    }

    // ------------------------------------------------------------ category maps and files

    /** "id\tname" lines into a map, in file order. */
    public static HashMap<String, String> toCategoryMap(String text) {
        HashMap<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String line : text.split("\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) map.put(line.substring(0, tab), line.substring(tab + 1));
        }
        return map;
    }

    /** The server's names win; categories the server no longer lists keep their saved names. */
    public static HashMap mergeMaps(HashMap fresh, HashMap saved) {
        HashMap out = new HashMap(saved);
        out.putAll(fresh);
        return out;
    }

    public static HashMap<String, String> readCacheMap(File file) {
        try {
            return toCategoryMap(new String(MediaUtils2.readFileBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new HashMap<>();
        }
    }

    /** "key=value" lines of a list folder's meta.txt. */
    public static HashMap<String, String> readMetaMap(File dir) {
        HashMap<String, String> map = new HashMap<>();
        try (BufferedReader r = openUtf8Reader(new File(dir, "meta.txt"))) {
            String line;
            while ((line = r.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        } catch (IOException e) {
            return map;
        }
        return map;
    }

    public static BufferedReader openUtf8Reader(File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 65536);
    }

    /** A text file of the app's files folder, "" when missing. */
    public static String readFileText(Context context, String name) {
        File f = new File(context.getFilesDir(), name);
        try {
            return f.isFile() ? new String(MediaUtils2.readFileBytes(f), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** Rewrites a files-folder text file through editor while holding a file lock. */
    public static boolean updateLockedFile(Context context, String name, UrlSigner2 editor) {
        return updateLocked(context, name, editor::resolve);
    }

    public static boolean updateLockedFile(Context context, String name, FileEditor editor) {
        return updateLocked(context, name, editor::edit);
    }

    private interface Edit {
        String apply(String text);
    }

    private static synchronized boolean updateLocked(Context context, String name, Edit edit) {
        File file = new File(context.getFilesDir(), name);
        File lockFile = new File(context.getFilesDir(), name + ".trava");
        try (FileOutputStream lockStream = new FileOutputStream(lockFile); FileLock ignored = lockStream.getChannel().lock()) {
            String before = file.isFile() ? new String(MediaUtils2.readFileBytes(file), StandardCharsets.UTF_8) : "";
            String after = edit.apply(before);
            if (after == null || after.equals(before)) return false;
            File tmp = new File(file.getPath() + ".tmp");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                w.write(after);
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            AppUtil.logInfo("arquivo " + name + ": não atualizei (" + e.getMessage() + ")");
            return false;
        }
    }
}
