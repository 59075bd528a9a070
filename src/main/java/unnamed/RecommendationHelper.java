/*
 * Ranks candidate FilterState objects by how closely their labels match a source FilterState and
 * returns up to 40 of them. Fixed tables divide labels into streaming services, categories and
 * genres, where a genre is any label found in neither set. collectGenres builds the source's genre
 * set, and recommend compares each candidate's genres against it as a bitmask of known genres.
 * Candidates that pass the filters get a points score, scaled by 100 and topped up with a rating
 * read from their query. The candidates are then sorted and the list is cut at 40.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public abstract class RecommendationHelper {
    /**
     * Labels counted as services. They are never genres, and recommend keeps only these when it
     * builds the source's service set.
     */
    public static final HashSet streamingServices;

    /**
     * Each genre's position in this array picks its bit in genreBit. With nine entries the bits
     * run from 1 to 256, so a mask fits in an int.
     */
    public static final String[] genreNames;

    static {
        String[] service = {"Netflix", "Globoplay", "Max", "Disney+", "Star+", "Paramount+", "Prime Video", "Apple TV+", "Discovery+", "SBT+", "Claro Video", "DirecTV", "AMC+", "Pluto TV", "Lionsgate", "Brasil Paralelo", "Outras produtoras"};
        streamingServices = new HashSet(Arrays.asList(service));
        genreNames = new String[]{"Animes", "Documentários", "Reality shows", "Doramas", "Novelas", "Turcas e Mexicanas", "Religiosos", "Esportes", "Curtas"};
        String[] category = {"Lançamentos", "Novidades nas listas", "Legendados", "4K", "Outros", "Adultos", "Em alta", "Oscar", "Coleções", "Filmes de TV", "Clássicos", "Nacionais"};
        categoryNames = new HashSet(Arrays.asList(category));
    }

    /**
     * Assigned in the static block above even though it is declared after it. Together with
     * streamingServices it defines which labels are not genres.
     */
    public static final HashSet categoryNames;

    /**
     * Scans genreNames in order and returns the bit for the matching position, or 0 when there is
     * no match. For example "Doramas" sits at index 3 and yields 1 << 3 = 8, while any unlisted
     * genre yields 0.
     */
    public static int genreBit(final String s) {
        int i = 0;
        while (true) {
            String[] strArr = genreNames;
            if (i >= strArr.length) {
                return 0;
            }
            if (strArr[i].equals(s)) {
                return 1 << i;
            }
            i++;
        }
    }

    /**
     * A label counts as a genre only when it is neither a service nor a category. This includes
     * the free-form genres that have no bit in genreNames.
     */
    public static boolean isUnknownLabel(final String s) {
        return !streamingServices.contains(s) && !categoryNames.contains(s);
    }

    /**
     * Returns the shared immutable empty list when the source or the candidate collection is null,
     * or when the source has no genre labels at all. extraLabels may be null.
     */
    public static List recommend(final FilterState filterState, final HashSet extraLabels, final Collection candidates) {
        if (filterState == null || candidates == null) {
            return Collections.EMPTY_LIST;
        }
        final HashSet sourceGenres = collectGenres(filterState, extraLabels);
        if (sourceGenres.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        // Builds the source's mask of known genres. It also counts genres that have no bit,
        // leaving out the family label because that label is tracked separately through
        // wantsFamily.
        final Iterator iterator = sourceGenres.iterator();
        int genreMask = 0;
        int otherGenreCount = 0;
        while (iterator.hasNext()) {
            final String label = (String) iterator.next();
            genreMask |= genreBit(label);
            if (genreBit(label) == 0 && !label.equals("Animação e Família")) {
                ++otherGenreCount;
            }
        }
        final boolean wantsFamily = sourceGenres.contains("Animação e Família");
        final TreeSet sortedKeys = filterState.sortedKeys;
        // Set to 1 when the national label appears in either of the source's label collections.
        // Later it adds 3 points to candidates that carry the same label.
        final int wantsNational = (sortedKeys.contains("Nacionais") || filterState.selectedIds.contains("Nacionais")) ? 1 : 0;
        // Union of both source label collections, narrowed to streaming services only.
        final HashSet<String> sourceServices = new HashSet<String>((Collection<? extends String>) sortedKeys);
        sourceServices.addAll(filterState.selectedIds);
        sourceServices.retainAll(RecommendationHelper.streamingServices);
        final boolean isAdult = sortedKeys.contains("Adultos");
        final String genre = filterState.genre;
        final ArrayList scored = new ArrayList();
        for (final FilterState selectedStage : (Collection<FilterState>) candidates) {
            // Skips null entries, the source object itself, and candidates of a different type. It
            // also skips candidates whose adult flag differs and candidates with the same
            // non-empty genre whose counts are equal or where either count is 0.
            if (selectedStage == null || selectedStage == filterState || selectedStage.type != filterState.type || (genre != null && !genre.isEmpty() && genre.equals(selectedStage.genre) && (selectedStage.count == filterState.count || selectedStage.count == 0 || filterState.count == 0)) || selectedStage.sortedKeys.contains("Adultos") != isAdult) {
                continue;
            }

            final boolean hasAnimeId = selectedStage.selectedIds.contains("Animes");
            final TreeSet candidateKeys = selectedStage.sortedKeys;
            final boolean isAnime = hasAnimeId || candidateKeys.contains("Animes");
            boolean hasFamily = false;
            int candidateMask = 0;
            int candidateOtherCount = 0;
            int sharedOtherCount = 0;
            int sharedCount = 0;
            int labelCount = 0;
            // Pass 0 reads selectedIds and pass 1 reads sortedKeys. A label present in both is
            // counted only once because pass 1 skips labels already in selectedIds.
            for (int pass = 0; pass < 2; ++pass) {
                final Collection labels = (pass == 0) ? selectedStage.selectedIds : candidateKeys;
                for (final String label : (Iterable<String>) labels) {
                    // Only genre labels are counted. On anime candidates the family label is
                    // ignored, which mirrors collectGenres dropping it when "Animes" is present.
                    if (isUnknownLabel(label) && ((pass != 1 || !selectedStage.selectedIds.contains(label)) && (!isAnime || !label.equals("Animação e Família")))) {
                        ++labelCount;
                        final boolean isShared = sourceGenres.contains(label);
                        final boolean isFamily = label.equals("Animação e Família");
                        if (isShared) {
                            ++sharedCount;
                        }
                        final int bit = genreBit(label);
                        candidateMask |= bit;
                        if (bit == 0 && !isFamily) {
                            ++candidateOtherCount;
                            if (isShared) {
                                ++sharedOtherCount;
                            }
                        }
                        if (!isFamily) {
                            continue;
                        }
                        hasFamily = true;
                    }
                }
            }
            // The set of known genres must match the source exactly, and so must the presence of
            // the family label. A candidate with one extra or one missing listed genre is dropped.
            if (candidateMask != genreMask || hasFamily != wantsFamily) {
                continue;
            }
            final boolean hasSpecificGenre = genreMask != 0 || wantsFamily;
            final int size = sourceGenres.size();
            // Every candidate must share at least one genre. If the source has a known genre or
            // family, and both sides also have other genres, at least one of those others must be
            // shared. Otherwise the candidate must share at least min(2, source genre count)
            // labels, so a one-genre source needs one shared label.
            if (sharedCount == 0 || (hasSpecificGenre && (otherGenreCount != 0 && candidateOtherCount != 0 && sharedOtherCount <= 0)) || (!hasSpecificGenre && sharedCount < Math.min(2, size))) {
                continue;
            }
            // Looks for a shared service in the candidate's sortedKeys first. selectedIds are
            // searched only when that fails and the source actually has services.
            final Iterator keyIterator = candidateKeys.iterator();
            boolean sharesService = false;
            while (true) {
                if (keyIterator.hasNext()) {
                    if (sourceServices.contains((String) keyIterator.next())) {
                        sharesService = true;
                        break;
                    }
                    continue;
                }
                break;
            }
            boolean sharesAnyService = sharesService;
            if (!sharesService && !sourceServices.isEmpty()) {
                final Iterator idIterator = selectedStage.selectedIds.iterator();
                while (true) {
                    sharesAnyService = sharesService;
                    if (!idIterator.hasNext()) {
                        break;
                    }
                    if (sourceServices.contains((String) idIterator.next())) {
                        sharesAnyService = true;
                        break;
                    }
                }
            }
            // Shared labels add to the score, unshared ones subtract from it
            int score = sharedCount * 10 + (labelCount - sharedCount) * -4 + (sharesAnyService ? 3 : 0);
            if (wantsNational != 0 && (candidateKeys.contains("Nacionais") || selectedStage.selectedIds.contains("Nacionais"))) {
                score += 3;
            }
            final int count = filterState.count;
            if (count > 0 && selectedStage.count > 0 && Math.abs(count - selectedStage.count) <= 3) {
                score += 2;
            }
            if (!filterState.language.isEmpty() && !selectedStage.language.isEmpty()) {
                score += (filterState.language.equals(selectedStage.language) ? 8 : -4);
            }
            // Worked example: 2 shared labels out of 3 plus a shared service gives 20 - 4 + 3 =
            // 19. A national match adds 3, counts within 3 of each other add 2, and equal
            // non-empty languages add 8 (different ones subtract 4). Only totals above 0 are kept.
            if (score <= 0) {
                continue;
            }
            // Scaling by 100 means a rating bonus of at most 100 can only reorder candidates with
            // equal points. At most it ties a candidate one point higher.
            final int baseScore = score * 100;
            final String query = selectedStage.query;
            // A rating between 0 and 10 adds up to 100 on top of the scaled score
            int ratingBonus = 0;
            // A rating in (0, 10] leaves the labeled blocks with its bonus, such as "7,5" read as
            // 7.5 giving 75. Values out of range, unparseable text and a missing query all end
            // with a bonus of 0.
            rated: {
                unrated: {
                    if (query != null && !query.isEmpty()) {
                        try {
                            final double rating = Double.parseDouble(query.replace(',', '.'));
                            if (rating > 0.0 && rating <= 10.0) {
                                ratingBonus = (int) Math.round(rating * 10.0);
                                break rated;
                            }
                            break unrated;
                        }
                        catch (final NumberFormatException ex) {}
                    }
                    ratingBonus = 0;
                }
            }
            scored.add(new IndexedItem(selectedStage, baseScore + ratingBonus));
        }
        // Sorted with SortComparator2. Each IndexedItem pairs a candidate with its combined score.
        Collections.sort((List<Object>) scored, (Comparator<? super Object>) new SortComparator2(27));
        final ArrayList result = new ArrayList();
        // Copies at most the first 40 sorted candidates, unwrapped from their IndexedItem.
        for (int i = 0; i < scored.size() && result.size() < 40; ++i) {
            result.add(((IndexedItem) scored.get(i)).item);
        }
        return result;
    }

    /**
     * Gathers genre labels from selectedIds, then sortedKeys, then extraLabels when it is not
     * null. The HashSet merges duplicates. filterState must not be null.
     */
    public static HashSet collectGenres(final FilterState filterState, final HashSet extraLabels) {
        final HashSet<String> labels = new HashSet<String>();
        final Iterator iterator = filterState.selectedIds.iterator();
        while (iterator.hasNext()) {
            final String label = (String) iterator.next();
            if (isUnknownLabel(label)) {
                labels.add(label);
            }
        }
        final Iterator keyIterator = filterState.sortedKeys.iterator();
        while (keyIterator.hasNext()) {
            final String label = (String) keyIterator.next();
            if (isUnknownLabel(label)) {
                labels.add(label);
            }
        }
        if (extraLabels != null) {
            final Iterator extraIterator = extraLabels.iterator();
            while (extraIterator.hasNext()) {
                final String label = (String) extraIterator.next();
                if (isUnknownLabel(label)) {
                    labels.add(label);
                }
            }
        }
        // Anime sources lose the family label, so it never counts as a shared or required genre
        // for them.
        if (labels.contains("Animes")) {
            labels.remove("Animação e Família");
        }
        return labels;
    }
}
