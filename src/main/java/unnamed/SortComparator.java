/*
 * The orderings the catalogue and the metadata screens sort by, chosen by kind: catalogue titles
 * (1), list entries while titles are grouped (2-4), cast (5), a collection's parts (6), a series'
 * episodes (10), merged search results (11), a collection's films (12) and plain text (14).
 */
package unnamed;

import java.util.Comparator;

public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 1: {
                // Newest in the lists first, then by name.
                FilterState x = (FilterState) a, y = (FilterState) b;
                int c = Long.compare(y.timestamp, x.timestamp);
                return c != 0 ? c : x.name.compareToIgnoreCase(y.name);
            }
            case 2:
                return Integer.compare(((ConfigState) a).target.index, ((ConfigState) b).target.index);
            case 3: {
                // Entries that play first, then the oldest in the lists, then list order.
                ConfigState x = (ConfigState) a, y = (ConfigState) b;
                if (x.paused != y.paused) return x.paused ? 1 : -1;
                int c = Long.compare(x.source.timestamp, y.source.timestamp);
                return c != 0 ? c : Integer.compare(x.retryCount, y.retryCount);
            }
            case 4: {
                ConfigState x = (ConfigState) a, y = (ConfigState) b;
                int c = Long.compare(y.source.timestamp, x.source.timestamp);
                return c != 0 ? c : Integer.compare(x.retryCount, y.retryCount);
            }
            case 5:
                // Billing order.
                return Integer.compare(((ProfileData) a).count, ((ProfileData) b).count);
            case 6: {
                // Oldest first (a saga watched in order); parts without a date go last.
                ChannelSource x = (ChannelSource) a, y = (ChannelSource) b;
                if (x.releaseDate.isEmpty() != y.releaseDate.isEmpty()) return x.releaseDate.isEmpty() ? 1 : -1;
                return x.releaseDate.compareTo(y.releaseDate);
            }
            case 10: {
                EpisodeItem x = (EpisodeItem) a, y = (EpisodeItem) b;
                int c = Integer.compare(x.season, y.season);
                return c != 0 ? c : Integer.compare(x.episode, y.episode);
            }
            case 11: {
                ChannelSource x = (ChannelSource) a, y = (ChannelSource) b;
                int c = Integer.compare(x.position, y.position);
                return c != 0 ? c : Integer.compare(y.voteCount, x.voteCount);
            }
            case 12: {
                CollectionPart x = (CollectionPart) a, y = (CollectionPart) b;
                int c = Integer.compare(x.year == 0 ? Integer.MAX_VALUE : x.year, y.year == 0 ? Integer.MAX_VALUE : y.year);
                return c != 0 ? c : x.releaseDate.compareTo(y.releaseDate);
            }
            default:
                return ((String) a).compareTo((String) b);
        }
    }
}
