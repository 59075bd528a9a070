/*
 * Immutable bundle describing one load: a lazy source, a playlist and three flags.
 */
package unnamed;

public final class LoadRequest {

    public final LazyValue source;
    public final boolean cached;
    public final ContentItem playlist;
    public final boolean allowRetry;
    public final boolean forceRefresh;

    /**
     * Flags are taken as cached, forceRefresh, allowRetry, an order unlike the field list, so
     * callers must follow this order.
     */
    public LoadRequest(
            LazyValue source,
            ContentItem playlist,
            boolean cached,
            boolean forceRefresh,
            boolean allowRetry) {
        this.source = source;
        this.playlist = playlist;
        this.cached = cached;
        this.forceRefresh = forceRefresh;
        this.allowRetry = allowRetry;
    }
}
