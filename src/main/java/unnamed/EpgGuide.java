/*
 * Parses a JSON TV guide into a TitleIndex of channels, their search keys and program schedules,
 * and resolves free-text channel names against it. parseIndex reads the payload through
 * readChannel and readPrograms, normalizes keys with normalizeName, and derives brand and region
 * lookups with canonicalizeWords and matchesBrand. A guide instance holds the current index with
 * its raw bytes, time and state. refresh loads it from storage, and applyResponse replaces or
 * re-dates it from a MessageResult; both work under the instance lock and use version to detect a
 * newer guide. The stored form is the header-plus-JSON record built by buildRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class EpgGuide {
    /**
     * Accepted ids are one to 40 lowercase ASCII letters, digits or hyphens; the same rule
     * validates program keys and logos.
     */
    public static final Pattern idPattern = Pattern.compile("[a-z0-9-]{1,40}");
    public static final Pattern groupPattern = idPattern;
    public static final Pattern ufPattern = Pattern.compile("[A-Z]{2}");
    /**
     * Removes the combining marks that NFD decomposition splits off, so "são" becomes "sao".
     */
    public static final Pattern diacriticPattern = Pattern.compile("\\p{M}+");
    /**
     * Matches "br" markers written as "(br)", "[br]" or "|br|" with optional inner spaces, or
     * "br:" when no letter or digit precedes it; normalizeName replaces each with a space.
     */
    public static final Pattern brPattern =
            Pattern.compile("\\(\\s*br\\s*\\)|\\[\\s*br\\s*\\]|\\|\\s*br\\s*\\||(?<![\\p{L}\\p{N}])br\\s*:");
    /**
     * Words dropped from normalized names, so "globo hd" and "globo" normalize alike.
     */
    public static final HashSet qualityTags = new HashSet(Arrays.asList(
            "fhd", "hd", "sd", "4k", "uhd", "h265", "hevc", "fullhd", "24h", "alt", "backup"));
    /**
     * Process-wide cache from raw key to its normalizeName result, shared by every index;
     * findChannel clears it completely once it holds more than 8000 entries.
     */
    public static final ConcurrentHashMap normalizedNameCache = new ConcurrentHashMap();
    /**
     * Maps lowercase two-letter codes, state names and capitals, written without accents, to the
     * uppercase code, e.g. "belo horizonte" to "MG"; filled once in the static block and only read
     * afterwards.
     */
    public static final HashMap stateAliases;
    /**
     * Sentinel that marks ambiguity in byFirstWord and candidates; it must be compared by
     * identity.
     */
    public static final SearchEntry EMPTY_CHANNEL = new SearchEntry("", "", "");

    static {
        HashMap aliases = new HashMap();
        String[] sigles = {"ac", "al", "ap", "am", "ba", "ce", "df", "es", "go", "ma", "mt", "ms", "mg", "pa",
                "pb", "pr", "pe", "pi", "rj", "rn", "rs", "ro", "rr", "sc", "sp", "se", "to"};
        // Each code maps to itself in uppercase, so a bare word such as "sp" counts as a state.
        for (String sigle : sigles)
            aliases.put(sigle, sigle.toUpperCase(Locale.ROOT));
        String[][] names = {
                {"AC", "acre", "rio branco"},
                {"AL", "alagoas", "maceio"},
                {"AP", "amapa", "macapa"},
                {"AM", "amazonas", "manaus"},
                {"BA", "bahia", "salvador"},
                {"CE", "ceara", "fortaleza"},
                {"DF", "distrito federal", "brasilia"},
                {"ES", "espirito santo", "vitoria"},
                {"GO", "goias", "goiania"},
                {"MA", "maranhao", "sao luis"},
                {"MT", "mato grosso", "cuiaba"},
                {"MS", "mato grosso do sul", "campo grande"},
                {"MG", "minas gerais", "minas", "belo horizonte", "bh"},
                {"PA", "belem"},
                {"PB", "paraiba", "joao pessoa"},
                {"PR", "parana", "curitiba"},
                {"PE", "pernambuco", "recife"},
                {"PI", "piaui", "teresina"},
                {"RJ", "rio de janeiro", "rio"},
                {"RN", "rio grande do norte", "natal"},
                {"RS", "rio grande do sul", "porto alegre"},
                {"RO", "rondonia", "porto velho"},
                {"RR", "roraima", "boa vista"},
                {"SC", "santa catarina", "florianopolis"},
                {"SP", "sao paulo"},
                {"SE", "sergipe", "aracaju"},
                {"TO", "tocantins", "palmas"}
        };
        // The first element of each row is the code and the rest are its aliases; a word like
        // "rio" or "minas" counts as a state wherever it appears in a key.
        for (String[] state : names)
            for (int i = 1; i < state.length; i++)
                aliases.put(state[i], state[0]);
        stateAliases = aliases;
    }

    public final PersistentStringSet storage;
    /**
     * Volatile so readers can use the current index without locking; writers replace it whole
     * under the instance lock. It starts as an empty index, so byNormalized checks never meet
     * null.
     */
    public volatile TitleIndex index = new TitleIndex("");
    /**
     * Raw keys that resolved to a channel in earlier indexes; rebuilt by withKnownKeys whenever
     * applyResponse swaps the index.
     */
    public volatile Set knownKeys = Collections.EMPTY_SET;
    /**
     * JSON payload of the current guide without the header; set to null when an empty guide is
     * applied.
     */
    public byte[] rawBytes;
    public long epgTime;
    public String state = "";
    public long lastAttempt = Long.MIN_VALUE;
    public long nextRetry = Long.MIN_VALUE;
    /**
     * Counts consecutive failed applyResponse calls; any accepted response resets it to 0.
     */
    public int failures;
    public boolean dirty;
    /**
     * Incremented whenever the index is replaced, so refresh can detect a guide applied while it
     * was reading storage.
     */
    public int version;
    /**
     * Claimed by refresh with compareAndSet; this class never sets it back to false.
     */
    public final AtomicBoolean busy = new AtomicBoolean();

    public EpgGuide(PersistentStringSet set) {
        storage = set;
    }

    // Stored record: "<time> <state>\n" header followed by the JSON payload.
    public static byte[] buildRecord(String state, long epg, byte[] payload) {
        // Example: epg 1700 and state "abc" give the header "1700 abc\n". refresh searches for the
        // newline only in the first 200 bytes, so the header must stay shorter than that.
        byte[] header = (epg + " " + state + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[header.length + payload.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(payload, 0, result, header.length, payload.length);
        return result;
    }

    /**
     * Reads one channel object and keeps only known fields that hold primitive values; everything
     * else, including nested values, is skipped. It returns null when the id, after truncation to
     * 64, fails idPattern, so ids longer than 40 characters are rejected. An invalid group, region
     * or logo becomes "" or stays unset and does not reject the channel.
     */
    public static SearchEntry readChannel(JsonTokenReader json) throws IOException {
        ArrayList keys = new ArrayList();
        String code = "";
        String group = "";
        String state = "";
        String logo = "";
        String key;
        json.beginObject();
        while (json.hasNext()) {
            key = json.nextName();
            if (key.equals("id") && json.isPrimitiveValue()) {
                code = truncate(64, json.nextValueString());
            } else if (key.equals("grupo") && json.isPrimitiveValue()) {
                // Lowercased before validation, so "Globo" is accepted as "globo".
                group = truncate(64, json.nextValueString()).toLowerCase(Locale.ROOT);
            } else if (key.equals("regiao") && json.isPrimitiveValue()) {
                String value = truncate(8, json.nextValueString());
                // Example: " sp " becomes "SP"; anything other than exactly two ASCII letters
                // after trimming becomes "".
                state = value != null ? value.trim().toUpperCase(Locale.ROOT) : "";
                if (!ufPattern.matcher(state).matches())
                    state = "";
            } else if (key.equals("logo") && json.isPrimitiveValue()) {
                logo = truncate(64, json.nextValueString());
            } else if (key.equals("chaves") && json.isBeginArray()) {
                json.beginArray();
                while (json.hasNext()) {
                    // At most 12 distinct keys are kept; after that, and for any non-primitive
                    // element, skipValue keeps the reader in step.
                    if (keys.size() < 12 && json.isPrimitiveValue()) {
                        // Raw text is capped at 160 chars before normalizing; keys that normalize
                        // to "" or to more than 80 chars are dropped, and duplicates after
                        // normalization count once.
                        key = normalizeName(truncate(160, json.nextValueString()));
                        if (!key.isEmpty() && key.length() <= 80 && !keys.contains(key))
                            keys.add(key);
                    } else {
                        json.skipValue();
                    }
                }
                json.endArray();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        if (!idPattern.matcher(code).matches())
            return null;
        SearchEntry entry = new SearchEntry(code, groupPattern.matcher(group).matches() ? group : "",
                state);
        entry.items.addAll(keys);
        if (idPattern.matcher(logo).matches())
            entry.label = logo;
        return entry;
    }

    // Returns the single channel all keys resolve to, or null when none or several match.
    public static SearchEntry findChannel(TitleIndex index, String[] keys) {
        if (keys == null || index.byNormalized.isEmpty())
            return null;
        SearchEntry result = null;
        SearchEntry item;
        for (String key : keys) {
            if (key != null && !key.isEmpty() && !index.byNormalized.isEmpty()) {
                ConcurrentHashMap normalizedKeys = (ConcurrentHashMap) index.normalized;
                String normalized = (String) normalizedKeys.get(key);
                if (normalized == null) {
                    normalized = (String) normalizedNameCache.get(key);
                    if (normalized == null) {
                        normalized = normalizeName(key);
                        // Both caches are bounded by clearing them completely past their limits of
                        // 8000 and 4000 entries, so some keys are recomputed later.
                        if (normalizedNameCache.size() > 8000)
                            normalizedNameCache.clear();
                        normalizedNameCache.put(key, normalized);
                    }
                    item = index.search(normalized);
                    // Stores the found entry's key, or "" for no match, so failed lookups are
                    // cached too.
                    normalized = item == null ? "" : item.key;
                    if (normalizedKeys.size() > 4000)
                        normalizedKeys.clear();
                    normalizedKeys.put(key, normalized);
                }
                // The id is resolved through byNormalized, so every match is the entry object of
                // this index, and the identity test below can tell channels apart.
                item = !normalized.isEmpty() ? (SearchEntry) index.byNormalized.get(normalized) : null;
            } else {
                item = null;
            }
            if (item == null)
                continue;
            if (result != null && result != item)
                return null;
            result = item;
        }
        return result;
    }

    /**
     * Copies the old set, or starts empty when it already holds more than 4000 keys, then adds
     * every raw key that this index's lookup cache resolved to a channel. Keys cached with "" are
     * left out. The result is unmodifiable.
     */
    public static Set withKnownKeys(Set oldKeys, TitleIndex index) {
        HashSet result = new HashSet(oldKeys.size() > 4000 ? Collections.EMPTY_SET : oldKeys);
        for (Map.Entry entry : (Set<Map.Entry>) ((ConcurrentHashMap) index.normalized).entrySet()) {
            if (!((String) entry.getValue()).isEmpty())
                result.add(entry.getKey());
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * Returns null for a null or empty payload, one over 4194304 bytes, malformed JSON, a "versao"
     * other than the primitive "1", or no "canais" array. A primitive "ok" of "false" yields an
     * empty index instead, and a missing "versao" is accepted. After reading, it fills
     * byNormalized by id, byFirstWord by key, byKey from brand to group, and candidates from group
     * and region to a single channel.
     */
    public static TitleIndex parseIndex(byte[] payload) {
        if (payload == null || payload.length == 0 || payload.length > 4194304)
            return null;
        String uf = "";
        boolean enabled = true;
        boolean disabled = false;
        int channelCount = 0;
        ArrayList<SearchEntry> channels = new ArrayList<>();
        HashMap programs = new HashMap();
        // Shared by all channels, so equal program titles become a single String instance.
        HashMap intern = new HashMap();
        String key;
        try {
            JsonTokenReader json = new JsonTokenReader(new InputStreamReader(new ByteArrayInputStream(payload),
                    StandardCharsets.UTF_8));
            if (!json.isBeginObject())
                return null;
            json.beginObject();
            while (json.hasNext()) {
                key = json.nextName();
                if (key.equals("versao") && json.isPrimitiveValue()) {
                    // A "versao" that is not primitive also disables the guide; the next branch
                    // handles it.
                    enabled = "1".equals(json.nextValueString());
                } else if (key.equals("versao")) {
                    enabled = false;
                    json.skipValue();
                } else if (key.equals("ok") && json.isPrimitiveValue()) {
                    disabled = "false".equals(json.nextValueString());
                } else if (key.equals("uf") && json.isPrimitiveValue()) {
                    String value = json.nextValueString();
                    uf = value != null ? value.trim().toUpperCase(Locale.ROOT) : "";
                    if (!ufPattern.matcher(uf).matches())
                        uf = "";
                } else if (key.equals("canais") && json.isBeginArray()) {
                    json.beginArray();
                    while (json.hasNext()) {
                        if (channels.size() < 3000 && json.isBeginObject()) {
                            SearchEntry entry = readChannel(json);
                            if (entry != null)
                                channels.add(entry);
                        } else {
                            json.skipValue();
                        }
                    }
                    json.endArray();
                    // Counts "canais" arrays; an empty array still counts and gives an index with
                    // no channels, which refresh rejects and applyResponse applies as a cleared
                    // guide.
                    ++channelCount;
                } else if (key.equals("canais")) {
                    // A "canais" value that is not an array rejects the whole payload.
                    return null;
                } else if (key.equals("programas") && json.isBeginObject()) {
                    json.beginObject();
                    while (json.hasNext()) {
                        key = json.nextName();
                        // Skips non-array values, invalid ids, ids already read, and everything
                        // after 3000 ids, so the first entry for an id wins.
                        if (!json.isBeginArray() || programs.size() >= 3000
                                || !idPattern.matcher(key).matches() || programs.containsKey(key)) {
                            json.skipValue();
                        } else {
                            programs.put(key, readPrograms(json, intern));
                        }
                    }
                    json.endObject();
                } else {
                    json.skipValue();
                }
            }
            json.endObject();
        } catch (IOException | RuntimeException ignored) {
            // Any parse or runtime error rejects the whole payload; no partial index is returned.
            return null;
        }
        // Only version 1 is accepted; "ok": false means an intentionally empty guide.
        if (!enabled)
            return null;
        // Checked before the channel count, so an "ok": false guide needs no "canais".
        if (disabled)
            return new TitleIndex("");
        if (channelCount == 0)
            return null;
        TitleIndex result = new TitleIndex(uf);
        for (SearchEntry item : channels) {
            // For duplicate ids the first channel wins; its program arrays come from the
            // "programas" entry with the same id, and channels without one are left unset here.
            if (result.byNormalized.containsKey(item.key))
                continue;
            key = item.key;
            Object[] entry = (Object[]) programs.get(key);
            if (entry != null) {
                item.startTimes = (long[]) entry[0];
                item.endTimes = (long[]) entry[1];
                item.names = (String[]) entry[2];
            }
            result.byNormalized.put(key, item);
        }
        for (SearchEntry item : (Collection<SearchEntry>) result.byNormalized.values()) {
            for (String itemKey : (List<String>) item.items) {
                SearchEntry oldValue = (SearchEntry) result.byFirstWord.get(itemKey);
                // A key claimed by two different channels maps to EMPTY_CHANNEL; a channel that
                // repeats its own key keeps itself.
                result.byFirstWord.put(itemKey, oldValue != null && oldValue != item
                        ? EMPTY_CHANNEL : item);
            }
            key = item.group;
            // The regional pass covers only channels that have both a group and a region.
            if (key.isEmpty() || item.region.isEmpty())
                continue;
            for (String itemKey : (List<String>) item.items) {
                HashSet words = new HashSet();
                String brand = canonicalizeWords(itemKey, words);
                // Example: group "globo", region "SP" and key "globo sao paulo" give brand "globo"
                // with states {SP}, which matches both region and group. The channel is marked
                // selected and byKey maps "globo" to "globo". Keys naming no state, two states or
                // another state are skipped.
                if (words.size() != 1 || !words.contains(item.region) || brand.isEmpty()
                        || !matchesBrand(brand, key))
                    continue;
                item.selected = true;
                String old = (String) result.byKey.get(brand);
                // "" marks a brand claimed by different groups; later claims cannot undo it.
                result.byKey.put(brand, old != null && !old.equals(key) ? "" : key);
            }
        }
        // Second pass for grouped channels without a region: keys that contain no state word and
        // match the group's brand also claim byKey with the same conflict rule. It runs after the
        // regional pass, so both passes share the conflict marks.
        for (SearchEntry item : (Collection<SearchEntry>) result.byNormalized.values()) {
            if (item.group.isEmpty() || !item.region.isEmpty())
                continue;
            for (String itemKey : (List<String>) item.items) {
                HashSet words = new HashSet();
                canonicalizeWords(itemKey, words);
                if (words.isEmpty() && matchesBrand(itemKey, item.group)) {
                    String old = (String) result.byKey.get(itemKey);
                    result.byKey.put(itemKey, old != null && !old.equals(item.group) ? "" : item.group);
                }
            }
        }
        HashMap selectedCandidates = new HashMap();
        HashMap allCandidates = new HashMap();
        for (SearchEntry item : (Collection<SearchEntry>) result.byNormalized.values()) {
            if (item.group.isEmpty())
                continue;
            // A regionless channel qualifies only if one of its keys maps back to its own group in
            // byKey, meaning its brand claim was not ambiguous.
            if (item.region.isEmpty()) {
                boolean match = false;
                for (String itemKey : (List<String>) item.items) {
                    match |= item.group.equals((String) result.byKey.get(itemKey));
                }
                if (!match)
                    continue;
            }
            key = Strings.concatThree(item.group, "|", item.region);
            // Selected regional channels and qualifying regionless ones form the preferred list;
            // every qualifying channel also goes into allCandidates as a fallback.
            if (item.selected || item.region.isEmpty()) {
                List candidates = (List) selectedCandidates.get(key);
                if (candidates == null) {
                    candidates = new ArrayList();
                    selectedCandidates.put(key, candidates);
                }
                candidates.add(item);
            }
            List candidates = (List) allCandidates.get(key);
            if (candidates == null) {
                candidates = new ArrayList();
                allCandidates.put(key, candidates);
            }
            candidates.add(item);
        }
        for (Map.Entry entry : (Set<Map.Entry>) allCandidates.entrySet()) {
            List candidates = (List) selectedCandidates.get(entry.getKey());
            if (candidates == null)
                candidates = (List) entry.getValue();
            // The preferred list is used when present, and only a list of exactly one entry maps
            // to that entry. Example: two globo SP channels with only one selected give the
            // selected one; with none selected, both fall back and give EMPTY_CHANNEL.
            result.candidates.put((String) entry.getKey(), candidates.size() == 1
                    ? (SearchEntry) candidates.get(0) : EMPTY_CHANNEL);
        }
        return result;
    }

    /**
     * Collects up to 8 distinct non-empty strings in order: the section title, then each item's
     * imageUrl and displayName. The LinkedHashSet keeps first-seen order and drops repeats. A null
     * section gives an empty array.
     */
    public static String[] collectKeys(CategoryFilter section) {
        if (section == null)
            return new String[0];
        Set keys = new LinkedHashSet();
        if (section.title != null && !section.title.isEmpty())
            keys.add(section.title);
        for (ListEntry item : (List<ListEntry>) section.items) {
            if (keys.size() >= 8)
                break;
            if (item.imageUrl != null && !item.imageUrl.isEmpty())
                keys.add(item.imageUrl);
            if (keys.size() < 8 && item.displayName != null && !item.displayName.isEmpty())
                keys.add(item.displayName);
        }
        return (String[]) keys.toArray(new String[0]);
    }

    /**
     * Example: "Globo HD (BR)" lowercases to "globo hd (br)", the marker becomes a space, the
     * words are globo and hd, the tag hd is dropped, and the result is "globo". Null or empty
     * input, or input made only of dropped words, gives "".
     */
    public static String normalizeName(String value) {
        if (value == null || value.isEmpty())
            return "";
        boolean ascii = true;
        value = value.toLowerCase(Locale.ROOT);
        for (int i = 0; i < value.length() && ascii; i++)
            ascii = value.charAt(i) < '\u0080';
        // NFD runs only when a non-ASCII char is present, so plain names skip the cost.
        if (!ascii) {
            value = Normalizer.normalize(value, Normalizer.Form.NFD);
            value = diacriticPattern.matcher(value).replaceAll("");
        }
        value = value.replace("&", " e ");
        // The substring test only avoids running the regex on names without "br".
        if (value.contains("br"))
            value = brPattern.matcher(value).replaceAll(" ");
        StringBuilder text = new StringBuilder(value.length());
        char ch;
        for (int i = 0; i < value.length(); i++) {
            ch = value.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                text.append(ch);
            } else if (ch == '+' && i + 1 < value.length() && Character.isDigit(value.charAt(i + 1))) {
                text.append(ch);
            } else {
                text.append(' ');
            }
        }
        String[] words = text.toString().trim().split(" +");
        ArrayList<String> parts = new ArrayList<>(words.length);
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (!word.isEmpty() && !qualityTags.contains(word)) {
                // Drops "full" when "hd" follows, and skips that "hd" too; "fullhd" written as one
                // word is already a tag.
                if (word.equals("full") && i + 1 < words.length && words[i + 1].equals("hd")) {
                    i++;
                    continue;
                }
                parts.add(word);
            }
        }
        // Only leading and trailing "br" words are removed, so "tv br" becomes "tv" while an inner
        // "br" stays.
        while (!parts.isEmpty() && ((String) parts.get(0)).equals("br"))
            parts.remove(0);
        while (!parts.isEmpty() && ((String) Strings.fromEnd(parts, 1)).equals("br")) {
            parts.remove(parts.size() - 1);
        }
        StringBuilder normalized = new StringBuilder();
        for (String part : parts) {
            normalized.append(normalized.length() > 0 ? " " : "");
            normalized.append(part);
        }
        return normalized.toString();
    }

    // Reads [start, end, title] triples, dropping invalid and overlapping programs.
    public static Object[] readPrograms(JsonTokenReader json, HashMap intern) throws IOException {
        ArrayList<long[]> entries = new ArrayList<>();
        ArrayList titles = new ArrayList();
        json.beginArray();
        int count = 0;
        while (json.hasNext()) {
            if (count >= 1500 || !json.isBeginArray()) {
                json.skipValue();
                continue;
            }
            json.beginArray();
            String[] values = new String[3];
            boolean plain = true;
            int field = 0;
            while (json.hasNext()) {
                if (field < 3 && json.isPrimitiveValue()) {
                    values[field] = json.nextValueString();
                } else {
                    // A nested value at positions 0 to 2 invalidates the triple; at position 3 or
                    // later it is only skipped.
                    plain = plain && field >= 3;
                    json.skipValue();
                }
                ++field;
            }
            json.endArray();
            if (!plain || field < 3)
                continue;
            String text = values[0];
            long start = 0L;
            // A missing or unparseable time stays 0, which the validity check below rejects.
            if (text != null)
                try {
                    start = Long.parseLong(text.trim());
                } catch (NumberFormatException ignored) {
                }
            text = values[1];
            long end = 0L;
            if (text != null)
                try {
                    end = Long.parseLong(text.trim());
                } catch (NumberFormatException ignored) {
                }
            text = values[2];
            String name = "";
            if (text != null) {
                StringBuilder title = new StringBuilder();
                boolean separator = false;
                char ch;
                // Runs of control, format and space characters collapse into one space, and
                // leading or trailing runs vanish because a pending space is written only before a
                // following visible char; titles are at most 120 chars.
                for (int i = 0; i < text.length() && title.length() < 120; i++) {
                    ch = text.charAt(i);
                    if (Character.isISOControl(ch) || Character.getType(ch) == Character.FORMAT
                            || Character.isWhitespace(ch) || Character.isSpaceChar(ch)) {
                        separator = title.length() > 0;
                        continue;
                    }
                    if (separator) {
                        // A space is never added as the 120th char, so a title never ends in a
                        // space.
                        if (title.length() + 1 >= 120)
                            break;
                        title.append(' ');
                        separator = false;
                    }
                    // Stops before a high surrogate in the last slot, so the cap does not split a
                    // surrogate pair.
                    if (Character.isHighSurrogate(ch) && title.length() + 1 >= 120)
                        break;
                    title.append(ch);
                }
                name = title.toString();
            }
            // Requires a non-empty title, a positive start, an end after the start, and a duration
            // of at most 129600. Example: [1000, 4600, "News"] passes with a duration of 3600.
            if (!name.isEmpty() && start > 0L && end > start && end - start <= 129600L) {
                String interned = (String) intern.get(name);
                if (interned == null) {
                    intern.put(name, name);
                } else {
                    name = interned;
                }
                // The third slot holds the title's position in titles, which keeps titles aligned
                // after sorting.
                entries.add(new long[] {start, end, titles.size()});
                titles.add(name);
                ++count;
            }
        }
        json.endArray();
        Collections.sort(entries, new SortComparator2(9));
        ArrayList filtered = new ArrayList();
        for (long[] entry : entries) {
            // In sorted order, an entry is kept only if it starts at or after the end of the last
            // kept one. Example: [100,200], [150,250] and [200,300] keep the first and third.
            if (filtered.isEmpty() || entry[0] >= ((long[]) Strings.fromEnd(filtered, 1))[1])
                filtered.add(entry);
        }
        long[] starts = new long[filtered.size()];
        long[] ends = new long[filtered.size()];
        String[] programNames = new String[filtered.size()];
        for (int i = 0; i < filtered.size(); i++) {
            starts[i] = ((long[]) filtered.get(i))[0];
            ends[i] = ((long[]) filtered.get(i))[1];
            programNames[i] = (String) titles.get((int) ((long[]) filtered.get(i))[2]);
        }
        return new Object[] {starts, ends, programNames};
    }

    // Removes state names (up to four words long) from the key and collects their codes.
    public static String canonicalizeWords(String value, HashSet states) {
        String[] words = value.split(" ");
        StringBuilder compact = new StringBuilder();
        for (int i = 0; i < words.length;) {
            int size = Math.min(4, words.length - i);
            int matched = 0;
            while (size >= 1 && matched == 0) {
                StringBuilder alias = new StringBuilder(words[i]);
                for (int j = 1; j < size; j++) {
                    alias.append(' ').append(words[i + j]);
                }
                String state = (String) stateAliases.get(alias.toString());
                if (state != null) {
                    states.add(state);
                    matched = size;
                }
                --size;
            }
            if (matched > 0) {
                i += matched;
            } else {
                if (compact.length() > 0)
                    compact.append(' ');
                compact.append(words[i]);
                ++i;
            }
        }
        return compact.toString();
    }

    // True when some word starts with the brand and all others are "rede" or "tv".
    public static boolean matchesBrand(String value, String brand) {
        // Hyphens are removed from the brand, so "band-news" matches the word "bandnews", and a
        // prefix is enough, so "globonews" matches "globo". Example: "rede globo" with "globo" is
        // true; "globo sp" is false because "sp" is neither rede nor tv.
        brand = brand.replace("-", "");
        if (brand.isEmpty() || value.isEmpty())
            return false;
        String[] words = value.split(" ");
        boolean hasBrand = false;
        for (String word : words) {
            if (word.startsWith(brand)) {
                hasBrand = true;
            } else if (!word.equals("rede") && !word.equals("tv")) {
                return false;
            }
        }
        return hasBrand;
    }

    /**
     * Cuts by UTF-16 char count; null becomes "", so callers never get null.
     */
    public static String truncate(int maxLength, String value) {
        if (value == null)
            return "";
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    // Loads the stored guide once, unless another guide was applied in the meantime.
    public final boolean refresh() {
        // Only a caller that changes busy from false to true goes on; concurrent and later callers
        // get false at once.
        if (!busy.compareAndSet(false, true))
            return false;
        int sourceVersion;
        byte[] file;
        synchronized (this) {
            // Version is read under the lock before the slow storage read and compared again at
            // the end.
            sourceVersion = version;
        }
        try {
            // A storage failure counts the same as no stored file.
            file = storage != null ? storage.readFile("epg_nosso") : null;
        } catch (RuntimeException ignored) {
            file = null;
        }
        // 4194504 is the 4194304-byte payload cap of parseIndex plus the 200 header bytes scanned
        // below.
        if (file == null || file.length > 4194504)
            return false;
        int separator = -1;
        for (int i = 0; i < file.length && i < 200; i++) {
            if (file[i] == 10) {
                separator = i;
                break;
            }
        }
        if (separator < 0)
            return false;
        // Splits the header at the first space into the time and the state, which may be empty.
        String[] meta = new String(file, 0, separator, StandardCharsets.UTF_8).split(" ", 2);
        long time;
        try {
            time = Long.parseLong(meta[0]);
        } catch (NumberFormatException ignored) {
            return false;
        }
        byte[] json = Arrays.copyOfRange(file, separator + 1, file.length);
        // A non-positive time means no stored guide, and the payload is not parsed.
        TitleIndex index = time > 0L ? parseIndex(json) : null;
        if (index == null || index.byNormalized.isEmpty())
            return false;
        synchronized (this) {
            // Drops the stored guide if applyResponse installed an index meanwhile or one is
            // already loaded, so an older stored guide never replaces newer data.
            if (sourceVersion != version || !this.index.byNormalized.isEmpty())
                return false;
            this.index = index;
            rawBytes = json;
            epgTime = time;
            state = meta.length > 1 && ResponseCache.isValidEtag(meta[1]) ? meta[1] : "";
            ++version;
            return true;
        }
    }

    /**
     * Kind 1 counts as success. A successful result with enabled set only renews the time of the
     * loaded guide; otherwise its payload is parsed and installed. The return value says whether
     * the guide changed, and storage is written after the lock is released.
     */
    public final boolean applyResponse(MessageResult result, long now, long epg) {
        boolean success = result != null && result.kind == 1;
        // Parsing happens before the lock is taken, so a slow parse does not hold the instance
        // lock.
        TitleIndex index = success && !result.ok ? parseIndex(result.body) : null;
        boolean changed = false;
        boolean clear = false;
        byte[] record;
        synchronized (this) {
            dirty = false;
            if (!success) {
                ++failures;
                // Example: code 30 at now 1000 sets nextRetry to at least 31000; max keeps a later
                // deadline from an earlier failure, and a non-positive code leaves it unchanged.
                nextRetry = result != null && result.code > 0
                        ? Math.max(nextRetry, now + result.code * 1000L) : nextRetry;
                return false;
            }
            if (result.ok) {
                // Renewing needs a loaded guide; with an empty index it counts as a failure.
                if (this.index.byNormalized.isEmpty()) {
                    ++failures;
                    return false;
                }
                failures = 0;
                // Reports a change when no time was set yet or the new time differs by 43200000 or
                // more either way; smaller shifts are stored without reporting.
                changed = epgTime <= 0L || epg - epgTime >= 43200000L
                        || epgTime - epg >= 43200000L;
                epgTime = epg;
            } else {
                if (index == null) {
                    ++failures;
                    return false;
                }
                failures = 0;
                TitleIndex old = this.index;
                // Swapping an empty guide for an empty one reports no change; otherwise knownKeys
                // takes the resolved raw keys of the outgoing index before it is dropped.
                changed = !index.byNormalized.isEmpty() || !old.byNormalized.isEmpty();
                if (changed)
                    knownKeys = withKnownKeys(knownKeys, old);
                this.index = index;
                ++version;
                // An empty guide clears the state, payload and time, and clear makes the write
                // below store an empty record.
                state = !index.byNormalized.isEmpty() && ResponseCache.isValidEtag(result.title)
                        ? result.title : "";
                rawBytes = index.byNormalized.isEmpty() ? null : result.body;
                epgTime = index.byNormalized.isEmpty() ? 0L : epg;
                clear = index.byNormalized.isEmpty();
            }
            // Built inside the lock so the header and payload belong together; on renewal it
            // stores the current payload again under the new time.
            record = rawBytes != null ? buildRecord(state, epgTime, rawBytes) : null;
        }
        try {
            // Write failures are ignored, so the applied guide stays in memory even when storage
            // fails.
            if (storage != null && (record != null || clear))
                storage.writeFile("epg_nosso", record != null ? record : new byte[0]);
        } catch (RuntimeException ignored) {
        }
        return changed;
    }
}
