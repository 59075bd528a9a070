/*
 * Wraps an HTTP response stream and counts the bytes read through it, throwing an IOException once
 * the running total exceeds 1073741824. Closing the stream also disconnects the HttpURLConnection
 * it came from.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class SizeLimitedInputStream2 extends FilterInputStream {
    public final HttpURLConnection connection;
    public long bytesRead;

    public SizeLimitedInputStream2(InputStream source, HttpURLConnection conn) {
        super(source);
        connection = conn;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        connection.disconnect();
    }

    @Override
    public final int read() throws IOException {
        int value = super.read();
        // End of stream (-1) is not counted. Once the total is past the limit it stays there, so
        // every later read that returns a byte throws too.
        if (value >= 0 && ++bytesRead > 1073741824L) {
            throw new IOException("resposta grande demais");
        }
        return value;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // A result of 0 or -1 leaves the count unchanged.
        if (count > 0 && (bytesRead += count) > 1073741824L) {
            throw new IOException("resposta grande demais");
        }
        return count;
    }
}
