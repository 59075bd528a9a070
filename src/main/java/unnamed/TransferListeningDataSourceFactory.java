/*
 * A Media3 DataSource.Factory that, on every call, creates a fresh HTTP source from the shared
 * upstream factory and wraps it with the same transfer listener.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

/**
 * A {@link androidx.media3.datasource.DataSource.Factory} that wraps
 * a {@link androidx.media3.datasource.DefaultHttpDataSource.Factory}
 * and returns {@link FilteringDataSource}.
 */
public final class TransferListeningDataSourceFactory implements DataSource.Factory {

    public final DefaultHttpDataSource.Factory upstream;
    public final TransferListener2 transferListener;

    public TransferListeningDataSourceFactory(
            DefaultHttpDataSource.Factory upstream,
            TransferListener2 transferListener
    ) {
        this.upstream = upstream;
        this.transferListener = transferListener;
    }

    /**
     * Creates a new {@link FilteringDataSource} around a fresh upstream HTTP data source.
     */
    @Override
    public final DataSource createDataSource() {
        // Each call gets its own upstream source, while the single transferListener is shared by
        // every source this factory creates.
        DataSource upstreamDataSource = upstream.createDataSource();

        return new FilteringDataSource(
                upstreamDataSource,
                transferListener
        );
    }
}
