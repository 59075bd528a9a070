/*
 * Builds a browsable catalog from the ConfigState entries. buildCatalog groups entries by media
 * type and space-stripped title, then moves numbered movie entries between groups using year and
 * URL-region evidence. It splits each group into runs of adjacent years and turns each run into
 * one FilterState through summarizeGroup. It then fills tags from the optional categoryRules hash
 * index, spreads "Coleções", restores tags that pruning emptied, sorts the result and rebuilds
 * groupsByCategory through indexByCategory. summarizeGroup reads flaggedIds and latestTime, which
 * buildCatalog refreshes before calling it, and removeById edits entries and indexById in place
 * between builds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CatalogBuilder {

    /**
     * Reference time in seconds; buildCatalog copies it into latestTime, raising it first when it
     * is below a fixed threshold.
     */
    public final long baseTime;
    /**
     * All input entries. buildCatalog resets and sets each entry's loaded flag, and removeById
     * compacts this list and renumbers each entry's offset.
     */
    public final ArrayList<ConfigState> entries = new ArrayList<>();
    /**
     * Each id owns two keys, twice the id and twice the id plus one; removeById drops both.
     */
    public final HashMap<Integer, HashMap> indexById = new HashMap<>();
    /**
     * Per id (the entry's retryCount): true when fewer than 60% of that id's timestamped entries
     * fall within 30 days of its newest one. Only flagged ids feed the timestamp that
     * summarizeGroup uses for "Novidades nas listas".
     */
    public final HashMap<Integer, Boolean> flaggedIds = new HashMap<>();
    /**
     * Category tag mapped to the summarized items carrying it; cleared and refilled at the end of
     * every buildCatalog.
     */
    public final TreeMap<String, List<FilterState>> groupsByCategory = new TreeMap<>();
    public boolean pinned = true;
    /**
     * Entries skipped by the last build because their target text was empty.
     */
    public int untitledCount;
    /**
     * Number of results the last build changed through categoryRules; zero when categoryRules is
     * null.
     */
    public int categorizedCount;
    /**
     * Optional. When it is null the hash-index tagging step is skipped and no result is protected
     * from losing "Outros".
     */
    public HashIndex categoryRules;
    /**
     * Seconds value used for the 30-day news window and, divided by 86400, as the day count passed
     * to the release check.
     */
    public long latestTime;
    /**
     * Matches a base, an optional lowercase volume word such as "part" or "vol", and a trailing
     * one- or two-digit number. The lazy group takes the shortest base that fits, so "rocky parte
     * 3" gives base "rocky" and number 3. The word match is case-sensitive.
     */
    public static final Pattern volumeTitlePattern = Pattern.compile("^(.+?) (?:(?:vol|volume|parte|part|capitulo|cap|livro|fase) )?(\\d{1,2})$");

    public CatalogBuilder(long baseTime) {
        this.baseTime = baseTime;
    }

    /**
     * Files each item under every key in its sortedKeys, so one item can appear in several lists.
     * Each list is then sorted with ItemComparator2: both flags are set for "Lançamentos", only
     * the second for "Novidades nas listas", and neither for any other key.
     */
    public static TreeMap<String, List<FilterState>> indexByCategory(List<FilterState> items) {
        TreeMap<String, List<FilterState>> map = new TreeMap<>();
        for (FilterState item : items)
            for (String key : item.sortedKeys) {
                List<FilterState> group = map.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    map.put(key, group);
                }
                group.add(item);
            }
        for (Map.Entry<String, List<FilterState>> entry : map.entrySet()) {
            List<FilterState> group = entry.getValue();
            String key = entry.getKey();
            boolean hasRecentTitle = key.equals("Lançamentos");
            boolean hasTimestamp = hasRecentTitle || key.equals("Novidades nas listas");
            Collections.sort(group, new ItemComparator2(hasRecentTitle, hasTimestamp));
        }
        return map;
    }

    /**
     * Returns the base of a sequel-style title, or null. The length and last-digit check skips the
     * regex for most titles. Numbers below 2 are rejected, so "matrix 1" is not a sequel while
     * "matrix 2" gives "matrix". Bases ending in " opcao" or " op" are rejected too, so "filme op
     * 2" gives null.
     */
    public static String extractSeriesTitle(String title) {
        int length = title.length();
        if (length < 3 || title.charAt(length - 1) < '0' || title.charAt(length - 1) > '9') return null;
        Matcher m = volumeTitlePattern.matcher(title);
        if (!m.matches() || Integer.parseInt(m.group(2)) < 2) return null;
        String base = m.group(1);
        if (base.endsWith(" opcao") || base.endsWith(" op")) return null;
        return base;
    }

    /**
     * Returns the same instance when there is no space, so the common case avoids a copy. It lets
     * titles that differ only in spacing share one group key.
     */
    public static String removeSpaces(String url) {
        return url.indexOf(' ') < 0 ? url : url.replace(" ", "");
    }

    /**
     * A movie entry that is neither enabled nor paused; only such entries take part in the
     * year-based moves and URL-region matching of buildCatalog.
     */
    public static boolean isPlainMovie(ConfigState item) {
        return item.mediaType == MediaType2.FILME && !item.enabled && !item.paused;
    }

    /**
     * True only when both entries have valid index ranges and the regions [index, position) of
     * their source URLs have equal length and equal characters; the rest of each URL is ignored.
     */
    public static boolean sameTitleSuffix(ConfigState a, ConfigState b) {
        if (!a.isIndexValid() || !b.isIndexValid()) return false;
        int len = a.position - a.index, len2 = b.position - b.index;
        return len == len2 && a.source.url.regionMatches(a.index, b.source.url, b.index, len);
    }

    /**
     * Rebuilds the catalog from entries and, as side effects, refreshes flaggedIds, latestTime,
     * untitledCount, categorizedCount and groupsByCategory. The steps run in a fixed order: flag
     * ids, group by title, move numbered movies, merge URL-linked entries, split into year runs,
     * summarize, tag, restore pruned tags, sort and index.
     */
    public final ArrayList<FilterState> buildCatalog() {
        // The first pass finds the newest positive timestamp per id, so the second pass can count
        // how many entries sit within 2592000 seconds (30 * 86400) of it.
        HashMap<Integer, Long> latestBySource = new HashMap<>();
        for (ConfigState i : entries)
            if (i.source.timestamp > 0) {
                Long x = latestBySource.get(i.retryCount);
                if (x == null || x < i.source.timestamp) latestBySource.put(i.retryCount, i.source.timestamp);
            }
        HashMap<Integer, int[]> counts = new HashMap<>();
        for (ConfigState i : entries) {
            if (i.source.timestamp <= 0) continue;
            int[] x = counts.get(i.retryCount);
            if (x == null)
                counts.put(i.retryCount, x = new int[2]);
            x[0]++;
            if (i.source.timestamp >= latestBySource.get(i.retryCount) - 2592000L) x[1]++;
        }
        // Cleared so that ids whose entries are gone do not keep an old flag.
        flaggedIds.clear();
        for (Map.Entry<Integer, int[]> x : counts.entrySet())
            flaggedIds.put(x.getKey(), x.getValue()[0] > 0 && x.getValue()[1] < x.getValue()[0] * 0.6);
        long now = baseTime;
        // baseTime is replaced by the newest entry timestamp only when baseTime is below this
        // fixed threshold; otherwise it is used as given.
        if (now < 1735689600L)
            for (ConfigState i : entries)
                if (i.source.timestamp > now) now = i.source.timestamp;
        latestTime = now;
        TreeMap<String, List<ConfigState>> groups = new TreeMap<>();
        untitledCount = 0;
        // loaded marks entries moved into another group during this build. It must be reset first,
        // or summarizeGroup would still pass over entries that were moved in an earlier build.
        for (ConfigState i : entries) i.loaded = false;
        for (ConfigState item : entries) {
            if (((String) item.target.text).isEmpty()) {
                untitledCount++;
                continue;
            }
            // The key is media type, then "A|" for enabled entries so they never share a group
            // with plain ones, then the space-stripped title. For example, plain movies titled "a
            // b" and "ab" land in one group. The TreeMap makes the later loops visit groups in key
            // order.
            String key = item.mediaType + "|" + (item.enabled ? "A|" : "") + removeSpaces((String) item.target.text);
            List<ConfigState> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(item);
        }
        // For each numbered movie, remember the smallest group key per year under its base title
        HashMap<String, Map<Integer, String>> seriesMap = new HashMap<>();
        for (Map.Entry<String, List<ConfigState>> entry : groups.entrySet())
            for (ConfigState item : entry.getValue()) {
                if (!isPlainMovie(item) || item.target.index <= 0) continue;
                String base = extractSeriesTitle((String) item.target.text);
                if (base == null) continue;
                String key = item.mediaType + "|" + removeSpaces(base);
                Map<Integer, String> numbers = seriesMap.get(key);
                if (numbers == null) {
                    numbers = new HashMap<>();
                    seriesMap.put(key, numbers);
                }
                String target = numbers.get(item.target.index);
                if (target != null && entry.getKey().compareTo(target) >= 0) continue;
                numbers.put(item.target.index, entry.getKey());
            }
        if (!seriesMap.isEmpty()) {
            HashMap<String, Set<SubstringKey>> sourcesByGroup = new HashMap<>();
            for (Map.Entry<String, List<ConfigState>> entry : groups.entrySet()) {
                // Only groups whose key equals a series base key are touched, that is, groups of
                // an unnumbered title for which numbered groups exist.
                Map<Integer, String> numbers = seriesMap.get(entry.getKey());
                if (numbers == null) continue;
                List<ConfigState> group = entry.getValue();
                // misplacedIndices collects the years in this group that no numbered group claims;
                // entries of those years stay here, and their SubstringKeys go into keys.
                HashSet<Integer> allIndices = new HashSet<>(), misplacedIndices = new HashSet<>();
                HashSet<SubstringKey> keys = new HashSet<>();
                for (ConfigState item : group) {
                    if (!isPlainMovie(item) || item.target.index <= 0) continue;
                    allIndices.add(item.target.index);
                    if (numbers.containsKey(item.target.index)) continue;
                    misplacedIndices.add(item.target.index);
                    if (item.isIndexValid()) keys.add(new SubstringKey(item));
                }
                // Moves happen only when some years are claimed and some stay. If every year is
                // claimed, or none is, the group is left unchanged.
                if (misplacedIndices.isEmpty() || misplacedIndices.size() == allIndices.size()) continue;
                List<ConfigState> newGroup = new ArrayList<>(group.size());
                for (ConfigState item : group) {
                    String target = isPlainMovie(item) && item.target.index > 0 ? numbers.get(item.target.index) : null;
                    // target is the smallest numbered group key holding a sequel with the same
                    // year; the entry is a move candidate only if that differs from this group.
                    boolean misplaced = target != null && !target.equals(entry.getKey());
                    if (misplaced) {
                        // An entry within one year of a year that stays is kept, since the
                        // unclaimed neighbour ties it to this group. For example, a 2003 entry
                        // stays if a 2004 entry is unclaimed.
                        for (int i : misplacedIndices)
                            if (Math.abs(i - item.target.index) <= 1) {
                                misplaced = false;
                                break;
                            }
                    }
                    if (misplaced && item.isIndexValid()) {
                        SubstringKey key = new SubstringKey(item);
                        // The target's key set is built once per target group and reused through
                        // sourcesByGroup. It holds the SubstringKeys of plain movies in the target
                        // whose titles have a series base.
                        Set<SubstringKey> targetKeys = sourcesByGroup.get(target);
                        if (targetKeys == null) {
                            targetKeys = new HashSet<>();
                            sourcesByGroup.put(target, targetKeys);
                            for (ConfigState i : groups.get(target))
                                if (isPlainMovie(i) && i.isIndexValid() && extractSeriesTitle((String) i.target.text) != null)
                                    targetKeys.add(new SubstringKey(i));
                        }
                        // The move is cancelled when an entry staying here has the same key, or
                        // when the target has keys and none equals this one. An entry without a
                        // valid index skips these checks and moves whenever its year is claimed.
                        if (keys.contains(key) || (!targetKeys.isEmpty() && !targetKeys.contains(key)))
                            misplaced = false;
                    }
                    if (!misplaced) newGroup.add(item);
                    else {
                        // A moved entry is marked loaded and appended to the target's list.
                        // setValue then replaces this group's list, which a TreeMap allows during
                        // entry-set iteration.
                        item.loaded = true;
                        groups.get(target).add(item);
                    }
                }
                entry.setValue(newGroup);
            }
        }
        // blocked gets keys found in more than four groups; yearless movies with such keys are
        // never attached to a year run later.
        HashSet<SubstringKey> blocked = new HashSet<>();
        // Maps each SubstringKey of a plain movie with a valid index to the sorted set of group
        // keys that hold it.
        HashMap<SubstringKey, Set<String>> substrings = new HashMap<>();
        for (Map.Entry<String, List<ConfigState>> entry : groups.entrySet())
            for (ConfigState item : entry.getValue()) {
                if (!isPlainMovie(item) || !item.isIndexValid()) continue;
                SubstringKey key = new SubstringKey(item);
                Set<String> keys = substrings.get(key);
                if (keys == null) {
                    keys = new TreeSet<>();
                    substrings.put(key, keys);
                }
                keys.add(entry.getKey());
            }
        TreeMap<String, List<ConfigState>> targets = new TreeMap<>();
        HashMap<String, Integer> minOfs = new HashMap<>();
        for (Map.Entry<SubstringKey, Set<String>> entry : substrings.entrySet()) {
            if (entry.getValue().size() > 4) blocked.add(entry.getKey());
            // Only keys spread over two to four groups are considered for merging.
            if (entry.getValue().size() < 2 || entry.getValue().size() > 4) continue;
            // The key's own entry serves as the representative for sameTitleSuffix comparisons.
            ConfigState substring = entry.getKey().source;
            for (String key : entry.getValue()) {
                // Caches the decision per title and year, so entries repeating the same text and
                // index are scored once per group.
                HashMap<String, Object[]> candidates = new HashMap<>();
                for (ConfigState item : groups.get(key))
                    if (isPlainMovie(item) && sameTitleSuffix(item, substring)) {
                        String cacheKey = item.target.text + "|" + item.target.index;
                        Object[] found = candidates.get(cacheKey);
                        if (found == null) {
                            String bestKey = null;
                            int bestScore = 0;
                            boolean ambiguous = false;
                            int overlaps = 0;
                            // For every other group sharing the key, this counts numbered plain
                            // movies with the same URL region and a year within one of this
                            // entry's (any year when this entry has none) that look like a sequel
                            // of this title or a longer title ending in it.
                            for (String i : entry.getValue()) {
                                if (i.equals(key)) continue;
                                int overlapCount = 0;
                                boolean hasOther = false;
                                for (ConfigState other : groups.get(i)) {
                                    if (!isPlainMovie(other) || other.target.index <= 0 || !sameTitleSuffix(other, substring))
                                        continue;
                                    if (item.target.index > 0 && Math.abs(item.target.index - other.target.index) > 1)
                                        continue;
                                    String baseTitle = extractSeriesTitle((String) other.target.text), title = (String) item.target.text;
                                    // A sequel's series base equals this title or starts with it
                                    // plus a space. For example, "matrix" against "matrix reloaded
                                    // 2", whose base is "matrix reloaded", counts.
                                    boolean isSequel = baseTitle != null && (baseTitle.equals(title) || baseTitle.startsWith(title + " "));
                                    if (!isSequel) {
                                        String val = (String) other.target.text, text = (String) item.target.text;
                                        // Otherwise the other title must be longer and end in a
                                        // space plus this whole title. For example, "the matrix"
                                        // counts against "matrix", while "matrix" against itself
                                        // does not.
                                        if (text.isEmpty() || val.length() <= text.length() || !val.endsWith(" " + text))
                                            continue;
                                    }
                                    overlapCount++;
                                    if (isSequel) hasOther = true;
                                }
                                if (overlapCount == 0) continue;
                                if (hasOther) overlaps++;
                                // The highest count wins. A tie with the current best marks the
                                // choice ambiguous, and a later higher count clears that; for
                                // example, counts 2, 2, 3 pick the third group.
                                if (overlapCount > bestScore) {
                                    bestKey = i;
                                    bestScore = overlapCount;
                                    ambiguous = false;
                                } else if (overlapCount == bestScore) ambiguous = true;
                            }
                            // No target when the best is tied, or when more than one group matched
                            // through sequels.
                            if (ambiguous || overlaps > 1) bestKey = null;
                            found = new Object[]{bestKey, bestScore};
                            candidates.put(cacheKey, found);
                        }
                        if (found[0] == null) continue;
                        // Source and target group keys are joined by a newline and split apart
                        // again below.
                        String targetKey = key + "\n" + found[0];
                        List<ConfigState> order = targets.get(targetKey);
                        if (order == null) {
                            order = new ArrayList<>();
                            targets.put(targetKey, order);
                        }
                        order.add(item);
                        Integer min = minOfs.get(targetKey);
                        // Despite its name, minOfs keeps the largest best score seen for this
                        // source-target pair.
                        minOfs.put(targetKey, min == null ? (Integer) found[1] : Math.max(min, (Integer) found[1]));
                    }
            }
        }
        for (Map.Entry<String, List<ConfigState>> entry : targets.entrySet()) {
            // Entries move only when fewer of them were collected than that score. For example,
            // one entry whose title matched two entries in the target moves, while three entries
            // against a score of two stay.
            if (entry.getValue().size() >= minOfs.get(entry.getKey())) continue;
            String[] keys = entry.getKey().split("\n", 2);
            // An identity set, so only the exact collected instances move, whatever equals
            // ConfigState defines.
            Set<ConfigState> set = Collections.newSetFromMap(new IdentityHashMap<ConfigState, Boolean>());
            set.addAll(entry.getValue());
            // Lists are looked up afresh because earlier moves may already have replaced them.
            List<ConfigState> newGroup = new ArrayList<>(groups.get(keys[0]).size());
            for (ConfigState item : groups.get(keys[0])) {
                if (!set.contains(item)) newGroup.add(item);
                else {
                    item.loaded = true;
                    groups.get(keys[1]).add(item);
                }
            }
            groups.put(keys[0], newGroup);
        }
        ArrayList<FilterState> result = new ArrayList<>();
        // One ResponseCache2 is shared by all summaries of this build and passed on to the
        // TeamClassifier lookups.
        ResponseCache2 cache = new ResponseCache2(0);
        for (List<ConfigState> items : groups.values()) {
            // Groups emptied by moves produce no result.
            if (items.isEmpty()) continue;
            ArrayList<ConfigState> sorted = new ArrayList<>(), ordered = new ArrayList<>(), indexed = new ArrayList<>();
            for (ConfigState item : items)
                (item.target.index > 0 ? indexed : ordered).add(item);
            Collections.sort(indexed, new SortComparator(2));
            // Split into runs of consecutive years
            ArrayList<List<ConfigState>> bucketsList = new ArrayList<>();
            int prev = Integer.MIN_VALUE;
            for (ConfigState item : indexed) {
                // A run starts at the first entry, or when the year jumps by more than one from
                // the previous entry in SortComparator(2) order. Checking isEmpty first also
                // avoids subtracting Integer.MIN_VALUE. Years 2001, 2002, 2010 give [2001, 2002]
                // and [2010].
                if (bucketsList.isEmpty() || item.target.index - prev > 1)
                    bucketsList.add(new ArrayList<ConfigState>());
                ((List<ConfigState>) Strings.fromEnd(bucketsList, 1)).add(item);
                prev = item.target.index;
            }
            sorted.addAll(ordered);
            // For series with several runs: if exactly one run has a non-paused entry, every run
            // of only paused entries that shares a source title with it is merged into it, and the
            // other runs stay separate.
            if (bucketsList.size() > 1 && items.get(0).mediaType == MediaType2.SERIE) {
                int orvolCount = 0;
                List<ConfigState> orvolBuckets = null;
                for (List<ConfigState> bucket : bucketsList) {
                    boolean hasActive = false;
                    for (ConfigState item : bucket)
                        if (!item.paused) {
                            hasActive = true;
                            break;
                        }
                    if (hasActive) {
                        orvolCount++;
                        orvolBuckets = bucket;
                    }
                }
                if (orvolCount == 1) {
                    HashSet<String> set = new HashSet<>();
                    for (ConfigState item : orvolBuckets) set.add(item.source.title);
                    ArrayList<List<ConfigState>> revisedBuckets = new ArrayList<>();
                    for (List<ConfigState> bucket : bucketsList) {
                        // Identity comparison; the active run keeps its position in the new list.
                        if (bucket == orvolBuckets) {
                            revisedBuckets.add(bucket);
                            continue;
                        }
                        boolean matches = false;
                        for (ConfigState item : bucket) matches |= set.contains(item.source.title);
                        boolean allWatched = true;
                        for (ConfigState item : bucket)
                            if (!item.paused) {
                                allWatched = false;
                                break;
                            }
                        if (allWatched && matches) orvolBuckets.addAll(bucket);
                        else revisedBuckets.add(bucket);
                    }
                    bucketsList = revisedBuckets;
                }
            }
            if (!sorted.isEmpty()) {
                // A single run absorbs all yearless entries.
                if (bucketsList.size() == 1)
                    bucketsList.get(0).addAll(sorted);
                else if (items.get(0).mediaType == MediaType2.FILME) {
                    ArrayList<ConfigState> nonContained = new ArrayList<>();
                    ArrayList<List<ConfigState>> containedList = new ArrayList<>();
                    for (ConfigState item : sorted) {
                        List<ConfigState> parent = null;
                        boolean contained = false;
                        // A yearless plain movie with a valid index and an unblocked key may join
                        // the one run holding a non-paused entry with the same URL region.
                        if (isPlainMovie(item) && item.isIndexValid() && !blocked.contains(new SubstringKey(item))) {
                            search:
                            for (List<ConfigState> bucket : bucketsList) {
                                for (ConfigState other : bucket) {
                                    // Only the first match in each run is taken. A match in a
                                    // second run sets contained, which here means ambiguous, and
                                    // ends the whole search.
                                    if (other.paused || !sameTitleSuffix(item, other)) continue;
                                    if (parent != null) {
                                        contained = true;
                                        break search;
                                    }
                                    parent = bucket;
                                    break;
                                }
                            }
                        }
                        // Unmatched or ambiguous entries are gathered into their own extra run.
                        if (parent == null || contained) nonContained.add(item);
                        if (parent == null || contained) parent = null;
                        containedList.add(parent);
                    }
                    // Attaching after the loop keeps the runs unchanged while later entries are
                    // still being matched against them.
                    for (int i = 0; i < sorted.size(); i++)
                        if (containedList.get(i) != null) containedList.get(i).add(sorted.get(i));
                    if (!nonContained.isEmpty()) bucketsList.add(nonContained);
                } else bucketsList.add(sorted);
            }
            for (List<ConfigState> list : bucketsList)
                result.add(summarizeGroup(list, cache));
        }
        // Holds results whose universe came from categoryRules; these keep "Outros" when
        // "Coleções" is spread. It is null when there are no rules.
        Set<FilterState> protectedItems = categoryRules == null
                ? null : Collections.newSetFromMap(new IdentityHashMap<FilterState, Boolean>());
        // Fill in missing tags from the category hash index
        int assigned = 0;
        if (categoryRules != null) {
            // Index 0 is movies and 1 is series; each flag records whether any non-adult result of
            // that type already carries that service tag.
            boolean[][] available = new boolean[2][7];
            for (FilterState item : result) {
                if (item.sortedKeys.contains("Adultos")) continue;
                boolean[] target = available[item.type == MediaType2.SERIE ? 1 : 0];
                for (int bit = 0; bit < 7; bit++)
                    if (!target[bit] && item.sortedKeys.contains(HashIndex.SERVICE_NAMES[bit]))
                        target[bit] = true;
            }
            for (FilterState item : result) {
                // Only results with a visible entry, a year and a title are looked up; count holds
                // the year and genre the first entry's target text.
                if (item.hasMore || item.count <= 0 || item.genre == null || item.genre.isEmpty()) continue;
                if (item.sortedKeys.contains("Adultos")) continue;
                int year = item.count;
                String title = item.genre;
                int hash;
                if (year >= 1880 && year <= 2100 && title != null && !title.isEmpty()) {
                    char kind = item.type == MediaType2.SERIE ? 's' : 'f';
                    hash = categoryRules.get(HashIndex.hashTitle(categoryRules.seed, kind, year, title, 0, title.length()));
                    // A lookup result of -1 is treated the same as no data.
                    if (hash == -1) hash = 0;
                } else hash = 0;
                if (hash == 0) continue;
                boolean[] served = available[item.type == MediaType2.SERIE ? 1 : 0];
                boolean changed = false;
                for (int bit = 0; bit < 7; bit++)
                    if (bit != 6 && (hash & (1 << bit)) != 0 && (served[bit] || item.type == MediaType2.FILME) && item.sortedKeys.add(HashIndex.SERVICE_NAMES[bit]))
                        changed = true;
                // Bits 7 and 8 set the universe only when exactly one of them is set and country
                // is empty: 0x80 alone gives "Marvel", 0x100 alone gives "DC", and both or neither
                // leave it unset.
                if (item.country.isEmpty() && ((hash & 0x80) != 0) != ((hash & 0x100) != 0)) {
                    item.country = (hash & 0x80) != 0 ? "Marvel" : "DC";
                    if (protectedItems != null) protectedItems.add(item);
                    changed = true;
                }
                // Bits 9 to 13 give a value from 0 to 31. Only 1 to 16 map into countryAdjectives,
                // and only for novela results that have no language yet.
                int languageIndex = (hash & 0x3e00) >>> 9;
                if (item.language.isEmpty() && languageIndex > 0 && languageIndex <= 16
                        && (item.sortedKeys.contains("Novelas") || item.sortedKeys.contains("Turcas e Mexicanas"))) {
                    item.language = HashIndex.COUNTRY_ADJECTIVES[languageIndex - 1];
                    changed = true;
                }
                // Counts changed results, not added tags.
                if (changed) assigned++;
            }
        }
        categorizedCount = assigned;
        String[][] companyRules = TeamClassifier.nationalities;
        boolean hasMovieGroup = false, hasSeriesGroup = false;
        // Finds, for each type, whether any non-adult result carries "Coleções".
        for (FilterState item : result) {
            if (item.sortedKeys.contains("Coleções") && !item.sortedKeys.contains("Adultos")) {
                if (item.type == MediaType2.SERIE) hasSeriesGroup = true;
                else hasMovieGroup = true;
                if (hasMovieGroup && hasSeriesGroup) break;
            }
        }
        // For such a type, every non-adult result with a universe gains "Coleções" and loses
        // "Outros". Protected results keep "Outros".
        if (hasMovieGroup || hasSeriesGroup)
            for (FilterState item : result) {
                if (item.country.isEmpty() || item.sortedKeys.contains("Adultos") || (item.type == MediaType2.SERIE ? !hasSeriesGroup : !hasMovieGroup))
                    continue;
                item.sortedKeys.add("Coleções");
                if (protectedItems == null || !protectedItems.contains(item))
                    item.sortedKeys.remove("Outros");
            }
        ConcurrentHashMap sharedCache = GenreTags.sharedCache;
        if (!result.isEmpty()) {
            // Move items whose pruned tag vanished back into that tag, taking them from a tag with more than one item
            List<Map<String, int[]>> before = GenreTags.countTags(result);
            IdentityHashMap<FilterState, Set<String>> itemTags = new IdentityHashMap<>();
            for (FilterState item : result) {
                Set<String> tags = GenreTags.pruneItemTags(item);
                // Only items whose prune returned a set are recorded; items missing from itemTags
                // are never changed below.
                if (tags != null) itemTags.put(item, tags);
            }
            if (!itemTags.isEmpty()) {
                List<Map<String, int[]>> after = GenreTags.countTags(result);
                for (int seriesFlag = 0; seriesFlag < 2; seriesFlag++) {
                    TreeSet<String> deadTags = new TreeSet<>();
                    for (Map.Entry<String, int[]> entry : before.get(seriesFlag).entrySet()) {
                        int[] count = after.get(seriesFlag).get(entry.getKey());
                        // A dead tag had results before pruning and none after; "Outros" never
                        // counts as dead.
                        if (!"Outros".equals(entry.getKey()) && (count == null || count[0] == 0)) deadTags.add(entry.getKey());
                    }
                    for (String tag : deadTags)
                        for (FilterState item : result) {
                            if ((item.type == MediaType2.SERIE ? 1 : 0) != seriesFlag) continue;
                            Set<String> tags = itemTags.get(item);
                            if (tags == null || !tags.contains(tag)) continue;
                            String genre = null;
                            // The item gives up the first tag in sortedKeys iteration order that
                            // is not ignored.
                            for (String key : item.sortedKeys)
                                if (!GenreTags.ignoredTags.contains(key)) {
                                    genre = key;
                                    break;
                                }
                            int[] genreCount = genre == null ? null : after.get(seriesFlag).get(genre);
                            // The swap happens only if that tag keeps at least one other result,
                            // so reviving a tag never empties another. For example, a genre count
                            // of 3 drops to 2 and the dead tag's 0 rises to 1.
                            if (genreCount == null || genreCount[0] <= 1) continue;
                            item.sortedKeys.remove(genre);
                            item.sortedKeys.add(tag);
                            // Counts are updated in place, so later items in the same loop see the
                            // new numbers.
                            genreCount[0]--;
                            int[] tagCount = after.get(seriesFlag).get(tag);
                            if (tagCount == null) after.get(seriesFlag).put(tag, tagCount = new int[]{0});
                            tagCount[0]++;
                            // The item's pruned set now lists the tag it gave up instead of the
                            // one it regained.
                            tags.remove(tag);
                            tags.add(genre);
                            // The given-up tag is added to selectedIds through a new interned set,
                            // leaving the previous set object untouched.
                            if (!"Outros".equals(genre) && !item.selectedIds.contains(genre)) {
                                HashSet<String> widened = new HashSet<>(item.selectedIds);
                                widened.add(genre);
                                item.selectedIds = GenreTags.internSet(widened);
                            }
                        }
                }
            }
        }
        // Merging, sorting and indexing run last, so groupsByCategory reflects the final tags and
        // order.
        GenreTags.mergeRareTags(result);
        Collections.sort(result, new SortComparator(1));
        groupsByCategory.clear();
        groupsByCategory.putAll(indexByCategory(result));
        return result;
    }

    /**
     * Removes, in one stable pass, every entry whose retryCount equals target. Kept entries shift
     * down to the write position with offset set to it, and the tail is then cut. For example, ids
     * [1, 2, 1] with target 1 leave [2] at offset 0.
     */
    public final void removeById(int target) {
        int write = 0;
        for (int i = 0; i < entries.size(); i++) {
            ConfigState item = entries.get(i);
            if (item.retryCount != target) {
                item.offset = write;
                entries.set(write++, item);
            }
        }
        entries.subList(write, entries.size()).clear();
        indexById.remove(target * 2);
        indexById.remove(target * 2 + 1);
    }

    /**
     * Turns one run of entries into a FilterState. It picks the display name, year and release day
     * from the visible entries, builds one Candidate per entry, and derives tags from titles,
     * genres, TeamClassifier, flaggedIds and latestTime.
     */
    public final FilterState summarizeGroup(List<ConfigState> items, ResponseCache2 nationalityCache) {
        ArrayList<ConfigState> group = new ArrayList<>(items);
        // After this sort, group.get(0) supplies the type, the title text and the adult check.
        Collections.sort(group, new SortComparator(3));
        ConfigState oldest = group.get(0);
        ArrayList<ConfigState> active = new ArrayList<>();
        // Entries that are neither paused nor moved in during the build are preferred, then any
        // non-paused entry. If every entry is paused, the whole group is used and hasMore is set.
        for (ConfigState item : group)
            if (!item.paused && !item.loaded) active.add(item);
        if (active.isEmpty())
            for (ConfigState item : group)
                if (!item.paused) active.add(item);
        boolean allPaused = active.isEmpty();
        List<ConfigState> visible = allPaused ? group : active;
        FilterState result = new FilterState();
        result.type = oldest.mediaType;
        result.genre = (String) oldest.target.text;
        // Prefer names with accented letters and avoid all-caps ones
        int bestScore = Integer.MIN_VALUE;
        for (ConfigState item : visible) {
            String text = item.target.displayName;
            int length = 0, capitalized = 0, nonAscii = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!Character.isLetter(c)) continue;
                length++;
                if (Character.isUpperCase(c)) capitalized++;
                if (c > 127) nonAscii++;
            }
            // The score is the number of non-ASCII letters, minus 1000 for all-caps names of at
            // least three letters; strict > keeps the earlier name on ties. "Pokémon" (1) beats
            // "Pokemon" (0) and "POKEMON" (-1000).
            int score = nonAscii + (length >= 3 && capitalized == length ? -1000 : 0);
            if (score > bestScore) {
                bestScore = score;
                result.name = text;
            }
        }
        // The title key in TitleNormalizer's form, that the metadata lookups match names against.
        result.titleKey = TitleNormalizer.normalize(result.name);
        // Finds the most common positive year among visible entries. The LinkedHashMap with strict
        // > gives ties to the year seen first in SortComparator(4) order, and the year is zero
        // when no entry has one.
        LinkedHashMap<Integer, Integer> counts = new LinkedHashMap<>();
        List<ConfigState> sortedActive = new ArrayList<>(visible);
        Collections.sort(sortedActive, new SortComparator(4));
        for (ConfigState item : sortedActive)
            if (item.target.index > 0) {
                Integer x = counts.get(item.target.index);
                counts.put(item.target.index, x == null ? 1 : x + 1);
            }
        int bestIndex = 0, bestValue = 0;
        for (Map.Entry<Integer, Integer> entry : counts.entrySet())
            if (entry.getValue() > bestValue) {
                bestIndex = entry.getKey();
                bestValue = entry.getValue();
            }
        result.count = bestIndex;
        result.hasMore = allPaused;
        // sortOrder becomes the largest positive day count among valid "YYYY-MM-DD" release dates
        // whose year is within one of the chosen year, or of any year when count is zero.
        // Malformed numbers are dropped by the empty catch.
        if (!allPaused) {
            for (ConfigState item : visible) {
                int daysValue = 0;
                String releaseDate = item.source.releaseDate;
                if (releaseDate != null && releaseDate.length() >= 10 && releaseDate.charAt(4) == '-' && releaseDate.charAt(7) == '-')
                    try {
                        int y = Integer.parseInt(releaseDate.substring(0, 4)),
                                m = Integer.parseInt(releaseDate.substring(5, 7)),
                                d = Integer.parseInt(releaseDate.substring(8, 10));
                        if (y >= 1880 && y <= 2200 && PlaylistUtils2.isValidDate(y, m, d))
                            daysValue = PlaylistUtils2.daysFromCivil(y, m, d);
                    } catch (RuntimeException re) {
                    }
                int year = daysValue == 0 ? 0 : PlaylistUtils2.yearFromDays(daysValue);
                if (daysValue > 0 && (result.count == 0 || Math.abs(year - result.count) <= 1))
                    result.sortOrder = Math.max(result.sortOrder, daysValue);
            }
        }
        boolean hasCategories = false;
        // Every entry, paused or not, becomes a Candidate.
        for (ConfigState item : group) {
            Candidate entry = new Candidate();
            entry.id = item.retryCount;
            entry.setId(item.source.streamId);
            entry.setSource(item.source.sourceName);
            entry.displayTitle = item.source.displayTitle;
            entry.label = (String) item.target.items;
            entry.quality = item.target.primary == null ? "" : (String) item.target.primary;
            entry.subtitled = item.target.loaded;
            entry.title = item.source.title;
            entry.sortName = item.source.sortName;
            result.items.add(entry);
            // sortKey is the first valid URL, trimmed. query takes the first rating and is
            // replaced while it is still empty or "0".
            if (result.sortKey.isEmpty() && AppUtil.isUsableUrl(item.source.url))
                result.sortKey = item.source.url.trim();
            if (result.query.isEmpty() || result.query.equals("0")) result.query = item.source.rating;
            // Only flagged ids contribute, and only their non-paused entries unless every entry is
            // paused.
            if (Boolean.TRUE.equals(flaggedIds.get(item.retryCount)) && (allPaused || !item.paused))
                result.timestamp = Math.max(result.timestamp, item.source.timestamp);
            String title = item.source.title;
            MediaType2 type = item.mediaType;
            // Title tags are computed once per media type and title and stored in
            // GenreTags.categoryCache.
            String cacheKey = type + "|" + (title == null ? "" : title);
            Set<String> mapped = (Set<String>) GenreTags.categoryCache.get(cacheKey);
            if (mapped == null) {
                HashSet<String> tags = new HashSet<>();
                if (title == null) title = "";
                String upper = TitleParser.stripDiacritics(TitleParser.normalizeTitle(title)).toUpperCase(Locale.ROOT);
                boolean suppressed = false;
                for (String part : GenreTags.separators.split(upper)) {
                    String stripped = GenreTags.nonTagChars.matcher(part).replaceAll(" ");
                    // Each piece is padded with spaces so that contains(" WORD ") matches whole
                    // words only.
                    String padded = " " + GenreTags.whitespace.matcher(stripped).replaceAll(" ").trim() + " ";
                    if (padded.trim().isEmpty()) continue;
                    String tag;
                    // STAR forms map to "Disney+" except "STAR TREK". For series, " MAX " gives
                    // "Max" and any other word starting with "STAR" gives "Outros". The rule
                    // tables run only while no tag is set, and the first matching rule wins.
                    if ((padded.contains(" STAR+") || padded.contains(" STAR ") || padded.contains(" STARPLUS "))
                            && !padded.contains(" STAR TREK")) {
                        tag = "Disney+";
                    } else if (type == MediaType2.SERIE) {
                        if (padded.contains(" MAX ")) tag = "Max";
                        else if (padded.contains(" STAR")) tag = "Outros";
                        else tag = null;
                    } else {
                        tag = null;
                    }
                    String[][] rules = type == MediaType2.SERIE ? GenreTags.streamingTable : GenreTags.genreTable;
                    for (String[] rule : rules) {
                        if (tag != null) break;
                        if (padded.contains(rule[0])) tag = rule[1];
                    }
                    // A movie name holding a standalone 20xx year counts as a release
                    if ((tag == null || tag.isEmpty()) && type == MediaType2.FILME) {
                        // Scans for a space, "20", two digits and then a space. " FILMES 2023 "
                        // matches at the space before 2023, while " 20231 " fails because the
                        // sixth character is a digit.
                        for (int i = 0; i + 6 <= padded.length(); i++) {
                            if (padded.charAt(i) == ' ' && padded.charAt(i + 1) == '2' && padded.charAt(i + 2) == '0'
                                    && Character.isDigit(padded.charAt(i + 3)) && Character.isDigit(padded.charAt(i + 4))) {
                                int end = i + 5;
                                if (end == padded.length() || padded.charAt(end) == ' ') {
                                    tag = "Lançamentos";
                                    break;
                                }
                            }
                        }
                    }
                    if (tag != null) {
                        // An empty tag from a rule drops this piece and stops "Outros" from being
                        // added as the default for the whole title.
                        if (tag.isEmpty()) {
                            suppressed = true;
                            continue;
                        }
                        tags.add(tag);
                    }
                }
                if (tags.isEmpty() && !suppressed) tags.add("Outros");
                mapped = Collections.unmodifiableSet(tags);
                GenreTags.categoryCache.put(cacheKey, mapped);
            }
            result.sortedKeys.addAll(mapped);
            // hasCategories is set only by real categories, not by the fallback, release, studio
            // or ignored tags.
            for (String key : mapped)
                if (!key.equals("Outros") && !key.equals("Lançamentos") && !key.equals("Outras produtoras") && !GenreTags.ignoredTags.contains(key))
                    hasCategories = true;
        }
        // A title-derived "Lançamentos" is removed here; the release tag is decided only by the
        // recency check below.
        result.sortedKeys.remove("Lançamentos");
        Set<String> selectedSet = null;
        boolean modified = false;
        for (ConfigState item : group) {
            String raw = item.source.genres;
            Set<String> set;
            if (raw != null && !raw.isEmpty()) {
                // Raw genre strings are parsed and interned once per media type and text. The
                // cache stops growing at 20000 entries, after which genres are parsed on every
                // call.
                String cacheKey = item.mediaType + "|" + raw;
                set = (Set<String>) GenreTags.auxCache.get(cacheKey);
                if (set == null) {
                    set = GenreTags.internSet(GenreTags.parseGenres(raw));
                    if (GenreTags.auxCache.size() < 20000)
                        GenreTags.auxCache.put(cacheKey, set);
                }
            } else {
                set = Collections.<String>emptySet();
            }
            // The union is built copy-on-write. The first non-empty set is reused as it is and
            // copied only when a second, different set arrives, and the identity check skips
            // repeats of the same interned instance.
            if (set.isEmpty() || set == selectedSet) continue;
            if (selectedSet == null) selectedSet = set;
            else {
                if (!modified) {
                    modified = true;
                    selectedSet = new HashSet<String>(selectedSet);
                }
                selectedSet.addAll(set);
            }
        }
        if (selectedSet != null)
            result.selectedIds = modified ? GenreTags.internSet(selectedSet) : selectedSet;
        // Genres become tags only when the titles gave no real category; otherwise only
        // "Documentários" is carried over.
        if (!hasCategories && selectedSet != null) result.sortedKeys.addAll(selectedSet);
        else if (selectedSet != null && selectedSet.contains("Documentários")) result.sortedKeys.add("Documentários");
        // An adult first entry replaces every tag with "Adultos" and returns before the language,
        // universe, release and news steps.
        if (oldest.enabled) {
            result.sortedKeys.clear();
            result.sortedKeys.add("Adultos");
            result.adult = true;
            return result;
        }
        String[][] countryRules = TeamClassifier.nationalities;
        if (!result.sortedKeys.contains("Adultos")) {
            // For novelas, the language comes from the first candidate title with a non-empty
            // classifier category, then from the result name, then from the first candidate
            // sortName that yields one.
            if (result.sortedKeys.contains("Novelas") || result.sortedKeys.contains("Turcas e Mexicanas")) {
                for (Candidate entry : result.items) {
                    String category = TeamClassifier.getOrCreate(entry.title, nationalityCache).category;
                    if (!category.isEmpty()) {
                        result.language = category;
                        break;
                    }
                }
                if (result.language.isEmpty()) result.language = TeamClassifier.nationalityOf(result.name);
                for (int i = 0; result.language.isEmpty() && i < result.items.size(); i++)
                    result.language = TeamClassifier.nationalityOf(result.items.get(i).sortName);
            }
            String universe = "";
            String prefix = null;
            // The universe is the first candidate's classifier universe. Otherwise it is the
            // name-derived prefix, computed only once, or else that candidate's fallback; the loop
            // stops at the first non-empty value.
            for (Candidate candidate : result.items) {
                TitleCategory category = TeamClassifier.getOrCreate(candidate.title, nationalityCache);
                universe = category.universe;
                if (universe.isEmpty() && prefix == null)
                    prefix = TeamClassifier.universeOf(TeamClassifier.normalize(result.name));
                String namePrefix = prefix == null ? "" : prefix;
                if (universe.isEmpty()) universe = namePrefix.isEmpty() ? category.collection : namePrefix;
                if (!universe.isEmpty()) break;
            }
            if (universe.isEmpty() && result.items.isEmpty()) {
                String name = result.name;
                String input = TeamClassifier.normalize("");
                String[][] rules = TeamClassifier.nationalities;
                for (int i = 0; ; i++) {
                    if (i >= 10) {
                        if (input.contains(" NOVELA")) TeamClassifier.brazilPattern.matcher(input).find();
                        break;
                    }
                    if (input.contains(rules[i][0])) break;
                }
                String prefixed = input.contains(" MARVEL ") && !input.contains(" DC ") ? "Marvel" : input.contains(" DC ") && !input.contains(" MARVEL ") ? "DC" : "";
                String detected = TeamClassifier.universeOf(TeamClassifier.normalize(name));
                universe = !prefixed.isEmpty() ? prefixed : (!detected.isEmpty() ? detected : "");
            }
            result.country = universe;
        }
        // latestTime in seconds is converted to whole days for MediaUtils2.isRecent.
        if (MediaUtils2.isRecent(result.hasMore, result.sortOrder, result.count, (int) (latestTime / 86400L)))
            result.sortedKeys.add("Lançamentos");
        for (Candidate item : result.items) {
            if (item.subtitled) result.sortedKeys.add("Legendados");
            if (item.label.contains("4K")) result.sortedKeys.add("4K");
        }
        // "Outros" is dropped once any other tag that is not ignored is present.
        if (result.sortedKeys.contains("Outros"))
            for (String key : result.sortedKeys)
                if (!key.equals("Outros") && !GenreTags.ignoredTags.contains(key)) {
                    result.sortedKeys.remove("Outros");
                    break;
                }
        // Adds "Novidades nas listas" when the flagged timestamp is within 30 days of latestTime.
        if (result.timestamp > 0 && result.timestamp >= this.latestTime - 30 * 86400L)
            result.sortedKeys.add("Novidades nas listas");
        // Ensures every result has at least one tag.
        if (result.sortedKeys.isEmpty()) result.sortedKeys.add("Outros");
        return result;
    }
}
