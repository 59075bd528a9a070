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
import java.util.Iterator;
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

    /** Draw probe: appends the shown views under view (class, size), indented by depth, at most 200. */
    public static void dumpViewTree(View view, StringBuilder out, int[] count, int depth) {
        if (view.getVisibility() != View.VISIBLE || ++count[0] > 200) return;
        out.append('\n');
        for (int i = 0; i < depth; i++) out.append("  ");
        out.append(view.getClass().getSimpleName()).append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dumpViewTree(group.getChildAt(i), out, count, depth + 1);
        }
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

    /**
     * Ids of the collections in a /search/collection reply whose name, without the collection word,
     * is the given name; excludeId is left out.
     */
    public static ArrayList parseSearchResults(java.io.Reader reader, String name, int excludeId) throws IOException {
        ArrayList ids = new ArrayList();
        String wanted = normalizeTitle(name);
        JsonReader json = new JsonReader(reader);
        if (!json.isBeginObject()) throw new TmdbResponseException("resposta sem objeto");
        json.beginObject();
        while (json.hasNext()) {
            if (!json.nextName().equals("results") || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            while (json.hasNext()) {
                if (!json.isBeginObject()) {
                    json.skipValue();
                    continue;
                }
                int id = 0;
                String found = "";
                json.beginObject();
                while (json.hasNext()) {
                    String key = json.nextName();
                    if (!json.isPrimitiveValue()) {
                        json.skipValue();
                        continue;
                    }
                    String value = json.nextValueString();
                    if (key.equals("id")) id = MediaUtils2.parseIntSafe(value);
                    else if (key.equals("name") && value != null) found = value;
                }
                json.endObject();
                if (id > 0 && id != excludeId && !wanted.isEmpty()
                        && normalizeTitle(cleanCollectionName(found)).equals(wanted)) ids.add(id);
            }
            json.endArray();
        }
        json.endObject();
        return ids;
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
        // Kind 0 offers nothing: the empty text hides the button.
        if (kind == 0) return "";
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

    /**
     * True when key names itemKey directly or both name the same live channel in the alias view
     * (CatalogManager.createIndexView: channel ids and normalized names to ids).
     */
    public static boolean matchesAlias(String key, String itemKey, ApiCallbackAdapter aliases) {
        if (key.equals(itemKey)) return true;
        Map index = aliases == null ? null : (Map) aliases.target;
        if (index == null || itemKey == null) return false;
        Object a = index.containsKey(key) ? index.get(key) : index.get(TitleParser.normalizeTitle(key));
        Object b = index.containsKey(itemKey) ? index.get(itemKey) : index.get(TitleParser.normalizeTitle(itemKey));
        return a != null && a.equals(b);
    }

    /** Takes out of list (channel names) every entry that names the same channel as name. */
    public static void removeMatching(List list, String name, ApiCallbackAdapter aliases) {
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            if (matchesAlias((String) it.next(), name, aliases)) it.remove();
        }
    }

    // ------------------------------------------------------------ lists, quality, geometry

    /** The first n items (a copy). */
    public static ArrayList take(List items, int n) {
        return new ArrayList(items.subList(0, Math.max(0, Math.min(n, items.size()))));
    }

    /** The same catalogue title (by key), for reusing a grid cell. */
    public static boolean sameChannel(FilterState a, FilterState b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return ProgressStore.cacheKey(a).equals(ProgressStore.cacheKey(b));
    }

    /** The category panel's orders (sortOptions): newest, name, year, rating. */
    public static ArrayList sortChannels(List items, int order) {
        ArrayList<FilterState> out = new ArrayList<>(items);
        switch (order) {
            case 1:
                Collections.sort(out, (x, y) -> x.name.compareToIgnoreCase(y.name));
                break;
            case 2:
                Collections.sort(out, (x, y) -> Integer.compare(y.count, x.count));
                break;
            case 3:
                Collections.sort(out, (x, y) -> Double.compare(ratingOf(y), ratingOf(x)));
                break;
            default:
                Collections.sort(out, (x, y) -> Long.compare(y.timestamp, x.timestamp));
        }
        return out;
    }

    private static double ratingOf(FilterState f) {
        try {
            return Double.parseDouble(f.query.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Accessibility order: the first size views are ordered top to bottom, then left to right, by
     * their place on screen, and each points to the next for traversal.
     */
    public static void removeCoveredViews(android.view.ViewGroup parent, ArrayList<View> views, int size) {
        int n = Math.min(size, views.size());
        ArrayList<View> sorted = new ArrayList<>(views.subList(0, n));
        int[] a = new int[2], b = new int[2];
        Collections.sort(sorted, (x, y) -> {
            x.getLocationOnScreen(a);
            y.getLocationOnScreen(b);
            return a[1] != b[1] ? Integer.compare(a[1], b[1]) : Integer.compare(a[0], b[0]);
        });
        for (int i = 0; i + 1 < sorted.size(); i++) {
            View next = sorted.get(i + 1);
            if (next.getId() == View.NO_ID) next.setId(View.generateViewId());
            sorted.get(i).setAccessibilityTraversalBefore(next.getId());
        }
    }

    /** Quality names by level (see qualityFromName). */
    public static final String[] qualityLabels = {"", "SD", "HD", "Full HD", "4K"};

    /** "1920x1080" (or "1920×1080") as {width, height}; null when it does not read. */
    public static int[] parseResolution(String s) {
        if (s == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{3,4})\\s*[x×X]\\s*(\\d{3,4})").matcher(s);
        if (!m.find()) return null;
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Level of a frame size: 4 for 4K, 3 for full HD, 2 for HD, 1 below. */
    public static int sizeCategory(int width, int height) {
        int lines = Math.min(height, width * 9 / 16 + 8);
        return width >= 3200 || lines >= 2000 ? 4 : lines >= 1000 ? 3 : lines >= 700 ? 2 : 1;
    }

    /** The quality label of a frame size ("Full HD"), "" when unknown. */
    public static String qualityLabel(int width, int height) {
        return width <= 0 || height <= 0 ? "" : qualityLabels[sizeCategory(width, height)];
    }

    /** Width and height of a PNG, GIF or JPEG from its first bytes; null when not found. */
    public static int[] parseDimensions(byte[] b, int n) {
        if (n >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{readInt(b, 16), readInt(b, 20)};
        }
        if (n >= 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return new int[]{(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
        }
        if (n >= 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < n) {
                if ((b[i] & 0xff) != 0xff) return null;
                int marker = b[i + 1] & 0xff;
                int len = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    return new int[]{(b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff), (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff)};
                }
                i += 2 + len;
            }
        }
        return null;
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    /** {start, end} of one skip segment, in milliseconds. */
    public static LongPair parseTimeRange(JsonReader reader) throws IOException {
        long start = -1, end = -1;
        if (!reader.isBeginObject()) {
            reader.skipValue();
            return null;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String k = reader.nextName();
            if (!reader.isPrimitiveValue()) {
                reader.skipValue();
                continue;
            }
            String v = reader.nextValueString();
            try {
                long ms = Math.round(Double.parseDouble(v) * 1000);
                if ("start".equals(k) || "inicio".equals(k)) start = ms;
                else if ("end".equals(k) || "fim".equals(k)) end = ms;
            } catch (NumberFormatException | NullPointerException e) {
                // a field that is not a number leaves the bound unset
            }
        }
        reader.endObject();
        return start >= 0 && end > start ? new LongPair(start, end) : null;
    }

    /** Where the credits start (ms), from the post-credits or outro segment; -1 when unknown. */
    public static long estimateStartTime(TrackSet info, long duration) {
        if (info == null) return -1;
        LongPair seg = info.fourth != null ? info.fourth : info.third;
        if (seg == null || seg.first <= 0 || duration > 0 && seg.first >= duration) return -1;
        return seg.first;
    }

    /** The ball's centre patch (StarMaskDrawable): a pentagon of unit-circle points, top corner first. */
    public static float[] starOutline() {
        return pentagon(0, 0, 0.4, -Math.PI / 2);
    }

    /** Patch i of the ball's edge (StarMaskDrawable reads five points): a pentagon past outline point i, first corner facing it. */
    public static float[] starLimb(int i) {
        double a = -Math.PI / 2 + (i % 5) * 2 * Math.PI / 5;
        return pentagon(Math.cos(a), Math.sin(a), 0.42, a + Math.PI);
    }

    /** Five corners {x0, y0, ..., x4, y4} around (cx, cy), the first at angle first. */
    static float[] pentagon(double cx, double cy, double r, double first) {
        float[] p = new float[10];
        for (int k = 0; k < 5; k++) {
            p[2 * k] = (float) (cx + r * Math.cos(first + k * 2 * Math.PI / 5));
            p[2 * k + 1] = (float) (cy + r * Math.sin(first + k * 2 * Math.PI / 5));
        }
        return p;
    }

    /** The lists' AES key in the Android key store ("nortavo-listas"), null when there is none. */
    public static javax.crypto.SecretKey loadSecretKey() {
        try {
            java.security.KeyStore ks = java.security.KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            java.security.Key key = ks.getKey("nortavo-listas", null);
            return key instanceof javax.crypto.SecretKey ? (javax.crypto.SecretKey) key : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A team name as follow keys compare it: normalized, without club prefixes or suffixes. */
    public static String normalizeTeam(String name) {
        String n = TitleParser.normalizeTitle(name);
        n = n.replaceAll("^(ec|sc|se|cr|fc|ac|clube|club|sport|esporte) ", "").replaceAll(" (fc|ec|sc|sp|rj|mg|rs|pr|ba|pe)$", "");
        return n.trim();
    }

    /** "UEFA Champions League" shows as "Champions League". */
    public static String stripUefaPrefix(String competition) {
        if (competition == null) return "";
        return competition.replaceFirst("(?i)^uefa\\s+", "").trim();
    }

    /** A broadcaster's name as shown: without quality tags such as "HD" or "FHD". */
    public static String channelDisplayName(String title) {
        if (title == null) return "";
        return title.replaceAll("(?i)\\s*\\b(hd|fhd|uhd|4k|sd|h265|hevc)\\b", "").replaceAll("\\s{2,}", " ").trim();
    }

    /**
     * Rewrites the recent channels text ("name\tgroup\tlist" lines, newest first): the entry
     * becomes the first, repeats go away, and at most 20 stay.
     */
    public static String updateRecentEntry(String text, String name, String group, String list) {
        String entry = name + "\t" + (group == null ? "" : group) + "\t" + (list == null ? "" : list);
        ArrayList<String> out = new ArrayList<>();
        out.add(entry);
        if (text != null) for (String line : text.split("\n")) {
            if (line.isEmpty() || line.startsWith(name + "\t")) continue;
            if (out.size() >= 20) break;
            out.add(line);
        }
        return join("\n", out);
    }


    // ------------------------------------------------------------ games

    /** The game row has results to show (finished games of the teams). */
    public static boolean hasFinishedGames(Section match) { return !match.results.isEmpty(); }

    /** The row offers the teams' reminder (1 off, 2 on). */
    public static boolean hasReminder(Section match) { return match.reminderState > 0; }

    /** The row is tied to one team (its page can open). */
    public static boolean hasTeamAlias(Section match) { return match.team != null; }

    /** A broadcaster button: its name and, when given, where it shows the game. */
    public static String channelLabel(MediaCollection route) {
        String name = channelDisplayName(route.title);
        return route.extra == null || route.extra.isEmpty() ? name : name + " \u00b7 " + route.extra;
    }

    /**
     * One game line per game of a day: the broadcasters /jogos names that the user's lists carry
     * (their channel titles through the index) become the line's routes; the others, when
     * includeExtra, are only named. A game that has not started can get a reminder.
     */
    public static ArrayList buildGameGroups(ArrayList games, long now, TitleIndex index, boolean includeExtra) {
        ArrayList out = new ArrayList();
        for (Object o : games) {
            Game game = (Game) o;
            Section section = new Section();
            section.game = game;
            // The line's standings key (MatchCallbacks.openGameTable); the game itself goes by game.id.
            section.key = CompetitionParser.idForAlias(game.competition);
            section.team = new TeamRecord();
            section.team.name = game.competition;
            section.state = "FT".equals(game.status) ? 2 : "LIVE".equals(game.status) || "HT".equals(game.status) ? 0 : 1;
            section.reminder = now < game.startsAt;
            for (Object c : game.channels) {
                String name = (String) c;
                ArrayList titles = channelTitlesFor(index, name);
                if (!titles.isEmpty()) section.channels.add(new MediaCollection(name, titles, false, false, ""));
                else if (includeExtra) {
                    section.extraChannels.add(new MediaCollection(name, new ArrayList(), false, false, ""));
                    section.names.add(name);
                }
            }
            section.collections.addAll(section.channels);
            out.add(section);
        }
        return out;
    }

    /** Titles of the user's channels for a broadcaster name: the same channel, else (a bare brand such as "Premiere") all of the brand. */
    public static ArrayList channelTitlesFor(TitleIndex index, String name) {
        ArrayList out = new ArrayList();
        if (index == null || name == null) return out;
        String clean = ChannelNameUtils.cleanName(name);
        List hits = (List) index.byKey.get(ChannelNameUtils.removeSpaces(clean));
        if (hits != null) for (Object i : hits) out.add(((List) index.originals).get((Integer) i));
        List brand = out.isEmpty() && !clean.isEmpty() && clean.equals(ChannelNameUtils.matchChannelAlias(clean)) ? (List) index.candidates.get(clean) : null;
        if (brand != null) out.addAll(brand);
        return out;
    }

    /** Today's lines under Agora, Mais tarde and Encerrados (finished ones only with showAll); tomorrow's in one group. */
    public static ArrayList groupMatches(ArrayList sections, boolean tomorrow, boolean showAll) {
        ScheduleTab[] tabs = tomorrow ? new ScheduleTab[]{new ScheduleTab(1, "Amanhã")} : new ScheduleTab[]{new ScheduleTab(0), new ScheduleTab(1), new ScheduleTab(2)};
        for (Object o : sections) {
            Section section = (Section) o;
            if (tomorrow) tabs[0].channels.add(section);
            else if (section.state < 2 || showAll) tabs[section.state].channels.add(section);
        }
        ArrayList out = new ArrayList();
        for (ScheduleTab tab : tabs) {
            tab.channels.sort((a, b) -> a.game.startsAt != b.game.startsAt ? Long.compare(a.game.startsAt, b.game.startsAt) : a.game.title.compareTo(b.game.title));
            if (!tab.channels.isEmpty()) out.add(tab);
        }
        return out;
    }

    /** The games of today and tomorrow where a followed team plays, by day, by time or by name. */
    public static ArrayList buildMatchGroups(ArrayList today, ArrayList tomorrow, java.util.HashSet favorites, boolean sortByName) {
        ArrayList out = new ArrayList();
        ArrayList[] days = {today, tomorrow};
        String[] labels = {"Hoje", "Amanhã"};
        for (int d = 0; d < 2; d++) {
            if (days[d] == null) continue;
            ScheduleTab tab = new ScheduleTab(d, labels[d]);
            for (Object o : days[d]) {
                Section section = (Section) o;
                if (favorites.contains(normalizeTeam(section.game.homeTeam)) || favorites.contains(normalizeTeam(section.game.awayTeam))) tab.channels.add(section);
            }
            tab.channels.sort(sortByName ? (a, b) -> a.game.title.compareTo(b.game.title) : (a, b) -> Long.compare(a.game.startsAt, b.game.startsAt));
            if (!tab.channels.isEmpty()) out.add(tab);
        }
        return out;
    }

    /** The selection of a target (a route index, -2/-3 a team) on card index of group day; the empty one when out of range. */
    public static EpisodeRef makeSelection(ArrayList groups, int day, int index, int target) {
        if (day < 0 || day >= groups.size() || index < 0 || index >= ((ScheduleTab) groups.get(day)).channels.size()) return MatchesView.emptySelection;
        return new EpisodeRef(target, day, index);
    }

    /**
     * The games header: first whether the day is the server's current answer, second the text
     * ("Atualizado às 23:58", with the loading or offline state); offsetMs turns UTC into the
     * schedule's local time (-3 h for Brasília).
     */
    public static android.util.Pair buildUpdateStatus(ChannelNoticeOption day, long now, int offsetMs) {
        if (day == null || day.schedule == null) return new android.util.Pair(false, day != null && day.loading ? "Carregando os jogos…" : "Jogos indisponíveis agora");
        long at = DateParser.parseMillis(day.schedule.updatedAt);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(now - at < 86_400_000L ? "'às' HH:mm" : "'em' dd/MM 'às' HH:mm", Locale.ROOT);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String text = at <= 0 ? "Jogos do dia" : "Atualizado " + format.format(new java.util.Date(at + offsetMs));
        if (day.loading) text += " · atualizando…";
        else if (!day.current) text += " · sem conexão, pode estar desatualizado";
        return new android.util.Pair(day.current && !day.loading, text);
    }

    /** The games card's subtitle: games live now, else the next kick-off, else none today. */
    public static String gamesStatusText(ChannelNoticeOption day, long now) {
        if (day == null || day.schedule == null) return day != null && day.loading ? "Carregando os jogos…" : "Jogos de hoje e amanhã";
        int live = 0;
        Game next = null;
        for (Object o : day.schedule.options) {
            Game game = (Game) o;
            if ("LIVE".equals(game.status) || "HT".equals(game.status)) live++;
            else if (game.startsAt > now && (next == null || game.startsAt < next.startsAt)) next = game;
        }
        if (live > 0) return live == 1 ? "1 jogo ao vivo agora" : live + " jogos ao vivo agora";
        return next != null ? "Próximo jogo às " + next.timeLabel : "Nenhum jogo para hoje";
    }

    /** What a route button of a game says to accessibility: the channel and the game's state, with the score when shown. */
    public static String describeMatch(Section match, int route, boolean showScore, long now) {
        Game game = match.game;
        String text = "Assistir em " + channelLabel((MediaCollection) match.channels.get(route)) + ", " + DateParser.formatGameTime(game, now);
        String score = DateParser.scoreText(game, showScore);
        return score.isEmpty() ? text : text + ", " + score;
    }

    // ------------------------------------------------------------ M3U import

    /**
     * Imports an M3U list: films and series go to mediaWriter (the list's copy), live channels to
     * liveWriter (the channel copy), every address to the list folder's vod shards (by id) and the
     * episodes to its ep shards (by series id); meta.txt gets the counts. Returns the counts.
     */
    public static EpisodeList importPlaylist(java.io.Reader reader, ArrayList entries, File dir, RecordWriter liveWriter,
                                             RecordWriter mediaWriter, AppDataTask progress) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("pasta da lista não criada");
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        EpisodeList counts = new EpisodeList();
        ShardedWriter shards = new ShardedWriter(dir);
        ImportContext ctx = new ImportContext(dir.getName(), counts, shards, liveWriter, mediaWriter);
        try {
            M3uParser.parse(reader, ctx, new ApiCallbackAdapter(counts, 0));
            if (ctx.errors[0] == null && ctx.lists[0] == null) {
                // Lists under 2000 entries: their entries are still waiting for the suggestions.
                ctx.lists[0] = buildSuggestions(ctx.source, ctx.pending, counts);
                for (ChannelEntry e : ctx.pending) {
                    processEntry(e, ctx.lists[0], shards, ctx.seenIds, ctx.seenKeys, counts, liveWriter, mediaWriter, ctx.errors);
                }
                ctx.pending.clear();
            }
        } finally {
            shards.closeAll();
        }
        if (ctx.errors[0] != null) throw ctx.errors[0];
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "meta.txt")), StandardCharsets.UTF_8)) {
            w.write("canais=" + counts.start + "\nfilmes=" + counts.end + "\nseries=" + counts.count + "\nepisodios=" + counts.episode + "\n");
        }
        return counts;
    }

    /**
     * From the first entries of a list: the groups where most entries read as episodes. Films of
     * those groups whose names also read as episodes are taken as episodes.
     */
    public static List<String> buildSuggestions(String source, List<ChannelEntry> entries, EpisodeList counts) {
        HashMap<String, int[]> byGroup = new HashMap<>();
        for (ChannelEntry e : entries) {
            if (e.type == 1) continue;
            int[] c = byGroup.computeIfAbsent(e.group, k -> new int[2]);
            c[0]++;
            if (e.type == 3) c[1]++;
        }
        ArrayList<String> groups = new ArrayList<>();
        for (Map.Entry<String, int[]> g : byGroup.entrySet()) {
            if (g.getValue()[1] * 2 > g.getValue()[0]) groups.add(g.getKey());
        }
        return groups;
    }

    /** Positive id of an entry: the digits of its file name when it has them, else a hash of its address. */
    private static long entryId(String url, String name) {
        String path = M3uParser.extractPath(url);
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        if (dot > 0) file = file.substring(0, dot);
        if (isAllDigits(file) && file.length() <= 15) return Long.parseLong(file);
        long h = 1125899906842597L;
        for (int i = 0; i < url.length(); i++) h = 31 * h + url.charAt(i);
        return (h & 0x3fffffffffffffL) | (1L << 54);
    }

    private static long seriesId(String group, String seriesName) {
        String key = TitleParser.normalizeKey(seriesName) + "|" + group;
        long h = 1125899906842597L;
        for (int i = 0; i < key.length(); i++) h = 31 * h + key.charAt(i);
        return (h & 0x3fffffffffffffL) | (1L << 55);
    }

    /**
     * Writes one entry where it belongs. Counts: start channels, end films, count series,
     * episode episodes. The first write failure is kept in errors[0].
     */
    public static void processEntry(ChannelEntry e, List<String> seriesGroups, ShardedWriter shards, LongHashSet ids,
                                    LongHashSet channels, EpisodeList counts, RecordWriter liveWriter, RecordWriter mediaWriter,
                                    IOException[] errors) {
        try {
            if (e.type == 2 && seriesGroups.contains(e.group) && M3uParser.parseEpisode(e.name, e)) e.type = 3;
            long id = entryId(e.url, e.name);
            if (e.type == 1) {
                if (!channels.add(id)) return;
                RawItem raw = new RawItem();
                raw.streamId = String.valueOf(id);
                raw.name = e.name;
                raw.categoryId = e.group;
                raw.icon = e.logoUrl;
                raw.epgChannelId = e.epgId;
                raw.num = e.channelNumber;
                raw.tvArchive = e.catchup;
                raw.archiveDuration = e.catchupDays;
                raw.userAgent = e.userAgent;
                raw.referrer = e.referrer;
                liveWriter.writeItem(raw);
                counts.start++;
            } else if (e.type == 2) {
                if (!ids.add(id)) return;
                AppConfig cfg = new AppConfig();
                cfg.id = String.valueOf(id);
                cfg.name = e.name;
                cfg.group = e.group;
                cfg.logoUrl = e.logoUrl;
                cfg.extension = e.extension;
                cfg.addedAt = System.currentTimeMillis();
                mediaWriter.writeMedia(MediaType2.FILME, cfg);
                counts.end++;
            } else {
                long series = seriesId(e.group, e.seriesName);
                if (ids.add(series)) {
                    AppConfig cfg = new AppConfig();
                    cfg.id = String.valueOf(series);
                    cfg.name = e.seriesName;
                    cfg.group = e.group;
                    cfg.logoUrl = e.logoUrl;
                    cfg.seriesId = cfg.id;
                    cfg.addedAt = System.currentTimeMillis();
                    mediaWriter.writeMedia(MediaType2.SERIE, cfg);
                    counts.count++;
                }
                if (!ids.add(id)) return;
                int shard = (int) (series % 64);
                if (shards.overflowShards[shard] == null) {
                    shards.overflowShards[shard] = shards.openFile(String.format(Locale.ROOT, "ep_%02d.txt", shard));
                }
                shards.overflowShards[shard].write(series + "\t" + e.season + "\t" + e.episode + "\t" + id + "\t"
                        + e.extension + "\t" + e.episodeTitle.replace('\t', ' ') + "\n");
                counts.episode++;
            }
            shards.shardFor(id).write(id + "\t" + e.url + "\n");
        } catch (IOException ex) {
            if (errors[0] == null) errors[0] = ex;
        }
    }

    // ------------------------------------------------------------ channel guide (XMLTV)

    /**
     * Reads an XMLTV document and hands sink every programme that overlaps [gridStart, gridEnd]
     * (seconds). complete.enabled is set when the document was read to its end. Returns how many
     * programmes were accepted.
     */
    public static int parseXmltv(InputStreamReader reader, long gridStart, long gridEnd, ImageCallback sink,
                                 FlagHolder complete) throws IOException {
        int accepted = 0;
        try {
            org.xmlpull.v1.XmlPullParser p = android.util.Xml.newPullParser();
            p.setFeature(org.xmlpull.v1.XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            p.setInput(reader);
            String channel = null, title = "", desc = "", inside = null;
            long start = 0, stop = 0;
            for (int ev = p.getEventType(); ev != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == org.xmlpull.v1.XmlPullParser.START_TAG) {
                    String tag = p.getName();
                    if ("programme".equals(tag)) {
                        channel = p.getAttributeValue(null, "channel");
                        start = parseXmltvTime(p.getAttributeValue(null, "start"));
                        stop = parseXmltvTime(p.getAttributeValue(null, "stop"));
                        title = "";
                        desc = "";
                    } else if (channel != null && ("title".equals(tag) || "desc".equals(tag))) {
                        inside = tag;
                    }
                } else if (ev == org.xmlpull.v1.XmlPullParser.TEXT && inside != null) {
                    if ("title".equals(inside) && title.isEmpty()) title = p.getText().trim();
                    else if ("desc".equals(inside) && desc.isEmpty()) desc = p.getText().trim();
                } else if (ev == org.xmlpull.v1.XmlPullParser.END_TAG) {
                    String tag = p.getName();
                    if ("programme".equals(tag)) {
                        if (channel != null && !channel.isEmpty() && start > 0 && stop > start
                                && stop > gridStart && start < gridEnd) {
                            sink.accept(channel, start, stop, title, desc);
                            accepted++;
                        }
                        channel = null;
                    }
                    inside = null;
                }
            }
            complete.enabled = true;
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            // A cut or damaged file keeps what was read before the damage; complete stays false.
        }
        return accepted;
    }

    /** "20240101120000 +0300" in seconds since 1970; 0 when it does not parse. */
    private static long parseXmltvTime(String s) {
        if (s == null || s.length() < 14) return 0;
        try {
            int y = Integer.parseInt(s.substring(0, 4)), mo = Integer.parseInt(s.substring(4, 6)), d = Integer.parseInt(s.substring(6, 8));
            int h = Integer.parseInt(s.substring(8, 10)), mi = Integer.parseInt(s.substring(10, 12)), se = Integer.parseInt(s.substring(12, 14));
            long secs = daysFromCivil(y, mo, d) * 86400L + h * 3600L + mi * 60L + se;
            String zone = s.substring(14).trim();
            if (zone.length() == 5 && (zone.charAt(0) == '+' || zone.charAt(0) == '-')) {
                int off = Integer.parseInt(zone.substring(1, 3)) * 3600 + Integer.parseInt(zone.substring(3, 5)) * 60;
                secs -= zone.charAt(0) == '+' ? off : -off;
            }
            return secs;
        } catch (NumberFormatException e) {
            return 0;
        }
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

    /** Base of the skip-times service ("pulos_endereco" in the device preferences); empty: none. */
    public static volatile String segmentsBase = "";

    /** The skip-times address of one episode, or null while no service is set. */
    public static String buildSegmentsUrl(int season, int episode, String imdbId) {
        String base = segmentsBase;
        if (base == null || base.isEmpty() || imdbId == null || imdbId.isEmpty()) return null;
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/pulos/" + imdbId + "/" + season + "/" + episode;
    }

    /**
     * Reads the live cache of a list folder (aovivo.txt: one entry a line, key, tab, etag) for
     * the wanted keys; a folder without that file gives an empty map.
     */
    public static HashMap<String, CacheEntry> readLiveCache(File dir, ArrayList wanted) {
        HashMap<String, CacheEntry> map = new HashMap<>();
        File file = new File(dir, "aovivo.txt");
        if (!file.isFile()) return map;
        try (BufferedReader reader = openUtf8Reader(file)) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                String key = tab < 0 ? line : line.substring(0, tab);
                if (!wanted.isEmpty() && !wanted.contains(key)) continue;
                CacheEntry entry = new CacheEntry();
                entry.message = tab < 0 ? "" : line.substring(tab + 1);
                entry.loaded = true;
                map.put(key, entry);
            }
        } catch (IOException e) {
            AppUtil.logInfo("aovivo: cache da lista ilegível (" + e.getClass().getSimpleName() + ")");
        }
        return map;
    }
}
