/*
 * Stub servers for runs and tests (not part of the app): one small HTTP program on the JDK's
 * com.sun.net.httpserver, bound to loopback, that stands in for the outside services the app talks
 * to. Every answer is computed from the request and the small data files in stubs/data/.
 *   - An IPTV panel (the user's own server): get.php (M3U, also as a file link NAME.m3u),
 *     player_api.php (account, categories, streams, vod/series info, short EPG), xmltv.php, and
 *     stream files at /movie|series|live/<user>/<pass>/<id>.<ext>.
 *   - The app's backend, /v1/app/*: desafio, registrar and entrar are a plain sign-in stand-in;
 *     estado, demo and listas are the licence server and always refuse. With the token entrar hands
 *     out: catalogo (the gzip general index), jogos (a day's games), tabelas (competitions, standings,
 *     team data), epg (guide index), guia (Premiere guide), tmdb (the metadata API by path) and
 *     novidade (whether the data changed), with an ETag and 304 where the app sends If-None-Match.
 *   - The metadata API, TMDB-style v3 paths under /3 (search, lists, discover, details with
 *     append_to_response, seasons, people, collections), from titulos/pessoas/creditos/colecoes/producao.tsv.
 *   - The logo map /logos/nomes.json, an episode's skip times /pulos/<imdb>/<season>/<episode>
 *     (pulos.tsv), and the update manifest /atualizacao.txt with its APK; the manifest is signed
 *     with a throwaway key, so the app's check refuses it, as it must.
 *   - Images (a PNG whose colour comes from the path, shaded top to bottom: posters, crests, logos) and the clock
 *     (any HEAD has a Date).
 * Start: java stubs/StubServer.java PORT [DATA]   (run from the repository root; DATA defaults to stubs/data)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static Path data = Path.of("stubs", "data");
    static final SecureRandom random = new SecureRandom();
    /** Brasília time, a fixed UTC-3 as the app's ResponseCache.BRAZIL_TZ. */
    static final ZoneOffset BRT = ZoneOffset.ofHours(-3);
    /** The whole minute the server started: games set in minutes (jogos.tsv) count from it, so they run their course. */
    static final long STARTED = System.currentTimeMillis() / 60000 * 60000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        if (args.length > 1) data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool()); // the app loads images, streams and calls side by side
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/ (data " + data + ")");
    }

    // ---------- routing ----------

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("HEAD")) { send(ex, 200, "text/plain", new byte[0]); return; }
            if (path.equals("/get.php") || path.matches("/[^/]+\\.m3u8?")) m3u(ex, q); // a panel's list, also as a plain M3U file link
            else if (path.equals("/player_api.php")) playerApi(ex, q);
            else if (path.equals("/xmltv.php")) xmltv(ex, q);
            else if (path.matches("/(movie|series|live)/[^/]+/[^/]+/[^/]+")) stream(ex, path);
            else if (path.startsWith("/v1/app/")) backend(ex, path.substring(8));
            else if (path.startsWith("/3/")) tmdb(ex, path.substring(3).split("/"), q);
            else if (path.equals("/logos/nomes.json")) logoMap(ex);
            else if (path.equals("/atualizacao.txt")) manifest(ex);
            else if (path.matches("/pulos/tt[0-9]+/[0-9]+/[0-9]+")) skipTimes(ex, path.split("/")[2], path.split("/")[3], path.split("/")[4]);
            else if (path.matches("/atualizacao/NortaVo-[0-9]+\\.apk") && apk(path.replaceAll("\\D", "")) != null)
                send(ex, 200, "application/vnd.android.package-archive", apk(path.replaceAll("\\D", "")));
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

    /** The "Adultos" category is in a user's package only when the user row says so (column adultos). */
    static boolean inPackage(String[] u, String type, String category) throws IOException {
        return !"Adultos".equals(categoryNames().get(type + "/" + category)) || (u.length > 5 && u[5].equals("sim"));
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
                    .append("\" tvg-logo=\"").append(logo(b, c)).append("\" group-title=\"")
                    .append(cats.get("live/" + c[3])).append("\",").append(c[2]).append('\n')
                    // A channel whose stream asks for a user agent and a referrer (columns agente, referer) names them.
                    .append(c.length > 7 && !c[7].isEmpty() ? "#EXTVLCOPT:http-user-agent=" + c[6] + "\n#EXTVLCOPT:http-referrer=" + c[7] + "\n" : "")
                    .append(b).append("/live/").append(cred).append('/').append(c[0]).append(".ts\n");
        for (String[] f : rows("filmes.tsv"))
            if (inPackage(u, "vod", f[2])) s.append("#EXTINF:-1 tvg-name=\"").append(f[1]).append("\" tvg-logo=\"").append(b).append("/img/capa/").append(f[0])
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
                    if (c[0].equals(type) && inPackage(u, type, c[1])) out.add(obj("category_id", c[1], "category_name", c[2], "parent_id", 0));
                json(ex, 200, "[" + String.join(",", out) + "]");
                return;
            }
            case "get_live_streams": {
                List<String> out = new ArrayList<>();
                for (String[] c : rows("canais.tsv"))
                    if (matches(q, c[3])) out.add(obj("num", Integer.parseInt(c[1]), "name", c[2], "stream_type", "live", "stream_id", Integer.parseInt(c[0]),
                            "stream_icon", logo(b, c), "epg_channel_id", c[4], "added", String.valueOf(now - 86400),
                            "category_id", c[3], "tv_archive", 0));
                json(ex, 200, "[" + String.join(",", out) + "]");
                return;
            }
            case "get_vod_streams": {
                List<String> out = new ArrayList<>();
                int n = 0;
                for (String[] f : rows("filmes.tsv"))
                    if (matches(q, f[2]) && inPackage(u, "vod", f[2])) out.add(obj("num", ++n, "name", f[1] + " (" + f[3] + ")", "stream_type", "movie", "stream_id", Integer.parseInt(f[0]),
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
                if (f == null || !inPackage(u, "vod", f[2])) { json(ex, 200, "[]"); return; }
                // Cast and director: the credits (creditos.tsv) of the film's metadata id.
                List<String> cast = new ArrayList<>(), directors = new ArrayList<>();
                for (String[] c : rows("creditos.tsv"))
                    if (c[0].equals(f[7]) && (c[2].equals("cast") || c[3].equals("Director")))
                        (c[2].equals("cast") ? cast : directors).add(byId(rows("pessoas.tsv")).get(c[1])[1]);
                json(ex, 200, obj("info", raw(obj("name", f[1], "o_name", f[1], "plot", f[8], "genre", f[6], "releasedate", f[3] + "-05-10",
                                "duration_secs", 10, "duration", "00:00:10", "rating", f[5], "tmdb_id", f[7], "cast", String.join(", ", cast),
                                "director", String.join(", ", directors), "movie_image", b + "/img/capa/" + f[0] + ".png",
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
            if (!c[4].isEmpty()) s.append("<channel id=\"").append(xml(c[4])).append("\"><display-name>").append(xml(c[2])).append("</display-name></channel>\n");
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

    /** Serves the stub media with Range support; live channels are plain MPEG-TS (or an HLS playlist of it). */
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
        for (String[] r : rows(table)) known |= r[idColumn].equals(id) && !(parts[1].equals("live") && r.length > 5 && r[5].equals("não"));
        if (!known) { send(ex, 404, "text/plain", new byte[0]); return; }
        // A live channel with a user agent and a referrer in its row refuses a request without both.
        for (String[] r : rows(table))
            if (parts[1].equals("live") && r[0].equals(id) && r.length > 7 && !r[7].isEmpty() && !(r[6].equals(ex.getRequestHeaders().getFirst("User-Agent"))
                    && r[7].equals(ex.getRequestHeaders().getFirst("Referer")))) { send(ex, 403, "text/plain", new byte[0]); return; }
        // A live channel asked for as HLS (the app's "m3u8" live format): a live playlist (no end tag) whose window of three
        // 10 s segments moves on with the clock, each segment its MPEG-TS stream again after a discontinuity.
        if (parts[1].equals("live") && file.endsWith(".m3u8")) {
            long seq = System.currentTimeMillis() / 10_000L;
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + seq
                    + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + seq + "\n");
            for (int i = 0; i < 3; i++) m3u8.append(i > 0 ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:10.0,\n").append(id).append(".ts\n");
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A title with its own clip in midia/ (205.mp4: three minutes, long enough to stop half-way) plays it.
        Path own = data.resolve("midia").resolve(file);
        byte[] media = Files.readAllBytes(Files.isRegularFile(own) ? own : data.resolve("midia").resolve(parts[1].equals("live") || file.endsWith(".ts") ? "video.ts" : "video.mp4"));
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
            case "estado": case "demo": case "listas": { // the licence server: always refuses
                // The situation's refusal still names the device's weather place, found by the address it calls from
                // (clima.tsv), in the "clima" object the app's licence reader reads; unsigned, the app takes none of it.
                String refusal = obj("erro", "licença recusada");
                for (String[] c : rows("clima.tsv"))
                    if (call.equals("estado") && c[0].equals(ex.getRemoteAddress().getAddress().getHostAddress()))
                        refusal = merge(refusal, obj("clima", raw(obj("lat", c[1], "lon", c[2], "cidade", c[3]))));
                json(ex, 403, refusal);
                return;
            }
            default:
                break;
        }
        // The data calls need the access token that entrar hands out.
        if (!String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer tvapp1.")) {
            json(ex, 401, obj("erro", "sem_token"));
            return;
        }
        long now = System.currentTimeMillis();
        switch (call) {
            case "catalogo": // the general index: gzip JSON of "tipo|ano|etiquetas|título[|original]" items
                etagged(ex, "application/gzip", catalogue());
                return;
            case "jogos": { // the games of one day ("hoje", "amanha", "ontem" in Brasília time); "hoje" also a game under way since yesterday
                String day = field(body, "dia");
                int offset = "hoje".equals(day) ? 0 : "amanha".equals(day) ? 1 : "ontem".equals(day) ? -1 : 99;
                if (offset == 99) { json(ex, 400, obj("erro", "pedido_invalido")); return; }
                LocalDate date = LocalDate.now(BRT).plusDays(offset);
                List<String> out = new ArrayList<>();
                for (Jogo j : games(now))
                    if (Instant.ofEpochMilli(j.start).atZone(BRT).toLocalDate().equals(date)
                            || offset == 0 && (j.status.equals("LIVE") || j.status.equals("HT"))) out.add(j.json());
                etagged(ex, "application/json; charset=utf-8", obj("dia", day, "atualizado_em", iso(now / 60000 * 60000),
                        "jogos", raw("[" + String.join(",", out) + "]")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "tabelas": { // {} lists the competitions; "competicao" gives its standings, with "times" its teams
                String code = field(body, "competicao");
                String answer = code == null ? competitionList(now) : "true".equals(field(body, "times")) ? teams(code, now) : standings(code, now);
                etagged(ex, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "epg": // the backend's guide index: channels with their names and programmes in seconds
                etagged(ex, "application/json; charset=utf-8", epgIndex(field(body, "uf")).getBytes(StandardCharsets.UTF_8));
                return;
            case "guia": // the Premiere guide: its channels' programmes and the games they show
                etagged(ex, "application/json; charset=utf-8", premiereGuide(now).getBytes(StandardCharsets.UTF_8));
                return;
            case "tmdb": { // the metadata API through the backend: "caminho" holds its path and query (or its whole address)
                URI uri = URI.create(String.valueOf(field(body, "caminho")).replace("\\/", "/").replaceFirst("^.*?/3/", "/"));
                String answer = tmdbAnswer(uri.getRawPath().substring(1).split("/"), query(uri.getRawQuery()));
                if (answer == null) json(ex, 404, obj("erro", "nao_encontrado"));
                else etagged(ex, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "novidade": { // whether the data changed since the mark the app holds
                String mark = dataMark();
                json(ex, 200, obj("mudou", String.valueOf(!mark.equals(field(body, "marca"))), "marca", mark));
                return;
            }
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
        for (int i = 0; i < 6; i++) s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return s.toString();
    }

    /** The general index of /catalogo: each panel title with its tags (servicos.tsv) and its original title (titulos.tsv). */
    static byte[] catalogue() throws IOException {
        Map<String, String> tags = new HashMap<>();
        for (String[] t : rows("servicos.tsv")) tags.put(t[0], t[1]);
        Map<String, String[]> meta = byId(rows("titulos.tsv"));
        List<String> items = new ArrayList<>();
        for (String file : new String[] {"filmes.tsv", "series.tsv"})
            for (String[] r : rows(file)) {
                if (!tags.containsKey(r[0])) continue;
                String[] t = meta.get(file.equals("filmes.tsv") ? r[7] : r[6]);
                items.add(quote((file.equals("filmes.tsv") ? "f|" : "s|") + r[3] + "|" + tags.get(r[0]) + "|" + r[1]
                        + (t != null && !t[3].equals(r[1]) ? "|" + t[3] : "")));
            }
        String json = obj("versao", 1, "gerado_em", iso(modified("filmes.tsv", "series.tsv", "servicos.tsv", "titulos.tsv")),
                "entradas", items.size(), "itens", raw("[" + String.join(",", items) + "]"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) { gz.write(json.getBytes(StandardCharsets.UTF_8)); }
        return out.toByteArray();
    }

    /** One row of jogos.tsv as it stands at a moment: kick-off, status, clock and the goals scored so far. */
    static final class Jogo {
        String[] r;
        long start, halfStart = -1;
        String status = "NS", period = "";
        int minute = -1, home = -1, away = -1;

        String comp() { return r[0]; }
        boolean over() { return status.equals("FT"); }
        /** The match as the /jogos reply sends it (DateParser.parseGame reads it). */
        String json() throws IOException {
            Map<String, String[]> teams = byId(rows("times.tsv"));
            List<String> channels = new ArrayList<>();
            for (String c : r[9].split(",")) if (!c.isBlank()) channels.add(quote(c.trim()));
            return obj("id", r[0] + "-" + r[5] + "-" + r[6] + "-" + Instant.ofEpochMilli(start).atZone(BRT).toLocalDate(),
                    "campeonato", byId(rows("competicoes.tsv")).get(r[0])[1],
                    "fase", r[2] + (r[1].isEmpty() ? "" : " · " + r[1]), "mandante", teams.get(r[5])[1], "visitante", teams.get(r[6])[1],
                    "mandante_nome", teams.get(r[5])[1], "visitante_nome", teams.get(r[6])[1], "escudo_mandante", "/escudos/espn-" + r[5] + ".png",
                    "escudo_visitante", "/escudos/espn-" + r[6] + ".png", "inicio", iso(start), "fim", iso(start + 110 * 60000L),
                    "status", status, "minuto", minute, "inicio_tempo", halfStart > 0 ? iso(halfStart) : "", "periodo", period,
                    "gols_mandante", home, "gols_visitante", away, "estadio", teams.get(r[5])[3], "canais", raw("[" + String.join(",", channels) + "]"));
        }
    }

    /**
     * Every game of jogos.tsv at this moment. A fixed time falls on its day in Brasília time; a signed number of
     * minutes counts from the server's start. A game with goals in the data is live for its first 110 minutes (two
     * halves of 47 minutes with a 15-minute break), the goals coming in as the clock runs; one without goals whose
     * time passed was postponed. Minutes set the games under way and the ones after them, so they keep their order at any hour.
     */
    static List<Jogo> games(long now) throws IOException {
        LocalDate today = LocalDate.now(BRT);
        List<Jogo> out = new ArrayList<>();
        for (String[] r : rows("jogos.tsv")) {
            Jogo j = new Jogo();
            j.r = r;
            j.start = r[4].contains(":") ? today.plusDays(Long.parseLong(r[3])).atTime(LocalTime.parse(r[4])).toInstant(BRT).toEpochMilli()
                    : STARTED + Long.parseLong(r[4]) * 60000;
            long m = Math.floorDiv(now - j.start, 60000L);
            if (m >= 0 && r[7].isEmpty()) j.status = "PST";
            else if (m >= 0) {
                int played = m < 47 ? (int) m + 1 : m < 62 ? 45 : m < 110 ? (int) Math.min(90, m - 15) : 90;
                j.status = m < 47 || m >= 62 && m < 110 ? "LIVE" : m < 62 ? "HT" : "FT";
                if (j.status.equals("LIVE")) {
                    j.minute = m < 47 ? (int) m + 1 : (int) m - 15;
                    j.period = m < 47 ? "1T" : "2T";
                    j.halfStart = j.start + (m < 47 ? 0 : 62 * 60000L);
                } else if (j.status.equals("HT")) j.period = "INT";
                j.home = Integer.parseInt(r[7]) * played / 90;
                j.away = Integer.parseInt(r[8]) * played / 90;
            }
            out.add(j);
        }
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    /** {"ok","competicoes"} of /tabelas {}: each competition with data, updated at its last finished game. */
    static String competitionList(long now) throws IOException {
        List<String> out = new ArrayList<>();
        for (String[] c : rows("competicoes.tsv")) out.add(obj("codigo", c[0], "nome", c[1], "temporada", c[2], "atualizada_em", iso(updated(c[0], now))));
        return obj("ok", "true", "competicoes", raw("[" + String.join(",", out) + "]"));
    }

    static long updated(String code, long now) throws IOException {
        long last = 0;
        for (Jogo j : games(now)) if (j.comp().equals(code) && j.over()) last = Math.max(last, j.start + 110 * 60000L);
        return last > 0 ? last : modified("jogos.tsv");
    }

    /** Group name -> team id -> {played, won, drawn, lost, for, against} of a competition's finished games, in standings order. */
    static Map<String, List<Map.Entry<String, int[]>>> table(String code, long now) throws IOException {
        Map<String, Map<String, int[]>> groups = new LinkedHashMap<>();
        for (Jogo j : games(now)) {
            if (!j.comp().equals(code)) continue;
            Map<String, int[]> g = groups.computeIfAbsent(j.r[1], k -> new LinkedHashMap<>());
            int[] h = g.computeIfAbsent(j.r[5], k -> new int[6]), a = g.computeIfAbsent(j.r[6], k -> new int[6]);
            if (!j.over()) continue;
            for (int[][] side : new int[][][] {{h, {j.home, j.away}}, {a, {j.away, j.home}}}) {
                int[] t = side[0], score = side[1];
                t[0]++;
                t[score[0] > score[1] ? 1 : score[0] == score[1] ? 2 : 3]++;
                t[4] += score[0];
                t[5] += score[1];
            }
        }
        Map<String, String[]> teams = byId(rows("times.tsv"));
        Map<String, List<Map.Entry<String, int[]>>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, int[]>> g : groups.entrySet()) {
            List<Map.Entry<String, int[]>> rows = new ArrayList<>(g.getValue().entrySet());
            rows.sort((x, y) -> {
                int[] a = x.getValue(), b = y.getValue();
                int c = Integer.compare(b[1] * 3 + b[2], a[1] * 3 + a[2]);
                if (c == 0) c = Integer.compare(b[1], a[1]);
                if (c == 0) c = Integer.compare(b[4] - b[5], a[4] - a[5]);
                if (c == 0) c = Integer.compare(b[4], a[4]);
                return c != 0 ? c : teams.get(x.getKey())[1].compareTo(teams.get(y.getKey())[1]);
            });
            out.put(g.getKey(), rows);
        }
        return out;
    }

    /** The zone of competicoes.tsv ("1-2 Libertadores,...") that holds a position; "" for none. */
    static String zone(String code, int pos) throws IOException {
        String[] c = byId(rows("competicoes.tsv")).get(code);
        if (c != null) for (String z : c[3].split(",")) {
            String[] range = z.trim().split("[- ]", 3);
            if (range.length == 3 && pos >= Integer.parseInt(range[0]) && pos <= Integer.parseInt(range[1])) return range[2];
        }
        return "";
    }

    /** {"ok","competicao"} of /tabelas with a competition: its groups of standings rows (CompetitionParser.parseCompetition). */
    static String standings(String code, long now) throws IOException {
        String[] c = byId(rows("competicoes.tsv")).get(code);
        if (c == null) return obj("ok", "false");
        Map<String, String[]> teams = byId(rows("times.tsv"));
        List<String> groups = new ArrayList<>();
        for (Map.Entry<String, List<Map.Entry<String, int[]>>> g : table(code, now).entrySet()) {
            List<String> lines = new ArrayList<>();
            int pos = 0;
            for (Map.Entry<String, int[]> row : g.getValue()) {
                int[] t = row.getValue();
                lines.add(obj("pos", ++pos, "time", teams.get(row.getKey())[1], "id", row.getKey(), "escudo", "/escudos/espn-" + row.getKey() + ".png",
                        "j", t[0], "v", t[1], "e", t[2], "d", t[3], "gp", t[4], "gc", t[5], "sg", t[4] - t[5], "p", t[1] * 3 + t[2],
                        "zona", zone(code, pos), "nome_longo", teams.get(row.getKey())[2]));
            }
            groups.add(obj("nome", g.getKey(), "linhas", raw("[" + String.join(",", lines) + "]")));
        }
        return obj("ok", "true", "competicao", raw(obj("codigo", code, "temporada", c[2], "atualizada_em", iso(updated(code, now)),
                "grupos", raw("[" + String.join(",", groups) + "]"))));
    }

    /** A game seen from one team, as LeagueParser.parseMatch reads it; the score only for a finished game. */
    static String matchFor(String team, Jogo j) throws IOException {
        boolean home = j.r[5].equals(team);
        String other = home ? j.r[6] : j.r[5];
        Map<String, String[]> teams = byId(rows("times.tsv"));
        if (!j.over()) return obj("data", iso(j.start), "adv", teams.get(other)[1], "adv_id", other, "casa", home, "estadio", teams.get(j.r[5])[3]);
        int pro = home ? j.home : j.away, contra = home ? j.away : j.home;
        return obj("data", iso(j.start), "adv", teams.get(other)[1], "adv_id", other, "casa", home, "pro", pro, "contra", contra,
                "r", pro > contra ? "V" : pro < contra ? "D" : "E", "estadio", teams.get(j.r[5])[3]);
    }

    /** {"ok","competicao","times"} of /tabelas with "times": each team's recent form, next game and other competitions (LeagueParser). */
    static String teams(String code, long now) throws IOException {
        if (!byId(rows("competicoes.tsv")).containsKey(code)) return obj("ok", "false", "competicao", code, "times", raw("{}"));
        List<Jogo> all = games(now);
        List<String> out = new ArrayList<>();
        for (List<Map.Entry<String, int[]>> group : table(code, now).values())
            for (Map.Entry<String, int[]> row : group) {
                String id = row.getKey();
                List<Jogo> played = new ArrayList<>();
                Jogo next = null, biggest = null;
                int[] home = new int[3], away = new int[3];
                for (Jogo j : all) {
                    if (!j.r[5].equals(id) && !j.r[6].equals(id)) continue;
                    if (j.status.equals("NS") && next == null) next = j;
                    if (!j.over()) continue;
                    played.add(0, j);
                    int diff = (j.r[5].equals(id) ? 1 : -1) * (j.home - j.away);
                    if (diff > 0 && (biggest == null || diff >= Math.abs(biggest.home - biggest.away))) biggest = j;
                    if (j.comp().equals(code)) (j.r[5].equals(id) ? home : away)[diff > 0 ? 0 : diff == 0 ? 1 : 2]++;
                }
                // The current run, counted back from the latest game: wins, unbeaten, losses or without a win.
                int[] run = new int[4];
                boolean[] going = {true, true, true, true};
                for (Jogo j : played) {
                    int diff = (j.r[5].equals(id) ? 1 : -1) * (j.home - j.away);
                    boolean[] kind = {diff > 0, diff >= 0, diff < 0, diff <= 0};
                    for (int k = 0; k < 4; k++) if (going[k] &= kind[k]) run[k]++;
                }
                String[] names = {"vitorias", "invicto", "derrotas", "sem_vencer"};
                int best = run[0] >= 3 ? 0 : run[2] >= 3 ? 2 : run[1] >= 3 ? 1 : run[3] >= 3 ? 3 : -1;
                List<String> last = new ArrayList<>(), others = new ArrayList<>();
                for (Jogo j : played.subList(0, Math.min(5, played.size()))) last.add(matchFor(id, j));
                for (String[] c : rows("competicoes.tsv")) {
                    if (c[0].equals(code)) continue;
                    for (Map.Entry<String, List<Map.Entry<String, int[]>>> g : table(c[0], now).entrySet())
                        for (int pos = 1; pos <= g.getValue().size(); pos++) {
                            int[] t = g.getValue().get(pos - 1).getValue();
                            if (g.getValue().get(pos - 1).getKey().equals(id)) others.add(obj("codigo", c[0], "pos", pos, "j", t[0], "grupo", g.getKey(),
                                    "zona", zone(c[0], pos), "p", t[1] * 3 + t[2]));
                        }
                }
                String team = obj("id", id, "ultimos", raw("[" + String.join(",", last) + "]"),
                        "em_casa", raw(obj("v", home[0], "e", home[1], "d", home[2])), "fora", raw(obj("v", away[0], "e", away[1], "d", away[2])),
                        "outras", raw("[" + String.join(",", others) + "]"));
                if (best >= 0) team = merge(team, obj("seq", raw(obj("tipo", names[best], "n", run[best]))));
                if (next != null) team = merge(team, obj("proximo", raw(matchFor(id, next))));
                if (biggest != null) team = merge(team, obj("maior_vitoria", raw(matchFor(id, biggest))));
                out.add(quote(id) + ":" + team);
            }
        return obj("ok", "true", "competicao", code, "times", raw("{" + String.join(",", out) + "}"));
    }

    /** The /epg index (EpgGuide.parseIndex): the panel's channels under an id from their tvg-id, with [start, stop, title] in seconds. */
    static String epgIndex(String uf) throws IOException {
        List<String> channels = new ArrayList<>(), programmes = new ArrayList<>();
        for (String[] c : rows("canais.tsv")) {
            if (c[4].isEmpty()) continue; // a stream without a guide id has no place in the index
            String id = c[4].replaceAll("\\..*$", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]", "");
            channels.add(obj("id", id, "logo", id, "chaves", raw("[" + quote(c[2]) + "]")));
            List<String> list = new ArrayList<>();
            for (long[] p : programmes(c[4])) list.add("[" + p[0] + "," + p[1] + "," + quote(programmeText(c[4], (int) p[2])[0]) + "]");
            if (!list.isEmpty()) programmes.add(quote(id) + ":[" + String.join(",", list) + "]");
        }
        return obj("versao", "1", "ok", "true", "uf", uf == null ? "" : uf, "canais", raw("[" + String.join(",", channels) + "]"),
                "programas", raw("{" + String.join(",", programmes) + "}"));
    }

    /** The /guia reply (PremiereGuideCache.parseGuide): each Premiere channel with its programmes and the games it shows from yesterday on, in seconds. */
    static String premiereGuide(long now) throws IOException {
        List<String> channels = new ArrayList<>();
        Map<String, String[]> teams = byId(rows("times.tsv"));
        for (String[] c : rows("canais.tsv")) {
            if (!c[2].toLowerCase(Locale.ROOT).contains("premi")) continue;
            List<String> list = new ArrayList<>();
            for (long[] p : programmes(c[4])) list.add(obj("t", programmeText(c[4], (int) p[2])[0], "i", p[0], "f", p[1]));
            for (Jogo j : games(now))
                if (Arrays.asList(j.r[9].split(",")).contains(c[2]) && j.start > now - 86400000L)
                    list.add(obj("t", teams.get(j.r[5])[1] + " x " + teams.get(j.r[6])[1], "i", j.start / 1000, "f", j.start / 1000 + 7200));
            channels.add(obj("canal", c[2], "programas", raw("[" + String.join(",", list) + "]")));
        }
        return obj("ok", "true", "canais", raw("[" + String.join(",", channels) + "]"));
    }

    /** The data's current mark for /novidade: a checksum of the data files' names, sizes and times. */
    static String dataMark() throws IOException {
        CRC32 crc = new CRC32();
        try (var files = Files.list(data)) {
            for (Path f : files.sorted().toList())
                crc.update((f.getFileName() + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis()).getBytes(StandardCharsets.UTF_8));
        }
        return Long.toHexString(crc.getValue());
    }

    // ---------- the metadata API (TMDB-style v3 paths under /3) ----------

    static final int PAGE_SIZE = 8;

    static void tmdb(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        String out = tmdbAnswer(p, q);
        if (out == null) json(ex, 404, obj("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
        else json(ex, 200, out);
    }

    /**
     * Answers /3/...: search, the lists, discover, details with append_to_response and their parts, seasons, people
     * and collections; null when there is no such thing.
     */
    static String tmdbAnswer(String[] p, Map<String, String> q) throws IOException {
        String out = null, today = LocalDate.now(BRT).toString();
        boolean title = p.length >= 2 && (p[0].equals("movie") || p[0].equals("tv"));
        if (p[0].equals("search") && p.length == 2) out = search(p[1], q);
        else if (p[0].equals("trending") && p.length == 3 && p[1].equals("person")) out = page(people(""), q);
        else if (p[0].equals("trending") && p.length == 3) out = page(items(titles(p[1].equals("all") ? null : p[1], order("popularity.desc"), t -> true)), q);
        else if (p[0].equals("discover") && p.length == 2) out = page(items(titles(p[1], order(q.get("sort_by")), t -> discovered(t, q))), q);
        else if (p[0].equals("collection") && p.length == 2) out = collection(p[1]);
        else if (p[0].equals("person") && p.length >= 2) out = person(p[1], p.length == 3 ? p[2] : null, q.getOrDefault("append_to_response", ""));
        else if (title && !p[1].matches("[0-9]+") && p.length == 2) {
            String d45 = LocalDate.now(BRT).minusDays(45).toString();
            switch (p[1]) {
                case "popular": out = page(items(titles(p[0], order("popularity.desc"), t -> true)), q); break;
                case "top_rated": out = page(items(titles(p[0], order("vote_average.desc"), t -> !t[7].equals("0"))), q); break;
                case "upcoming": out = page(items(titles(p[0], order("release_date.asc"), t -> date(t[4]).compareTo(today) > 0)), q); break;
                case "now_playing":
                    out = page(items(titles(p[0], order("release_date.desc"), t -> date(t[4]).compareTo(d45) >= 0 && date(t[4]).compareTo(today) <= 0)), q);
                    break;
                case "airing_today": out = page(items(titles(p[0], order("popularity.desc"), t -> t[16].equals("0"))), q); break;
                case "on_the_air": out = page(items(titles(p[0], order("popularity.desc"), t -> t[16].matches("[0-7]"))), q); break;
                default: break;
            }
        } else if (title) {
            String[] t = byId(rows("titulos.tsv")).get(p[1]);
            if (t != null && t[1].equals(p[0])) {
                if (p.length == 2) out = details(t, q);
                else if (p.length == 3) out = part(t, p[2], q);
                else if (p.length == 4 && p[2].equals("season")) out = season(t, p[3]);
            }
        }
        return out;
    }

    /** A date of titulos.tsv: as written, or today plus the signed days it holds. */
    static String date(String value) {
        return value.matches("[+-][0-9]+") ? LocalDate.now(BRT).plusDays(Long.parseLong(value)).toString() : value;
    }

    static Comparator<String[]> order(String sort) {
        String key = sort == null || sort.isEmpty() ? "popularity.desc" : sort;
        Comparator<String[]> c = key.startsWith("vote_average") ? Comparator.comparingDouble(t -> Double.parseDouble(t[6]))
                : key.contains("date") ? Comparator.comparing(t -> date(t[4])) : Comparator.comparingDouble(t -> Double.parseDouble(t[8]));
        return key.endsWith(".asc") ? c : c.reversed();
    }

    /** The titles of a type ("movie", "tv", or null for both) that pass a test, in an order. */
    static List<String[]> titles(String type, Comparator<String[]> order, Predicate<String[]> test) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String[] t : rows("titulos.tsv")) if ((type == null || t[1].equals(type)) && test.test(t)) out.add(t);
        out.sort(order);
        return out;
    }

    /** discover's filters: with_genres (comma: all of them, bar: any), the date bounds and vote_count.gte. */
    static boolean discovered(String[] t, Map<String, String> q) {
        List<String> genres = Arrays.asList(t[5].split(","));
        String wanted = q.getOrDefault("with_genres", "");
        if (!wanted.isEmpty()) {
            boolean any = wanted.contains("|"), ok = !any;
            for (String g : wanted.split("[,|]")) ok = any ? ok || genres.contains(g.trim()) : ok && genres.contains(g.trim());
            if (!ok) return false;
        }
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().endsWith("date.gte") && date(t[4]).compareTo(e.getValue()) < 0) return false;
            if (e.getKey().endsWith("date.lte") && date(t[4]).compareTo(e.getValue()) > 0) return false;
            if (e.getKey().equals("vote_count.gte") && Integer.parseInt(t[7]) < Double.parseDouble(e.getValue())) return false;
        }
        return true;
    }

    static List<String> items(List<String[]> titles) {
        List<String> out = new ArrayList<>();
        for (String[] t : titles) out.add(item(t));
        return out;
    }

    /** A title as a list entry (results of lists, search, discover, recommendations, collection parts). */
    static String item(String[] t) {
        boolean tv = t[1].equals("tv");
        return obj("adult", false, "backdrop_path", "/b" + t[0] + ".png", "genre_ids", raw("[" + t[5] + "]"), "id", Integer.parseInt(t[0]),
                "media_type", t[1], "original_language", "pt", tv ? "original_name" : "original_title", t[3], "overview", t[17],
                "popularity", Double.parseDouble(t[8]), "poster_path", "/p" + t[0] + ".png", tv ? "first_air_date" : "release_date", date(t[4]),
                tv ? "name" : "title", t[2], "vote_average", Double.parseDouble(t[6]), "vote_count", Integer.parseInt(t[7]));
    }

    /** One page of a list: "page" (from 1), its results, total_pages and total_results. */
    static String page(List<String> items, Map<String, String> q) {
        int page = Math.max(1, q.getOrDefault("page", "1").matches("[0-9]{1,4}") ? Integer.parseInt(q.getOrDefault("page", "1")) : 1);
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE), to = Math.min(items.size(), from + PAGE_SIZE);
        return obj("page", page, "results", raw("[" + String.join(",", items.subList(from, to)) + "]"),
                "total_pages", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE), "total_results", items.size());
    }

    /** Lowercase without accents, for matching a query. */
    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** search/movie, tv, person and multi: the entries whose title (or original title, or name) holds the query. */
    static String search(String kind, Map<String, String> q) throws IOException {
        String query = plain(q.getOrDefault("query", ""));
        String year = q.getOrDefault("year", q.getOrDefault("primary_release_year", q.getOrDefault("first_air_date_year", "")));
        if (!List.of("movie", "tv", "person", "multi").contains(kind)) return null;
        List<String> out = new ArrayList<>();
        if (query.isEmpty()) return page(out, q);
        if (!kind.equals("person"))
            out.addAll(items(titles(kind.equals("multi") ? null : kind, order("popularity.desc"),
                    t -> (plain(t[2]).contains(query) || plain(t[3]).contains(query)) && date(t[4]).startsWith(year))));
        if (kind.equals("person") || kind.equals("multi")) out.addAll(people(query));
        return page(out, q);
    }

    /** The people whose name holds the text, by popularity, as search entries with what they are known for. */
    static List<String> people(String text) throws IOException {
        List<String[]> found = new ArrayList<>();
        for (String[] p : rows("pessoas.tsv")) if (plain(p[1]).contains(text)) found.add(p);
        found.sort(Comparator.comparingDouble((String[] p) -> Double.parseDouble(p[5])).reversed());
        Map<String, String[]> titles = byId(rows("titulos.tsv"));
        List<String> out = new ArrayList<>();
        for (String[] p : found) {
            List<String> known = new ArrayList<>();
            for (String[] c : rows("creditos.tsv")) if (c[1].equals(p[0]) && known.size() < 3) known.add(item(titles.get(c[0])));
            out.add(obj("adult", false, "id", Integer.parseInt(p[0]), "known_for_department", p[2], "media_type", "person", "name", p[1],
                    "original_name", p[1], "popularity", Double.parseDouble(p[5]), "profile_path", "/f" + p[0] + ".png",
                    "known_for", raw("[" + String.join(",", known) + "]")));
        }
        return out;
    }

    static String genres(String[] t) throws IOException {
        Map<String, String[]> names = byId(rows("generos.tsv"));
        List<String> out = new ArrayList<>();
        for (String g : t[5].split(",")) if (names.containsKey(g)) out.add(obj("id", Integer.parseInt(g), "name", names.get(g)[1]));
        return "[" + String.join(",", out) + "]";
    }

    /** Movie or series details, joined with each part append_to_response names. */
    static String details(String[] t, Map<String, String> q) throws IOException {
        boolean tv = t[1].equals("tv");
        String s = merge(item(t), obj("genres", raw(genres(t)), "status", t[11], "tagline", "", "homepage", "",
                "production_countries", raw("[" + obj("iso_3166_1", "BR", "name", "Brazil") + "]"),
                "spoken_languages", raw("[" + obj("english_name", "Portuguese", "iso_639_1", "pt", "name", "Português") + "]"),
                tv ? "networks" : "production_companies", raw(companies(t))));
        if (!tv) {
            String[] c = byId(rows("colecoes.tsv")).get(t[9]);
            s = merge(s, obj("runtime", Integer.parseInt(t[10]), "imdb_id", t[13], "video", false, "budget", 0, "revenue", 0,
                    "belongs_to_collection", raw(c == null ? "null" : obj("id", Integer.parseInt(c[0]), "name", c[1], "poster_path", "/p" + c[0] + ".png",
                            "backdrop_path", "/b" + c[0] + ".png"))));
        } else {
            List<String[]> eps = episodes(t);
            List<String> seasons = new ArrayList<>(), creators = new ArrayList<>();
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String[] e : eps) counts.merge(e[0], 1, Integer::sum);
            for (Map.Entry<String, Integer> e : counts.entrySet())
                seasons.add(obj("air_date", airDate(t, e.getKey(), "1"), "episode_count", e.getValue(),
                        "id", Integer.parseInt(t[0]) * 100 + Integer.parseInt(e.getKey()), "name", "Temporada " + e.getKey(), "overview", "",
                        "poster_path", "/p" + t[0] + "s" + e.getKey() + ".png", "season_number", Integer.parseInt(e.getKey()), "vote_average", Double.parseDouble(t[6])));
            Map<String, String[]> people = byId(rows("pessoas.tsv"));
            for (String[] c : rows("creditos.tsv"))
                if (c[0].equals(t[0]) && c[3].equals("Creator"))
                    creators.add(obj("id", Integer.parseInt(c[1]), "name", people.get(c[1])[1], "profile_path", "/f" + c[1] + ".png"));
            String[] last = eps.isEmpty() ? null : eps.get(eps.size() - 1);
            String next = last == null || t[16].isEmpty() ? "null" : episode(t, new String[] {last[0], "" + (Integer.parseInt(last[1]) + 1),
                    "Episódio " + (Integer.parseInt(last[1]) + 1), t[10]}, date("+" + t[16]));
            s = merge(s, obj("created_by", raw("[" + String.join(",", creators) + "]"), "episode_run_time", raw("[" + t[10] + "]"),
                    "in_production", t[11].equals("Returning Series"), "languages", raw("[\"pt\"]"), "origin_country", raw("[\"BR\"]"), "type", "Scripted",
                    "number_of_seasons", counts.size(), "number_of_episodes", eps.size(), "seasons", raw("[" + String.join(",", seasons) + "]"),
                    "last_air_date", last == null ? "" : airDate(t, last[0], last[1]), "last_episode_to_air", raw(last == null ? "null" : episode(t, last, null)),
                    "next_episode_to_air", raw(next)));
        }
        for (String name : q.getOrDefault("append_to_response", "").split(",")) {
            String part = name.isBlank() ? null : part(t, name.trim(), q);
            if (part != null) s = merge(s, obj(name.trim(), raw(part)));
        }
        return s;
    }

    /** A part of a title, on its own path (/movie/1001/credits) or joined by append_to_response; null for an unknown one. */
    static String part(String[] t, String name, Map<String, String> q) throws IOException {
        boolean tv = t[1].equals("tv");
        int id = Integer.parseInt(t[0]);
        switch (name) {
            case "credits": {
                Map<String, String[]> people = byId(rows("pessoas.tsv"));
                List<String> cast = new ArrayList<>(), crew = new ArrayList<>();
                for (String[] c : rows("creditos.tsv")) {
                    if (!c[0].equals(t[0])) continue;
                    String[] p = people.get(c[1]);
                    String person = obj("adult", false, "id", Integer.parseInt(p[0]), "known_for_department", p[2], "name", p[1], "original_name", p[1],
                            "popularity", Double.parseDouble(p[5]), "profile_path", "/f" + p[0] + ".png", "credit_id", t[0] + "-" + p[0] + "-" + c[2]);
                    if (c[2].equals("cast")) cast.add(merge(person, obj("character", c[3], "order", cast.size())));
                    else crew.add(merge(person, obj("department", department(c[3]), "job", c[3])));
                }
                return obj("id", id, "cast", raw("[" + String.join(",", cast) + "]"), "crew", raw("[" + String.join(",", crew) + "]"));
            }
            case "videos":
                return obj("id", id, "results", raw(t[14].isEmpty() ? "[]" : "[" + obj("iso_639_1", "pt", "iso_3166_1", "BR", "name", "Trailer oficial",
                        "key", t[14], "site", "YouTube", "size", 1080, "type", "Trailer", "official", true, "published_at", date(t[4]) + "T12:00:00.000Z",
                        "id", "v" + t[0]) + "]"));
            case "similar": case "recommendations": {
                List<String> genres = Arrays.asList(t[5].split(","));
                ToIntFunction<String[]> shared = o -> (int) Arrays.stream(o[5].split(",")).filter(genres::contains).count();
                return page(items(titles(t[1], Comparator.comparingInt(shared).reversed().thenComparing(order("popularity.desc")),
                        o -> !o[0].equals(t[0]) && shared.applyAsInt(o) > 0)), q);
            }
            case "release_dates":
                return tv ? null : obj("id", id, "results", raw("[" + obj("iso_3166_1", "BR", "release_dates", raw("["
                        + obj("certification", t[12], "iso_639_1", "", "note", "", "release_date", date(t[4]) + "T00:00:00.000Z", "type", 3) + "]")) + "]"));
            case "content_ratings":
                return !tv ? null : obj("id", id, "results", raw(t[12].isEmpty() ? "[]"
                        : "[" + obj("descriptors", raw("[]"), "iso_3166_1", "BR", "rating", t[12]) + "]"));
            case "images":
                return obj("id", id, "backdrops", raw("[" + obj("aspect_ratio", 1.778, "height", 1080, "iso_639_1", raw("null"), "file_path", "/b" + t[0] + ".png",
                        "vote_average", 5.3, "vote_count", 4, "width", 1920) + "]"), "logos", raw(logos(t)), "posters", raw("[" + obj("aspect_ratio", 0.667,
                        "height", 1500, "iso_639_1", "pt", "file_path", "/p" + t[0] + ".png", "vote_average", 5.3, "vote_count", 4, "width", 1000) + "]"));
            case "keywords": {
                List<String> words = new ArrayList<>();
                Map<String, String[]> names = byId(rows("generos.tsv"));
                for (String g : t[5].split(",")) if (names.containsKey(g)) words.add(obj("id", Integer.parseInt(g), "name", plain(names.get(g)[1])));
                return obj("id", id, tv ? "results" : "keywords", raw("[" + String.join(",", words) + "]"));
            }
            case "external_ids":
                return obj("id", id, "imdb_id", raw(t[13].isEmpty() ? "null" : quote(t[13])));
            default:
                return null;
        }
    }

    /** A title's studios (a film's production_companies) or channels (a series' networks), from producao.tsv. */
    static String companies(String[] t) throws IOException {
        List<String> out = new ArrayList<>();
        String[] row = byId(rows("producao.tsv")).get(t[0]);
        if (row != null)
            for (String name : row[1].split(","))
                if (!name.isBlank()) out.add(obj("id", Math.floorMod(name.trim().hashCode(), 100000), "logo_path", raw("null"), "name", name.trim(), "origin_country", "BR"));
        return "[" + String.join(",", out) + "]";
    }

    /** A title's logos, one per language producao.tsv names for it. */
    static String logos(String[] t) throws IOException {
        List<String> out = new ArrayList<>();
        String[] row = byId(rows("producao.tsv")).get(t[0]);
        if (row != null)
            for (String language : row[2].split(","))
                if (!language.isBlank()) out.add(obj("aspect_ratio", 4.0, "height", 100, "iso_639_1", language.trim(),
                        "file_path", "/l" + t[0] + language.trim() + ".png", "vote_average", 5.3, "vote_count", 4, "width", 400));
        return "[" + String.join(",", out) + "]";
    }

    static String department(String job) {
        switch (job) {
            case "Director": return "Directing";
            case "Screenplay": case "Writer": case "Creator": return "Writing";
            case "Producer": case "Executive Producer": return "Production";
            default: return "Crew";
        }
    }

    /** A series' episodes {season, episode, title, minutes}: the panel's (episodios.tsv) for its series, NxM numbered ones for the seasons the panel lacks. */
    static List<String[]> episodes(String[] t) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String[] s : rows("series.tsv"))
            if (s[6].equals(t[0])) for (String[] e : rows("episodios.tsv"))
                if (e[0].equals(s[0])) out.add(new String[] {e[1], e[2], e[4], String.valueOf(Integer.parseInt(e[6]) / 60)});
        List<String> panel = new ArrayList<>();
        for (String[] e : out) panel.add(e[0]);
        if (t[15].matches("[0-9]+x[0-9]+")) {
            String[] nm = t[15].split("x");
            for (int a = 1; a <= Integer.parseInt(nm[0]); a++)
                for (int b = 1; b <= Integer.parseInt(nm[1]) && !panel.contains("" + a); b++) out.add(new String[] {"" + a, "" + b, "Episódio " + b, t[10]});
        }
        return out;
    }

    /** An episode's air date: a year per season and a week per episode from the first air date. */
    static String airDate(String[] t, String season, String episode) {
        return LocalDate.parse(date(t[4])).plusYears(Integer.parseInt(season) - 1).plusWeeks(Integer.parseInt(episode) - 1).toString();
    }

    static String episode(String[] t, String[] e, String airDate) {
        return obj("air_date", airDate != null ? airDate : airDate(t, e[0], e[1]), "episode_number", Integer.parseInt(e[1]), "episode_type", "standard",
                "id", Integer.parseInt(t[0]) * 10000 + Integer.parseInt(e[0]) * 100 + Integer.parseInt(e[1]), "name", e[2], "overview", e[2] + ".",
                "production_code", "", "runtime", Integer.parseInt(e[3]), "season_number", Integer.parseInt(e[0]), "show_id", Integer.parseInt(t[0]),
                "still_path", "/e" + t[0] + "s" + e[0] + "e" + e[1] + ".png", "vote_average", Double.parseDouble(t[6]), "vote_count", 0);
    }

    /** /tv/<id>/season/<n>: that season's episodes; null when the series has no such season. */
    static String season(String[] t, String number) throws IOException {
        List<String> eps = new ArrayList<>();
        for (String[] e : episodes(t)) if (e[0].equals(number)) eps.add(episode(t, e, null));
        if (eps.isEmpty()) return null;
        // The last season also lists the episode still to air (proximo), with its date.
        List<String[]> all = episodes(t);
        String[] last = all.get(all.size() - 1);
        if (last[0].equals(number) && !t[16].isEmpty())
            eps.add(episode(t, new String[] {last[0], "" + (Integer.parseInt(last[1]) + 1), "Episódio " + (Integer.parseInt(last[1]) + 1), t[10]}, date("+" + t[16])));
        return obj("_id", "s" + t[0] + "-" + number, "air_date", airDate(t, number, "1"), "episodes", raw("[" + String.join(",", eps) + "]"),
                "name", "Temporada " + number, "overview", "", "id", Integer.parseInt(t[0]) * 100 + Integer.parseInt(number),
                "poster_path", "/p" + t[0] + "s" + number + ".png", "season_number", Integer.parseInt(number), "vote_average", Double.parseDouble(t[6]));
    }

    /** /person/<id> (with combined_credits when appended) or /person/<id>/combined_credits. */
    static String person(String id, String sub, String append) throws IOException {
        String[] p = byId(rows("pessoas.tsv")).get(id);
        if (p == null || sub != null && !sub.equals("combined_credits")) return null;
        Map<String, String[]> titles = byId(rows("titulos.tsv"));
        List<String> cast = new ArrayList<>(), crew = new ArrayList<>();
        for (String[] c : rows("creditos.tsv")) {
            if (!c[1].equals(id)) continue;
            String entry = merge(item(titles.get(c[0])), obj("credit_id", c[0] + "-" + id + "-" + c[2]));
            if (c[2].equals("cast")) cast.add(merge(entry, obj("character", c[3], "order", cast.size())));
            else crew.add(merge(entry, obj("department", department(c[3]), "job", c[3])));
        }
        String credits = obj("id", Integer.parseInt(id), "cast", raw("[" + String.join(",", cast) + "]"), "crew", raw("[" + String.join(",", crew) + "]"));
        if (sub != null) return credits;
        String person = obj("adult", false, "also_known_as", raw("[]"), "biography", p[6], "birthday", p[3], "deathday", raw("null"), "gender", 0,
                "homepage", raw("null"), "id", Integer.parseInt(id), "imdb_id", "nm" + (9000000 + Integer.parseInt(id)), "known_for_department", p[2],
                "name", p[1], "place_of_birth", p[4], "popularity", Double.parseDouble(p[5]), "profile_path", "/f" + id + ".png");
        return Arrays.asList(append.split(",")).contains("combined_credits") ? merge(person, obj("combined_credits", raw(credits))) : person;
    }

    /** /collection/<id>: its name and its parts (the titles of titulos.tsv in it), by release date. */
    static String collection(String id) throws IOException {
        String[] c = byId(rows("colecoes.tsv")).get(id);
        if (c == null) return null;
        return obj("id", Integer.parseInt(id), "name", c[1], "overview", c[2], "poster_path", "/p" + id + ".png", "backdrop_path", "/b" + id + ".png",
                "parts", raw("[" + String.join(",", items(titles(null, order("release_date.asc"), t -> t[9].equals(id)))) + "]"));
    }

    // ---------- logo map, update manifest, skip times ----------

    /** nomes.json (LogoNameCache.parseNames): each channel's normalized name to its logo slug, with an ETag. */
    static void logoMap(HttpExchange ex) throws IOException {
        Map<String, String> logos = new TreeMap<>();
        for (String[] c : rows("canais.tsv")) {
            String key = Normalizer.normalize(c[2], Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
                    .replaceAll("\\b(fhd|uhd|hd|sd|4k)\\b", "").replaceAll("[^a-z0-9]+", " ").trim();
            logos.put(key, key.replace(' ', '-'));
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : logos.entrySet()) s.append(s.length() > 0 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        etagged(ex, "application/json; charset=utf-8", obj("versao", "1", "logos", raw("{" + s + "}")).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * atualizacao.txt (UpdateVerifier.parseSignedManifest): the JSON line of atualizacao.tsv's version and its APK,
     * then a base64 DER ECDSA signature. The stub holds no key of the app's, so it signs with a fresh one: the
     * signature is well formed and never verifies, and the app must refuse the update.
     */
    static void manifest(HttpExchange ex) throws IOException {
        String[] v = rows("atualizacao.tsv").get(0);
        byte[] apk = apk(v[0]);
        String json = obj("codigo", Integer.parseInt(v[0]), "nome", v[1], "apk", "atualizacao/NortaVo-" + v[0] + ".apk", "tamanho", apk.length,
                "sha256", HexFormat.of().formatHex(sha256(apk)), "obrigatoria", v[3], "canal", v[2], "novidades", v[4]);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(generator.generateKeyPair().getPrivate());
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            send(ex, 200, "text/plain; charset=utf-8", (json + "\n" + Base64.getEncoder().encodeToString(signer.sign()) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The APK of a version: a zip holding its line of atualizacao.tsv (same bytes every time, so its size and hash hold); null for an unknown version. */
    static byte[] apk(String code) throws IOException {
        for (String[] v : rows("atualizacao.tsv")) {
            if (!v[0].equals(code)) continue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry("versao.txt");
                entry.setTime(modified("atualizacao.tsv"));
                zip.putNextEntry(entry);
                zip.write(String.join("\t", v).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        }
        return null;
    }

    static byte[] sha256(byte[] body) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(body);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An episode's skip segments (Strings.parseSkipTimes): recap, intro, outro and post_credits in seconds, from pulos.tsv; 404 when it has none. */
    static void skipTimes(HttpExchange ex, String imdb, String season, String episode) throws IOException {
        String[] names = {"recap", "intro", "outro", "post_credits"};
        for (String[] r : rows("pulos.tsv")) {
            if (!r[0].equals(imdb) || !r[1].equals(season) || !r[2].equals(episode)) continue;
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                String[] span = r[3 + i].split("-");
                if (span.length == 2) parts.add(quote(names[i]) + ":" + obj("start", Double.parseDouble(span[0]), "end", Double.parseDouble(span[1])));
            }
            if (r[5].isEmpty()) parts.add("\"no_outro\":true");
            json(ex, 200, "{" + String.join(",", parts) + "}");
            return;
        }
        json(ex, 404, obj("erro", "sem_tempos"));
    }

    // ---------- images ----------

    /** A solid 64x96 PNG whose colour is taken from the path, so each title gets its own. */
    static byte[] png(String path) throws IOException {
        int w = 64, h = 96, rgb = path.hashCode() & 0x7f7f7f | 0x303030;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            // Shaded top to bottom: the app refuses flat images as empty covers (CoverCache.decodeCover).
            for (int x = 0; x < w; x++) for (int shift = 16; shift >= 0; shift -= 8) raw.write((rgb >> shift & 255) * (2 * h - y) / (2 * h));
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

    /** A channel's own logo; none when its row says the panel gives none (column logo "não"). */
    static String logo(String b, String[] c) {
        return c.length > 8 && c[8].equals("não") ? "" : b + "/img/logo/" + c[0] + ".png";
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

    /** The time in ISO UTC, whole seconds ("2026-12-16T14:00:00Z"), as the backend writes its times. */
    static String iso(long millis) {
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis / 1000 * 1000));
    }

    /** The latest change time of some data files, in ms. */
    static long modified(String... files) throws IOException {
        long last = 0;
        for (String f : files) last = Math.max(last, Files.getLastModifiedTime(data.resolve(f)).toMillis());
        return last;
    }

    /** A top-level field of a small JSON request, as text ("dia":"hoje" gives hoje, "times":true gives true); null if absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Sends a body with an ETag of its content, or 304 when the request's If-None-Match already names it. */
    static void etagged(HttpExchange ex, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(body);
        String tag = "\"" + Long.toHexString(crc.getValue()) + "-" + body.length + "\"";
        ex.getResponseHeaders().set("ETag", tag);
        send(ex, tag.equals(ex.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200, type,
                tag.equals(ex.getRequestHeaders().getFirst("If-None-Match")) ? new byte[0] : body);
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

    /** Two JSON objects as one: b's fields after a's. */
    static String merge(String a, String b) {
        return a.substring(0, a.length() - 1) + "," + b.substring(1);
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
