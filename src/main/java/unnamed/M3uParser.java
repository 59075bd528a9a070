/*
 * Streams an M3U/M3U8 playlist from a Reader one line at a time and turns each #EXTINF header plus
 * the http(s) URL after it into a ChannelEntry. It classifies each entry as channel, movie or
 * episode and passes it to the ImportContext. #EXTGRP and #EXTVLCOPT lines set pending group,
 * user-agent and referrer values that apply only to the next URL, and each finished or rejected
 * URL resets the current entry. parseEpisode applies the SERIES_PATTERNS regexes and fills the
 * series fields of the entry it is given. Rejected lines are counted, and the total is stored as
 * skipped on the progress adapter's target at the end.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Encapsulates M3U playlist parsing logic. */
public abstract class M3uParser {

    /**
     * parseEpisode tries these in order; each captures the series name (group 1), season (2),
     * episode (3) and trailing title (4). For example, "Show Name S02E05 Pilot" gives "Show Name",
     * 2, 5 and "Pilot" once separators are trimmed. Index 2 is skipped for year-suffixed names, so
     * reordering changes behaviour.
     */
    public static final java.util.regex.Pattern[] SERIES_PATTERNS = {
        // S01E01, S01 E01, S01EP01, S01.E01, S01-E01
        java.util.regex.Pattern.compile("^(.*?)[\\s._-]*\\b[Ss](\\d{1,2})[\\s._-]*[Ee][Pp]?(\\d{1,4})\\b(.*)$"),
        // T01E01
        java.util.regex.Pattern.compile("^(.*?)[\\s._-]*\\b[Tt](\\d{1,2})[\\s._-]*[Ee][Pp]?(\\d{1,4})\\b(.*)$"),
        // 1x01
        java.util.regex.Pattern.compile("^(.*?)[\\s._-]+(\\d{1,2})[xX](\\d{1,3})\\b(.*)$"),
        // Temporada 1 Episodio 1
        java.util.regex.Pattern.compile("(?i)^(.*?)[\\s._-]+temporada\\s*(\\d{1,2})[\\s._-]*epis[oó]dio\\s*(\\d{1,4})\\b(.*)$")
    };

    /**
     * Matches a parenthesised year from 1900 to 2099 at the end of a name, such as "Film (1999)".
     * It disables the NxM episode form and marks group-classified titles as movies.
     */
    public static final java.util.regex.Pattern YEAR_SUFFIX_PATTERN =
        java.util.regex.Pattern.compile("\\((19|20)\\d\\d\\)\\s*$");

    /**
     * Negative numbers are clamped to 0 and unparsable text gives 0, so "-3" yields 0 and " 12 "
     * yields 12. A null value throws NullPointerException from trim, because only
     * NumberFormatException is caught.
     */
    public static int parseIntOrZero(String value) {
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Removes separator characters from both ends one at a time, trimming whitespace after each
     * removal, so mixed runs collapse. For example, " - : Title . " becomes "Title". Null gives
     * "".
     */
    public static String trimSeparators(String value) {
        String result = value == null ? "" : value.trim();
        while (!result.isEmpty() && "-–—:|._".indexOf(result.charAt(result.length() - 1)) >= 0) {
            result = result.substring(0, result.length() - 1).trim();
        }
        while (!result.isEmpty() && "-–—:|._".indexOf(result.charAt(0)) >= 0) {
            result = result.substring(1).trim();
        }
        return result;
    }

    public static String extractPath(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int slash = url.indexOf('/', start);
        if (slash < 0) return "/";
        int query = url.indexOf('?', slash);
        return (query < 0 ? url.substring(slash) : url.substring(slash, query)).toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Returns true at the first matching pattern and writes seriesName, season, episode and
     * episodeTitle into entry. When it returns false, entry is left untouched. The name is cut to
     * 300 characters before matching.
     */
    public static boolean parseEpisode(String rawName, ChannelEntry entry) {
        if (rawName == null) return false;
        String name = rawName.trim();
        if (name.length() > 300) {
            name = name.substring(0, 300);
        }
        boolean hasYearSuffix = YEAR_SUFFIX_PATTERN.matcher(name).find();
        for (int i = 0; i < SERIES_PATTERNS.length; i++) {
            java.util.regex.Pattern pattern = SERIES_PATTERNS[i];
            // The NxM form is not tried on names ending in a year, so a title such as "Movie 2x4
            // (2001)" is not read as an episode.
            if (i == 2 && hasYearSuffix) continue;
            java.util.regex.Matcher matcher = pattern.matcher(name);
            if (!matcher.matches()) continue;
            String seriesName = trimSeparators(matcher.group(1));
            int season = parseIntOrZero(matcher.group(2));
            int episode = parseIntOrZero(matcher.group(3));
            // An empty series name rejects this pattern and lets the next one try; this happens
            // with "S01E02 Title", where the marker starts the name.
            if (seriesName.isEmpty() || episode < 0) continue;
            entry.seriesName = seriesName;
            // Season 0, as in "S00E01", is stored as season 1.
            entry.season = Math.max(1, season);
            entry.episode = episode;
            entry.episodeTitle = trimSeparators(matcher.group(4));
            return true;
        }
        return false;
    }

    /**
     * Reads an M3U/M3U8 playlist line by line and hands each entry to the import
     * context; invalid lines are skipped and counted.
     */
    public static void parse(Reader reader, ImportContext importContext, ApiCallbackAdapter progressAdapter)
            throws IOException {
        // carryBuf holds raw characters from the reader, and carryStart..carryLen is the part not
        // yet consumed. It persists across lines, so one read can supply several lines.
        char[] carryBuf = new char[65536];
        int carryLen = 0, carryStart = 0;
        // first limits the byte-order-mark check to the first line that reaches it.
        boolean eof = false, first = true;
        ChannelEntry current = null;
        int processed = 0;
        // Pending directive values wait for the next URL line and are reset whenever an entry is
        // finished or rejected.
        String pendingGroup = "", pendingUserAgent = "", pendingReferrer = "";

        while (true) {
            StringBuilder sb = null;
            int lenAcum = 0;
            boolean hadChunk = false, tooLong = false;

            // Builds one line from one or more buffer fills, stopping at '\n' or end of input. If
            // no chunk was seen at all, the input is exhausted.
            while (true) {
                if (carryLen - carryStart <= 0) {
                    if (eof) break;
                    carryStart = 0;
                    carryLen = reader.read(carryBuf, 0, 65536);
                    if (carryLen <= 0) { eof = true; carryLen = 0; break; }
                }
                int p = carryStart;
                while (p < carryLen && carryBuf[p] != '\n') p++;
                int chunkLen = p - carryStart;
                hadChunk = true;
                if (!tooLong) {
                    // After the accumulated length passes 65536, the builder is dropped, but
                    // chunks are still consumed up to the newline so the next line starts in the
                    // right place.
                    if (lenAcum + chunkLen > 65536) {
                        tooLong = true; sb = null;
                    } else {
                        if (sb == null) sb = new StringBuilder(Math.max(64, chunkLen));
                        sb.append(carryBuf, carryStart, chunkLen);
                    }
                }
                lenAcum += chunkLen;
                // When a newline is found, the next line starts just after it. Otherwise the
                // buffer is used up and the loop refills it while continuing the same line.
                if (p < carryLen) { carryStart = p + 1; break; }
                carryStart = p;
            }
            String line;
            if (!hadChunk) {
                line = null;
            } else if (tooLong) {
                // The AppUtil.empty sentinel is tested by reference below, not by content.
                line = AppUtil.EMPTY;
            } else {
                line = sb == null ? "" : sb.toString();
                // Removes the '\r' left by CRLF line endings.
                if (line.endsWith("\r")) {
                    line = Strings.trimEnds(1, 0, line);
                }
            }

            if (line == null) break;
            // Linha longa demais: sentinela, descartada e contada como ignorada.
            if (line == AppUtil.EMPTY) {
                processed++;
                // Dropping the pending #EXTINF entry keeps its attributes from attaching to a
                // later URL.
                current = null;
                continue;
            }

            if (first) {
                // A leading U+FEFF byte-order mark is stripped so the first directive still
                // matches its prefix.
                if (!line.isEmpty() && line.charAt(0) == '\ufeff') {
                    line = line.substring(1);
                }
                first = false;
            }
            String trimmed = line.trim();
            // Blank lines are neither counted nor allowed to clear the pending entry.
            if (trimmed.isEmpty()) continue;

            if (trimmed.startsWith("#")) {
                // Marcadores de playlist HLS: o endereço é de um canal, não de uma lista.
                if (trimmed.startsWith("#EXT-X-TARGETDURATION")
                        || trimmed.startsWith("#EXT-X-STREAM-INF")
                        || trimmed.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    // The exception ends the whole parse at the first such tag, wherever it
                    // appears in the file.
                    throw new ParseFailure("é o endereço de um canal (HLS), não de uma lista");
                }
                // The prefix match ignores case. A new #EXTINF replaces any entry that never
                // received a URL.
                if (trimmed.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
                    current = new ChannelEntry();
                    String name = "";
                    // Skips the duration token, such as "-1", until a space, comma or tab.
                    int pos = 8, len = trimmed.length();

                    while (pos < len && trimmed.charAt(pos) != ' ' && trimmed.charAt(pos) != ',' && trimmed.charAt(pos) != '\t') pos++;

                    // Reads key=value attributes until the first comma outside quotes, and the
                    // rest of the line becomes the title. For example, `#EXTINF:-1 tvg-id="x"
                    // group-title="News",BBC One` sets tvgId "x", group "News" and name "BBC One".
                    while (pos < len) {
                        char c = trimmed.charAt(pos);
                        if (c == ',') { pos++; break; }
                        if (c == ' ' || c == '\t') { pos++; continue; }
                        int eq = trimmed.indexOf('=', pos);
                        // With no '=' left, the rest of the line is consumed, so the title comes
                        // only from tvg-name.
                        if (eq < 0) { pos = len; break; }

                        String k = trimmed.substring(pos, eq).trim().toLowerCase(Locale.ROOT);
                        String v;
                        pos = eq + 1;
                        // Quoted values may contain spaces and commas. An unterminated quote takes
                        // the rest of the line, which leaves the title empty.
                        if (pos < len && trimmed.charAt(pos) == '"') {
                            int end = trimmed.indexOf('"', ++pos);
                            if (end < 0) { v = trimmed.substring(pos); pos = len; } 
                            else { v = trimmed.substring(pos, end); pos = end + 1; }
                        } else {
                            int sp = pos;
                            while (pos < len && trimmed.charAt(pos) != ' ' && trimmed.charAt(pos) != ',') pos++;
                            v = trimmed.substring(sp, pos);
                        }
                        v = v.trim();

                        // Keys are lowercased, so matching ignores case, and unknown keys are
                        // ignored. For repeated keys the last value wins, except catchup.
                        switch(k) {
                            case "tvg-name": name = v; break;
                            case "tvg-logo": current.logoUrl = v; break;
                            case "group-title": current.group = v; break;
                            case "tvg-id": current.epgId = v; break;
                            case "tvg-chno":
                            case "channel-number": current.channelNumber = parseIntOrZero(v); break;
                            case "catchup":
                            // catchup can only be switched on: a later empty or "disabled" value
                            // does not reset an earlier true.
                            case "catchup-type": current.catchup = (!v.isEmpty() && !v.equalsIgnoreCase("disabled")) | current.catchup; break;
                            case "catchup-days":
                            case "tvg-rec":
                                int cd = parseIntOrZero(v);
                                // Positive day counts switch on catchup and are capped at 365, so
                                // 400 is stored as 365. Zero or invalid values change nothing.
                                if (cd > 0) { current.catchup = true; current.catchupDays = Math.min(365, cd); }
                                break;
                            case "http-user-agent":
                            case "user-agent": current.userAgent = v; break;
                            case "http-referrer":
                            case "referrer": current.referrer = v; break;
                        }
                    }

                    // The text after the comma takes precedence, and tvg-name is used only when
                    // that text is empty.
                    current.name = pos < len ? trimmed.substring(pos).trim() : "";
                    if (!current.name.isEmpty()) name = current.name;
                    current.name = name;
                    // Directives seen before this #EXTINF are discarded, so only those between
                    // #EXTINF and the URL apply.
                    pendingGroup = ""; pendingUserAgent = ""; pendingReferrer = "";

                } else if (trimmed.regionMatches(true, 0, "#EXTGRP:", 0, 8)) {
                    // Used only when #EXTINF gave no group-title.
                    pendingGroup = trimmed.substring(8).trim();
                } else if (trimmed.regionMatches(true, 0, "#EXTVLCOPT:", 0, 11)) {
                    // Only the user-agent and referrer options are read; other VLC options are
                    // ignored.
                    String opt = trimmed.substring(11).trim();
                    if (opt.regionMatches(true, 0, "http-user-agent=", 0, 16)) pendingUserAgent = opt.substring(16).trim();
                    else if (opt.regionMatches(true, 0, "http-referrer=", 0, 14)) pendingReferrer = opt.substring(14).trim();
                }
                // Any other '#' line, such as #EXTM3U, is ignored without being counted.
                continue;
            }

            // A line that is not an http(s) URL is counted as skipped and drops the pending entry.
            // Pending directives are kept.
            if (!trimmed.regionMatches(true, 0, "http://", 0, 7) && !trimmed.regionMatches(true, 0, "https://", 0, 8)) {
                processed++;
                current = null;
                continue;
            }

            // A bare URL with no #EXTINF still becomes an entry, and its name is later taken from
            // the URL file name.
            if (current == null) {
                current = new ChannelEntry();
            }

            String url = trimmed;
            // Handles a "url|User-Agent=X&Referer=Y" suffix. Keys are lowercased, and
            // percent-encoded values are decoded, with the raw value kept if decoding fails. A
            // pipe at index 0 is not treated as a separator.
            int pipe = url.indexOf('|');
            if (pipe > 0) {
                String[] params = url.substring(pipe + 1).split("&");
                for (String param : params) {
                    int eq = param.indexOf('=');
                    if (eq <= 0) continue;
                    String k = param.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                    String v = param.substring(eq + 1).trim();
                    try { if (v.indexOf('%') >= 0) v = URLDecoder.decode(v, "UTF-8"); } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {}
                    if (k.equals("user-agent")) current.userAgent = v;
                    else if (k.equals("referer") || k.equals("referrer")) current.referrer = v;
                }
                // Pipe headers replace #EXTINF ones, but non-empty #EXTVLCOPT values applied below
                // replace both.
                url = url.substring(0, pipe).trim();
            }

            // URL com caractere de controle: descarta a linha e conta como ignorada.
            boolean dirtyUrl = false;
            // Control characters and DEL are checked after the pipe suffix has been removed.
            for (int ci = 0, cl = url.length(); ci < cl; ci++) {
                char uc = url.charAt(ci);
                if (uc < ' ' || uc == 0x7f) { dirtyUrl = true; break; }
            }
            if (dirtyUrl) {
                processed++;
                current = null;
                pendingGroup = ""; pendingUserAgent = ""; pendingReferrer = "";
                continue;
            }

            current.url = url;
            if (current.group.isEmpty()) current.group = pendingGroup;
            if (!pendingUserAgent.isEmpty()) current.userAgent = pendingUserAgent;
            if (!pendingReferrer.isEmpty()) current.referrer = pendingReferrer;

            String urlName = extractPath(url);
            int slash = urlName.lastIndexOf('/');
            urlName = slash >= 0 ? urlName.substring(slash + 1) : urlName;
            int protocolEnd = url.indexOf("://");
            protocolEnd = protocolEnd < 0 ? 0 : protocolEnd + 3;
            int pathStart = url.indexOf('/', protocolEnd);
            int query = url.indexOf('?', Math.max(pathStart, 0));
            String rawPath = pathStart < 0 ? "" : (query < 0 ? url.substring(pathStart) : url.substring(pathStart, query));
            slash = rawPath.lastIndexOf('/');
            rawPath = slash >= 0 ? rawPath.substring(slash + 1) : rawPath;
            if (rawPath.length() == urlName.length()) urlName = rawPath;

            int dot = urlName.lastIndexOf('.');
            // Takes the lowercased text after the last dot, so "Big.Film.MKV" gives "mkv". The
            // result is empty when there is no dot or the name ends with one, and values longer
            // than five characters are discarded.
            String ext = (dot >= 0 && dot != urlName.length() - 1) ? urlName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
            current.extension = ext.length() <= 5 ? ext : "";

            // The fallback name is the file name without its extension, such as "Big.Film".
            // Because the test is dot > 0, ".hidden" stays whole.
            if (current.name.isEmpty()) {
                dot = urlName.lastIndexOf('.');
                current.name = (dot > 0 ? urlName.substring(0, dot) : urlName).trim();
            }
            if (current.name.length() > 300) {
                current.name = current.name.substring(0, 300).trim();
            }
            // An entry with no usable name is counted as skipped and also clears the pending
            // directives.
            if (current.name.isEmpty()) {
                processed++;
                current = null;
                pendingGroup = ""; pendingUserAgent = ""; pendingReferrer = "";
                continue;
            }

            // A hint is taken only when path segment 1 or 2 is movie, series or live and at least
            // three segments follow. For example, "/movie/u/p/123.mp4" splits into ["", "movie",
            // "u", "p", "123.mp4"]: at i=1, three segments follow, so the hint is movie.
            String[] pathSegs = extractPath(current.url).split("/");
            String typeHint = "";
            for (int i = 1; i <= 2 && i < pathSegs.length; i++) {
                if ((pathSegs[i].equals("movie") || pathSegs[i].equals("series") || pathSegs[i].equals("live"))
                        && pathSegs.length - 1 - i >= 3) {
                    typeHint = pathSegs[i];
                    break;
                }
            }

            // Tipo: 1 = canal, 2 = filme, 3 = episódio. Decide pelo caminho da URL,
            // depois pela extensão e, por fim, pelo nome do grupo.
            if (typeHint.equals("movie")) {
                current.type = 2;
            } else if (typeHint.equals("series")) {
                // Series paths become episodes when the name matches a pattern, and otherwise
                // movies.
                current.type = parseEpisode(current.name, current) ? 3 : 2;
            } else if (typeHint.equals("live")) {
                current.type = 1;
            } else if ("|mp4|mkv|avi|mov|m4v|wmv|webm|mpg|mpeg|flv|3gp|ogv|divx|".contains("|" + current.extension + "|")) {
                current.type = parseEpisode(current.name, current) ? 3 : 2;
            } else {
                // Group markers such as 24h or "ao vivo" force live. Otherwise the first movie or
                // series keyword in the normalised group name leads to an episode parse, then a
                // year-suffix check. If neither matches, the entry stays live.
                String folder = TitleParser.normalizeTitle(current.group);
                boolean isLive = folder.contains("24h") || folder.contains("24 h") || folder.contains("24 horas") || folder.contains("ao vivo");
                boolean typed = false;
                if (!isLive) {
                    for (String w : folder.split(" ")) {
                        if (w.equals("filme") || w.equals("filmes") || w.equals("movie") || w.equals("movies") || w.equals("vod") 
                            || w.equals("serie") || w.equals("series") || w.equals("temporada") || w.equals("temporadas") || w.equals("season")) {
                            if (parseEpisode(current.name, current)) { current.type = 3; typed = true; }
                            else if (YEAR_SUFFIX_PATTERN.matcher(current.name).find()) { current.type = 2; typed = true; }
                            // Only the first keyword word is considered.
                            break;
                        }
                    }
                }
                if (!typed) current.type = 1;
            }

            // After an error is recorded in errors[0], entries are still parsed and counted but no
            // longer delivered.
            if (importContext.errors[0] == null) {
                List<String> directSuggestions = importContext.lists[0];
                EpisodeList episodeList = importContext.episodes;
                ShardedWriter shardedWriter = importContext.writer;
                LongHashSet playlistIds = importContext.seenIds;
                LongHashSet countedChannels = importContext.seenKeys;
                RecordWriter errorWriter = importContext.errorWriter;
                RecordWriter mediaWriter = importContext.mediaWriter;

                // Until lists[0] exists, entries are buffered. At 2000 entries, suggestions are
                // built from the buffer and every buffered entry is processed, and later entries
                // are processed one by one. A playlist with fewer than 2000 entries leaves them
                // all in importContext.pending when this returns.
                if (directSuggestions == null) {
                    ArrayList<ChannelEntry> pending = importContext.pending;
                    pending.add(current);
                    if (pending.size() >= 2000) {
                        importContext.lists[0] = PlaylistUtils2.buildSuggestions(importContext.source, pending, episodeList);
                        for (ChannelEntry entry : pending) {
                            PlaylistUtils2.processEntry(entry, importContext.lists[0], shardedWriter, playlistIds, countedChannels, episodeList, errorWriter, mediaWriter, importContext.errors);
                        }
                        pending.clear();
                    }
                } else {
                    PlaylistUtils2.processEntry(current, directSuggestions, shardedWriter, playlistIds, countedChannels, episodeList, errorWriter, mediaWriter, importContext.errors);
                }
            }

            // Resetting here means each URL needs its own #EXTINF and directives.
            current = null;
            pendingGroup = ""; pendingUserAgent = ""; pendingReferrer = "";
        }

        ((EpisodeList) progressAdapter.target).skipped = processed;
    }

}
