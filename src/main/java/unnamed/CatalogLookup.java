/*
 * Finds the catalogue title a notice speaks of, from the kind, title, year and id the notice kept:
 * the id wins when it matches; otherwise the title of that kind, with the year when both know it.
 */
package unnamed;

import java.util.List;

public final class CatalogLookup {
    public static FilterState find(List items, Object kind, String title, int year, Object id) {
        if (items == null) return null;
        String wantedId = id == null ? "" : String.valueOf(id);
        String wantedTitle = title == null ? "" : TitleNormalizer.normalize(title);
        FilterState byTitle = null;
        for (Object o : items) {
            if (!(o instanceof FilterState)) continue;
            FilterState c = (FilterState) o;
            if (kind != null && c.type != kind && !String.valueOf(c.type).equalsIgnoreCase(String.valueOf(kind))) continue;
            if (!wantedId.isEmpty() && wantedId.equals(c.id)) return c;
            if (byTitle == null && !wantedTitle.isEmpty()
                    && (year <= 0 || c.count <= 0 || year == c.count)
                    && (wantedTitle.equals(TitleNormalizer.normalize(c.name))
                        || wantedTitle.equals(TitleNormalizer.normalize(c.originalTitle)))) {
                byTitle = c;
            }
        }
        return byTitle;
    }
}
