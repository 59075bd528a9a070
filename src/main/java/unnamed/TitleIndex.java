/*
 * Indexes a list of titles by several derived keys and resolves a raw title to a SearchEntry. The
 * list constructor cleans each title and records its positions under three keys, then collects the
 * distinct original titles for each alias into candidates. The String constructor creates empty
 * maps and only records a preferred group. search tries a fixed sequence of strategies over byKey,
 * byFirstWord and candidates and returns at the first that applies. When a one- or two-word prefix
 * of the title is an alias, search recurses on the rest of the title.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TitleIndex {
    /**
     * Cleaned title to the positions of every original title that cleans to it; titles that clean
     * alike keep all their positions.
     */
    public final HashMap byNormalized = new HashMap();
    /**
     * Looked up by search with the raw title and with the canonical content key; an
     * EpgGuide.EMPTY_CHANNEL value there stops the search with null.
     */
    public final HashMap byFirstWord = new HashMap();
    /**
     * Looked up by search with the raw title, with one- and two-word prefixes and with the content
     * key; a non-empty value serves as an alias or as the key half of a candidates lookup.
     */
    public final HashMap byKey = new HashMap();
    /**
     * Read through findByPair with keys of the form "contentKey|group"; the list constructor fills
     * it per alias with the distinct original titles.
     */
    public final HashMap candidates = new HashMap();
    // A ConcurrentHashMap when built from a group, the cleaned titles when built from a list.
    public final Serializable normalized;
    // The preferred group when built from a String, a copy of the titles when built from a list.
    public final Serializable originals;

    /**
     * Creates an index with empty maps whose preferred group search reads when a title carries no
     * group of its own.
     */
    public TitleIndex(String preferredGroup) {
        this.normalized = new ConcurrentHashMap();
        this.originals = preferredGroup;
    }

    /**
     * Appends position to the list under key and creates the list on first use, so a key seen at
     * positions 0 and 3 maps to [0, 3].
     */
    public static void addIndex(HashMap target, String key, int position) {
        List positions = (List) target.get(key);
        if (positions == null) {
            positions = new ArrayList();
            target.put(key, positions);
        }
        positions.add(position);
    }

    /**
     * Joins both parts with a bar, so ("abc", "") looks up "abc|". A missing entry and the
     * EMPTY_CHANNEL sentinel both come back as null.
     */
    public SearchEntry findByPair(String contentKey, String displayGroup) {
        SearchEntry value = (SearchEntry) this.candidates.get(contentKey + "|" + displayGroup);
        return value == EpgGuide.EMPTY_CHANNEL ? null : value;
    }

    /**
     * Returns the first strategy's hit, or null when none matches; an empty title gives null at
     * once.
     */
    public SearchEntry search(String rawTitle) {
        if (rawTitle.isEmpty()) {
            return null;
        }
        HashSet<String> groups = new HashSet<String>();
        // canonicalizeWords fills groups with the groups it finds in the title and returns the
        // remaining content key. That key is used further down only when exactly one group was
        // found.
        String contentKey = EpgGuide.canonicalizeWords(rawTitle, groups);
        if (groups.isEmpty()) {
            String mapped = (String) this.byKey.get(rawTitle);
            // Once the raw title maps to a key, this branch's result is final even when null:
            // preferred group first, then no group, then "SP".
            if (mapped != null && !mapped.isEmpty()) {
                SearchEntry found = null;
                String preferredGroup = (String) this.originals;
                if (!preferredGroup.isEmpty()) {
                    found = this.findByPair(mapped, preferredGroup);
                }
                if (found != null) {
                    return found;
                }
                found = this.findByPair(mapped, "");
                if (found != null) {
                    return found;
                }
                return this.findByPair(mapped, "SP");
            }
        }
        // An exact hit on the raw title wins, and the sentinel short-circuits to null without
        // trying the word splits below.
        SearchEntry exact = (SearchEntry) this.byFirstWord.get(rawTitle);
        if (exact != null) {
            return exact == EpgGuide.EMPTY_CHANNEL ? null : exact;
        }
        String[] words = rawTitle.split(" ");
        // Tries the first word and then the first two words as an alias, as long as at least one
        // word remains. For "A B C" that gives "A" with rest "B C", then "A B" with rest "C".
        for (int take = 1; take <= 2 && take < words.length; ++take) {
            StringBuilder prefixBuilder = new StringBuilder();
            int p = 0;
            while (p < take) {
                prefixBuilder.append(p > 0 ? " " : "").append(words[p]);
                ++p;
            }
            String alias = (String) this.byKey.get(prefixBuilder.toString());
            if (alias == null || alias.isEmpty()) continue;
            StringBuilder rest = new StringBuilder();
            int r = take;
            while (r < words.length) {
                rest.append(r > take ? " " : "").append(words[r]);
                ++r;
            }
            // The recursive call works on a strictly shorter string, so recursion ends. Its result
            // is kept only if its value equals the alias the prefix named.
            SearchEntry crossGroup = this.search(rest.toString());
            if (crossGroup == null || !alias.equals(crossGroup.value)) continue;
            return crossGroup;
        }
        // Falls back to the content key only when the title held exactly one group, because that
        // group selects the candidate.
        if (groups.size() == 1 && !contentKey.isEmpty()) {
            SearchEntry basic = (SearchEntry) this.byFirstWord.get(contentKey);
            // Accepts the direct entry only if it has a group and that group is the one found in
            // the title.
            if (!(basic == null || basic == EpgGuide.EMPTY_CHANNEL || basic.group.isEmpty() || !groups.contains(basic.group))) {
                return basic;
            }
            String keyed = (String) this.byKey.get(contentKey);
            if (keyed != null && !keyed.isEmpty()) {
                return this.findByPair(keyed, groups.iterator().next());
            }
        }
        return null;
    }

    /**
     * Copies the titles and fills the indexes in one pass, then derives candidates from
     * byFirstWord. All positions refer to the copy kept in originals.
     */
    public TitleIndex(List list) {
        this.originals = new ArrayList(list);
        this.normalized = new String[((ArrayList) this.originals).size()];
        for (int index = 0; index < ((ArrayList) this.originals).size(); index++) {
            String raw = (String) ((ArrayList) this.originals).get(index);
            String normalizedTitle = ChannelNameUtils.cleanName(raw);
            ((String[]) this.normalized)[index] = normalizedTitle;
            TitleIndex.addIndex(this.byNormalized, normalizedTitle, index);
            TitleIndex.addIndex(this.byKey, ChannelNameUtils.removeSpaces(normalizedTitle), index);
            String prefix = ChannelNameUtils.matchChannelAlias(normalizedTitle);
            // Titles without an alias prefix, or rejected by isBlockedChannel, stay out of
            // byFirstWord and so never reach candidates.
            if (prefix.isEmpty() || ChannelNameUtils.isBlockedChannel(raw, normalizedTitle, prefix)) continue;
            TitleIndex.addIndex(this.byFirstWord, prefix, index);
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.byFirstWord.entrySet()) {
            // The LinkedHashSet drops repeated titles but keeps first-seen order, so each alias
            // lists every distinct title once, in input order.
            LinkedHashSet<String> names = new LinkedHashSet<String>();
            for (int i : (List<Integer>) entry.getValue()) {
                names.add((String) ((ArrayList) this.originals).get(i));
            }
            this.candidates.put((String) entry.getKey(), Collections.unmodifiableList(new ArrayList(names)));
        }
    }
}
