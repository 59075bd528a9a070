/*
 * Gives a total order over FilterState. Each key is used only when all earlier keys tie, ending
 * with plain string order on name, genre and type.
 */
package unnamed;

import java.util.Comparator;

/**
 * Ordem dos itens: com {@code sortKey} preenchido primeiro; opcionalmente
 * pela data (mais recente primeiro); depois contagem e carimbo de tempo, na
 * ordem escolhida por {@link #useSecondaryKey}; por fim nome, gênero e tipo.
 */
public final class ItemComparator2 implements Comparator<FilterState> {

    public final boolean useRuntime;

    public final boolean useSecondaryKey;

    public ItemComparator2(boolean useRuntime, boolean useSecondaryKey) {
        this.useRuntime = useRuntime;
        this.useSecondaryKey = useSecondaryKey;
    }

    @Override
    public int compare(FilterState a, FilterState b) {
        // false sorts before true, so items with a non-empty sortKey come first.
        int order = Boolean.compare(a.sortKey.isEmpty(), b.sortKey.isEmpty());
        if (order == 0 && useRuntime) {
            // ar is taken from b and br from a, so larger values sort first. A positive sortOrder
            // is used directly. Otherwise count is passed as a year to daysFromCivil(count, 1, 1),
            // or 0 if neither is set. With a.count 2020, b.count 2019 and no sortOrder, a comes
            // first.
            int ar = b.sortOrder > 0 ? b.sortOrder
                    : b.count > 0 ? PlaylistUtils2.daysFromCivil(b.count, 1, 1) : 0;
            int br = a.sortOrder > 0 ? a.sortOrder
                    : a.count > 0 ? PlaylistUtils2.daysFromCivil(a.count, 1, 1) : 0;
            order = Integer.compare(ar, br);
        }
        if (order == 0) {
            // Both middle keys compare b to a, so larger counts and later timestamps come first.
            order = useSecondaryKey
                    ? Long.compare(b.timestamp, a.timestamp)
                    : Integer.compare(b.count, a.count);
        }
        if (order == 0) {
            order = useSecondaryKey
                    ? Integer.compare(b.count, a.count)
                    : Long.compare(b.timestamp, a.timestamp);
        }
        // Name, genre and type compare ascending.
        if (order == 0) order = a.name.compareTo(b.name);
        if (order == 0) order = a.genre.compareTo(b.genre);
        if (order == 0) order = a.type.compareTo(b.type);
        return order;
    }
}
