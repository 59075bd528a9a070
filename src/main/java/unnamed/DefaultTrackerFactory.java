/*
 * HLS tracker factory that builds a DefaultHlsPlaylistTracker from the data source factory, error
 * policy, parser factory and CMCD settings the HLS media source passes in. It adds no behaviour of
 * its own.
 */
package unnamed;

import androidx.media3.exoplayer.hls.HlsDataSourceFactory;
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class DefaultTrackerFactory implements HlsPlaylistTracker.Factory {

    @Override
    public final HlsPlaylistTracker createTracker(
            HlsDataSourceFactory dataSourceFactory,
            LoadErrorHandlingPolicy loadErrorHandlingPolicy,
            HlsPlaylistParserFactory playlistParserFactory,
            CmcdConfiguration cmcdConfiguration
    ) {
        // Each call returns a new tracker; nothing is cached or shared between calls.
        return new DefaultHlsPlaylistTracker(dataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory, cmcdConfiguration);
    }
}
