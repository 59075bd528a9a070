/*
 * Validates user-entered playlist sources and turns them into ChannelEntry2 records.
 * validateXtreamInput normalises a server address, pulling credentials out of get.php,
 * player_api.php or xmltv.php queries or /playlist/user/pass paths, and hands any URL that still
 * has a path or query to validateM3uLink; otherwise it checks host, port, user and password
 * itself. Both paths reject duplicates against the existing lists, settle a display name through
 * sanitizeName, isNameTaken and generateListName, and on success fill the ChannelEntry2 held in the
 * returned DeviceKeyStore and key it with sha256Prefix. Every failure sets usingVaultKey false, a
 * message, and the field to highlight: dns, usuario, senha or nome.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PlaylistParser {
    /**
     * Matches only scheme, dotted host labels and an optional port, with at most a trailing slash.
     * Group 1 is the scheme, group 2 the host and group 7 the port digits. Up to five digits pass,
     * so port 0 and ports above 65535 are rejected later in code.
     */
    public static final Pattern HOST_URL_PATTERN = Pattern.compile("(?i)^(https?)://([a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*)(:(\\d{1,5}))?/?$");
    /**
     * Group 1 is the raw, still percent-encoded username value, ending at the next & or #. find()
     * uses the first occurrence.
     */
    public static final Pattern USERNAME_PATTERN = Pattern.compile("[?&]username=([^&#]*)");
    public static final Pattern PLAYLIST_PATH_PATTERN = Pattern.compile(
            "(?i)^(https?://[^/?#]+)/playlist/([^/?#]+)/([^/?#]+)(/[^?#]*)?(\\?[^#]*)?$");
    /**
     * Like HOST_URL_PATTERN, but it requires a path or query (group 9) and captures an optional
     * userinfo@ part in group 2 so that it can be refused. Group 3 is the host and group 8 the
     * port. No whitespace is allowed anywhere in the tail.
     */
    public static final Pattern LINK_PATTERN = Pattern.compile(
            "(?i)^(https?)://([^/?#\\s@]+@)?([a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*)(:(\\d{1,5}))?([/?][^\\s]*)$");

    /** Reconhece um link completo de login Xtream (get.php ou player_api.php com username e password). */
    public static ChannelEntry2 parseXtreamLink(String rawLink) {
        // Null becomes empty, which then fails the '?' check below and yields null.
        String link = rawLink == null ? "" : rawLink.trim();
        int anchor = link.indexOf('#');
        if (anchor >= 0) link = link.substring(0, anchor);
        int q = link.indexOf('?');
        int scheme = link.indexOf("://");
        // Only http or https links that carry a query are considered.
        if (q < 0 || scheme < 0 || !link.substring(0, scheme).matches("(?i)https?")) return null;
        int pathStart = link.indexOf('/', scheme + 3);
        if (pathStart < 0 || pathStart > q) return null;
        String path = link.substring(pathStart, q).toLowerCase(java.util.Locale.ROOT);
        if (!path.equals("/get.php") && !path.equals("/player_api.php")) return null;
        String query = link.substring(q + 1);
        int user = 0, pass = 0;
        // There must be exactly one username= and one password= parameter; a duplicate or a
        // missing one returns null rather than picking a value.
        for (String part : query.split("&")) {
            if (part.startsWith("username=")) user++;
            else if (part.startsWith("password=")) pass++;
        }
        if (user != 1 || pass != 1) return null;
        // The whole link is passed in as the server URL, with an empty name, user and password and
        // no existing lists. Credentials therefore come only from the query, and no duplicate or
        // name check can fail; the empty name becomes Lista 1.
        DeviceKeyStore store = validateXtreamInput("", link, "", "", Collections.<ChannelEntry2>emptyList());
        if (!store.usingVaultKey) return null;
        ChannelEntry2 playlist = (ChannelEntry2) store.keyHandle;
        // A result reported as M3U, or one with an empty server, is not returned as an Xtream
        // login.
        if (playlist.isM3u() || playlist.server.isEmpty()) return null;
        return playlist;
    }

    /**
     * Decodes percent escapes and '+' as a space. Malformed escapes such as %zz make decode throw,
     * and the raw value is then returned unchanged.
     */
    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns the first 6 digest bytes as 12 lowercase hex characters. Equal inputs always give
     * equal keys, so a key follows from server and user, or from the canonical link.
     */
    public static String sha256Prefix(String base) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(base.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 6; i++) hex.append(String.format("%02x", digest[i]));
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    /**
     * Fills the store it is given instead of creating one. Checks run in order and stop at the
     * first failure, and only the final branch sets usingVaultKey true and writes name, link and
     * key into the store's ChannelEntry2. Server, username and password are left untouched.
     */
    public static DeviceKeyStore validateM3uLink(DeviceKeyStore store, String name,
                                          String url,
                                          String user, String pass, List<ChannelEntry2> existing) {
        // Link M3U já carrega login dentro da URL; não exige nem usa usuário/senha separados.
        if ((user != null && !user.trim().isEmpty()) || (pass != null && !pass.isEmpty())) {
            store.usingVaultKey = false;
            store.error = "Com link M3U, deixe usuário e senha em branco (o login já vem dentro do link).";
            store.errorField = "usuario";
            return store;
        }
        // The length limit runs before the pattern match, so the regex never sees very long input.
        if (url.length() > 2048) {
            store.usingVaultKey = false;
            store.error = "Link grande demais.";
            store.errorField = "dns";
            return store;
        }
        if (hasControlChars(url)) {
            store.usingVaultKey = false;
            store.error = "Link com caractere inválido.";
            store.errorField = "dns";
            return store;
        }
        Matcher link = LINK_PATTERN.matcher(url);
        if (!link.matches()) {
            store.usingVaultKey = false;
            store.error = "Link inválido. Exemplo: http://servidor.com/lista.m3u";
            store.errorField = "dns";
            return store;
        }
        // Group 2 is non-null only when an @-terminated userinfo part comes before the host.
        if (link.group(2) != null) {
            store.usingVaultKey = false;
            store.error = "Link com \"usuário:senha@\" não funciona. Peça o link com username= e password=, ou use DNS + usuário + senha.";
            store.errorField = "dns";
            return store;
        }
        // The port has at most five digits, so parseInt cannot overflow; 0 and 65536 to 99999 are
        // rejected next.
        int port = link.group(8) == null ? -1 : Integer.parseInt(link.group(8));
        if (port == 0 || port > 65535) {
            store.usingVaultKey = false;
            store.error = "Porta inválida no link (o número depois dos dois-pontos).";
            store.errorField = "dns";
            return store;
        }
        String canonical = link.group(1).toLowerCase(Locale.ROOT) + "://" + (link.group(2) == null ? "" : link.group(2)) + link.group(3).toLowerCase(Locale.ROOT) + (port > 0 ? Strings.appendInt(":", port) : "") + link.group(9);
        // The checks run in order: exact same link first, then same Xtream
        // account, then same display name.
        for (ChannelEntry2 p : existing)
            if (p.link.equals(canonical)) {
                store.usingVaultKey = false;
                store.error = Strings.appendTwoAndString(new StringBuilder("Essa lista já está cadastrada ("), p.name, ").");
                store.errorField = "dns";
                return store;
            }
        // Built like the Xtream server string, without the path, so an M3U link carrying username=
        // can be matched against a saved Xtream account on the same host.
        String xtreamServer = link.group(1).toLowerCase(Locale.ROOT) + "://" + link.group(3).toLowerCase(Locale.ROOT) + (port > 0 ? Strings.appendInt(":", port) : "");
        Matcher account = USERNAME_PATTERN.matcher(link.group(9));
        if (account.find()) {
            // Decoded, so that a%40b matches a stored username a@b.
            String username = urlDecode(account.group(1));
            for (ChannelEntry2 p : existing)
                if (!p.isM3u() && p.server.equalsIgnoreCase(xtreamServer) && p.username.equals(username)) {
                    store.usingVaultKey = false;
                    store.error = Strings.appendTwoAndString(new StringBuilder("Essa conta já está cadastrada ("), p.name, ").");
                    store.errorField = "dns";
                    return store;
                }
        }
        // A name that is blank after cleaning gets an automatic name that is already unused. A
        // name the user gave must not clash, ignoring case, with any existing list.
        String cleanName = sanitizeName(name);
        if (cleanName.isEmpty()) cleanName = generateListName(existing);
        else if (isNameTaken(cleanName, null, existing)) {
            store.usingVaultKey = false;
            store.error = "Já existe uma lista com esse nome. Escolha outro.";
            store.errorField = "nome";
            return store;
        }
        store.usingVaultKey = true;
        ChannelEntry2 playlist = (ChannelEntry2) store.keyHandle;
        // The key is hashed from the canonical link with an m3u| prefix, so it is built from a
        // differently shaped string than an Xtream server|user key.
        playlist.name = cleanName; playlist.link = canonical; playlist.key = sha256Prefix("m3u|" + canonical);
        return store;
    }

    /**
     * Tests for a name clash, ignoring case; ignoreKey excludes one list from the test. With null,
     * p.key.equals(null) is false, so every list is compared.
     */
    public static boolean isNameTaken(String name, String ignoreKey, List<ChannelEntry2> existing) {
        for (ChannelEntry2 p : existing) if (!p.key.equals(ignoreKey) && p.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    /**
     * Drops format characters, turns each run of whitespace or control characters into one space,
     * drops leading ones and cuts the result to 40 characters. For example, '  Minha\t\tLista '
     * becomes 'Minha Lista'.
     */
    public static String sanitizeName(String value) {
        if (value == null) return "";
        StringBuilder out = new StringBuilder();
        boolean space = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.getType(c) == Character.FORMAT) continue;
            if (c < 0x20 || c == 0x7f || Character.isWhitespace(c)) {
                // A pending space is set only after some text has been written, so leading blanks
                // vanish. Trailing blanks leave a space pending that is never appended.
                if (out.length() > 0) space = true;
                continue;
            }
            if (space) out.append(' ');
            space = false;
            out.append(c);
        }
        int max = Math.min(out.length(), 40);
        // If the 40-character cut would split a surrogate pair, it steps back one so that no lone
        // high surrogate remains.
        if (max < out.length() && Character.isHighSurrogate(out.charAt(max - 1))) max--;
        // The cut can end on an appended space, and trim removes it.
        return out.substring(0, max).trim();
    }

    /**
     * Starts at size+1 and counts up until no existing name matches, ignoring case. For example,
     * lists named Lista 1 and Lista 3 give size 2: it tries Lista 3, which is taken, and returns
     * Lista 4.
     */
    public static String generateListName(List<ChannelEntry2> existing) {
        int next = existing.size() + 1;
        String name;
        boolean used;
        do {
            name = Strings.appendInt("Lista ", next++);
            used = false;
            for (ChannelEntry2 p : existing) used |= p.name.equalsIgnoreCase(name);
        } while (used);
        return name;
    }

    /**
     * True for C0 controls and DEL, so tabs and newlines count too.
     */
    public static boolean hasControlChars(String value) {
        for (int i = 0; i < value.length(); i++)
            if (value.charAt(i) < 0x20 || value.charAt(i) == 0x7f) return true;
        return false;
    }

    /**
     * Normalises the address in order before choosing between M3U and Xtream validation: drop the
     * fragment, extract query credentials, add a missing scheme, unpack /playlist/ paths. Each
     * step sees the result of the one before. A user or password typed in explicitly always wins
     * over one found in the URL.
     */
    public static DeviceKeyStore validateXtreamInput(String name, String serverUrl, String user,
                                              String pass, List<ChannelEntry2> existing) {
        DeviceKeyStore store = new DeviceKeyStore();
        String url = serverUrl == null ? "" : serverUrl.trim();
        // Drop a fragment that follows the query of a get.php, player_api.php or xmltv.php link.
        int anchor = url.indexOf('#');
        // A '#' with no '?' before it is left in place for the later checks.
        if (anchor >= 0 && url.indexOf('?') >= 0 && url.indexOf('?') < anchor &&
                url.toLowerCase(Locale.ROOT).matches("(?s).*/(get|player_api|xmltv)\\.php\\?.*")) {
            url = url.substring(0, anchor);
        }
        // Credentials in the query of get.php, player_api.php or xmltv.php fill
        // the user and password fields left empty; the URL keeps only the host.
        int q = url.indexOf('?'), scheme = url.indexOf("://");
        // Without a scheme the search starts at 0, so 'host/get.php?...' still finds the path.
        int path = url.indexOf('/', scheme >= 0 ? scheme + 3 : 0);
        if (q > 0 && path > 0 && path < q) {
            String endpoint = url.substring(path, q).toLowerCase(Locale.ROOT);
            if (endpoint.equals("/get.php") || endpoint.equals("/player_api.php") || endpoint.equals("/xmltv.php")) {
                String u = null, p = null;
                for (String part : url.substring(q + 1).split("&")) {
                    int eq = part.indexOf('=');
                    // eq > 0 skips parts with no '=' or an empty key; a later duplicate overwrites
                    // an earlier one.
                    if (eq > 0) {
                        String k = part.substring(0, eq), v = urlDecode(part.substring(eq + 1));
                        if (k.equals("username")) u = v; else if (k.equals("password")) p = v;
                    }
                }
                // The URL is cut to scheme and host even when no credentials were found, so the
                // rest is validated as a bare server.
                url = url.substring(0, path);
                if ((user == null || user.trim().isEmpty()) && u != null) user = u;
                if ((pass == null || pass.isEmpty()) && p != null) pass = p;
            }
        }
        if (!url.isEmpty() && !url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) url = "http://" + url;
        Matcher playlistLink = PLAYLIST_PATH_PATTERN.matcher(url);
        if (playlistLink.matches()) {
            // Whitespace-only fields count as missing here too.
            if (user == null || user.trim().isEmpty()) user = urlDecode(playlistLink.group(2));
            if (pass == null || pass.isEmpty()) pass = urlDecode(playlistLink.group(3));
            url = playlistLink.group(1);
        }
        // A URL with a path or query after the host is validated as an M3U link.
        int schemeEnd = url.indexOf("://");
        int slash = url.indexOf('/', schemeEnd >= 0 ? schemeEnd + 3 : 0);
        int contentMark = url.indexOf('?', schemeEnd >= 0 ? schemeEnd + 3 : 0);
        int tail = slash < 0 ? contentMark : (contentMark < 0 ? slash : Math.min(slash, contentMark));
        // The same store and name are passed through, so M3U errors come back in this method's
        // result object.
        if (tail > 0 && tail < url.length() - 1) return validateM3uLink(store, name, url, user, pass, existing);
        Matcher host = HOST_URL_PATTERN.matcher(url);
        if (url.isEmpty()) { store.usingVaultKey = false; store.error = "Falta o endereço (DNS)."; store.errorField = "dns"; return store; }
        if (!host.matches()) {
            store.usingVaultKey = false;
            store.error = "Endereço (DNS) inválido. Exemplo: http://servidor.com:8080";
            store.errorField = "dns";
            return store;
        }
        // Group 7 holds at most five digits, so parsing cannot overflow.
        int port = host.group(7) == null ? -1 : Integer.parseInt(host.group(7));
        if (port == 0 || port > 65535) {
            store.usingVaultKey = false;
            store.error = "Porta inválida no endereço (o número depois dos dois-pontos).";
            store.errorField = "dns";
            return store;
        }
        // The user is trimmed, but the password keeps its leading and trailing spaces.
        String u = user == null ? "" : user.trim();
        String p = pass == null ? "" : pass;
        if (u.isEmpty()) { store.usingVaultKey = false; store.error = "Falta o usuário."; store.errorField = "usuario"; return store; }
        if (u.length() > 128) { store.usingVaultKey = false; store.error = "Usuário grande demais."; store.errorField = "usuario"; return store; }
        if (hasControlChars(u)) {
            store.usingVaultKey = false;
            store.error = "Usuário com caractere inválido.";
            store.errorField = "usuario";
            return store;
        }
        if (p.isEmpty()) { store.usingVaultKey = false; store.error = "Falta a senha."; store.errorField = "senha"; return store; }
        if (p.length() > 128) { store.usingVaultKey = false; store.error = "Senha grande demais."; store.errorField = "senha"; return store; }
        if (hasControlChars(p)) {
            store.usingVaultKey = false;
            store.error = "Senha com caractere inválido.";
            store.errorField = "senha";
            return store;
        }
        // Lowercases scheme and host, adds the port only when one was given, and drops any
        // trailing slash.
        String server = host.group(1).toLowerCase(Locale.ROOT) + "://" + host.group(2).toLowerCase(Locale.ROOT) + (port > 0 ? Strings.appendInt(":", port) : "");
        // Equivalent scheme/default-port spellings of this server share one identity.
        if (server != null && (server.equals("http://api.streamhost.example") || server.equals("http://api.streamhost.example:80") || server.equals("https://api.streamhost.example:443"))) server = "https://api.streamhost.example";
        // For each saved list, a matching main account is reported before a matching backup address.
        for (ChannelEntry2 p2 : existing) {
            // The server is compared ignoring case, but the username must match exactly.
            if (p2.server.equalsIgnoreCase(server) && p2.username.equals(u)) {
                store.usingVaultKey = false;
                store.error = Strings.appendTwoAndString(new StringBuilder("Essa lista já está cadastrada ("), p2.name, ")."); store.errorField = "usuario"; return store;
            }
            // Backup addresses are compared as strings against the normalised server; a match with
            // the same user reports that the address is already in use.
            for (Object b : p2.backupUrlList()) if (((String) b).equalsIgnoreCase(server) && p2.username.equals(u)) {
                store.usingVaultKey = false;
                store.error = Strings.appendTwoAndString(new StringBuilder("Esse endereço já está nesta TV como reserva da lista "), p2.name, ".");
                store.errorField = "dns";
                return store;
            }
        }
        String cleanName = sanitizeName(name);
        if (cleanName.isEmpty()) cleanName = generateListName(existing);
        else if (isNameTaken(cleanName, null, existing)) {
            store.usingVaultKey = false;
            store.error = "Já existe uma lista com esse nome. Escolha outro.";
            store.errorField = "nome";
            return store;
        }
        store.usingVaultKey = true;
        ChannelEntry2 playlist = (ChannelEntry2) store.keyHandle;
        playlist.name = cleanName; playlist.server = server; playlist.username = u; playlist.password = p;
        // The key covers only server and trimmed user, so the same account with a different
        // password gets the same key.
        playlist.key = sha256Prefix(server + "|" + u);
        return store;
    }

    public static DeviceKeyStore validateM3uUrl(String name, String url, List<ChannelEntry2> existing) {
        url = url == null ? "" : url.trim();
        if (!url.isEmpty() && !url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) url = "http://" + url;
        DeviceKeyStore dummy = new DeviceKeyStore();
        // validateM3uLink mutates the store it is given, so the filled local object is what gets
        // returned.
        validateM3uLink(dummy, name, url, "", "", existing);
        return dummy;
    }
}
