/*
 * Keeps a program guide for a fixed set of premiere channels: it parses it from JSON, persists it
 * to storage and serves it per channel. parseGuide turns bytes into a map from channel name to a
 * sorted list of non-overlapping TimeSpan entries, calling parseChannel for each channel object.
 * loadFromStorage restores that map once from a stored file whose first line holds a time and a
 * title. applyGuideUpdate applies a fetch result under the object lock and writes the file after
 * releasing it. getPrograms serves the map only while the stored time is within 12 hours of the
 * caller's clock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PremiereGuideCache {
    /**
     * Name variants of PREMIERE CLUBES and PREMIERE 2 to 8; isPremiereChannel accepts a name only
     * when its cleaned form is in this set.
     */
    public static final HashSet PREMIERE_CHANNELS;
    /**
     * Guide JSON without the header line; null once the guide is cleared, and the body
     * applyGuideUpdate writes back under a fresh header.
     */
    public byte[] cachedBytes;
    /**
     * Time of the held guide, 0 for none; getPrograms compares it with seconds times 1000, so it
     * is in milliseconds.
     */
    public long cachedTime;
    /**
     * Title kept with the guide; set only when ResponseCache.isValidEtag accepts it, otherwise
     * empty.
     */
    public String cachedTitle = "";
    /**
     * applyGuideUpdate resets this to false whenever a result arrives, whatever the outcome.
     */
    public boolean fetching;
    /**
     * Makes loadFromStorage read at most once per instance, even if that read fails or yields
     * nothing.
     */
    public boolean loaded;
    /**
     * Cleaned channel name mapped to its TimeSpan list; all name variants of one channel share the
     * same list instance. The map is always replaced as a whole and never modified in place.
     */
    public Map programsByChannel = Collections.emptyMap();
    /**
     * Set to true for every result, then back to false only when a result with enabled set finds a
     * guide already held, or when a parsed guide is applied.
     */
    public boolean stale;
    public long lastFetchAttempt = Long.MIN_VALUE;
    /**
     * applyGuideUpdate only ever moves this forward, because it takes Math.max with the new value.
     */
    public long blockedUntil = Long.MIN_VALUE;
    public final PersistentStringSet storage;

    static {
        // The loop adds the variants of PREMIERE 2 through PREMIERE 8 inclusive, seven numbered
        // names, to the set that starts with the CLUBES variants.
        HashSet hashSet = new HashSet(ChannelNameUtils.premiereVariants("PREMIERE CLUBES"));
        int i = 2;
        while (i <= 8) {
            StringBuilder sb = new StringBuilder("PREMIERE ");
            sb.append(i);
            List premiereVariants = ChannelNameUtils.premiereVariants(sb.toString());
            hashSet.addAll(premiereVariants);
            i++;
        }
        PREMIERE_CHANNELS = hashSet;
    }

    public PremiereGuideCache(PersistentStringSet persistentStringSet) {
        this.storage = persistentStringSet;
    }

    /**
     * Builds the stored file as the UTF-8 line "<time> <title>\n" followed by the payload bytes
     * unchanged; time 5000 and title "abc" give "5000 abc\n" and then the payload. loadFromStorage
     * splits the file back at the first newline.
     */
    public static byte[] prependHeader(String str, long j, byte[] bArr) {
        StringBuilder sb = new StringBuilder();
        sb.append(j);
        sb.append(" ");
        sb.append(str);
        sb.append("\n");
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] bArr2 = new byte[bytes.length + bArr.length];
        System.arraycopy(bytes, 0, bArr2, 0, bytes.length);
        System.arraycopy(bArr, 0, bArr2, bytes.length, bArr.length);
        return bArr2;
    }

    /**
     * Reads one channel object at the reader's position and, if its "canal" name is a premiere
     * channel, stores its filtered programs under every variant of that name. Unknown keys are
     * skipped, so key order is free and "canal" may come after "programas"; filtering waits until
     * the closing brace is read.
     */
    public static void parseChannel(JsonTokenReader jsonReader, HashMap hashMap) throws IOException {
        String str;
        int i;
        ArrayList arrayList = new ArrayList();
        jsonReader.beginObject();
        String str2 = "";
        while (true) {
            boolean hasNext = jsonReader.hasNext();
            str = "programas";
            i = 0;
            if (hasNext) {
                String str3 = "canal";
                String nextName = jsonReader.nextName();
                // A "canal" value that is not primitive falls through to skipValue, which leaves
                // the name empty so the channel is dropped.
                if (nextName.equals(str3) && jsonReader.isPrimitiveValue()) {
                    str2 = jsonReader.nextValueString();
                } else if (nextName.equals(str) && jsonReader.isBeginArray()) {
                    jsonReader.beginArray();
                    int i2 = 0;
                    while (jsonReader.hasNext()) {
                        int i3 = i2 + 1;
                        // Only the first 600 entries are parsed. Later entries and entries that
                        // are not objects are skipped, but every element still counts toward the
                        // limit.
                        if (i2 >= 600 || !jsonReader.isBeginObject()) {
                            jsonReader.skipValue();
                        } else {
                            TimeSpan timeSpan = new TimeSpan();
                            jsonReader.beginObject();
                            while (jsonReader.hasNext()) {
                                String nextName2 = jsonReader.nextName();
                                if (nextName2.equals("t") && jsonReader.isPrimitiveValue()) {
                                    String nextValueString = jsonReader.nextValueString();
                                    String label;
                                    if (nextValueString == null) {
                                        label = "";
                                    } else {
                                        StringBuilder sb = new StringBuilder();
                                        // Copying stops at 200 characters, before whitespace is
                                        // collapsed; for example "A\tB  C" becomes "A B C".
                                        for (int k = 0; k < nextValueString.length() && sb.length() < 200; k++) {
                                            char charAt = nextValueString.charAt(k);
                                            // control and format characters become spaces
                                            if (Character.isISOControl(charAt) || Character.getType(charAt) == Character.FORMAT) {
                                                charAt = ' ';
                                            }
                                            sb.append(charAt);
                                        }
                                        label = sb.toString().replaceAll("\\s+", " ").trim();
                                    }
                                    timeSpan.label = label;
                                } else if (nextName2.equals("i") && jsonReader.isPrimitiveValue()) {
                                    // A null or non-numeric value, such as "1.5", leaves start at
                                    // 0, and the validity check below then rejects the program;
                                    // the same holds for end.
                                    String nextValueString = jsonReader.nextValueString();
                                    long j = 0;
                                    try {
                                        j = Long.parseLong(nextValueString);
                                    } catch (NumberFormatException e) {
                                    }
                                    timeSpan.start = j;
                                } else if (nextName2.equals("f") && jsonReader.isPrimitiveValue()) {
                                    String nextValueString2 = jsonReader.nextValueString();
                                    long j2 = 0;
                                    try {
                                        j2 = Long.parseLong(nextValueString2);
                                    } catch (NumberFormatException e2) {
                                    }
                                    timeSpan.end = j2;
                                } else {
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endObject();
                            // Drops a program that has no label, a start of 0 or less, an end not
                            // after its start, or a span over 129600; start 1000 and end 131000
                            // span 130000, so that program is dropped.
                            if (timeSpan.label.isEmpty() || timeSpan.start <= 0 || timeSpan.end <= timeSpan.start || timeSpan.end - timeSpan.start > 129600) {
                                timeSpan = null;
                            }
                            if (timeSpan != null) {
                                arrayList.add(timeSpan);
                            }
                        }
                        i2 = i3;
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            } else {
                jsonReader.endObject();
                // Other channels are still parsed fully, which keeps the reader in step, but they
                // add nothing to the map.
                if (isPremiereChannel(str2)) {
                    Collections.sort(arrayList, new SortComparator2(14));
                    // keep only programs that do not overlap the previous one
                    ArrayList arrayList2 = new ArrayList();
                    int size = arrayList.size();
                    while (i < size) {
                        TimeSpan timeSpan2 = (TimeSpan) arrayList.get(i);
                        // Each program is compared with the last one kept, not the last one seen.
                        // With spans 10–20, 15–25 and 20–30, the second is dropped and the third
                        // is kept because it starts at 20, where the first ends.
                        if (arrayList2.isEmpty() || timeSpan2.start >= ((TimeSpan) Strings.fromEnd(arrayList2, 1)).end) {
                            arrayList2.add(timeSpan2);
                        }
                        i++;
                    }
                    // A channel whose programs were all rejected gets no key. A later channel with
                    // the same variant names overwrites an earlier one.
                    if (!arrayList2.isEmpty()) {
                        for (String str4 : (List<String>) ChannelNameUtils.premiereVariants(str2)) {
                            hashMap.put(str4, arrayList2);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Needs both a case-insensitive "premi" in the raw name and a cleaned name in
     * PREMIERE_CHANNELS; null gives false.
     */
    public static boolean isPremiereChannel(String str) {
        if (str != null && str.toLowerCase(Locale.ROOT).contains("premi") && PREMIERE_CHANNELS.contains(ChannelNameUtils.cleanName(str))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for null input, empty input, input over 524288 bytes, malformed JSON or a
     * document with no "canais" array. Returns an empty map when "ok" is missing or is not the
     * text true (quoted or bare). Otherwise returns the channel map, which may still be empty.
     * Callers rely on null and empty meaning different things.
     */
    public static Map parseGuide(byte[] bArr) {
        if (bArr == null || bArr.length == 0 || bArr.length > 524288) {
            return null;
        }
        HashMap hashMap = new HashMap();
        try {
            JsonTokenReader jsonReader = new JsonTokenReader(new InputStreamReader(new ByteArrayInputStream(bArr), StandardCharsets.UTF_8));
            if (!jsonReader.isBeginObject()) {
                return null;
            }
            jsonReader.beginObject();
            boolean ok = false;
            boolean hasChannels = false;
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if (nextName.equals("ok") && jsonReader.isPrimitiveValue()) {
                    ok = "true".equals(jsonReader.nextValueString());
                } else if (nextName.equals("canais") && jsonReader.isBeginArray()) {
                    jsonReader.beginArray();
                    hasChannels = true;
                    int i = 0;
                    while (jsonReader.hasNext()) {
                        int i2 = i + 1;
                        // Only the first 40 channel entries are parsed; the rest are skipped so
                        // the reader stays in step.
                        if (i >= 40 || !jsonReader.isBeginObject()) {
                            jsonReader.skipValue();
                        } else {
                            parseChannel(jsonReader, hashMap);
                        }
                        i = i2;
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            }
            // This checks the closing brace, but content after it is never read, so trailing text
            // does not cause a failure.
            jsonReader.endObject();
            if (!hasChannels) {
                return null;
            }
            if (!ok) {
                return Collections.emptyMap();
            }
            return hashMap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Restores the guide from the "guia_premiere" file. A missing file, a read failure, a bad
     * header, a non-positive time, or a guide that parses to null or empty leaves every field
     * unchanged, and because loaded is already set the read is not retried.
     */
    public synchronized void loadFromStorage() {
        if (!this.loaded) {
            this.loaded = true;
            byte[] bArr = null;
            try {
                PersistentStringSet persistentStringSet = this.storage;
                if (persistentStringSet != null) {
                    bArr = persistentStringSet.readFile("guia_premiere");
                }
            } catch (RuntimeException e) {
            }
            byte[] bArr2 = bArr;
            if (bArr2 != null) {
                // 524488 is parseGuide's 524288-byte limit plus the 200 bytes the header scan
                // allows.
                if (bArr2.length <= 524488) {
                    // the header line ("<time> <title>") must end within the first 200 bytes
                    int i = 0;
                    while (true) {
                        // Byte 10 is the newline. If none occurs in bytes 0 to 199, i becomes -1
                        // and nothing is loaded; this includes the zero-byte file written when the
                        // guide is cleared.
                        if (i >= bArr2.length || i >= 200) {
                            i = -1;
                            break;
                        } else if (bArr2[i] == 10) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (i >= 0) {
                        // Splitting at the first space only lets the title contain spaces: "5000 a
                        // b" gives time 5000 and title "a b".
                        String[] split = new String(bArr2, 0, i, StandardCharsets.UTF_8).split(" ", 2);
                        long parseLong;
                        try {
                            parseLong = Long.parseLong(split[0]);
                        } catch (NumberFormatException e2) {
                            return;
                        }
                        byte[] copyOfRange = Arrays.copyOfRange(bArr2, i + 1, bArr2.length);
                        Map parseGuide = parseGuide(copyOfRange);
                        if (parseGuide == null || parseGuide.isEmpty() || parseLong <= 0) {
                            return;
                        }
                        this.programsByChannel = parseGuide;
                        this.cachedBytes = copyOfRange;
                        this.cachedTime = parseLong;
                        this.cachedTitle = (split.length <= 1 || !ResponseCache.isValidEtag(split[1])) ? "" : split[1];
                    }
                }
            }
        }
    }

    /**
     * Applies one fetch result and returns whether the guide should count as changed. The payload
     * is parsed before the lock is taken, the fields are updated inside the lock, and the file is
     * written after it is released, using a header and body captured under the lock.
     */
    public final boolean applyGuideUpdate(MessageResult messageResult, long now, long fetchedAt) {
        Map parseGuide;
        byte[] bArr = null;
        boolean changed = true;
        // Only kind 1 counts as success; when enabled is also set, the current guide is kept and
        // the payload is never parsed.
        boolean success = messageResult != null && messageResult.kind == 1;
        if (success && !messageResult.ok) {
            parseGuide = parseGuide(messageResult.body);
        } else {
            parseGuide = null;
        }
        boolean cleared;
        synchronized (this) {
            this.fetching = false;
            this.stale = true;
            if (!success) {
                // On failure, a positive code pushes blockedUntil to now plus code times 1000. For
                // example, now 10000 and code 30 give 40000, unless a later block is already set.
                if (messageResult != null && messageResult.code > 0) {
                    this.blockedUntil = Math.max(this.blockedUntil, now + (messageResult.code * 1000L));
                }
                return false;
            } else if (messageResult.ok) {
                // With enabled set and no guide held there is nothing to keep, so stale stays true
                // and the method returns false.
                if (this.programsByChannel.isEmpty()) {
                    return false;
                }
                this.stale = false;
                long j3 = this.cachedTime;
                // unchanged when the previous guide is less than 12 hours apart
                if (j3 > 0 && fetchedAt - j3 < 43200000 && j3 - fetchedAt < 43200000) {
                    changed = false;
                }
                // Even when reported as unchanged, the time advances to fetchedAt and the file is
                // rewritten with the new header.
                this.cachedTime = fetchedAt;
                cleared = false;
            } else if (parseGuide == null) {
                // A payload that fails to parse leaves everything except fetching and stale as it
                // was.
                return false;
            } else {
                this.stale = false;
                // An empty parsed map clears the guide, nulling the bytes and setting time 0 and
                // an empty title; it counts as unchanged only if no guide was held before.
                if (parseGuide.isEmpty() && this.programsByChannel.isEmpty()) {
                    changed = false;
                }
                this.programsByChannel = parseGuide;
                this.cachedTitle = (parseGuide.isEmpty() || !ResponseCache.isValidEtag(messageResult.title)) ? "" : messageResult.title;
                this.cachedBytes = parseGuide.isEmpty() ? null : messageResult.body;
                this.cachedTime = parseGuide.isEmpty() ? 0L : fetchedAt;
                cleared = parseGuide.isEmpty();
            }
            // The header is built while the lock is still held, so the title, time and bytes all
            // come from the same state.
            byte[] bArr2 = this.cachedBytes;
            if (bArr2 != null) {
                bArr = prependHeader(this.cachedTitle, this.cachedTime, bArr2);
            }
        }
        try {
            PersistentStringSet persistentStringSet = this.storage;
            // When cleared, the file is overwritten with zero bytes, which loadFromStorage later
            // rejects.
            if (persistentStringSet != null && (bArr != null || cleared)) {
                persistentStringSet.writeFile("guia_premiere", bArr == null ? new byte[0] : bArr);
            }
        } catch (RuntimeException e) {
        }
        return changed;
    }

    /**
     * The title is hidden whenever no guide is held.
     */
    public final synchronized String getCachedTitle() {
        return this.programsByChannel.isEmpty() ? "" : this.cachedTitle;
    }

    /**
     * Returns up to limit copies of the channel's programs that have not ended by nowSeconds,
     * beginning with the one on air. With 100–200, 200–300 and 300–400, now 250 and limit 2, the
     * result is 200–300 and 300–400. Copies keep callers from changing the shared lists.
     */
    public final synchronized List getPrograms(String channel, int limit, long nowSeconds) {
        if (!this.programsByChannel.isEmpty() && channel != null) {
            long nowMillis = 1000L * nowSeconds;
            long time = this.cachedTime;
            // the guide is only used within 12 hours of when it was fetched
            if (time > 0 && nowMillis - time < 43200000 && time - nowMillis < 43200000) {
                // The lookup uses the cleaned channel name, and an unknown channel gets an empty
                // list.
                List list = (List) this.programsByChannel.get(ChannelNameUtils.cleanName(channel));
                if (list == null) {
                    return Collections.emptyList();
                }
                ArrayList result = new ArrayList();
                for (TimeSpan program : (List<TimeSpan>) list) {
                    if (program.end <= nowSeconds) {
                        continue;
                    }
                    // If the first unfinished program has not started yet, the result is empty:
                    // with 100–200 and 300–400 at now 250, nothing is returned.
                    if (result.isEmpty() && program.start > nowSeconds) {
                        return Collections.emptyList();
                    }
                    // A limit of 0 or less gives an empty list.
                    if (result.size() >= limit) {
                        break;
                    }
                    TimeSpan copy = new TimeSpan();
                    copy.label = program.label;
                    copy.start = program.start;
                    copy.end = program.end;
                    result.add(copy);
                }
                return result;
            }
        }
        return Collections.emptyList();
    }
}
