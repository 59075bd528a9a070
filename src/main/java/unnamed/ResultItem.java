/*
 * Pairs a ChannelSource with a FilterState that may be absent; hasItem reports whether the item is
 * non-null.
 */
package unnamed;

/**
 * Liga o canal ao item.
 */
public final class ResultItem {
    public final boolean hasItem() {
        return this.item != null;
    }

    public final ChannelSource source;
    public final FilterState item;

    public ResultItem(ChannelSource source, FilterState item) {
        this.source = source;
        this.item = item;
    }
}
