/*
 * Assembles home-screen rows of FilterState items as MediaSection objects. Fixed name lists set
 * the order in which candidate sections are tried. Filtering drops items tagged "Adultos" and caps
 * each row. buildHomeSections also removes items already shown in an earlier accepted row,
 * comparing them by ProgressStore.cacheKey. interleave and isWithinRankWindow are small helpers
 * for merging lists and testing rank movement.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class HomeSections {
    public static final List allGenres = Arrays.asList("Lançamentos", "Novidades nas listas", "Em alta", "4K", "Netflix", "Prime Video", "Max", "Disney+", "Globoplay", "Paramount+", "Coleções", "Ação e Crime", "Comédia", "Suspense e Terror", "Drama", "Aventura e Fantasia", "Animação e Família", "Romance", "Nacionais", "Doramas", "Animes", "Novelas", "Turcas e Mexicanas", "Documentários", "Clássicos", "Filmes de TV", "Faroeste", "Natal", "Religiosos", "Shows e Musicais", "Reality shows", "Esportes", "Curtas", "Oscar");
    public static final List compactGenres = Arrays.asList("Lançamentos", "Novidades nas listas", "Em alta", "4K", "Netflix", "Prime Video", "Max", "Disney+", "Globoplay", "Paramount+", "Novelas", "Turcas e Mexicanas", "Doramas", "Animes", "Documentários", "Reality shows", "Coleções", "Ação e Crime", "Comédia", "Suspense e Terror", "Drama", "Aventura e Fantasia", "Animação e Família", "Romance", "Nacionais", "Clássicos", "Curtas", "Esportes");
    public static final List subtitleFilters = Arrays.asList("Legendados", "Outros");
    public static final List trendingSections = Arrays.asList("Em alta hoje", "Em alta esta semana", "Séries em alta", "Mais populares agora", "Mais bem avaliados", "Séries novas");
    public static final List topSections = Arrays.asList("Top 10 nas suas listas", "Séries novas");
    public static final List streamingServices = Arrays.asList("Netflix", "Prime Video", "Max", "Disney+", "Globoplay");
    public static final List popularGenres = Arrays.asList("Ação e Crime", "Comédia", "Suspense e Terror", "Animação e Família", "Nacionais", "Doramas");

    /**
     * A null list adds nothing, and a section is appended only if some item survives filtering.
     */
    public static void addSection(ArrayList arrayList, String str, List list, int maxItems) {
        if (list != null) {
            ArrayList filtered = new ArrayList();
            for (FilterState item : (List<FilterState>) list) {
                if (item.sortedKeys.contains("Adultos")) {
                    continue;
                }
                filtered.add(item);
                // The cap is checked after adding, so a maxItems of zero or less still keeps one
                // item.
                if (filtered.size() >= maxItems) {
                    break;
                }
            }
            if (!filtered.isEmpty()) {
                arrayList.add(new MediaSection(str, filtered, false));
            }
        }
    }

    /**
     * A null input returns null rather than an empty list.
     */
    public static ArrayList filterByType(List items, MediaType2 targetType) {
        if (items == null) {
            return null;
        }
        ArrayList filtered = new ArrayList();
        for (FilterState item : (List<FilterState>) items) {
            // Matches by reference, so only the identical MediaType2 instance passes.
            if (item.type == targetType) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public static ArrayList buildHomeSections(List sections, Map itemMap, int minItems) {
        // Sections are indexed by title, so a later duplicate title replaces an earlier one.
        HashMap sectionByName = new HashMap();
        for (MediaSection section : (List<MediaSection>) sections) {
            sectionByName.put(section.title, section);
        }
        // True when any list in itemMap is non-null and non-empty.
        boolean hasNonEmptyItems = false;
        for (List items : (Collection<List>) itemMap.values()) {
            hasNonEmptyItems |= items != null && !items.isEmpty();
        }
        HashSet seenNames = new HashSet();
        ArrayList result = new ArrayList();
        // The constant list is copied because Arrays.asList is fixed-size, and the branch below
        // appends to it.
        ArrayList<String> orderedNames = new ArrayList<>(hasNonEmptyItems ? trendingSections : topSections);
        // Only without item lists are the given sections added after the top names, in their own
        // order and skipping two names. With item lists, sections serve only as a fallback for
        // names already in the order.
        if (!hasNonEmptyItems) {
            for (MediaSection section : (List<MediaSection>) sections) {
                if (!orderedNames.contains(section.title)) {
                    String name = section.title;
                    if (!name.equals("Lançamentos") && !name.equals("Novidades nas listas")) {
                        orderedNames.add(name);
                    }
                }
            }
        }
        int limit;
        for (Object obj : orderedNames) {
            String sectionName = (String) obj;
            // A key present in itemMap wins even when its value is null. That name is then skipped
            // rather than falling back to the section of the same title.
            List sectionItems = itemMap.containsKey(sectionName)
                    ? (List) itemMap.get(sectionName)
                    : (sectionByName.containsKey(sectionName)
                            ? ((MediaSection) sectionByName.get(sectionName)).items
                            : null);
            if (sectionItems == null) {
                continue;
            }
            // Two names are capped at 10 items and every other name at 30.
            limit = 30;
            if (sectionName.equals("Em alta hoje") || sectionName.equals("Top 10 nas suas listas")) {
                limit = 10;
            }
            ArrayList sectionItemsFiltered = new ArrayList();
            HashSet bundleIds = new HashSet();
            for (Object obj2 : sectionItems) {
                FilterState item = (FilterState) obj2;
                // The cap is checked before filtering, so it counts kept items only.
                if (sectionItemsFiltered.size() >= limit) {
                    break;
                }
                String cacheKey = ProgressStore.cacheKey(item);
                // Skips items tagged "Adultos", items whose key an accepted earlier row already
                // used, and repeats within this row; bundleIds.add returns false on a repeat.
                if (item.sortedKeys.contains("Adultos") || seenNames.contains(cacheKey) || !bundleIds.add(cacheKey)) {
                    continue;
                }
                sectionItemsFiltered.add(item);
            }
            // Keys are marked seen only when the row is accepted. For example, with minItems 5, a
            // row of 3 unique items is dropped and those 3 items stay free for later rows.
            if (sectionItemsFiltered.size() >= minItems) {
                seenNames.addAll(bundleIds);
                result.add(new MediaSection(sectionName, sectionItemsFiltered, false));
            }
        }
        return result;
    }

    /**
     * Alternates items by position and stops at 20. For example, primary [p0, p1, p2] and
     * secondary [s0] give p0, s0, p1, p2.
     */
    public static ArrayList interleave(ArrayList primary, ArrayList secondary) {
        ArrayList merged = new ArrayList();
        int limit = 20;
        for (int i = 0; merged.size() < limit && (i < primary.size() || i < secondary.size()); i++) {
            if (i < primary.size()) {
                merged.add((FilterState) primary.get(i));
            }
            // The second size check stops a secondary item from pushing the list to 21.
            if (i < secondary.size() && merged.size() < limit) {
                merged.add((FilterState) secondary.get(i));
            }
        }
        return merged;
    }

    /**
     * Three section names always report false.
     */
    public static boolean isWithinRankWindow(int oldRank, int newRank, String str) {
        boolean isExcluded = str.equals("Lançamentos") || str.equals("Novidades nas listas") || str.equals("Séries novas");
        if (isExcluded) {
            return false;
        }
        // Non-positive ranks never count.
        if (oldRank <= 0 || newRank <= 0) {
            return false;
        }
        // The window runs from 2 places up to 30 places down. For example, old rank 5 to new rank
        // 3 passes with diff -2, new rank 2 fails with -3, and 1 to 31 passes with 30.
        int diff = newRank - oldRank;
        if (diff < -2 || diff > 30) {
            return false;
        }
        return true;
    }
}
