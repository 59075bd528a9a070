/*
 * Immutable pair of a catalogue title and its saved progress, both fixed at construction.
 */
package unnamed;

public final class PlaylistSourcePair {
    public final FilterState mediaSource;
    public final DownloadProgress dataSource;

    public PlaylistSourcePair(FilterState mediaSource, DownloadProgress dataSource) {
        this.mediaSource = mediaSource;
        this.dataSource = dataSource;
    }
}
