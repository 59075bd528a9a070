/*
 * Immutable pair holding a Channel together with a CacheEntry3, both fixed at construction.
 */
package unnamed;

public final class PlaylistSourcePair {
    public final Channel mediaSource;
    public final CacheEntry3 dataSource;

    public PlaylistSourcePair(Channel mediaSource, CacheEntry3 dataSource) {
        this.mediaSource = mediaSource;
        this.dataSource = dataSource;
    }
}
