/*
 * Keeps one day's playback diagnostics for a device: events, list states, per-channel failures,
 * pause and drop timestamps, bitrate, latency and the current stutter run. It turns them into a
 * single current-cause verdict and a JSON report bounded by size. parseState rebuilds the state
 * from a tab-separated snapshot, using applyLine for lines that belong to that day. recordEvent,
 * recordPause and updateBitrate then feed the state, and each of them ignores input from a day
 * other than the day field. currentStatus reads the events and time deques to pick one cause.
 * buildReport filters text through sanitizeText, using tokens from collectTokens, before writing
 * it out.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class PlaybackMonitor {
    /**
     * Only these kinds are accepted by recordEvent and by snapshot "e" lines; any other kind is
     * dropped without notice.
     */
    public static final Set<String> EVENT_KINDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("sem_rede", "rede_voltou", "queda", "pausa", "tocou", "falhou", "trocou_lista", "desceu_qualidade", "espera_maior", "lista_fora", "lista_login", "lista_vencida", "lista_lotada", "canal_falhou", "dns_fora", "formato", "decodificador", "memoria")));
    /**
     * States accepted on snapshot "L" lines; "ok" and "lenta" are valid but isBadState does not
     * treat them as failing.
     */
    public static final Set<String> LIST_STATES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("ok", "fora", "login", "vencida", "lotada", "lenta")));
    /**
     * Low-value kinds that trimEvents and the shrinking loop in buildReport evict before any other
     * event.
     */
    public static final HashSet<String> PLAY_EVENTS = new HashSet<>(Arrays.asList("tocou", "pausa", "rede_voltou"));
    /**
     * Recent events of these kinds make currentStatus report cause "aparelho".
     */
    public static final HashSet<String> DEVICE_EVENTS = new HashSet<>(Arrays.asList("formato", "decodificador", "memoria"));
    /**
     * Subset of LIST_STATES that isBadState treats as a failing list.
     */
    public static final HashSet<String> BAD_LIST_STATES = new HashSet<>(Arrays.asList("fora", "login", "vencida", "lotada"));
    public static final Pattern IP_PATTERN = Pattern.compile("(^|[^0-9])[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}([^0-9]|$)");
    /**
     * Dot-joined lowercase labels followed by a colon and a 2 to 5 digit port, e.g. "a.b:80". It
     * is applied to lowercased text, so case in the input does not matter.
     */
    public static final Pattern HOST_PORT_PATTERN = Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)+:[0-9]{2,5}");
    /**
     * A list's short id is only reported if it is 1 to 64 letters, digits or hyphens; any other
     * short id is reported as "".
     */
    public static final Pattern ID_PATTERN = Pattern.compile("[0-9A-Za-z-]{1,64}");
    /**
     * Current day as yyyy-mm-dd, set by parseState from the corrected clock. Until then it is "",
     * and formatDay never yields "", so recordEvent and updateBitrate reject all input.
     */
    public String day = "";
    /**
     * Kept sorted by time, ascending, with at most 30 entries; ties keep their insertion order.
     */
    public final ArrayList<PlaybackEvent> events = new ArrayList<>();
    /**
     * List id to state and since. Insertion order lets the overflow trim in parseState drop the
     * earliest-inserted lists first.
     */
    public final LinkedHashMap<String, TimedValue> listStatus = new LinkedHashMap<>();
    /**
     * Keyed by list id + "\n" + channel text. isValidToken rejects newlines in list ids, so the
     * part before the first newline is always the list.
     */
    public final LinkedHashMap<String, ChannelFailure> channelFailures = new LinkedHashMap<>();
    /**
     * List id to the last channel played and its time. recordEvent removes a list and puts it
     * back, which moves it to the end, so eviction drops the list played least recently.
     */
    public final LinkedHashMap<String, TimestampedValue> lastPlays = new LinkedHashMap<>();
    /**
     * The stutter run: list, channel and content type. recordPause builds it, an "eng" snapshot
     * line restores it, and a "tocou" on another channel clears it.
     */
    public String stutterList = "";
    public String stutterChannel = "";
    /**
     * Defaults to "aovivo"; besides that, applyLine only restores "filme" or "serie".
     */
    public String stutterType = "aovivo";
    /**
     * Number of pauses in the run; isStutterActive needs at least 3.
     */
    public int stutterCount;
    /**
     * First pause of the run. buildReport only reports a stutter kbps when bitrateAt is at or
     * after this value.
     */
    public long stutterSince;
    /**
     * Latest pause of the run; the next pause only extends the run if it comes within 120000 ms of
     * this value.
     */
    public long stutterLast;
    /**
     * Last accepted kbps, capped at 10000000. updateBitrate keeps the old value when the change is
     * small.
     */
    public long bitrate;
    /**
     * Time of the latest accepted sample, even when the value itself was kept; updateBitrate
     * rejects samples older than this.
     */
    public long bitrateAt;

    // clockSkew: diferença do relógio do aparelho, em milissegundos.
    public long clockSkew;

    // netMs / netAt: latência de rede informada pelo aparelho e o instante da medição.
    public long netMs;
    public long netAt;
    /**
     * Daily count of "desceu_qualidade", "trocou_lista" and "espera_maior" events.
     */
    public int switches;
    public int pauses;
    /**
     * Both "sem_rede" and "queda" count as drops.
     */
    public int drops;
    /**
     * The last 50 pause times and drop times in arrival order, used for the windowed counts in
     * currentStatus and qualityLabel.
     */
    public final ArrayDeque<Long> pauseTimes = new ArrayDeque<>();
    public final ArrayDeque<Long> dropTimes = new ArrayDeque<>();

    // trimEvents: remove primeiro os eventos de reprodução até caber no limite.
    public static void trimEvents(ArrayList<PlaybackEvent> values, int max) {
        // Each pass removes one event: the first play event found, or index 0 if there is none,
        // which is the oldest event because the list is time-sorted. Example: max 30 with 32
        // events and one "tocou" at index 5 removes index 5 first, then index 0.
        while (values.size() > max) {
            int remove = 0;
            for (int i = 0; i < values.size(); i++) {
                if (PLAY_EVENTS.contains(values.get(i).kind)) {
                    remove = i;
                    break;
                }
            }
            values.remove(remove);
        }
    }

    /**
     * Turns a day count from 1970-01-01 into proleptic Gregorian {year, month, day}, using
     * 400-year eras of 146097 days and years that start in March. Example: days 0 gives z 719468,
     * era 4, doe 135080, yoe 369, doy 306, mp 10, so day 1, month 1 and year 369+1600+1 = 1970.
     */
    public static long[] civilFromDays(long days) {
        // Shifts the count so each counted year starts on March 1, which puts the leap day at the
        // end of the year.
        long z = days + 719468;
        // Floor division, so negative day counts fall into the earlier era.
        long era = (z >= 0 ? z : z - 146096) / 146097;
        long doe = z - era * 146097;
        // Year within the era, 0 to 399, after correcting doe for the leap days of 4-, 100- and
        // 400-year cycles.
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        // Month index counted from March: 0 is March and 10 is January.
        long mp = (5 * doy + 2) / 153;
        long day = doy - (153 * mp + 2) / 5 + 1;
        long month = mp < 10 ? mp + 3 : mp - 9;
        // January and February belong to the next civil year of the March-based year.
        long year = yoe + era * 400 + (month <= 2 ? 1 : 0);
        return new long[]{year, month, day};
    }

    // currentStatus: decide a causa atual do problema (internet, lista, dns, canal, aparelho ou nenhuma).
    public final CacheRecord currentStatus(long now, boolean offline, boolean watching, List<ChannelEntry2> lists, CacheRecord previous) {
        // A null list of lists is treated as empty.
        List<ChannelEntry2> entries = lists == null ? Collections.<ChannelEntry2>emptyList() : lists;
        CacheRecord result;
        // Causes are checked in a fixed priority: offline means "internet"; then a recent failure
        // on a bad list gives "lista" or "dns"; then a channel failure gives "canal"; then a
        // device event gives "aparelho"; then recent pauses, drops or weak quality give
        // "internet"; otherwise the cause is "nenhuma".
        if (offline) {
            // início da falta de rede: o "sem_rede" mais antigo desde o último "rede_voltou"
            long networkSince = now;
            // Walks backwards and stops at the newest "rede_voltou". Each older "sem_rede"
            // overwrites the start, so the earliest one wins; if there is none, the start is now.
            // Example: sem_rede@100, rede_voltou@200, sem_rede@300, sem_rede@400 with now 500
            // gives 300.
            for (int index = events.size() - 1; index >= 0; index--) {
                PlaybackEvent event = events.get(index);
                if ("rede_voltou".equals(event.kind)) {
                    break;
                }
                if ("sem_rede".equals(event.kind) && event.time <= now) {
                    networkSince = event.time;
                }
            }
            result = new CacheRecord("internet", networkSince, watching, "", "");
        } else {
            // knownVps restricts the checks below to lists configured now; activeVps marks the
            // enabled ones, which separates "dns" from "lista".
            HashSet<String> activeVps = new HashSet<>();
            HashSet<String> knownVps = new HashSet<>();
            for (ChannelEntry2 vp : entries) {
                if (vp != null) {
                    knownVps.add(vp.key);
                    if (vp.isEnabled()) {
                        activeVps.add(vp.key);
                    }
                }
            }
            String failedList = null;
            // Takes the newest "falhou" from the last 600000 ms, not in the future, whose list is
            // in a bad state now and is blank or configured.
            for (int index = events.size() - 1; index >= 0 && failedList == null; index--) {
                PlaybackEvent event = events.get(index);
                if (event.time <= now && now - event.time <= 600000L && "falhou".equals(event.kind)) {
                    String list = event.target;
                    if (isBadState(list) && isBlankOrIn(list, knownVps)) {
                        failedList = list;
                    }
                }
            }
            // If no such failure exists but every entry is in a bad state, the first entry is
            // blamed. A null entry breaks the all-bad condition.
            if (failedList == null && !entries.isEmpty()) {
                boolean allBad = true;
                for (ChannelEntry2 vp : entries) {
                    if (vp == null || !isBadState(vp.key)) {
                        allBad = false;
                        break;
                    }
                }
                if (allBad) {
                    failedList = entries.get(0).key;
                }
            }
            if (failedList != null) {
                // Never null: failedList only comes from isBadState returning true, which requires
                // a listStatus entry.
                TimedValue status = listStatus.get(failedList);
                // A "fora" state on an enabled list is reported as "dns"; any other bad state, or
                // "fora" on a disabled list, is reported as "lista".
                String cause = "fora".equals(status.key) && activeVps.contains(failedList) ? "dns" : "lista";
                result = new CacheRecord(cause, status.since, watching, failedList, "");
            } else {
                result = null;
                // Uses the newest recent "canal_falhou" whose failure record still exists. A later
                // "tocou" of that channel removes the record, and the search then moves on to
                // older events.
                for (int index = events.size() - 1; index >= 0; index--) {
                    PlaybackEvent event = events.get(index);
                    if (event.time <= now && now - event.time <= 600000L && "canal_falhou".equals(event.kind)) {
                        if (isBlankOrIn(event.target, knownVps)) {
                            ChannelFailure failure = channelFailures.get(event.target + "\n" + event.detail);
                            if (failure != null) {
                                result = new CacheRecord("canal", failure.since, watching, failure.list, failure.channel);
                                break;
                            }
                        }
                    }
                }
                if (result == null) {
                    for (int index = events.size() - 1; index >= 0; index--) {
                        PlaybackEvent event = events.get(index);
                        if (event.time <= now && now - event.time <= 600000L && DEVICE_EVENTS.contains(event.kind) && isBlankOrIn(event.target, knownVps)) {
                            result = new CacheRecord("aparelho", event.time, watching, event.target, event.detail);
                            break;
                        }
                    }
                }
                if (result == null) {
                    // Pauses and drops in the last 10 minutes decide whether playback counts as
                    // healthy.
                    int recentPauses = countSince(pauseTimes, now, 600000L);
                    int recentDrops = countSince(dropTimes, now, 600000L);
                    // Healthy means fewer than 3 pauses and no drops, and, while watching, a
                    // 30-minute quality other than "fraca". Example: watching at 1500 kbps with 2
                    // pauses gives qualityLabel "fraca", so the cause is "internet".
                    if (recentPauses < 3 && recentDrops < 1 && (!watching || !"fraca".equals(qualityLabel(bitrate, countSince(pauseTimes, now, 1800000L), countSince(dropTimes, now, 1800000L))))) {
                        result = new CacheRecord("nenhuma", now, watching, "", "");
                    } else {
                        // The start is the earliest pause or drop within the last 10 minutes. When
                        // only weak quality triggered this branch, none exists and the start is
                        // now.
                        long oldest = oldestWithin(pauseTimes, now);
                        long oldestDrop = oldestWithin(dropTimes, now);
                        if (oldest < 0L) {
                            oldest = oldestDrop;
                        } else if (oldestDrop >= 0L) {
                            oldest = Math.min(oldest, oldestDrop);
                        }
                        result = new CacheRecord("internet", oldest >= 0L ? oldest : now, watching, "", "");
                    }
                }
            }
        }
        // mesma causa de antes: mantém o início já conhecido
        if (previous != null && result.key.equals(previous.key) && result.text.equals(previous.text) && result.value.equals(previous.value)) {
            // The result is never null here because every branch assigns it. Only since is carried
            // over; watching always takes the new value.
            return new CacheRecord(result.key, previous.timestamp, watching, result.text, result.value);
        }
        return result;
    }

    // buildReport: monta o JSON do relatório, cortando eventos, canais e listas até caber em 8000 bytes.
    public static String buildReport(PlaybackMonitor state, CacheRecord status, List<ChannelEntry2> lists, HashSet<String> blocked, long now) {
        // shortIds maps each configured list id to its reportable short id or "". Being present in
        // the map also means the list is configured now.
        HashMap<String, String> shortIds = new HashMap<>();
        List<ChannelEntry2> entries = lists == null ? Collections.<ChannelEntry2>emptyList() : lists;
        for (ChannelEntry2 entry : entries) {
            if (entry != null) {
                String shortId = "";
                if (ID_PATTERN.matcher(entry.shortId).matches()) {
                    shortId = entry.shortId;
                }
                shortIds.put(entry.key, shortId);
            }
        }
        // The events are copied, so the shrinking loop below never changes the monitor's own
        // events.
        ArrayList<PlaybackEvent> events = new ArrayList<>(state.events);
        ArrayList<String[]> listRows = new ArrayList<>();
        // At most 20 rows, only for lists that have a recorded status. A name that sanitizeText
        // rejects is sent as "".
        for (ChannelEntry2 entry : entries) {
            if (entry != null && listRows.size() < 20) {
                TimedValue listState = state.listStatus.get(entry.key);
                if (listState == null) {
                    continue;
                }
                String name = sanitizeText(entry.name, blocked);
                String shortId = shortIds.get(entry.key);
                if (name == null) {
                    name = "";
                }
                listRows.add(new String[]{shortId, name, listState.key, formatTimestamp(listState.since)});
            }
        }
        // Keeps failures of configured lists whose channel passes sanitizeText with the blocked
        // tokens; they are sorted oldest first and only the newest 20 are kept.
        ArrayList<ChannelFailure> failures = new ArrayList<>();
        for (ChannelFailure failure : state.channelFailures.values()) {
            if (shortIds.containsKey(failure.list)) {
                String channel = failure.channel;
                if (sanitizeText(channel, blocked) != null && !channel.isEmpty()) {
                    failures.add(failure);
                }
            }
        }
        Collections.sort(failures, (first, second) -> Long.compare(first.since, second.since));
        while (failures.size() > 20) {
            failures.remove(0);
        }
        // Values below 1000 are sent exactly; from 1000 up they are rounded to the nearest 100, so
        // 1549 gives 1500 and 1550 gives 1600.
        long kbps = state.bitrate;
        if (kbps <= 0L) {
            kbps = 0L;
        } else if (kbps >= 1000L) {
            kbps = (kbps + 50L) / 100L * 100L;
        }
        String currentList = status.text;
        // The channel is hidden when the status names a list that is not configured. A blank list
        // still shows the sanitized channel, and a rejected channel becomes "".
        String currentChannel = !currentList.isEmpty() && !shortIds.containsKey(currentList) ? null : sanitizeText(status.value, blocked);
        String currentShortId = !shortIds.containsKey(currentList) ? "" : shortIds.get(currentList);
        StringBuilder builder = new StringBuilder(256);
        // The fixed head is built once; the shrinking loop never trims it.
        builder.append("{\"v\":1,\"dia\":");
        builder.append(AppUtils.quoteJson(state.day));
        builder.append(",\"sinal\":");
        // The signal label uses the 30-minute pause and drop windows.
        builder.append(AppUtils.quoteJson(qualityLabel(state.bitrate, countSince(state.pauseTimes, now, 1800000L), countSince(state.dropTimes, now, 1800000L))));
        builder.append(",\"kbps\":");
        builder.append(kbps);
        builder.append(",\"quedas\":");
        builder.append(Math.max(0, state.drops));
        builder.append(",\"pausas\":");
        builder.append(Math.max(0, state.pauses));
        builder.append(",\"trocas\":");
        builder.append(Math.max(0, state.switches));
        builder.append(",\"agora\":{\"causa\":");
        builder.append(AppUtils.quoteJson(status.key));
        builder.append(",\"desde\":");
        builder.append(AppUtils.quoteJson(formatTimestamp(status.timestamp)));
        builder.append(",\"assiste\":");
        builder.append(status.fresh);
        builder.append(",\"lista\":");
        builder.append(AppUtils.quoteJson(currentShortId));
        builder.append(",\"canal\":");
        builder.append(AppUtils.quoteJson(currentChannel == null ? "" : currentChannel));
        String stutterChannel;
        // The stutter is reported only while active and only if its list is in shortIds, so a run
        // with a blank list appears only if some entry has an empty id.
        if (state.isStutterActive(now) && shortIds.containsKey(state.stutterList)) {
            stutterChannel = sanitizeText(state.stutterChannel, blocked);
        } else {
            stutterChannel = null;
        }
        if (stutterChannel != null && !stutterChannel.isEmpty()) {
            // latência só vale se foi medida nos últimos 30 minutos
            long net = state.netMs;
            if (net > 0L) {
                long netAt = state.netAt;
                // A measurement taken after now is also discarded.
                if (now < netAt || now - netAt > 1800000L) {
                    net = 0L;
                }
            } else {
                net = 0L;
            }
            builder.append(",\"engasgo\":{\"lista\":");
            builder.append(AppUtils.quoteJson(shortIds.get(state.stutterList)));
            builder.append(",\"canal\":");
            builder.append(AppUtils.quoteJson(stutterChannel));
            builder.append(",\"desde\":");
            builder.append(AppUtils.quoteJson(formatTimestamp(state.stutterSince)));
            builder.append(",\"vezes\":");
            builder.append(Math.min(state.stutterCount, 100000));
            builder.append(",\"kbps\":");
            // Sends the rounded kbps only if the bitrate sample was taken at or after the run
            // began, otherwise 0.
            builder.append(state.bitrateAt >= state.stutterSince ? Math.min(kbps, 1000000L) : 0L);
            builder.append(",\"net\":");
            builder.append(Math.min(net, 1000000L));
            builder.append(",\"tipo\":");
            builder.append(AppUtils.quoteJson(state.stutterType));
            builder.append('}');
        }
        // This '}' closes "agora", so "engasgo" sits inside it; the outer object stays open until
        // the final "]}".
        String head = builder.append('}').toString();
        int attempts = 0;
        // Each attempt rebuilds the whole body after one item was dropped. It stops when the UTF-8
        // size is at most 8000 bytes or after more than 200 shrinks, in which case the oversize
        // JSON is returned.
        while (true) {
            StringBuilder body = new StringBuilder(head.length() + 4096);
            body.append(head);
            body.append(",\"eventos\":[");
            for (int index = 0; index < events.size(); index++) {
                PlaybackEvent event = events.get(index);
                String shortId = shortIds.get(event.target);
                String target = event.target;
                String channel;
                // An event tied to a list that is not configured shows a blank list and a blank
                // channel; an event with a blank target still shows its sanitized detail.
                if (target != null && !target.isEmpty() && shortId == null) {
                    channel = null;
                } else {
                    channel = sanitizeText(event.detail, blocked);
                }
                if (index > 0) {
                    body.append(',');
                }
                body.append("{\"t\":");
                body.append(AppUtils.quoteJson(formatTimestamp(event.time)));
                body.append(",\"k\":");
                body.append(AppUtils.quoteJson(event.kind));
                body.append(",\"l\":");
                if (shortId == null) {
                    shortId = "";
                }
                body.append(AppUtils.quoteJson(shortId));
                body.append(",\"c\":");
                if (channel == null) {
                    channel = "";
                }
                body.append(AppUtils.quoteJson(channel));
                body.append('}');
            }
            body.append("],\"listas\":[");
            for (int index = 0; index < listRows.size(); index++) {
                String[] row = listRows.get(index);
                if (index > 0) {
                    body.append(',');
                }
                body.append("{\"id\":");
                body.append(AppUtils.quoteJson(row[0]));
                body.append(",\"nome\":");
                body.append(AppUtils.quoteJson(row[1]));
                body.append(",\"estado\":");
                body.append(AppUtils.quoteJson(row[2]));
                body.append(",\"desde\":");
                body.append(AppUtils.quoteJson(row[3]));
                body.append('}');
            }
            body.append("],\"canais\":[");
            for (int index = 0; index < failures.size(); index++) {
                ChannelFailure failure = failures.get(index);
                if (index > 0) {
                    body.append(',');
                }
                body.append("{\"l\":");
                body.append(AppUtils.quoteJson(shortIds.get(failure.list)));
                body.append(",\"c\":");
                body.append(AppUtils.quoteJson(sanitizeText(failure.channel, blocked)));
                body.append(",\"falhas\":");
                body.append(Math.max(1, failure.count));
                body.append(",\"desde\":");
                body.append(AppUtils.quoteJson(formatTimestamp(failure.since)));
                body.append('}');
            }
            String json = body.append("]}").toString();
            // The limit is counted in UTF-8 bytes, not in characters, so accented text uses up
            // more of it.
            if (json.getBytes(StandardCharsets.UTF_8).length <= 8000 || attempts > 200) {
                return json;
            }
            // Shrink order: the oldest play event; then the oldest events until 10 remain; then
            // the oldest failures until 10 remain; then the remaining events and failures; and
            // finally the last list row. When nothing is left, the JSON is returned as it is.
            boolean hasPlayEvent = false;
            for (PlaybackEvent event : events) {
                if (PLAY_EVENTS.contains(event.kind)) {
                    hasPlayEvent = true;
                    break;
                }
            }
            if (hasPlayEvent) {
                // With max set to size minus one, trimEvents removes exactly one event, the first
                // play event.
                trimEvents(events, events.size() - 1);
            } else if (events.size() > 10) {
                events.remove(0);
            } else if (failures.size() > 10) {
                failures.remove(0);
            } else if (!events.isEmpty()) {
                events.remove(0);
            } else if (!failures.isEmpty()) {
                failures.remove(0);
            } else {
                if (listRows.isEmpty()) {
                    return json;
                }
                listRows.remove(listRows.size() - 1);
            }
            attempts++;
        }
    }

    public static long oldestWithin(ArrayDeque<Long> values, long now) {
        // Returns the earliest timestamp from the last 600000 ms that is not in the future, or -1
        // when there is none; callers test for a negative value.
        long oldest = -1L;
        for (long value : values) {
            if (value > now || now - value > 600000L) {
                continue;
            }
            if (oldest < 0L || value < oldest) {
                oldest = value;
            }
        }
        return oldest;
    }

    public static boolean isBlankOrIn(String value, HashSet<String> set) {
        // A blank target counts as matching, so events without a list are never filtered out by
        // the current list set.
        return value == null || value.isEmpty() || set.contains(value);
    }

    // recordTime: registra o horário numa fila limitada a 50 (pausas/quedas), na ordem de chegada.
    public static void recordTime(ArrayDeque<Long> target, long time) {
        // applyLine's "P" and "Q" lines go through this same call, so the cap of 50 also applies
        // when a snapshot is loaded.
        target.addLast(time);
        while (target.size() > 50) {
            target.pollFirst();
        }
    }

    // isStutterActive: engasgo com ao menos 3 pausas e a última há no máximo 2 minutos.
    public final boolean isStutterActive(long now) {
        if (stutterCount >= 3 && !stutterChannel.isEmpty()) {
            long last = this.stutterLast;
            // A stutterLast later than now counts as inactive.
            if (now >= last && now - last <= 120000L) {
                return true;
            }
        }
        return false;
    }

    public static int countSince(ArrayDeque<Long> values, long now, long age) {
        int count = 0;
        for (long value : values) {
            // A value exactly age ms old is counted; future values are skipped.
            if (value <= now && now - value <= age) {
                ++count;
            }
        }
        return count;
    }

    // recordPause: registra uma pausa e acompanha o engasgo; pausas no mesmo canal com até 2 minutos
    // entre si somam, qualquer outra recomeça a contagem.
    public final void recordPause(long now, String list, String channel, String type) {
        // The pause counts as accepted only if recordEvent raised the pauses counter. It does not
        // rise for an unknown day, a non-positive time or an exact duplicate, and in those cases
        // the stutter run is left alone.
        int before = this.pauses;
        String safeList = list;
        this.recordEvent(now, "pausa", list, channel);
        if (this.pauses == before) {
            return;
        }
        // An invalid list becomes "", as recordEvent does, so the run key matches the stored
        // event.
        if (!PlaybackMonitor.isValidToken(list)) {
            safeList = "";
        }
        // The channel is checked without blocked tokens. If it is rejected or empty, the pause
        // still counts but no run is tracked.
        String channelText = PlaybackMonitor.sanitizeText(channel, Collections.emptySet());
        if (channelText == null || channelText.isEmpty()) {
            return;
        }
        // A pause extends the run only when channel, list and type are the same and it comes
        // within 120000 ms after the last one; otherwise a new run starts at 1. Example: pauses at
        // 0, 60000 and 170000 give count 3 and since 0.
        if (channelText.equals(this.stutterChannel) && safeList.equals(this.stutterList) && type.equals(this.stutterType) && now >= this.stutterLast && now - this.stutterLast <= 120000L) {
            ++this.stutterCount;
            this.stutterLast = now;
        } else {
            this.stutterList = safeList;
            this.stutterChannel = channelText;
            this.stutterType = type;
            this.stutterSince = now;
            this.stutterLast = now;
            this.stutterCount = 1;
        }
    }

    // parseState: reconstrói o estado a partir da foto salva. Se a foto for de outro dia, só ficam
    // os estados das listas e as últimas tocadas.
    public static PlaybackMonitor parseState(String snapshot, long now, Long skewSample) {
        PlaybackMonitor state = new PlaybackMonitor();
        ArrayList<String[]> dataLines = new ArrayList<>();
        String stampedDay = null;
        // Each line is split on tabs with limit -1, which keeps trailing empty fields. The "dia"
        // and "desvio" headers are pulled out first, so keep is known before any data line is
        // applied.
        String[] lines = snapshot.split("\n");
        int count = lines.length;
        for (int i = 0; i < count; ++i) {
            String[] fields = lines[i].split("\t", -1);
            if (fields.length == 2 && fields[0].equals("dia") && fields[1].matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                stampedDay = fields[1];
            } else if (fields.length == 2 && fields[0].equals("desvio")) {
                state.clockSkew = PlaybackMonitor.parseLongOr(0L, fields[1]);
            } else {
                dataLines.add(fields);
            }
        }
        // A fresh skew sample replaces the stored one only when they differ by more than 5000 ms.
        // Example: stored 1000 keeps against a sample of 4000 and is replaced by a sample of 7000.
        if (skewSample != null && Math.abs(skewSample - state.clockSkew) > 5000L) {
            state.clockSkew = skewSample;
        }
        // The day uses the corrected clock, so a device whose clock is off by minutes can land on
        // a different day near midnight.
        state.day = PlaybackMonitor.formatDay(now + state.clockSkew);
        // linhas de contagem e eventos só valem se a foto for de hoje (ou não tiver dia)
        boolean keep = stampedDay == null || state.day.equals(stampedDay);
        for (String[] fields : dataLines) {
            try {
                // "L" and "T" lines survive a change of day; every other tag goes through
                // applyLine only when keep is true.
                switch (fields[0]) {
                    case "L": {
                        // Needs four fields: a valid id, a known state and a positive since.
                        if (fields.length != 4 || !PlaybackMonitor.isValidToken(fields[1]) || !LIST_STATES.contains(fields[2]) || PlaybackMonitor.parseLongOr(-1L, fields[3]) <= 0L) break;
                        state.listStatus.put(fields[1], new TimedValue(fields[2], PlaybackMonitor.parseLongOr(-1L, fields[3])));
                        break;
                    }
                    case "T": {
                        // Needs a valid list id and a positive time; a channel that sanitizeText
                        // rejects is stored as "".
                        if (fields.length != 4 || !PlaybackMonitor.isValidToken(fields[1]) || PlaybackMonitor.parseLongOr(-1L, fields[2]) <= 0L) break;
                        String text = PlaybackMonitor.sanitizeText(fields[3], Collections.emptySet());
                        state.lastPlays.put(fields[1], new TimestampedValue(PlaybackMonitor.parseLongOr(-1L, fields[2]), text == null ? "" : text));
                        break;
                    }
                    default: {
                        if (!keep) break;
                        PlaybackMonitor.applyLine(state, fields);
                    }
                }
            }
            catch (RuntimeException runtimeException) {
            }
        }
        // Caps each map at 40 entries, dropping the earliest-inserted, which is the earliest in
        // the snapshot.
        while (state.listStatus.size() > 40) {
            state.listStatus.remove(state.listStatus.keySet().iterator().next());
        }
        while (state.lastPlays.size() > 40) {
            state.lastPlays.remove(state.lastPlays.keySet().iterator().next());
        }
        while (state.channelFailures.size() > 40) {
            state.channelFailures.remove(state.channelFailures.keySet().iterator().next());
        }
        PlaybackMonitor.trimEvents(state.events, 30);
        return state;
    }

    public static String pad2(long value) {
        // Meant for date and time parts from 0 to 99; single digits get a leading zero.
        if (value < 10L) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    // O dia (GMT-3) que contém um instante, no formato aaaa-mm-dd.
    public static String formatDay(long now) {
        // The year is clamped to 0 to 9999 and padded to four digits.
        long[] date = PlaybackMonitor.civilFromDays(BrazilTime.dayNumber(-10800000, now));
        String year = String.valueOf(Math.max(0L, Math.min(9999L, date[0])));
        while (year.length() < 4) {
            year = "0" + year;
        }
        return year + "-" + PlaybackMonitor.pad2(date[1])
                + "-" + PlaybackMonitor.pad2(date[2]);
    }

    // Instante em UTC no formato aaaa-mm-ddThh:mm:ssZ.
    public static String formatTimestamp(long millis) {
        long days;
        // Floor division for negative times keeps the time of day within 0 to 86399 seconds.
        // Example: -1 ms gives day -1 and 86399 s, so "1969-12-31T23:59:59Z". Milliseconds are
        // dropped.
        if (millis >= 0L) {
            days = millis / 86400000L;
        } else {
            days = (millis - 86399999L) / 86400000L;
        }
        long seconds = (millis - 86400000L * days) / 1000L;
        long[] date = PlaybackMonitor.civilFromDays(days);
        String year = String.valueOf(Math.max(0L, Math.min(9999L, date[0])));
        while (year.length() < 4) {
            year = "0" + year;
        }
        return year + "-" + PlaybackMonitor.pad2(date[1]) + "-" + PlaybackMonitor.pad2(date[2]) + "T"
                + PlaybackMonitor.pad2(seconds / 3600L) + ":" + PlaybackMonitor.pad2(seconds / 60L % 60L) + ":"
                + PlaybackMonitor.pad2(seconds % 60L) + "Z";
    }

    // applyLine: interpreta uma linha da foto pelo rótulo.
    public static void applyLine(PlaybackMonitor state, String[] fields) {
        switch (fields[0]) {
            case "e": {
                // An "e" line has time, kind, list (blank or a valid token) and detail.
                if (fields.length != 5 || !PlaybackMonitor.EVENT_KINDS.contains(fields[2]) || PlaybackMonitor.parseLongOr(-1L, fields[1]) <= 0L || !fields[3].isEmpty() && !PlaybackMonitor.isValidToken(fields[3])) {
                    return;
                }
                long time = PlaybackMonitor.parseLongOr(-1L, fields[1]);
                // eventos de outro dia ficam de fora
                if (!PlaybackMonitor.formatDay(time).equals(state.day)) {
                    return;
                }
                ArrayList<PlaybackEvent> values = state.events;
                int insert = values.size();
                // Inserts after events with the same time, so ties keep snapshot order. There is
                // no repeat window here, and parseState trims to 30 afterwards.
                while (insert > 0 && values.get(insert - 1).time > time) {
                    --insert;
                }
                String text = sanitizeText(fields[4], Collections.emptySet());
                values.add(insert, new PlaybackEvent(time, fields[2], fields[3], text == null ? "" : text));
                return;
            }
            case "C": {
                // A "C" line has list, channel, count and since. The count is clamped to 1 to
                // 1000000, and an unreadable count becomes 1; a later line with the same key
                // replaces the earlier one.
                if (fields.length != 5 || !PlaybackMonitor.isValidToken(fields[1]) || PlaybackMonitor.parseLongOr(-1L, fields[4]) <= 0L) {
                    return;
                }
                String text = sanitizeText(fields[2], Collections.emptySet());
                if (text == null) {
                    text = "";
                }
                if (text.isEmpty()) {
                    return;
                }
                int total = (int) Math.max(1L, Math.min(1000000L, PlaybackMonitor.parseLongOr(1L, fields[3])));
                state.channelFailures.put(fields[1] + "\n" + text, new ChannelFailure(total, PlaybackMonitor.parseLongOr(-1L, fields[4]), fields[1], text));
                return;
            }
            case "P": {
                // Only positive times are restored, through recordTime and its cap of 50.
                if (fields.length != 2 || PlaybackMonitor.parseLongOr(-1L, fields[1]) <= 0L) break;
                PlaybackMonitor.recordTime(state.pauseTimes, PlaybackMonitor.parseLongOr(-1L, fields[1]));
                break;
            }
            case "Q": {
                if (fields.length != 2 || PlaybackMonitor.parseLongOr(-1L, fields[1]) <= 0L) break;
                PlaybackMonitor.recordTime(state.dropTimes, PlaybackMonitor.parseLongOr(-1L, fields[1]));
                break;
            }
            // This sets the values directly, with no day check and no smoothing as in
            // updateBitrate; both numbers must be positive.
            case "kbps": {
                if (fields.length != 3) break;
                long sample = PlaybackMonitor.parseLongOr(0L, fields[1]);
                long when = PlaybackMonitor.parseLongOr(0L, fields[2]);
                if (sample <= 0L || when <= 0L) break;
                state.bitrate = Math.min(sample, 10000000L);
                state.bitrateAt = when;
                break;
            }
            case "cont": {
                if (fields.length != 4) break;
                // Counters are clamped to 0 to 1000000, and unreadable numbers become 0.
                state.drops = (int) Math.max(0L, Math.min(1000000L, PlaybackMonitor.parseLongOr(0L, fields[1])));
                state.pauses = (int) Math.max(0L, Math.min(1000000L, PlaybackMonitor.parseLongOr(0L, fields[2])));
                state.switches = (int) Math.max(0L, Math.min(1000000L, PlaybackMonitor.parseLongOr(0L, fields[3])));
                break;
            }
            case "net": {
                if (fields.length != 3) break;
                long value = PlaybackMonitor.parseLongOr(0L, fields[1]);
                long when = PlaybackMonitor.parseLongOr(0L, fields[2]);
                if (value <= 0L || when <= 0L) break;
                state.netMs = Math.min(value, 10000000L);
                state.netAt = when;
                break;
            }
            case "eng": {
                // An "eng" line has list, channel, since, last, count and an optional type. It
                // needs last to be at least since and since to be above 0, with a blank or valid
                // list.
                if (fields.length != 6 && fields.length != 7 || !fields[1].isEmpty() && !PlaybackMonitor.isValidToken(fields[1]) || PlaybackMonitor.parseLongOr(-1L, fields[3]) <= 0L || PlaybackMonitor.parseLongOr(-1L, fields[4]) < PlaybackMonitor.parseLongOr(-1L, fields[3])) {
                    return;
                }
                String text = sanitizeText(fields[2], Collections.emptySet());
                if (text == null) {
                    text = "";
                }
                // Any type other than "filme" or "serie" becomes "aovivo".
                String type = fields.length == 7 && ("filme".equals(fields[6]) || "serie".equals(fields[6])) ? fields[6] : "aovivo";
                if (text.isEmpty()) {
                    return;
                }
                state.stutterList = fields[1];
                state.stutterChannel = text;
                state.stutterType = type;
                state.stutterSince = PlaybackMonitor.parseLongOr(-1L, fields[3]);
                state.stutterLast = PlaybackMonitor.parseLongOr(-1L, fields[4]);
                state.stutterCount = (int) Math.max(0L, Math.min(1000000L, PlaybackMonitor.parseLongOr(0L, fields[5])));
            }
        }
    }

    // isValidToken: até 100 caracteres visíveis, sem espaços nem controle.
    public static boolean isValidToken(String value) {
        if (value == null || value.isEmpty() || value.length() > 100) {
            return false;
        }
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            // Rejects space, control characters below '!' and DEL; non-ASCII characters are
            // allowed. Example: "lista 1" is rejected.
            if (c >= '!' && c != '\u007f') continue;
            return false;
        }
        return true;
    }

    // recordEvent: registra um evento do dia atual, atualiza as contagens e marca o canal que
    // falhou logo depois de outro canal da mesma lista ter tocado.
    public final void recordEvent(long now, String kind, String list, String channel) {
        if (!EVENT_KINDS.contains(kind) || now <= 0L || !PlaybackMonitor.formatDay(now).equals(this.day)) {
            return;
        }
        // An invalid list is replaced with "", so the event is still recorded, but without a list.
        String safeList = PlaybackMonitor.isValidToken(list) ? list : "";
        String safeChannel = PlaybackMonitor.sanitizeText(channel, Collections.emptySet());
        if (safeChannel == null) {
            safeChannel = "";
        }
        // An exact duplicate with the same time, kind, list and channel is ignored entirely,
        // counters included. A near duplicate is still counted even if addEvent then drops it.
        for (PlaybackEvent event : this.events) {
            if (event.time != now || !event.kind.equals(kind) || !event.target.equals(safeList) || !event.detail.equals(safeChannel)) continue;
            return;
        }
        switch (kind) {
            case "pausa": {
                this.pauses++;
                PlaybackMonitor.recordTime(this.pauseTimes, now);
                break;
            }
            case "sem_rede": {
                this.drops++;
                PlaybackMonitor.recordTime(this.dropTimes, now);
                break;
            }
            case "queda": {
                this.drops++;
                PlaybackMonitor.recordTime(this.dropTimes, now);
                break;
            }
            case "desceu_qualidade": {
                this.switches++;
                break;
            }
            case "trocou_lista": {
                this.switches++;
                break;
            }
            case "espera_maior": {
                this.switches++;
                break;
            }
            case "tocou": {
                // A play on another channel or list ends the stutter run; a play on the same
                // channel keeps it.
                if (!safeList.equals(this.stutterList) || !safeChannel.equals(this.stutterChannel)) {
                    this.stutterCount = 0;
                    this.stutterChannel = "";
                    this.stutterList = "";
                }
                if (!safeList.isEmpty()) {
                    // Moves the list to the end of lastPlays. A successful play also clears that
                    // channel's failure record, which is what makes currentStatus treat the
                    // failure as resolved.
                    this.lastPlays.remove(safeList);
                    this.lastPlays.put(safeList, new TimestampedValue(now, safeChannel));
                    while (this.lastPlays.size() > 40) {
                        this.lastPlays.remove(this.lastPlays.keySet().iterator().next());
                    }
                    this.channelFailures.remove(safeList + "\n" + safeChannel);
                }
            }
        }
        // Every accepted kind is added here, including kinds that have no counter.
        this.addEvent(now, kind, safeList, safeChannel);
        if (!"falhou".equals(kind) || safeList.isEmpty() || safeChannel.isEmpty()) {
            return;
        }
        TimestampedValue last = this.lastPlays.get(safeList);
        // A channel is blamed only when another channel of the same list played within the last 30
        // minutes, not in the future. Example: tocou A/X at t, then falhou A/Y at t+600000,
        // creates a failure for A/Y with count 1; another falhou raises it to 2.
        if (last == null || last.text.equals(safeChannel) || (now < last.timestamp) || (now - last.timestamp > 1800000L)) {
            return;
        }
        String key = safeList + "\n" + safeChannel;
        ChannelFailure failure = this.channelFailures.get(key);
        if (failure == null) {
            this.channelFailures.put(key, new ChannelFailure(1, now, safeList, safeChannel));
            // The cap of 40 evicts the earliest-inserted failure.
            while (this.channelFailures.size() > 40) {
                this.channelFailures.remove(this.channelFailures.keySet().iterator().next());
            }
        } else {
            ++failure.count;
        }
        // Goes through addEvent, so a repeat within 30 seconds adds no second "canal_falhou",
        // although the count above still rises.
        this.addEvent(now, "canal_falhou", safeList, safeChannel);
    }

    // addEvent: adiciona um evento em ordem cronológica, ignorando repetições dentro da janela
    // (10 minutos para DNS e listas, 30 segundos para o resto).
    public final void addEvent(long now, String kind, String list, String channel) {
        long window = "dns_fora".equals(kind) || kind.startsWith("lista_") ? 600000L : 30000L;
        for (PlaybackEvent event : this.events) {
            // Repeats are looked for on both sides of now. The comparison is strict, so two events
            // exactly one window apart are both kept.
            if (!event.kind.equals(kind) || !event.target.equals(list) || !event.detail.equals(channel) || !(Math.abs(now - event.time) < window)) continue;
            return;
        }
        int insert = this.events.size();
        // Inserts after any events with the same time, keeping the order stable.
        while (insert > 0 && this.events.get(insert - 1).time > now) {
            --insert;
        }
        this.events.add(insert, new PlaybackEvent(now, kind, list, channel));
        PlaybackMonitor.trimEvents(this.events, 30);
    }

    // updateBitrate: guarda o bitrate em Kbps; variações abaixo de 20% que não mudam a
    // classificação mantêm o valor anterior.
    public final void updateBitrate(long rawValue, long when) {
        long kbps;
        // Samples from another day are ignored, and so are samples older than the latest accepted
        // one.
        if (rawValue <= 0L || when <= 0L || !PlaybackMonitor.formatDay(when).equals(this.day)) {
            return;
        }
        if (when < this.bitrateAt) {
            return;
        }
        kbps = Math.min(rawValue, 10000000L);
        // Example: from 3000, a sample of 3400 changes by 13% and both are "instavel", so 3000 is
        // kept. 1900 changes by 37% and is taken. From 1950, 2100 is under 20% but moves from
        // "fraca" to "instavel", so it is taken.
        if (this.bitrate <= 0L || Math.abs(kbps - this.bitrate) * 100L >= this.bitrate * 20L || !PlaybackMonitor.qualityLabel(kbps, 0, 0).equals(PlaybackMonitor.qualityLabel(this.bitrate, 0, 0))) {
            this.bitrate = kbps;
        }
        // Updated even when the value was kept, so the next sample must not be older than this
        // one.
        this.bitrateAt = when;
    }

    public static String qualityLabel(long kbps, int pauses, int drops) {
        int result;
        // Levels: 3 "boa", 2 "instavel", 1 "fraca", with bitrate cut-offs at 2000 and 5000.
        // Without a bitrate, the level starts at 3 only if there are pauses or drops; otherwise
        // the result is "sem".
        if (kbps > 0L) {
            result = kbps < 2000L ? 1 : (kbps < 5000L ? 2 : 3);
        } else if (pauses >= 2 || drops >= 1) {
            result = 3;
        } else {
            return "sem";
        }
        // Trouble lowers the level: 6 or more pauses or 3 or more drops give "fraca", and 2 pauses
        // or 1 drop give at most "instavel". Example: no bitrate with 2 pauses gives "instavel";
        // 6000 kbps with 3 drops gives "fraca".
        if (pauses >= 6 || drops >= 3) {
            result = Math.min(result, 1);
        } else if (pauses >= 2 || drops >= 1) {
            result = Math.min(result, 2);
        }
        if (result == 3) {
            return "boa";
        }
        return result == 2 ? "instavel" : "fraca";
    }

    // sanitizeText: devolve o texto encurtado, ou null se parecer endereço, host ou contiver
    // algum dos termos bloqueados.
    public static String sanitizeText(String value, Set<String> blocked) {
        String cleaned;
        block10: {
            // Null input gives "", not null, so callers see it as empty text rather than rejected
            // text.
            if (value == null) {
                return "";
            }
            cleaned = AppUtils.truncateForDisplay(80, value);
            // The checks run on an NFKC-normalized, lowercased version built from the 360 call,
            // while the returned value comes from the 80 call on the same input.
            String prepared = Normalizer.normalize(AppUtils.truncateForDisplay(360, value), Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
            // Removing spaces catches split-up forms such as "a : / /" and blocked terms written
            // with spaces.
            String compact = prepared.replace(" ", "");
            if (prepared.contains("://") || compact.contains("://") || prepared.indexOf(64) >= 0 || prepared.indexOf(63) >= 0 || prepared.contains("www.") || IP_PATTERN.matcher(prepared).find() || HOST_PORT_PATTERN.matcher(prepared).find()) {
                return null;
            }
            if (blocked == null) break block10;
            for (String item : blocked) {
                // Terms shorter than 4 characters are skipped. Terms are matched as substrings and
                // are expected in the normalized lowercase form that addToken produces.
                if (item == null || item.length() < 4 || !prepared.contains(item) && !compact.contains(item)) continue;
                return null;
            }
        }
        return cleaned;
    }

    // isBadState: a lista está fora, sem login, vencida ou lotada.
    public final boolean isBadState(String key) {
        TimedValue status = key == null ? null : this.listStatus.get(key);
        // A null key or an unknown list gives false.
        return status != null && BAD_LIST_STATES.contains(status.key);
    }

    public static long parseLongOr(long fallback, String value) {
        try {
            // Surrounding whitespace is trimmed. Null, non-numeric or out-of-range text returns
            // the fallback; callers pick -1 so that "must be positive" checks fail.
            return Long.parseLong(value.trim());
        }
        catch (RuntimeException exception) {
            return fallback;
        }
    }

    // collectTokens: junta os dados das listas (hosts, usuário, senha, partes da URL) que nunca
    // podem aparecer nos textos enviados.
    public static HashSet<String> collectTokens(List<ChannelEntry2> lists) {
        HashSet<String> tokens = new HashSet<>();
        if (lists != null) {
            for (ChannelEntry2 entry : lists) {
                if (entry == null) {
                    continue;
                }
                // Gathers hosts, username, password, query values, long path segments and extra
                // parameter values; addToken keeps only those of at least 4 characters.
                addToken(AppUtils.extractHost(entry.server), tokens);
                for (Object server : entry.servers()) {
                    addToken(AppUtils.extractHost((String) server), tokens);
                }
                addToken(AppUtils.extractHost(entry.activeServer), tokens);
                addToken(entry.username, tokens);
                addToken(entry.password, tokens);
                if (entry.hasUrl()) {
                    addToken(AppUtils.extractHost(entry.link), tokens);
                    int query = entry.link.indexOf('?');
                    if (query >= 0) {
                        // Splits on '&' and '#' and keeps the text after the first '='; parts
                        // without '=' are kept whole. Example: "?u=abcd&p=secret1#frag" gives
                        // "abcd", "secret1" and "frag".
                        for (String part : entry.link.substring(query + 1).split("[&#]")) {
                            int equals = part.indexOf('=');
                            if (equals >= 0) {
                                part = part.substring(equals + 1);
                            }
                            addToken(part, tokens);
                        }
                    }
                    String path;
                    if (query >= 0) {
                        path = entry.link.substring(0, query);
                    } else {
                        path = entry.link;
                    }
                    int scheme = path.indexOf("://");
                    int slash;
                    if (scheme >= 0) {
                        slash = path.indexOf('/', scheme + 3);
                    } else {
                        slash = -1;
                    }
                    if (slash >= 0) {
                        for (String segment : path.substring(slash + 1).split("/")) {
                            if (segment.length() >= 6) {
                                addToken(segment, tokens);
                            }
                        }
                    }
                    for (Object param : entry.extraParams()) {
                        String text = (String) param;
                        int equals = text.indexOf('=');
                        if (equals >= 0) {
                            text = text.substring(equals + 1);
                        }
                        addToken(text, tokens);
                    }
                }
            }
        }
        return tokens;
    }

    public static void addToken(String value, HashSet<String> tokens) {
        if (value == null) {
            return;
        }
        // Normalized the same way as the prepared text in sanitizeText, so tokens match it
        // directly. Null input and results under 4 characters are dropped.
        value = Normalizer.normalize(value.trim(), Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
        if (value.length() >= 4) {
            tokens.add(value);
        }
    }
}
