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
}
