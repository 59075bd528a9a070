/*
 * Builds request URLs for a panel (player_api.php, xmltv.php and direct movie or series paths) and
 * fetches and parses its JSON and XMLTV replies. M3U sources are answered instead from shard files
 * in the local M3U cache. Most network calls go through buildPlayerApiUrl, which runs the host
 * check first, then openReader or MediaUtils2.openWithRedirects, and hand the stream to a
 * streaming parser. Every non-200 reply becomes an HttpStatusException carrying the status code;
 * only fetchAccountInfo turns 401 and 403 into a result. The class holds no state, and every
 * method is static.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public abstract class IptvApi {
    /** Conexão para a API do painel Xtream, sem seguir redirecionamentos; HTTP diferente de 200 vira
     *  {@link HttpStatusException}. */
    public static InputStreamReader openReader(int timeout, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is fixed at 8000 ms; only the read timeout comes from the caller.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(timeout);
        // Redirects are off, so a 3xx reply reaches the status check below and is thrown instead
        // of followed.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("User-Agent", "okhttp/4.12.0");
        conn.setRequestProperty("Accept", "application/json");
        int status = conn.getResponseCode();
        // Disconnect before throwing, because no stream is handed back for the caller to close.
        if (status != 200) { conn.disconnect(); throw new HttpStatusException(status); }
        InputStream in = conn.getInputStream();
        // On success the caller owns the returned reader and must close it; the connection object
        // is passed to SizeLimitedInputStream2 together with the body.
        return new InputStreamReader(new SizeLimitedInputStream2(in, conn), StandardCharsets.UTF_8);
    }

    /** URL da API do painel Xtream (player_api.php). */
    public static String buildPlayerApiUrl(ChannelEntry2 p) throws IOException {
        // The host check runs only when the entry asks for it, and before the URL is built.
        if (p.needsHostCheck()) HostValidator.checkPanelAddress(p.server);
        // Credentials are form-encoded with URLEncoder, so a space becomes "+" and "&" becomes
        // "%26" and neither can split the query string.
        return p.server + "/player_api.php?username=" + URLEncoder.encode(p.username, "UTF-8")
                + "&password=" + URLEncoder.encode(p.password, "UTF-8");
    }

    /** Escape percent-style de bytes UTF-8. Mantém letras, dígitos e "-._~!$&'()*+,;=:@" sem mexer;
     *  o resto vira %XX, com hex em maiúsculas. */
    public static String percentEncode(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        // Works on UTF-8 bytes, not chars: "é" (bytes C3 A9) becomes "%C3%A9", and a space becomes
        // "%20", never "+".
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (byte b : bytes) {
            // The mask is needed because Java bytes are signed; without it 0xC3 would be -61 and
            // fail every range test.
            int v = b & 0xff;
            // "/" and "?" are not in the kept set, so a password such as "a/b" is written as
            // "a%2Fb" and stays inside one path segment.
            if ((v >= 'a' && v <= 'z') || (v >= 'A' && v <= 'Z') || (v >= '0' && v <= '9')
                    || "-._~!$&'()*+,;=:@".indexOf(v) >= 0) {
                sb.append((char) v);
            } else {
                sb.append('%');
                // Character.forDigit gives lowercase for 10 to 15, hence toUpperCase; 0xC3 gives
                // 'c' and '3', written as "C3".
                sb.append(Character.toUpperCase(Character.forDigit((v >> 4) & 0xf, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(v & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    /** Lê a resposta da URL como texto, no máximo 16384 caracteres. HTTP diferente de 200 vira
     *  {@link HttpStatusException}. */
    public static String fetchText(String url) throws IOException {
        // Passes true in the position where fetchAccountStatus passes p.needsHostCheck().
        HttpURLConnection conn = MediaUtils2.openWithRedirects(url, 5, true, new ErrorCode(28));
        try {
            int status = conn.getResponseCode();
            // Thrown inside the try so the finally still disconnects.
            if (status != 200) throw new HttpStatusException(status);
            try (Reader r = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                // Fills a single 16384-char buffer; a longer body is cut at that length without
                // error. The loop ends when the buffer is full or read returns -1.
                char[] buf = new char[16384]; int total = 0, n;
                while (total < buf.length && (n = r.read(buf, total, buf.length - total)) > 0) total += n;
                return new String(buf, 0, total);
            }
        } finally { conn.disconnect(); }
    }

    /** Informações da conta via JSON do painel Xtream, lidas em streaming. Conta recusada (401/403)
     *  vira um ServerConfig com {@code status="recusado"}; outros erros são repassados ao chamador. */
    public static ServerConfig fetchAccountInfo(ChannelEntry2 p) throws IOException {
        try {
            // Created before the request so the 401/403 branch has an object to mark.
            ServerConfig sc = new ServerConfig();
            try (InputStreamReader in = openReader(15000, buildPlayerApiUrl(p))) {
                parseAccountInfo(in, sc);
            } catch (HttpStatusException e) {
                // Nothing is parsed on this path, so the active check below runs on the fields as
                // ServerConfig created them; every other status is rethrown.
                if (e.statusCode == 401 || e.statusCode == 403) sc.name = "recusado";
                else throw e;
            }
            // Conta ativa: autenticada e com status "Active".
            sc.secure = sc.enabled && sc.name.equalsIgnoreCase("Active");
            return sc;
        } catch (Throwable t) {
            // Checked exceptions such as IOException leave unwrapped even though none is declared,
            // so a caller that wants to handle them must catch Exception or Throwable; the
            // compiler sees no IOException here.
            throw sneakyThrow(t);
        }
    }

    /** Consulta a conta. Conexão recusada, timeout ou HTTP inesperado propagam como IOException. */
    public static ServerConfig fetchAccountStatus(ChannelEntry2 p) throws IOException {
        ServerConfig sc = new ServerConfig();
        // Unlike fetchAccountInfo, redirects are followed and every non-200 status, 401 and 403
        // included, is thrown.
        HttpURLConnection conn = MediaUtils2.openWithRedirects(buildPlayerApiUrl(p), 5, p.needsHostCheck(), new ErrorCode(27));
        try {
            int status = conn.getResponseCode();
            if (status != 200) throw new HttpStatusException(status);
            InputStream in = new SizeLimitedInputStream(conn.getInputStream(), 1);
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                parseAccountInfo(reader, sc);
            }
        } finally { conn.disconnect(); }
        // Set only after the finally has disconnected; equalsIgnoreCase means "ACTIVE" also
        // counts, while "Expired" does not.
        sc.secure = sc.enabled && sc.name.equalsIgnoreCase("Active");
        return sc;
    }

    /** Baixa e parseia o XMLTV de uma lista Xtream em streaming. Aceita XMLTV gzip (magic bytes). */
    public static int downloadXmltv(ChannelEntry2 p, long gridStart, long gridEnd, ImageCallback task, FlagHolder streaming)
            throws IOException {
        // -1 means nothing was fetched, which is different from a count of zero accepted programs.
        if (p.isM3u()) return -1; // fontes M3U não têm URL de EPG
        if (p.needsHostCheck()) HostValidator.checkPanelAddress(p.server);
        // Same credential encoding as buildPlayerApiUrl, but aimed at xmltv.php.
        String url = p.server + "/xmltv.php?username=" + URLEncoder.encode(p.username, "UTF-8")
                + "&password=" + URLEncoder.encode(p.password, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        // 60000 ms read timeout, longer than the 12000 to 20000 ms used for the JSON calls; with
        // redirects off, a 3xx becomes an HttpStatusException.
        conn.setReadTimeout(60000);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("User-Agent", "okhttp/4.12.0");
        int status = conn.getResponseCode();
        if (status != 200) { conn.disconnect(); throw new HttpStatusException(status); }
        int acceptedPrograms;
        InputStream raw = new BufferedInputStream(new SizeLimitedInputStream(conn.getInputStream(), 0), 65536);
        try {
            // mark and reset let the first two bytes be peeked and then read again by the parser.
            raw.mark(4);
            int b0 = raw.read(), b1 = raw.read();
            raw.reset();
            // 0x1f 0x8b is the gzip header, so compressed XMLTV is inflated whatever the response
            // headers say. Any other start, including a body shorter than two bytes (read returns
            // -1), is read as plain text.
            InputStream in = (b0 == 0x1f && b1 == 0x8b) ? new GZIPInputStream(raw, 65536) : raw;
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                acceptedPrograms = PlaylistUtils2.parseXmltv(reader, gridStart, gridEnd, task, streaming);
            }
        } finally {
            // Runs only after try-with-resources has closed the reader.
            conn.disconnect();
        }
        return acceptedPrograms;
    }

    /** EPG resumido (até 4 programas) de um canal. */
    public static List fetchShortEpg(ChannelEntry2 p, String streamId) throws IOException {
        // Collections.emptyList is immutable, so callers must not add to the M3U result.
        if (p.isM3u()) return Collections.emptyList();
        // The stream id is URL-encoded like the credentials; the limit of 4 is fixed in the query.
        String url = buildPlayerApiUrl(p) + "&action=get_short_epg&limit=4&stream_id="
                + URLEncoder.encode(streamId, "UTF-8");
        try (InputStreamReader reader = openReader(12000, url)) {
            return MediaUtils2.parseEpgListings(reader);
        }
    }

    /** Aplica o extrato sobre o já-criado {@code sc}. Resposta sem autenticação (login/senha errados)
     *  → {@code authenticated=false}. */
    public static void parseAccountInfo(InputStreamReader in, ServerConfig sc) throws IOException {
        // Expects one top-level object and uses only server_info and user_info; every other key is
        // skipped whole, and key order does not matter.
        JsonReader jr = new JsonReader(in);
        jr.beginObject();
        while (jr.hasNext()) {
            String name = jr.nextName();
            // server_info is entered only when its value is an object; otherwise skipValue below
            // consumes it.
            if (name.equals("server_info") && jr.isBeginObject()) {
                jr.beginObject();
                while (jr.hasNext()) {
                    String k = jr.nextName();
                    // Nested objects or arrays are skipped, and null values are passed over, so a
                    // field keeps whatever sc already held.
                    if (!jr.isPrimitiveValue()) { jr.skipValue(); continue; }
                    String v = jr.nextValueString();
                    if (v == null) continue;
                    // E.g. "1700000000" gives that number and "abc" gives 0.
                    if (k.equals("timestamp_now")) sc.timeoutMillis = parseLongOrZero(v);
                    else if (k.equals("url")) sc.host = v;
                    else if (k.equals("port")) sc.port = v;
                    else if (k.equals("server_protocol")) sc.scheme = v;
                }
                jr.endObject();
            } else if (name.equals("user_info") && !jr.isPrimitiveValue()) {
                // Set before the fields are read, so it is true even for an empty user_info
                // object.
                sc.locked = true;
                jr.beginObject();
                while (jr.hasNext()) {
                    String k = jr.nextName();
                    if (!jr.isPrimitiveValue()) { jr.skipValue(); continue; }
                    String v = jr.nextValueString();
                    if (v == null) continue;
                    switch (k) {
                        case "status": sc.name = v; break;
                        case "created_at": sc.startTime = parseLongOrZero(v); break;
                        case "exp_date": sc.endTime = parseLongOrZero(v); break;
                        // The int cast keeps only the low 32 bits, so a value above
                        // Integer.MAX_VALUE wraps.
                        case "max_connections": sc.weight = (int) parseLongOrZero(v); break;
                        case "active_cons": sc.priority = (int) parseLongOrZero(v); break;
                        // Only the exact string "1" authenticates; "true" or " 1" gives false.
                        case "auth": sc.enabled = v.equals("1"); break;
                    }
                }
                jr.endObject();
            } else {
                jr.skipValue();
            }
        }
        jr.endObject();
    }

    public static long parseLongOrZero(String s) {
        // Trims first, so " 42 " gives 42; non-numeric text or a value beyond long range returns 0
        // instead of throwing. Null is not handled, and the callers above skip nulls first.
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * HTML mínimo com a IFrame API do YouTube para o vídeo indicado; os eventos do reprodutor saem
     * no console. Null quando o id não tem o formato de um vídeo do YouTube.
     */
    public static String buildYoutubePlayerHtml(String videoId) {
        // null becomes blank and then fails the check below, so null and blank ids both return
        // null.
        String id = videoId == null ? "" : videoId.trim();
        // The id is spliced into a quoted JavaScript string without escaping, so only exactly 11
        // characters from [A-Za-z0-9_-] pass; a quote or any other character returns null.
        if (!id.matches("[A-Za-z0-9_-]{11}")) return null;
        // The page logs markers ending in PRONTO on ready; FIM, TOCANDO and PAUSADO for player
        // states 0, 1 and 2; and ERRO plus the error code. toggle() and seek(seconds) are
        // page-level functions, and seek never goes below 0.
        return Strings.concatThree("<!doctype html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>html,body{margin:0;height:100%;background:#000;overflow:hidden}"
                + "#p{position:fixed;inset:0;width:100%;height:100%}</style></head><body>"
                + "<div id=\"p\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script>"
                + "<script>var player;function onYouTubeIframeAPIReady(){"
                + "player=new YT.Player('p',{width:'100%',height:'100%',videoId: '", id, "',"
                + "playerVars:{autoplay: 1, controls: 0, rel: 0, modestbranding: 1, playsinline: 1,"
                + " fs: 0, iv_load_policy: 3, hl: 'pt-BR', cc_lang_pref: 'pt',"
                + " origin: 'https://player.example'},events:{onReady:function(e){e.target.playVideo();console.log('NORTAVO:PRONTO');},"
                + "onStateChange:function(e){if(e.data===0){console.log('NORTAVO:FIM');}"
                + "else if(e.data===1){console.log('NORTAVO:TOCANDO');}"
                + "else if(e.data===2){console.log('NORTAVO:PAUSADO');}},"
                + "onError:function(e){console.log('NORTAVO:ERRO:' + e.data);}}});}"
                + "function toggle(){if(!player||!player.getPlayerState)return;"
                + "if(player.getPlayerState()===1){player.pauseVideo();}else{player.playVideo();}}"
                + "function seek(s){if(!player||!player.getCurrentTime)return;"
                + "player.seekTo(Math.max(0,player.getCurrentTime()+s),true);}</script></body></html>");
    }

    /** Série: na fonte M3U, episódios lidos do shard em cache e agrupados por temporada; no Xtream,
     *  via get_series_info. */
    public static ContentSummary loadSeriesInfo(ChannelEntry2 p, String seriesId) throws IOException {
        if (p.isM3u()) {
            File dir = M3uCache.cacheDir;
            ContentSummary series = new ContentSummary();
            // With no cache dir an empty summary is returned, as it is for a non-numeric id below.
            if (dir == null) return series;
            File m3uDir = M3uCache.playlistDir(p.key);
            ArrayList<EpisodeItem> rows = new ArrayList<>();
            long seriesNum; try { seriesNum = Long.parseLong(seriesId); } catch (NumberFormatException e) { return series; }
            // Episodes are spread over 64 shard files by id modulo 64; e.g. series 130 gives 130 %
            // 64 = 2, so "ep_02.txt".
            File ep = new File(m3uDir, String.format("ep_%02d.txt", (int) (seriesNum % 64L)));
            if (ep.isFile()) {
                String prefix = Strings.concatStrings(seriesId, "\t");
                try (BufferedReader br = PlaylistUtils2.openUtf8Reader(ep)) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (!line.startsWith(prefix)) continue;
                        // Fields 1 to 5 are season, episode, stream id, extension and title. The
                        // -1 limit keeps trailing empty fields, so a line ending in an empty title
                        // still has six parts and is kept.
                        String[] parts = line.split("\t", -1);
                        if (parts.length < 6) continue;
                        EpisodeItem r = new EpisodeItem();
                        r.id = "";
                        r.containerExtension = "";
                        r.title = "";
                        int seasonNum = 0;
                        // An unparsable season or episode becomes 0 instead of dropping the line.
                        try { seasonNum = Integer.parseInt(parts[1].trim()); } catch (NumberFormatException ignored) { }
                        r.season = seasonNum;
                        int episodeNum = 0;
                        try { episodeNum = Integer.parseInt(parts[2].trim()); } catch (NumberFormatException ignored) { }
                        r.episode = episodeNum;
                        r.id = parts[3];
                        r.containerExtension = parts[4];
                        r.title = parts[5];
                        rows.add(r);
                    }
                } catch (IOException ignored) { rows.clear(); }
                // Sorted before grouping, so each season list keeps the comparator's order.
                Collections.sort(rows, new SortComparator(10));
            }
            for (EpisodeItem e : rows) {
                EpisodeItem item = new EpisodeItem();
                item.id = e.id;
                item.season = e.season;
                item.episode = e.episode;
                item.containerExtension = e.containerExtension;
                // An empty title falls back to the number, e.g. "Episódio 3".
                item.title = e.title.isEmpty() ? "Episódio " + e.episode : e.title;
                List<EpisodeItem> season = (List<EpisodeItem>) series.sections.get(e.season);
                // A season's list is created the first time that season number appears.
                if (season == null) { season = new ArrayList<>(); series.sections.put(e.season, season); }
                season.add(item);
            }
            return series;
        }
        String url = buildPlayerApiUrl(p) + "&action=get_series_info&series_id="
                + URLEncoder.encode(seriesId, "UTF-8");
        // Panel path, with a 20000 ms read timeout.
        try (InputStreamReader reader = openReader(20000, url)) {
            return MediaUtils2.parseSeriesDetails(reader);
        }
    }

    /** URL reproduzível de um filme/episódio. Xtream: o padrão do painel. M3U: busca no shard do
     *  cache local, com os marcadores expandidos pelas chaves da lista. Null quando a URL não pode
     *  ser montada. */
    public static String resolveStreamUrl(ChannelEntry2 p, MediaType2 type, String streamId, String extension) {
        if (p.isM3u()) {
            File dir = M3uCache.cacheDir;
            if (dir == null) return null;
            File m3uDir = M3uCache.playlistDir(p.key);
            ArrayList<String> keys = PlaylistUtils2.buildSearchKeys(p.name);
            ArrayList<String> s = p.extraKeys();
            // The LinkedHashSet drops keys found in both sources before the sort.
            Set<String> combined = new LinkedHashSet<>(keys);
            combined.addAll(s);
            keys = new ArrayList<>(combined);
            Collections.sort(keys, new SortComparator(14));
            long vodNum; try { vodNum = Long.parseLong(streamId); } catch (NumberFormatException e) { return null; }
            // Same modulo-64 sharding as the episodes; e.g. stream 70 gives "vod_06.txt".
            File vod = new File(m3uDir, String.format("vod_%02d.txt", (int) (vodNum % 64L)));
            if (vod.isFile()) {
                String prefix = Strings.concatStrings(streamId, "\t");
                try (BufferedReader br = PlaylistUtils2.openUtf8Reader(vod)) {
                    String line;
                    while ((line = br.readLine()) != null)
                        if (line.startsWith(prefix))
                            return PlaylistUtils2.expandPlaceholders(line.substring(prefix.length()), keys);
                } catch (IOException ignored) { }
            }
            // A missing shard, a read error or no matching line all end in null.
            return null;
        }
        String base = p.server;
        // Any type other than SERIE uses the movie path.
        String segment = type == MediaType2.SERIE ? "series" : "movie";
        String ext = (extension == null || extension.isEmpty()) ? "mp4" : extension;
        // E.g. SERIE, user "ana", password "x/y", id "9", extension null gives serverUrl +
        // "/series/ana/x%2Fy/9.mp4".
        return base + "/" + segment + "/" + percentEncode(p.username) + "/" + percentEncode(p.password)
                + "/" + percentEncode(streamId) + "." + percentEncode(ext);
    }

    /** Detalhes de um filme (get_vod_info), parseados em streaming. */
    public static ContentSummary loadVodInfo(ChannelEntry2 p, String vodId) throws IOException {
        if (p.isM3u()) return new ContentSummary(); // fonte M3U: sem detalhes
        String url = buildPlayerApiUrl(p) + "&action=get_vod_info&vod_id="
                + URLEncoder.encode(vodId, "UTF-8");
        // Read timeout 15000 ms.
        try (InputStreamReader reader = openReader(15000, url)) {
            return MediaUtils2.parseMovieInfo(reader);
        }
    }

    /** Relança qualquer exceção sem declará-la. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The method never
        // returns; its RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) thrown;
    }
}
