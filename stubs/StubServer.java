/*
 * Stub servers for runs and tests (not part of the app): one small HTTP program on the JDK's
 * com.sun.net.httpserver, bound to loopback, that stands in for the outside services the app talks
 * to. Every answer is computed from the request and the small data files in stubs/data/.
 *   - An IPTV panel (the user's own server): get.php (M3U), player_api.php (account, categories,
 *     streams, vod/series info, short EPG), xmltv.php, and stream files at
 *     /movie|series|live/<user>/<pass>/<id>.<ext>.
 *   - The app's backend, /v1/app/*: desafio, registrar and entrar are a plain sign-in stand-in;
 *     estado, demo and listas are the licence server and always refuse.
 *   - Images (a solid PNG whose colour comes from the path) and the clock (any HEAD has a Date).
 * Start: java stubs/StubServer.java PORT   (run from the repository root)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    static Path data = Path.of("stubs", "data");
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (args.length > 1) data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/ (data " + data + ")");
    }

    // ---------- routing ----------

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("HEAD")) { send(ex, 200, "text/plain", new byte[0]); return; }
            if (path.equals("/get.php")) m3u(ex, q);
            else if (path.equals("/player_api.php")) playerApi(ex, q);
            else if (path.equals("/xmltv.php")) xmltv(ex, q);
            else if (path.matches("/(movie|series|live)/[^/]+/[^/]+/[^/]+")) stream(ex, path);
            else if (path.startsWith("/v1/app/")) backend(ex, path.substring(8));
            else if (path.endsWith(".png") || path.endsWith(".jpg")) send(ex, 200, "image/png", png(path));
            else send(ex, 404, "text/plain", "não encontrado".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------- the IPTV panel ----------

    /** The user row for these credentials, or null when user or password is wrong. */
    static String[] user(Map<String, String> q) throws IOException {
        for (String[] u : rows("usuarios.tsv"))
            if (u[0].equals(q.get("username")) && u[1].equals(q.get("password"))) return u;
        return null;
    }

    static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    static void m3u(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] u = user(q);
        if (u == null) { send(ex, 401, "text/plain", new byte[0]); return; }
        String b = base(ex), cred = u[0] + "/" + u[1];
        Map<String, String> cats = categoryNames();
        StringBuilder s = new StringBuilder("#EXTM3U\n");
        for (String[] c : rows("canais.tsv"))
            s.append("#EXTINF:-1 tvg-id=\"").append(c[4]).append("\" tvg-name=\"").append(c[2]).append("\" tvg-chno=\"").append(c[1])
                    .append("\" tvg-logo=\"").append(b).append("/img/logo/").append(c[0]).append(".png\" group-title=\"")
                    .append(cats.get("live/" + c[3])).append("\",").append(c[2]).append('\n')
                    .append(b).append("/live/").append(cred).append('/').append(c[0]).append(".ts\n");
        for (String[] f : rows("filmes.tsv"))
            s.append("#EXTINF:-1 tvg-name=\"").append(f[1]).append("\" tvg-logo=\"").append(b).append("/img/capa/").append(f[0])
                    .append(".png\" group-title=\"Filmes | ").append(cats.get("vod/" + f[2])).append("\",").append(f[1]).append(" (").append(f[3]).append(")\n")
                    .append(b).append("/movie/").append(cred).append('/').append(f[0]).append('.').append(f[4]).append('\n');
        Map<String, String[]> series = byId(rows("series.tsv"));
        for (String[] e : rows("episodios.tsv")) {
            String[] sr = series.get(e[0]);
            String name = String.format(Locale.ROOT, "%s S%02dE%02d", sr[1], Integer.parseInt(e[1]), Integer.parseInt(e[2]));
            s.append("#EXTINF:-1 tvg-name=\"").append(name).append("\" tvg-logo=\"").append(b).append("/img/capa/").append(sr[0])
                    .append(".png\" group-title=\"Séries | ").append(cats.get("series/" + sr[2])).append("\",").append(name).append('\n')
                    .append(b).append("/series/").append(cred).append('/').append(e[3]).append('.').append(e[5]).append('\n');
        }
        send(ex, 200, "audio/x-mpegurl", s.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] u = user(q);
        String action = q.getOrDefault("action", "");
        if (u == null) {
            // Panels answer wrong credentials with a user_info that does not authenticate.
            if (action.isEmpty()) json(ex, 200, "{\"user_info\":{\"auth\":0}}");
            else send(ex, 401, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String b = base(ex);
        long now = System.currentTimeMillis() / 1000;
        switch (action) {
            case "": {
                String host = ex.getRequestHeaders().getFirst("Host");
                json(ex, 200, obj("user_info", raw(obj("username", u[0], "password", u[1], "auth", 1, "status", u[2],
                                "exp_date", String.valueOf(now + Long.parseLong(u[3]) * 86400), "created_at", String.valueOf(now - 86400 * 40),
                                "max_connections", u[4], "active_cons", "0", "is_trial", "0")),
                        "server_info", raw(obj("url", host.replaceAll(":\\d+$", ""), "port", host.replaceAll("^.*:", ""),
                                "server_protocol", "http", "timestamp_now", now))));
                return;
            }
            case "get_live_categories": case "get_vod_categories": case "get_series_categories": {
                String type = action.substring(4, action.indexOf("_categories"));
                List<String> out = new ArrayList<>();
                for (String[] c : rows("categorias.tsv"))
                    if (c[0].equals(type)) out.add(obj("category_id", c[1], "category_name", c[2], "parent_id", 0));
                json(ex, 200, "[" + String.join(",", out) + "]");
                return;
            }
            case "get_live_streams": {
                List<String> out = new ArrayList<>();
                for (String[] c : rows("canais.tsv"))
                    if (matches(q, c[3])) out.add(obj("num", Integer.parseInt(c[1]), "name", c[2], "stream_type", "live", "stream_id", Integer.parseInt(c[0]),
                            "stream_icon", b + "/img/logo/" + c[0] + ".png", "epg_channel_id", c[4], "added", String.valueOf(now - 86400),
                            "category_id", c[3], "tv_archive", 0));
                json(ex, 200, "[" + String.join(",", out) + "]");
                return;
            }
            case "get_vod_streams": {
                List<String> out = new ArrayList<>();
                int n = 0;
                for (String[] f : rows("filmes.tsv"))
                    if (matches(q, f[2])) out.add(obj("num", ++n, "name", f[1] + " (" + f[3] + ")", "stream_type", "movie", "stream_id", Integer.parseInt(f[0]),
                            "stream_icon", b + "/img/capa/" + f[0] + ".png", "rating", f[5], "added", String.valueOf(now - 3600L * n),
                            "category_id", f[2], "container_extension", f[4], "year", f[3], "tmdb", f[7], "genre", f[6], "plot", f[8]));
                json(ex, 200, "[" + String.join(",", out) + "]");
                return;
            }
            case "get_series": {
                List<String> out = new ArrayList<>();
                int n = 0;
                for (String[] s : rows("series.tsv"))
                    if (matches(q, s[2])) out.add(obj("num", ++n, "name", s[1], "series_id", Integer.parseInt(s[0]), "cover", b + "/img/capa/" + s[0] + ".png",
                            "plot", s[7], "genre", s[5], "releaseDate", s[3] + "-01-01", "last_modified", String.valueOf(now - 7200L * n),
                            "rating", s[4], "category_id", s[2], "year", s[3], "tmdb", s[6]));
                json(ex, 200, "[" + String.join(",", out) + "]");
                return;
            }
            case "get_vod_info": {
                String[] f = byId(rows("filmes.tsv")).get(q.get("vod_id"));
                if (f == null) { json(ex, 200, "[]"); return; }
                json(ex, 200, obj("info", raw(obj("name", f[1], "o_name", f[1], "plot", f[8], "genre", f[6], "releasedate", f[3] + "-05-10",
                                "duration_secs", 10, "duration", "00:00:10", "rating", f[5], "tmdb_id", f[7], "cast", "Ana Lima, Bruno Souza",
                                "director", "Carla Dias", "movie_image", b + "/img/capa/" + f[0] + ".png",
                                "backdrop_path", raw("[\"" + b + "/img/fundo/" + f[0] + ".png\"]"))),
                        "movie_data", raw(obj("stream_id", Integer.parseInt(f[0]), "name", f[1], "container_extension", f[4], "category_id", f[2]))));
                return;
            }
            case "get_series_info": {
                String[] s = byId(rows("series.tsv")).get(q.get("series_id"));
                if (s == null) { json(ex, 200, "[]"); return; }
                Map<String, List<String>> seasons = new LinkedHashMap<>();
                for (String[] e : rows("episodios.tsv"))
                    if (e[0].equals(s[0])) seasons.computeIfAbsent(e[1], k -> new ArrayList<>()).add(obj("id", e[3], "episode_num", Integer.parseInt(e[2]),
                            "title", s[1] + " - S" + e[1] + "E" + e[2] + " - " + e[4], "container_extension", e[5], "season", Integer.parseInt(e[1]),
                            "info", raw(obj("duration_secs", Integer.parseInt(e[6]), "plot", e[4] + ".", "movie_image", b + "/img/ep/" + e[3] + ".png"))));
                StringBuilder eps = new StringBuilder("{");
                for (Map.Entry<String, List<String>> e : seasons.entrySet())
                    eps.append(eps.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":[").append(String.join(",", e.getValue())).append(']');
                json(ex, 200, obj("info", raw(obj("name", s[1], "plot", s[7], "genre", s[5], "releaseDate", s[3] + "-03-01", "rating", s[4],
                        "tmdb", s[6], "cover", b + "/img/capa/" + s[0] + ".png", "cast", "Ana Lima, Bruno Souza", "director", "Carla Dias")),
                        "episodes", raw(eps + "}")));
                return;
            }
            case "get_short_epg": {
                String[] c = byId(rows("canais.tsv")).get(q.get("stream_id"));
                int limit = Integer.parseInt(q.getOrDefault("limit", "4"));
                List<String> out = new ArrayList<>();
                if (c != null) for (long[] p : programmes(c[4])) {
                    if (p[1] < now || out.size() >= limit) continue;
                    String[] t = programmeText(c[4], (int) p[2]);
                    out.add(obj("title", b64(t[0]), "description", b64(t[1]), "start_timestamp", String.valueOf(p[0]), "stop_timestamp", String.valueOf(p[1])));
                }
                json(ex, 200, "{\"epg_listings\":[" + String.join(",", out) + "]}");
                return;
            }
            default:
                json(ex, 200, "[]");
        }
    }

    static boolean matches(Map<String, String> q, String category) {
        String want = q.get("category_id");
        return want == null || want.isEmpty() || want.equals(category);
    }

    static void xmltv(HttpExchange ex, Map<String, String> q) throws IOException {
        if (user(q) == null) { send(ex, 401, "text/plain", new byte[0]); return; }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String[] c : rows("canais.tsv"))
            s.append("<channel id=\"").append(xml(c[4])).append("\"><display-name>").append(xml(c[2])).append("</display-name></channel>\n");
        for (String[] c : rows("canais.tsv"))
            for (long[] p : programmes(c[4])) {
                String[] t = programmeText(c[4], (int) p[2]);
                s.append("<programme start=\"").append(f.format(new Date(p[0] * 1000))).append("\" stop=\"").append(f.format(new Date(p[1] * 1000)))
                        .append("\" channel=\"").append(xml(c[4])).append("\"><title>").append(xml(t[0])).append("</title><desc>")
                        .append(xml(t[1])).append("</desc></programme>\n");
            }
        send(ex, 200, "application/xml", s.append("</tv>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {start, stop, row index} in seconds for a channel's programmes, counted from the current whole hour. */
    static List<long[]> programmes(String tvgId) throws IOException {
        long hour = System.currentTimeMillis() / 3_600_000L * 3600L;
        List<long[]> out = new ArrayList<>();
        List<String[]> all = rows("programas.tsv");
        for (int i = 0; i < all.size(); i++) {
            String[] p = all.get(i);
            if (!p[0].equals(tvgId)) continue;
            long start = hour + Long.parseLong(p[1]) * 60;
            out.add(new long[] {start, start + Long.parseLong(p[2]) * 60, i});
        }
        return out;
    }

    static String[] programmeText(String tvgId, int row) throws IOException {
        String[] p = rows("programas.tsv").get(row);
        return new String[] {p[3], p[4]};
    }

    /** Serves the stub media with Range support; live channels are plain MPEG-TS. */
    static void stream(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        Map<String, String> cred = new HashMap<>();
        cred.put("username", URLDecoder.decode(parts[2], StandardCharsets.UTF_8));
        cred.put("password", URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
        if (user(cred) == null) { send(ex, 401, "text/plain", new byte[0]); return; }
        String file = parts[4], id = file.replaceAll("\\..*$", "");
        String table = parts[1].equals("movie") ? "filmes.tsv" : parts[1].equals("series") ? "episodios.tsv" : "canais.tsv";
        int idColumn = parts[1].equals("series") ? 3 : 0;
        boolean known = false;
        for (String[] r : rows(table)) known |= r[idColumn].equals(id);
        if (!known) { send(ex, 404, "text/plain", new byte[0]); return; }
        byte[] media = Files.readAllBytes(data.resolve("midia").resolve(parts[1].equals("live") || file.endsWith(".ts") ? "video.ts" : "video.mp4"));
        String type = file.endsWith(".ts") || parts[1].equals("live") ? "video/mp2t" : "video/mp4";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r.length > 1 && !r[1].isEmpty() ? Math.min(media.length - 1, Integer.parseInt(r[1])) : media.length - 1;
            if (from >= media.length) { send(ex, 416, type, new byte[0]); return; }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + media.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(media, from, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, 200, type, media);
    }

    // ---------- the app's backend ----------

    static void backend(HttpExchange ex, String call) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (call) {
            case "desafio": // sign-in stand-in: a fresh 54-character base64url challenge
                json(ex, 200, obj("desafio", token(40).substring(0, 54)));
                return;
            case "registrar": // sign-in stand-in: a registration code of the code's alphabet
                json(ex, 200, obj("codigo", registrationCode()));
                return;
            case "entrar": // sign-in stand-in: an access token of the code's shape
                json(ex, 200, obj("acesso", "tvapp1." + token(45).substring(0, 59), "expira_s", "900"));
                return;
            case "estado": case "demo": case "listas": // the licence server: always refuses
                json(ex, 403, obj("erro", "licença recusada"));
                return;
            default:
                json(ex, 404, obj("erro", "rota desconhecida: " + call));
        }
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String registrationCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return s.toString();
    }

    // ---------- images ----------

    /** A solid 64x96 PNG whose colour is taken from the path, so each title gets its own. */
    static byte[] png(String path) throws IOException {
        int w = 64, h = 96, rgb = path.hashCode() & 0x7f7f7f | 0x303030;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[65536];
        int n = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------- helpers ----------

    static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t", -1));
        return out;
    }

    static Map<String, String[]> byId(List<String[]> rows) {
        Map<String, String[]> m = new HashMap<>();
        for (String[] r : rows) m.put(r[0], r);
        return m;
    }

    static Map<String, String> categoryNames() throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String[] c : rows("categorias.tsv")) m.put(c[0] + "/" + c[1], c[2]);
        return m;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A JSON value that is written as it is. */
    record Raw(String json) { }

    static Raw raw(String json) { return new Raw(json); }

    /** A JSON object from alternating keys and values (String, Number, Boolean or Raw). */
    static String obj(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) s.append(',');
            s.append(quote(String.valueOf(kv[i]))).append(':');
            Object v = kv[i + 1];
            s.append(v instanceof Raw r ? r.json() : v instanceof Number || v instanceof Boolean ? String.valueOf(v) : quote(String.valueOf(v)));
        }
        return s.append('}').toString();
    }

    static String quote(String v) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 32) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }

    static String xml(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String b64(String v) {
        return Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Date", httpDate());
        boolean empty = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    static String httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }
}
