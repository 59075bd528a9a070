/*
 * Builds capped, de-duplicated lists of FilterState items from MediaSection lists, and parses a few
 * related string formats. selectFeaturedItems, collectFromCategories and buildItemList read only
 * non-hidden sections whose title matches exactly. They drop any item whose sortedKeys contain
 * "Adultos" and de-duplicate on ProgressStore.cacheKey in a HashSet they own, so a caller's seen
 * set is never changed. parseEntries keeps only JSON entries whose link passes parseTitleId or
 * MediaUtils2.parseChannelUrl; sha1Prefix and toJsonString are independent helpers.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class ContentListHelper {
    /**
     * Order matters in these lists: collectFromCategories visits titles in list order, so earlier
     * titles fill the limit first.
     */
    public static final List basicCategories = Arrays.asList("Top 10 nas suas listas", "Novidades nas listas");
    public static final List extendedCategories = Arrays.asList("Top 10 nas suas listas", "Novidades nas listas", "4K", "Lançamentos");
    public static final List seriesCategories = Arrays.asList("Top 10 nas suas listas", "Novidades nas listas", "Séries novas");

    // Alternates between the "Lançamentos" and "Séries novas" sections, skipping adult and duplicate items.
    public static ArrayList selectFeaturedItems(List sections) {
        ArrayList releases = new ArrayList();
        ArrayList newSeries = new ArrayList();
        // Sections sharing a title are concatenated in list order.
        for (MediaSection section : (List<MediaSection>) sections) {
            if (!section.hidden) {
                String title = section.title;
                List items = section.items;
                if (title.equals("Lan\u00e7amentos")) {
                    releases.addAll(items);
                } else if (title.equals("S\u00e9ries novas")) {
                    newSeries.addAll(items);
                }
            }
        }
        // One key set spans both lists, so an item present in both sections is taken once, on
        // whichever turn reaches it first.
        HashSet seen = new HashSet();
        int[] indices = new int[]{0, 0};
        List sources = Arrays.asList(releases, newSeries);
        ArrayList result = new ArrayList();
        // Counts consecutive turns that found nothing. Turns alternate and a pick resets the
        // count, so reaching 2 means both lists are exhausted; one exhausted list alone never
        // stops the loop.
        int emptyRounds = 0;
        int listIndex = 0;
        // Example: releases [A, B] and newSeries [C] give turns A, C, B, then two empty turns,
        // returning [A, C, B].
        while (result.size() < 60 && emptyRounds < 2) {
            List source = (List) sources.get(listIndex);
            FilterState pick = null;
            // The index advances even past rejected candidates, so nothing is examined twice.
            while (indices[listIndex] < source.size()) {
                FilterState candidate = (FilterState) source.get(indices[listIndex]++);
                if (!candidate.sortedKeys.contains("Adultos") && seen.add(ProgressStore.cacheKey(candidate))) {
                    pick = candidate;
                    break;
                }
            }
            if (pick == null) {
                emptyRounds++;
            } else {
                result.add(pick);
                emptyRounds = 0;
            }
            listIndex ^= 1;
        }
        return result;
    }
    public static String parseTitleId(String link) {
        // Requires the exact prefix plus at least one more character.
        if (link != null && link.startsWith("telatvfilmes://titulo/") && link.length() != "telatvfilmes://titulo/".length()) {
            try {
                String id = URLDecoder.decode(link.substring("telatvfilmes://titulo/".length()), "UTF-8");
                return id.isEmpty() ? null : id;
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * Walks the categories in order and, for each, every matching section, taking items of the
     * given type (any type when type is null). The limit is checked before each item, so a limit
     * of 0 returns an empty list.
     */
    public static ArrayList collectFromCategories(List sections, List categories, MediaType2 type, HashSet seen, int limit) {
        ArrayList result = new ArrayList();
        HashSet seenCopy = new HashSet(seen);
        for (String category : (List<String>) categories) {
            for (MediaSection section : (List<MediaSection>) sections) {
                if (!section.hidden && section.title.equals(category)) {
                    for (FilterState channel : (List<FilterState>) section.items) {
                        if (result.size() >= limit) {
                            return result;
                        }
                        if (type == null || channel.type == type) {
                            if (!channel.sortedKeys.contains("Adultos") && seenCopy.add(ProgressStore.cacheKey(channel))) {
                                result.add(channel);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * Takes channels whose type equals type exactly, up to 60, then fills the remaining room from
     * category sections. For example, 45 direct matches leave a limit of 15, and seenCopy is
     * passed on so those 45 are not repeated.
     */
    public static ArrayList buildItemList(List channels, List sections, List categories, MediaType2 type, HashSet seen) {
        ArrayList result = new ArrayList();
        HashSet seenCopy = new HashSet(seen);
        for (FilterState channel : (List<FilterState>) channels) {
            if (result.size() >= 60) {
                return result;
            }
            if (channel.type == type && !channel.sortedKeys.contains("Adultos") && seenCopy.add(ProgressStore.cacheKey(channel))) {
                result.add(channel);
            }
        }
        result.addAll(collectFromCategories(sections, categories, type, seenCopy, 60 - result.size()));
        return result;
    }
    /**
     * Returns the first 8 bytes of the UTF-8 SHA-1 digest as 16 lowercase hex characters.
     */
    public static String sha1Prefix(String input) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < 8; k++) {
                // Masking with 255 stops sign extension, so a byte of -1 prints as "ff".
                builder.append(String.format("%02x", hash[k] & 255));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Input that is not a top-level JSON array gives an empty list.
     */
    public static ArrayList parseEntries(String json) {
        ArrayList entries = new ArrayList();
        try {
            JsonReader jsonReader = new JsonReader(new StringReader(json));
            if (!jsonReader.isBeginArray()) {
                return entries;
            }
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                if (!jsonReader.isBeginObject()) {
                    jsonReader.skipValue();
                } else {
                    ParsedEntry entry = new ParsedEntry();
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String key = jsonReader.nextName();
                        // Nested values are skipped. Primitive values are stored as strings under
                        // one-letter keys, and unknown keys and null strings are ignored.
                        if (!jsonReader.isPrimitiveValue()) {
                            jsonReader.skipValue();
                        } else {
                            String value = jsonReader.nextValueString();
                            if (value != null) {
                                switch (key) {
                                    case "c":
                                        entry.meta = value;
                                        continue;
                                    case "i":
                                        entry.imageUrl = value;
                                        continue;
                                    case "l":
                                        entry.link = value;
                                        continue;
                                    case "m":
                                        entry.mediaType = value;
                                        continue;
                                    case "p":
                                        entry.posterUrl = value;
                                        continue;
                                    case "t":
                                        entry.title = value;
                                        continue;
                                    case "u":
                                        entry.url = value;
                                        continue;
                                    case "v":
                                        entry.video = value;
                                        continue;
                                }
                            }
                        }
                    }
                    jsonReader.endObject();
                    // The cache holds no key or hashes: the key is the id in the link and the
                    // hashes are those of the image addresses, as the cards were built.
                    String titleId = parseTitleId(entry.link);
                    entry.key = titleId != null ? titleId : String.valueOf(MediaUtils2.parseChannelUrl(entry.link));
                    entry.imageHash = entry.imageUrl.isEmpty() ? "" : MediaUtils2.hashKey(entry.imageUrl);
                    entry.posterHash = entry.posterUrl.isEmpty() ? "" : MediaUtils2.hashKey(entry.posterUrl);
                    // Drops entries with an empty title or a link that parses neither as a title
                    // id nor as a channel URL.
                    if (!entry.title.isEmpty() && (parseTitleId(entry.link) != null || MediaUtils2.parseChannelUrl(entry.link) != null)) {
                        entries.add(entry);
                    }
                }
            }
            jsonReader.endArray();
            return entries;
        } catch (IOException | RuntimeException e) {
            return new ArrayList();
        }
    }
    public static String toJsonString(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '\"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('\"').toString();
    }
}
