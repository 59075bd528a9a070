/*
 * Reads the panel's JSON playlist into ChannelEntry2 entries and provides the helpers that later
 * compare, rewrite and order those entries. parsePlaylist reads the top-level object, passes each
 * list item through readObject and parseChannel, then cleans and shortens display names and packs
 * the entries and leftover ids into a CommandTask. Xtream entries may carry an active server that
 * is valid for a limited time; isRecentlyActive and orderUrls use that time to put that server
 * first. resolveCached and applyOverrides rewrite panel M3U entries into Xtream form, and
 * isSameSource and isDuplicate match entries by link, sourceLink, credentials and server URLs.
 * Every method is static and no state is kept between calls.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract and without instance members, so it is only used through its static methods.
 */
public abstract class PlaylistUtils {

    /**
     * Exactly 32 lowercase hex digits; parsePlaylist accepts "marca" only as this or as the empty
     * string.
     */
    public static final Pattern HASH_PATTERN = Pattern.compile("[0-9a-f]{32}");
    /**
     * Panel ids are 1 to 64 ASCII letters, digits or hyphens; the "" that asString returns for a
     * missing id never matches, so such items are rejected.
     */
    public static final Pattern ID_PATTERN = Pattern.compile("[0-9A-Za-z-]{1,64}");
    /**
     * Allows only scheme, host labels and an optional port, plus at most one trailing slash, with
     * no path or user info; normalizeHttpUrl reads groups 1, 2 and 7 as scheme, host and port
     * digits.
     */
    public static final Pattern HTTP_URL_PATTERN = Pattern.compile(
            "(?i)^(https?)://([a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*)" +
                    "(:(\\d{1,5}))?/?$");
    /**
     * Looser form for M3U links: group 2 is the authority up to the first '/', '?' or '#', and it
     * may not contain '@' or a backslash.
     */
    public static final Pattern URL_PATTERN =
            Pattern.compile("(?i)^(https?)://([^/?#@\\\\]+)([/?#].*)?$");
    public static final Pattern HOST_PATTERN = Pattern.compile("[a-z0-9.-]{1,253}(:[0-9]{1,5})?");

    // Chave da origem: chave da lista + 12 primeiros bytes do SHA-256 do link.

    public static String buildKey(ChannelEntry2 ch) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(ch.link.getBytes(StandardCharsets.UTF_8));
            // Each of the 12 bytes becomes two lowercase hex digits, so the result is key, '|' and
            // 24 hex characters, which is why 25 extra chars are reserved.
            StringBuilder sb = new StringBuilder(ch.key.length() + 25);

            sb.append(ch.key);
            sb.append('|');

            for (int i = 0; i < 12; i++) sb.append(String.format(Locale.ROOT, "%02x", h[i]));

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    // Troca as listas M3U do painel cuja chave está em overrides pela versão Xtream resolvida do link.
    // Sem troca nenhuma, devolve a própria lista recebida.

    public static List applyOverrides(List channels, Set overrides) {
        // With nothing to override, the very same list instance is returned and no copy is made.
        if (overrides == null || overrides.isEmpty()) return channels;

        ArrayList<ChannelEntry2> result = null;

        for (int i = 0; i < channels.size(); i++) {
            ChannelEntry2 original = (ChannelEntry2) channels.get(i);

            // The override set is tested against buildKey of the unresolved M3U entry;
            // resolveCached can still return the original when its link does not parse, and then
            // nothing is copied.
            ChannelEntry2 replacement = (
                    original.isFromPanel()
                            && original.isM3u()
                            && overrides.contains(buildKey(original))
            )
                    ? resolveCached(original) : original;

            // The copy starts only at the first real replacement and takes over the unchanged
            // prefix [0, i); from then on every entry, replaced or not, is appended in order.
            if (replacement != original && result == null) {
                result = new ArrayList<>(channels.size());

                result.addAll(channels.subList(0, i));
            }

            if (result != null) result.add(replacement);
        }

        return result == null ? channels : Collections.unmodifiableList(result);
    }

    // Converte a lista M3U em Xtream quando o link traz servidor, usuário e senha.
    // O link original fica guardado em sourceLink.

    public static ChannelEntry2 resolveCached(ChannelEntry2 source) {
        if (source.isFromPanel() && source.isM3u()) {
            ChannelEntry2 cached = PlaylistParser.parseXtreamLink(source.link);

            // A null from parseXtreamLink means the link has no usable server, user and password,
            // and the entry is returned unchanged.
            if (cached != null) {
                ChannelEntry2 copy = source.copy();

                copy.key = PlaylistUtils2.dimensionKey(source.key);
                copy.server = cached.server;
                copy.username = cached.username;
                copy.password = cached.password;
                // Extra servers and the active-server state are cleared, so isRecentlyActive is
                // false for the copy and orderUrls keeps its URLs in collected order.
                copy.backupUrls = "";
                copy.activeServer = "";
                copy.activeUntil = 0L;
                // The M3U link moves to sourceLink and link is emptied; isSameSource uses
                // sourceLink to tie this copy back to the M3U entry it came from.
                copy.sourceLink = source.link;
                copy.link = "";
                copy.m3uData = "";

                return copy;
            }
        }

        return source;
    }

    /**
     * parseChannel sets activeUntil to on_em plus 15 minutes with on_em at most 15 minutes ahead,
     * so values it produces lie at most these 30 minutes past the parse time.
     */
    private static final long FAILOVER_WINDOW_MS = 30L * 60 * 1000;

    /**
     * True only for a panel entry with an active server whose expiry lies in (now, now + 30 min];
     * activeUntil = now + 5 min counts, activeUntil = now does not, and an expiry 31 minutes away
     * is treated as stale.
     */
    public static boolean isRecentlyActive(ChannelEntry2 channel, long now) {
        if (!channel.isFromPanel()) return false;
        if (channel.activeServer.isEmpty()) return false;
        if (now >= channel.activeUntil) return false;

        return channel.activeUntil - now <= FAILOVER_WINDOW_MS;
    }

    /**
     * Only entries not from the panel can be duplicates, and they are compared only with the panel
     * entries already in added; no panel entries there means false.
     */
    public static boolean isDuplicate(ChannelEntry2 channel, List added) {
        if (channel.isFromPanel()) return false;

        ArrayList<ChannelEntry2> ctg = new ArrayList<>();

        for (ChannelEntry2 current : (List<ChannelEntry2>) added) {
            if (current.isFromPanel()) ctg.add(current);
        }

        return !ctg.isEmpty() && isSameSource(channel, ctg);
    }

    /**
     * Returns the URLs from AppUtil.collectUrls, with the active server moved to the front while
     * it is recently active; [a, b, c] with active b becomes [b, a, c].
     */
    public static ArrayList orderUrls(ChannelEntry2 channel, long now) {
        ArrayList<String> urls = AppUtil.collectUrls(channel);

        if (!isRecentlyActive(channel, now)) return urls;

        int active = -1;

        // The loop does not stop at a match, so if the active server appears twice the later index
        // wins.
        for (int i = 0; i < urls.size(); i++) {
            if (((String) urls.get(i)).equalsIgnoreCase(channel.activeServer)) active = i;
        }

        // -1 (not found) and 0 (already first) both return the collected list as it is.
        if (active <= 0) return urls;

        ArrayList<String> ordered = new ArrayList<>(urls.size());

        ordered.add(urls.get(active));

        for (int i = 0; i < urls.size(); i++) {
            if (i != active) ordered.add(urls.get(i));
        }

        return ordered;
    }

    /**
     * Linear, case-insensitive membership test; a non-String element makes the cast throw.
     */
    public static boolean containsIgnoreCase(String url, ArrayList urls) {
        for (Object existing : urls) if (((String) existing).equalsIgnoreCase(url)) return true;

        return false;
    }

    /**
     * Non-panel entries show the trimmed interno text, or "Conferindo…" when it is empty; panel
     * entries pass through the three listed message prefixes and otherwise take their text from
     * estado.
     */
    public static String statusText(String interno, String estado, long idade, boolean painel) {
        String texto = interno.trim();

        if (painel) {
            if (texto.startsWith("Sem internet")
                    || texto.startsWith("Grande demais")
                    || texto.startsWith("Pouco espaço")) {
                return texto;
            }

            if ("ATIVA".equals(estado)) return "Ativa";

            // SEM_RESPOSTA younger than 2 hours gives the retry text; at 2 hours or more it falls
            // through, like RECUSADA, to the contact text at the end, and any other estado gives
            // "Conferindo…".
            if ("SEM_RESPOSTA".equals(estado)) {
                if (idade < 2L * 60 * 60 * 1000) return "Fora do ar agora · o app tenta de novo sozinho";
            } else if (!"RECUSADA".equals(estado)) {
                return "Conferindo…";
            }

            return "Fora do ar · fale com o seu revendedor";
        }

        return texto.isEmpty() ? "Conferindo…" : texto;
    }

    // Hosts das URLs da lista, com porta e, quando houver, também sem ela.

    public static ArrayList collectHosts(ChannelEntry2 channel) {
        ArrayList<String> hosts = new ArrayList<>();

        for (String url : channel.isM3u() ? Collections.singletonList(channel.link) : AppUtil.collectUrls(channel)) {
            String rest = url;

            int scheme = rest.indexOf("://");

            // A URL without "://" is taken to start at the host.
            if (scheme >= 0) rest = rest.substring(scheme + 3);

            int end = rest.length();
            char[] stops = {'/', '?', '#'};

            for (int i = 0; i < stops.length; i++) {
                int index = rest.indexOf(stops[i]);

                // end becomes the earliest of '/', '?' and '#', so the host stops at whichever
                // comes first.
                if (index >= 0 && index < end) end = index;
            }

            String host = rest.substring(0, end).toLowerCase(Locale.ROOT);

            int at = host.lastIndexOf('@');

            // Only what follows the last '@' is kept, dropping user info from the authority.
            if (at >= 0) host = host.substring(at + 1);

            hosts.add(host);

            int colon = host.indexOf(':');

            // The form without the port is added as a second item; colon > 0 skips a host that
            // begins with ':'.
            if (colon > 0) hosts.add(host.substring(0, colon));
        }

        return hosts;
    }

    public static HashSet collectIds(List list) {
        HashSet<String> ids = new HashSet<>();

        // Only panel entries contribute, and repeated ids collapse in the set.
        for (ChannelEntry2 channel : (List<ChannelEntry2>) list) if (channel.isFromPanel()) ids.add(channel.panelId);

        return ids;
    }

    // Lê o JSON do painel; qualquer estrutura inválida devolve null.

    public static CommandTask parsePlaylist(long now, byte[] bytes) {
        // Empty input is rejected up front; any other failure, including reader errors and runtime
        // exceptions such as a failing cast, reaches the catch below and also yields null.
        if (bytes.length == 0) return null;

        String marca = null;

        ArrayList<ChannelEntry2> channels = null;
        ArrayList<String> rawNames = new ArrayList<>();
        ArrayList<String> hosts = new ArrayList<>();

        // Ids the response names without a usable entry: ids of rejected items plus every "manter"
        // id, in first-seen order; ids of accepted entries are removed at the end.
        LinkedHashSet<String> awaitingIds = new LinkedHashSet<>();
        LinkedHashSet<String> manterIds = new LinkedHashSet<>();

        // Counts rejected items, items whose key was already taken, and array elements that are
        // not objects.
        int discarded = 0;

        boolean manterDeclared = false;

        try {
            JsonReader reader = new JsonReader(new StringReader(new String(bytes, StandardCharsets.UTF_8)));

            reader.beginObject();

            while (reader.hasNext()) {
                String key = reader.nextName();

                // A non-primitive "marca" falls through to the final skip and leaves marca unset,
                // which yields null later unless a valid "marca" key follows; a repeated key is
                // validated again and the last one wins.
                if (key.equals("marca") && reader.isPrimitiveValue()) {
                    String value = reader.nextValueString();

                    marca = value != null && (value.isEmpty() || HASH_PATTERN.matcher(value).matches()) ? value : null;

                    if (marca == null) return null;
                } else if (key.equals("listas") && reader.isBeginArray()) {
                    // A second "listas" array rejects the whole response; a "listas" that is not
                    // an array is skipped like an unknown key.
                    if (channels != null) return null;

                    channels = new ArrayList<>();
                    reader.beginArray();

                    // Keys are hashed from the panel id, so two items with the same id collide
                    // here and the later one is discarded.
                    HashSet<String> keys = new HashSet<>();

                    while (reader.hasNext()) {
                        if (reader.isBeginObject()) {
                            LinkedHashMap map = readObject(reader);

                            ChannelEntry2 channel = parseChannel(map, now);

                            if (channel == null) {
                                discarded++;

                                // A rejected item still reports its id as awaiting when the id
                                // itself is valid.
                                String id = asString(map.get("id"));

                                if (ID_PATTERN.matcher(id).matches()) {
                                    awaitingIds.add(id);
                                }
                            } else if (keys.add(channel.key)) {
                                channels.add(channel);
                                // rawNames stays index-aligned with channels; names are cleaned
                                // only after the loop because each is checked against the hosts of
                                // every entry, not just its own.
                                rawNames.add(asString(map.get("nome")));

                                hosts.addAll(collectHosts(channel));
                            } else {
                                discarded++;
                            }
                        } else {
                            reader.skipValue();
                            discarded++;
                        }
                    }

                    reader.endArray();
                } else if (key.equals("manter")) {
                    // "manter" may appear once and must be an array; non-primitive elements and
                    // invalid ids inside it are skipped without failing.
                    if (manterDeclared || !reader.isBeginArray()) return null;

                    reader.beginArray();

                    while (reader.hasNext()) {
                        if (reader.isPrimitiveValue()) {
                            String id = reader.nextValueString();

                            if (id != null && ID_PATTERN.matcher(id).matches()) {
                                awaitingIds.add(id);
                                manterIds.add(id);
                            }
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endArray();
                    manterDeclared = true;
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            // Both "marca" and "listas" are required; "manter" is optional.
            if (marca == null || channels == null) return null;

            for (int i = 0; i < channels.size(); i++) {
                ChannelEntry2 channel = (ChannelEntry2) channels.get(i);
                String raw = (String) rawNames.get(i);

                StringBuilder name = new StringBuilder();

                // Espaços seguidos viram um só, e só antes de um caractere visível.
                boolean pendingSpace = false;

                // pendingSpace stays false while name is empty, so leading whitespace is dropped
                // entirely.
                for (int index = 0; raw != null && index < raw.length(); ) {
                    int code = raw.codePointAt(index);

                    index += Character.charCount(code);

                    if (Character.isWhitespace(code) || Character.isSpaceChar(code)) {
                        pendingSpace = name.length() > 0;

                        continue;
                    }

                    // previous is -1 right after pending whitespace, so a joiner or tag code point
                    // that follows a space is never kept.
                    int previous = name.length() != 0 && !pendingSpace ? name.codePointBefore(name.length()) : -1;

                    // Code point 8205 is kept only when both the last written code point and the
                    // next raw code point pass isEmojiPart; next is read before filtering, and -1
                    // at the end of input fails.
                    if (code == 8205) {
                        int next = index < raw.length() ? raw.codePointAt(index) : -1;

                        if (isEmojiPart(previous) && isEmojiPart(next)) name.appendCodePoint(code);
                    } else if (code >= 917536 && code <= 917631) {
                        if (previous == 127988 || (previous >= 917536 && previous <= 917631)) name.appendCodePoint(code);
                    } else if (code >= 32 && (code < 127 || code >= 160)) {
                        // Descarta invisíveis, formato, surrogate, uso privado e não atribuídos.
                        if (!AppUtils.isZeroWidthCodePoint(code)) {
                            int type = Character.getType(code);

                            if (type != Character.FORMAT
                                    && type != Character.SURROGATE
                                    && type != Character.PRIVATE_USE
                                    && type != Character.UNASSIGNED) {
                                // The collapsed space is written here, just before the kept code
                                // point, which is why a trailing space never appears.
                                if (pendingSpace) name.append(' ');

                                name.appendCodePoint(code);
                                pendingSpace = false;
                            }
                        }
                    }
                }

                String trimmed = name.toString();

                // Corta em 24 code points sem partir emoji, modificador ou par de bandeira.
                if (trimmed.codePointCount(0, trimmed.length()) > 24) {
                    // offset is the char index after 24 code points; the loop below only moves it
                    // backwards.
                    int offset = trimmed.offsetByCodePoints(0, 24);

                    while (offset > 0 && offset < trimmed.length()) {
                        int code = trimmed.codePointAt(offset);
                        int behind = trimmed.codePointBefore(offset);

                        // A cut next to code point 8205 steps back over the code point before the
                        // cut and is checked again.
                        if (code == 8205 || behind == 8205) {
                            offset -= Character.charCount(behind);

                            continue;
                        }

                        int type = Character.getType(code);

                        // These ranges and the mark categories attach to the code point before
                        // them, so a cut in front of one moves back one code point and loops.
                        boolean combining = (code >= 65024 && code <= 65039) || (code >= 127995 && code <= 127999) ||
                                (code >= 917536 && code <= 917631) || code == 8419 ||
                                type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK ||
                                type == Character.COMBINING_SPACING_MARK;

                        if (combining) {
                            offset -= Character.charCount(behind);
                        } else if (behind >= 127462 && behind <= 127487 && code >= 127462 && code <= 127487) {
                            // Counts the run of code points in 127462 to 127487 ending at the cut;
                            // an odd run means the cut splits a pair. With 23 other code points
                            // then a pair A B, the cut sits between A and B, run is 1, and 23 code
                            // points are kept.
                            int run = 0;

                            int cursor = offset;

                            while (cursor > 0) {
                                int c = trimmed.codePointBefore(cursor);

                                if (c < 127462 || c > 127487) break;

                                run++;
                                cursor -= Character.charCount(c);
                            }

                            if ((run & 1) != 0) offset -= Character.charCount(behind);
                            else break;
                        } else {
                            break;
                        }
                    }

                    // trim drops a space left just before the cut; offset > 0 stops the backing
                    // off at the start of the string.
                    trimmed = trimmed.substring(0, offset).trim();
                }

                String url = normalizeUrl(trimmed);
                String rawLower = trimmed.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");

                boolean urlLike = rawLower.contains("://") || rawLower.startsWith("http:") || rawLower.startsWith("https:");

                // With host "example.com:8080" from any entry, the name "Example.com:8080 TV"
                // normalizes to "example.com:8080tv", contains the host and is replaced by "Lista
                // N".
                for (Object known : hosts) {
                    String host = normalizeUrl((String) known);

                    // Normalized hosts shorter than 3 chars are ignored, so very short hosts
                    // cannot flag ordinary names.
                    if (host.length() >= 3 && url.contains(host)) urlLike = true;
                }

                // Nome vazio ou que expõe endereço vira "Lista N", contando a partir de 1.
                channel.name = (trimmed.isEmpty() || urlLike) ? Strings.appendInt("Lista ", i + 1) : trimmed;
            }

            // Removing accepted ids from both sets leaves only ids with no accepted entry, even
            // when a rejected duplicate of an accepted id was added earlier.
            for (Object channel : channels) {
                ChannelEntry2 entry = (ChannelEntry2) channel;

                awaitingIds.remove(entry.panelId);
                manterIds.remove(entry.panelId);
            }

            return new CommandTask(marca, channels, awaitingIds, manterIds, discarded);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Flattens one object: primitives become strings, arrays become lists of their non-null
     * primitive strings, nested objects and inner arrays are skipped, and a repeated key keeps its
     * last value.
     */
    public static LinkedHashMap readObject(JsonReader reader) throws IOException {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();

        reader.beginObject();

        while (reader.hasNext()) {
            String key = reader.nextName();

            if (reader.isPrimitiveValue()) {
                map.put(key, reader.nextValueString());
            } else if (reader.isBeginArray()) {
                ArrayList<String> values = new ArrayList<>();

                reader.beginArray();

                while (reader.hasNext()) {
                    if (reader.isPrimitiveValue()) {
                        String value = reader.nextValueString();

                        if (value != null) values.add(value);
                    } else {
                        reader.skipValue();
                    }
                }

                reader.endArray();

                map.put(key, values);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return map;
    }

    /**
     * Returns true at the first candidate matching, in order: an M3U link equal to the other
     * side's sourceLink; self Xtream against an M3U link with the same user, password and server;
     * two M3U entries with equal links; two Xtream entries with equal credentials sharing a URL.
     */
    public static boolean isSameSource(ChannelEntry2 self, ArrayList candidates) {
        for (Object otherValue : candidates) {
            ChannelEntry2 other = (ChannelEntry2) otherValue;

            // sourceLink is filled by resolveCached, so this ties an M3U entry to an Xtream copy
            // made from the same link, checked in both directions.
            if ((self.isM3u() && !other.sourceLink.isEmpty() && self.link.equalsIgnoreCase(other.sourceLink)) ||
                    (other.isM3u() && !self.sourceLink.isEmpty() && other.link.equalsIgnoreCase(self.sourceLink))) {
                return true;
            }

            if (!self.isM3u() && other.isM3u()) {
                ChannelEntry2 otherData = PlaylistParser.parseXtreamLink(other.link);

                // The server parsed from the M3U link must appear among self's URLs, compared
                // case-insensitively.
                if (otherData != null && self.username.equals(otherData.username) && self.password.equals(otherData.password)) {
                    ArrayList<String> otherUrls = AppUtil.collectUrls(self);

                    for (Object candidate : otherUrls)
                        if (((String) candidate).equalsIgnoreCase(otherData.server)) return true;
                }
            }

            // Once either side is M3U, only an exact case-insensitive link match can still
            // succeed; the credential checks below apply to Xtream pairs only.
            if (self.isM3u() || other.isM3u()) {
                if (self.isM3u() && other.isM3u() && self.link.equalsIgnoreCase(other.link)) return true;

                continue;
            }

            // Credentials compare case-sensitively, while the URLs below compare
            // case-insensitively.
            if (!self.username.equals(other.username) || !self.password.equals(other.password)) continue;

            ArrayList<String> otherUrls = AppUtil.collectUrls(other);
            ArrayList<String> selfUrls = AppUtil.collectUrls(self);

            boolean sameBroadcast = false;

            for (Object candidate : selfUrls)
                if (containsIgnoreCase((String) candidate, otherUrls)) sameBroadcast = true;

            if (sameBroadcast) return true;
        }

        return false;
    }

    // Monta a lista a partir de um item do painel (tipo "m3u" ou "xtream"); item inválido devolve null.

    public static ChannelEntry2 parseChannel(LinkedHashMap data, long now) {
        // Missing or non-string fields become "" through asString, so they fail the checks below
        // rather than throw.
        String id = asString(data.get("id"));

        String type = asString(data.get("tipo"));

        if (!ID_PATTERN.matcher(id).matches()) return null;

        ChannelEntry2 channel = new ChannelEntry2();
        channel.panelId = id;

        try {
            // The key is "p" plus 12 hex digits from the first 6 bytes of a SHA-256 over a fixed
            // prefix and the id, so one id always yields the same key.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("nortavo-painel|" + id).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("p");

            for (int i = 0; i < 6; i++) sb.append(String.format(Locale.ROOT, "%02x", digest[i]));

            channel.key = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }

        if (type.equals("m3u")) {
            String link = asString(data.get("link"));
            String valid = null;

            if (link != null) {
                String candidate = link.trim();
                // Length is counted in code points after trimming: 1 to 2000.
                boolean ok = !candidate.isEmpty() && candidate.codePointCount(0, candidate.length()) <= 2000;

                // Rejeita link com espaço, caractere de controle ou de formato.

                for (int i = 0; ok && i < candidate.length(); ) {
                    int code = candidate.codePointAt(i);
                    i += Character.charCount(code);

                    if (Character.isWhitespace(code) || Character.isSpaceChar(code) ||
                            code < 32 || (code >= 127 && code < 160) ||
                            Character.getType(code) == Character.FORMAT) ok = false;
                }

                if (ok) {
                    Matcher matcher = URL_PATTERN.matcher(candidate);

                    // The scheme and authority must also pass normalizeHttpUrl, which checks host
                    // labels and rejects port 0 or above 65535; the stored link is the trimmed
                    // original, not the normalized form.
                    if (matcher.matches() && normalizeHttpUrl(matcher.group(1) + "://" + matcher.group(2)) != null)
                        valid = candidate;
                }
            }

            if (valid == null) return null;

            channel.link = valid;
        } else if (type.equals("xtream")) {
            Object raw = data.get("enderecos");

            if (!(raw instanceof List)) return null;

            ArrayList<String> addresses = new ArrayList<>();

            for (Object value : (List) raw) {
                String valid = normalizeHttpUrl(asString(value));

                if (valid != null && !containsIgnoreCase(valid, addresses)) addresses.add(valid);
            }

            String username = asString(data.get("usuario")).trim();
            // The username is trimmed but the password is kept exactly as sent.
            String password = asString(data.get("senha"));

            if (addresses.isEmpty() || !isSafeText(username) || !isSafeText(password)) return null;

            // The first valid address becomes the main server; the rest are joined with '\n' into
            // extraServers, which is empty for a single address.
            channel.server = addresses.get(0);

            StringBuilder extras = new StringBuilder();

            for (int i = 1; i < addresses.size(); i++) {
                if (extras.length() > 0) extras.append('\n');

                extras.append(addresses.get(i));
            }

            channel.backupUrls = extras.toString();

            channel.username = username;
            channel.password = password;

            // on is normalized the same way, so it still matches an address sent in other case or
            // with a trailing slash.
            String on = normalizeHttpUrl(asString(data.get("on")));

            // An onTime not above 0 fails the check below and leaves the active-server fields
            // unset.
            long onTime = AppUtils.parseIsoTimestamp(asString(data.get("on_em")));

            // O servidor ativo (on) só vale se on_em estiver a menos de 15 min de agora; dura 15 min a partir dele.

            if (on != null && containsIgnoreCase(on, addresses) && onTime > 0 &&
                    (now - onTime) < 15L * 60 * 1000 &&
                    (onTime - now) <= 15L * 60 * 1000) {
                // on_em 10 minutes ago passes and expires 5 minutes from now; exactly 15 minutes
                // ago fails the strict check; 15 minutes ahead passes and gives the 30-minute
                // maximum.
                channel.activeServer = on;
                channel.activeUntil = onTime + (long) (15L * 60) * 1000;
            }
        } else {
            return null;
        }

        return channel;
    }

    public static boolean isSafeText(String value) {
        // Length is 1 to 200 code points; the loop then rejects only C0 and C1 control chars, so
        // spaces and all other characters pass.
        if (value.isEmpty() || value.codePointCount(0, value.length()) > 200) return false;

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 32 || (c >= 127 && c < 160)) return false;
        }

        return true;
    }

    public static String normalizeHttpUrl(String value) {
        if (value == null) return null;

        Matcher matcher = HTTP_URL_PATTERN.matcher(value.trim());

        if (!matcher.matches()) return null;

        // port stays -1 without a port; it is set to 0 before parsing so a failed parse counts as
        // invalid.
        int port = -1;

        if (matcher.group(7) != null) {
            port = 0;

            try {
                port = Integer.parseInt(matcher.group(7));
            } catch (NumberFormatException ignored) {
            }
        }

        if (port == 0 || port > 65535) return null;

        StringBuilder canonical = new StringBuilder();

        canonical.append(matcher.group(1).toLowerCase(Locale.ROOT));
        canonical.append("://");
        canonical.append(matcher.group(2).toLowerCase(Locale.ROOT));
        canonical.append(port > 0 ? Strings.appendInt(":", port) : "");

        return canonical.toString();
    }

    public static String normalizeUrl(String value) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i)) && !Character.isSpaceChar(value.charAt(i)))
                builder.append(value.charAt(i));
        }

        value = builder.toString().toLowerCase(Locale.ROOT);

        String[] prefixes = {"https:", "http:"};

        for (int i = 0; i < 2; i++) {
            String prefix = prefixes[i];

            if (value.startsWith(prefix)) {
                value = value.substring(prefix.length());

                break;
            }
        }

        while (value.startsWith("/")) value = value.substring(1);

        if (value.startsWith("www.")) value = value.substring(4);

        while (value.endsWith("/") || value.endsWith(".")) value = Strings.trimEnds(1, 0, value);

        return value;
    }

    /**
     * Rejects the -1 that parsePlaylist uses for a missing neighbour, then accepts OTHER_SYMBOL
     * code points and the two ranges that the name cut also treats as attached.
     */
    public static boolean isEmojiPart(int code) {
        if (code < 0) return false;

        return Character.getType(code) == Character.OTHER_SYMBOL ||
                (code >= 127995 && code <= 127999) ||
                (code >= 65024 && code <= 65039);
    }

    public static String asString(Object value) {
        // Anything that is not a String, including null and lists, becomes "", so callers can call
        // String methods on the result without null checks.
        return value instanceof String ? (String) value : "";
    }
}
