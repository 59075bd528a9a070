/*
 * Shared pieces of the media3 loading path: the host-check hub and its cache of recent checks,
 * read by FilteringDataSource before it opens an address and by the old player's host check
 * (TaskRunner kind 2), and the load error policy that stops retrying a blocked address.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class Tracker {
    public static final TrackingHub hub = HostValidator.helper;
    public static final ResponseCache2 cache = new ResponseCache2(0);
    public static final LoadErrorHandlingPolicy loadErrorPolicy = new FatalErrorRetryPolicy();
}
