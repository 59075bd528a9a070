/*
 * Wraps a DataSource so each open can be checked by the shared ResponseCache2 before and after
 * upstream opens. Only open adds work; reads, close, headers and URI all go straight to upstream.
 * A ResponseException from the cache aborts the open, while any other IOException from it is
 * ignored and loading goes on.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * DataSource que, antes de abrir e de novo se a conexão foi redirecionada,
 * passa o endereço pelo cache do Tracker; o resto é delegado ao upstream.
 */
public final class FilteringDataSource implements DataSource {

    public final DataSource upstream;
    public final TransferListener2 filter;

    public FilteringDataSource(DataSource upstream, TransferListener2 filter) {
        this.upstream = upstream;
        this.filter = filter;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public final void close() throws IOException {
        upstream.close();
    }

    @Override
    public final Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // Checks run only when the filter is enabled and the spec has a URI; otherwise open is
        // plain delegation.
        boolean checked = filter.isSourceHd()
                && dataSpec.uri != null;
        Uri uri = dataSpec.uri;
        String requested =
                uri == null ? null : uri.toString();
        if (checked) {
            Tracker.hub.getClass();
            ResponseCache2 cache = Tracker.cache;
            Pattern pattern = HostValidator.HOST_PATTERN;
            // elapsedRealtime is a monotonic clock, so the staleness check is unaffected by
            // wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            if (HostValidator.isHttpUrl(requested)) {
                try {
                    // A ResponseException here stops the open before upstream is opened, so
                    // nothing needs closing.
                    cache.fetchIfStale(now, requested);
                } catch (ResponseException
                        error) {
                    throw error;
                } catch (IOException ignored) {
                }
            }
        }
        DataSource source = upstream;
        long length = source.open(dataSpec);
        if (checked) {
            Uri uri2 = source.getUri();
            String url = uri2 == null
                    ? null
                    : uri2.toString();
            TrackingHub tracker =
                    Tracker.hub;
            Pattern pattern = HostValidator.HOST_PATTERN;
            // The second check runs only when the resolved URI differs from the requested one, as
            // after a redirect, and is itself an http URL, so the same URL is never checked twice.
            if (url != null
                    && !url.equals(requested)
                    && HostValidator.isHttpUrl(url)) {
                try {
                    tracker.getClass();
                    ResponseCache2 cache = Tracker.cache;
                    long now = SystemClock.elapsedRealtime();
                    if (HostValidator.isHttpUrl(url)) {
                        try {
                            cache.fetchIfStale(now, url);
                        } catch (
                                ResponseException error) {
                            throw error;
                        }
                    }
                } catch (ResponseException
                        error) {
                    try {
                        // Upstream is already open at this point, so it is closed before
                        // rethrowing; a failure to close is dropped, so the caller sees the
                        // ResponseException.
                        source.close();
                    } catch (IOException
                            ignored) {
                    }
                    throw error;
                } catch (IOException ignored) {
                }
            }
        }
        // The length reported by upstream is returned unchanged.
        return length;
    }

    @Override
    public final int read(byte[] bArr, int i,
            int i2) throws IOException {
        return upstream.read(bArr, i, i2);
    }
}
