/*
 * Finds the catalogue title a notice speaks of, from the kind, title and id the notice kept: the
 * id wins when it matches; otherwise the first title of that kind with the same normalized name.
 */
package unnamed;

import java.util.List;

public final class CatalogLookup {
    public static FilterState find(List items, MediaType2 kind, String title, int id) {
        if (items == null) return null;
        String wantedId = id > 0 ? String.valueOf(id) : "";
        String wantedTitle = title == null ? "" : TitleNormalizer.normalize(title);
        FilterState byTitle = null;
        for (Object o : items) {
            if (!(o instanceof FilterState)) continue;
            FilterState c = (FilterState) o;
            if (c.type != kind) continue;
            if (!wantedId.isEmpty() && wantedId.equals(c.id)) return c;
            if (byTitle == null && !wantedTitle.isEmpty()
                    && (wantedTitle.equals(TitleNormalizer.normalize(c.name))
                        || wantedTitle.equals(TitleNormalizer.normalize(c.originalTitle)))) {
                byTitle = c;
            }
        }
        return byTitle;
    }
}
