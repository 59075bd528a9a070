/*
 * A Comparator whose kind chooses between two orderings, and whose source object changes meaning
 * to match. Kind 0 sorts CategoryFilter objects by ChannelNames.CATEGORY_ORDER and then by position in a
 * name list. Every other kind sorts CategoryFilter objects by category rank, using source as a
 * HashMap cache of ranks. Ties within a category are broken by special title rules, then a natural
 * order on normalized titles, then selectedIndex.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class CategoryOrderComparator implements Comparator {
    /**
     * 0 selects the CategoryFilter-by-group ordering, where source must be an ArrayList. Any other value
     * selects the CategoryFilter ordering, where source must be a HashMap.
     */
    public final int kind;
    public final Object source;


    public CategoryOrderComparator(final Object source, final int kind) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Returns the position of a category in KNOWN_CATEGORIES, caching it per key in the
     * source map. Unlisted keys are mapped to a placeholder: "24H "-prefixed keys and "24 horas"
     * go to "#24H", country aliases go to "#PAISES", and everything else, including "4K", goes to
     * "Outros". A placeholder that is not in the list gives -1, and -1 is cached too.
     */
    public int categoryIndex(final String key) {
        final HashMap hashMap = (HashMap) this.source;
        Integer cached = (Integer) hashMap.get(key);
        if (cached == null) {
            final List outputCategoryNames = ChannelNames.KNOWN_CATEGORIES;
            int index = outputCategoryNames.indexOf(key);
            // Breaking out of this block keeps the "#PAISES" index and skips the remaining
            // fallbacks.
            lookup: {
                if (index < 0) {
                    if (!key.startsWith("24H ")) {
                        for (final String[] array : ChannelNames.COUNTRY_ALIASES) {
                            if (array[1].equals(key)) {
                                index = outputCategoryNames.indexOf("#PAISES");
                                break lookup;
                            }
                        }
                        if (key.equals("24 horas")) {
                            index = outputCategoryNames.indexOf("#24H");
                        }
                        else if (key.equals("4K")) {
                            index = outputCategoryNames.indexOf("Outros");
                        }
                        else {
                            index = outputCategoryNames.indexOf("Outros");
                        }
                    }
                    else {
                        index = outputCategoryNames.indexOf("#24H");
                    }
                }
            }
            cached = index;
            hashMap.put(key, cached);
        }
        return cached;
    }

    @Override
    public final int compare(final Object first, final Object second) {
        switch (kind) {
            case 0: {
                final CategoryFilter item1 = (CategoryFilter) first;
                final CategoryFilter item2 = (CategoryFilter) second;
                final List groupOrder = ChannelNames.CATEGORY_ORDER;
                // indexOf gives -1 for a group not in CATEGORY_ORDER, so such items sort before every
                // listed group.
                int result = groupOrder.indexOf(item1.category) - groupOrder.indexOf(item2.category);
                if (result == 0) {
                    final ArrayList order = (ArrayList) this.source;
                    // Items in the same group keep the order of their names in the source list.
                    // Names not in that list come first.
                    result = order.indexOf(item1.name) - order.indexOf(item2.name);
                }
                return result;
            }
            default: {
                final CategoryFilter cat1 = (CategoryFilter) first;
                final CategoryFilter cat2 = (CategoryFilter) second;
                int result = (categoryIndex(cat1.category) - categoryIndex(cat2.category));
                if (result == 0) {
                    // The ranks can be equal while the categories differ, because several
                    // categories can share a placeholder. That case is handled in the else branch.
                    if (cat1.category.equals(cat2.category)) {
                        int result2;
                        // For this one category, a non-zero difference in ChannelNames.countryIndex
                        // decides the order before any title comparison.
                        if (cat1.category.equals("Globo Capitais") && (result2 = (ChannelNames.countryIndex(cat1.title) - ChannelNames.countryIndex(cat2.title))) != 0) {
                            return result2;
                        }
                        // For this category, titles whose normalized text starts with "premiere
                        // clube" rank 0 and sort ahead of the others. A null title is treated as
                        // empty.
                        if (cat1.category.equals("Premiere")) {
                            String premiereTitle1 = cat1.title;
                            if (premiereTitle1 == null) {
                                premiereTitle1 = "";
                            }
                            int clubRank1;
                            if (ChannelNameUtils.normalize(premiereTitle1).startsWith("premiere clube")) {
                                clubRank1 = 0;
                            }
                            else {
                                clubRank1 = 1;
                            }
                            String premiereTitle2 = cat2.title;
                            if (premiereTitle2 == null) {
                                premiereTitle2 = "";
                            }
                            int clubRank2;
                            if (ChannelNameUtils.normalize(premiereTitle2).startsWith("premiere clube")) {
                                clubRank2 = 0;
                            }
                            else {
                                clubRank2 = 1;
                            }
                            result2 = clubRank1 - clubRank2;
                            if (result2 != 0) {
                                return result2;
                            }
                        }
                        // Null titles are compared as empty strings, so they sort before any
                        // non-empty title.
                        final String title1 = cat1.title;
                        String safeTitle1;
                        if (title1 == null) {
                            safeTitle1 = "";
                        }
                        else {
                            safeTitle1 = title1;
                        }
                        final String title2 = cat2.title;
                        String safeTitle2;
                        if (title2 == null) {
                            safeTitle2 = "";
                        }
                        else {
                            safeTitle2 = title2;
                        }
                        final String text1 = ChannelNameUtils.normalize(safeTitle1);
                        final String text2 = ChannelNameUtils.normalize(safeTitle2);
                        // Natural order: runs of digits are compared by numeric value
                        int i = 0;
                        int j = 0;
                        while (true) {
                            // When either text runs out, the side with fewer characters left sorts
                            // first. For example, a title that is a strict prefix of another comes
                            // before it.
                            if (i >= text1.length() || j >= text2.length()) {
                                result = (text1.length() - i) - (text2.length() - j);
                                break;
                            }
                            final char char1 = text1.charAt(i);
                            final char char2 = text2.charAt(j);
                            // Outside digit runs, characters are compared one at a time by their
                            // char values.
                            if (!Character.isDigit(char1) || !Character.isDigit(char2)) {
                                if (char1 != char2) {
                                    result = char1 - char2;
                                    break;
                                }
                                ++i;
                                ++j;
                                continue;
                            }
                            // Both positions start a digit run here. Each run is extended to its
                            // last consecutive digit.
                            int end1;
                            for (end1 = i; end1 < text1.length() && Character.isDigit(text1.charAt(end1)); ++end1) {}
                            int end2;
                            for (end2 = j; end2 < text2.length() && Character.isDigit(text2.charAt(end2)); ++end2) {}
                            final String digits1 = text1.substring(i, end1);
                            int zeros1 = 0;
                            // Leading zeros are dropped but one digit is always kept, so "007"
                            // becomes "7" and "000" becomes "0".
                            while (zeros1 < digits1.length() - 1 && digits1.charAt(zeros1) == '0') {
                                ++zeros1;
                            }
                            final String number1 = digits1.substring(zeros1);
                            final String digits2 = text2.substring(j, end2);
                            int zeros2 = 0;
                            while (zeros2 < digits2.length() - 1 && digits2.charAt(zeros2) == '0') {
                                ++zeros2;
                            }
                            final String number2 = digits2.substring(zeros2);
                            // A longer zero-stripped number is larger, so "9" sorts before "12"
                            // even though "1" < "9" as characters.
                            if (number1.length() != number2.length()) {
                                result = number1.length() - number2.length();
                                break;
                            }
                            // With equal lengths, comparing the strings gives numeric order. Equal
                            // numbers continue the scan after both runs.
                            result = number1.compareTo(number2);
                            if (result != 0) {
                                break;
                            }
                            i = end1;
                            j = end2;
                        }
                        if (result != 0) {
                            return result;
                        }
                        // When the natural order finds no difference, the lower selectedIndex
                        // comes first.
                        return cat1.selectedIndex - cat2.selectedIndex;
                    }
                    else {
                        // Among categories with the same rank, "24H Variados" always sorts last.
                        // The others are ordered by their normalized names.
                        final boolean equals = cat1.category.equals("24H Variados");
                        final boolean equals2 = cat2.category.equals("24H Variados");
                        if (equals != equals2) {
                            int order;
                            if (equals) {
                                order = 1;
                            }
                            else {
                                order = -1;
                            }
                            return order;
                        }
                        result = ChannelNameUtils.normalize(cat1.category).compareTo(ChannelNameUtils.normalize(cat2.category));
                    }
                }
                return result;
            }
        }
    }

}
