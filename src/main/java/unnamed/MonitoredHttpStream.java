/*
 * Wraps an HTTP response body and counts every byte returned. A read fails when the total passes 2
 * GiB, when a 5-minute window brought under 64 KiB, or when the stream ends short of
 * expectedLength.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Stream da resposta HTTP com três controles: teto de tamanho, vigia de parada (ao menos 64 KiB a cada
 * 5 minutos) e, no fim do stream, conferência contra o tamanho esperado. Fechar também desconecta.
 */
public final class MonitoredHttpStream extends FilterInputStream {
    /**
     * Zero or negative turns off the end-of-stream length check.
     */
    public final long expectedLength;
    public final HttpURLConnection connection;
    public long total;

    /**
     * Bytes counted since windowStart; reset each time a window passes the check.
     */
    public long window;

    public long windowStart;

    public MonitoredHttpStream(
            InputStream inner,
            long expectedLength,
            HttpURLConnection connection) {
        super(inner);
        this.expectedLength = expectedLength;
        this.connection = connection;
        windowStart = System.currentTimeMillis();
    }

    /**
     * A window is judged only when a read returns data after 5 minutes have passed, so a read that
     * blocks is not cut short here.
     */
    public void recordBytes(int read) throws IOException {
        window += read;
        long now = System.currentTimeMillis();
        if (now - windowStart < 5 * 60_000L) return;
        if (window < 64 * 1024) throw new IOException("a lista parou de chegar");
        windowStart = now;
        window = 0;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // The stream is closed first, then the connection is released.
        connection.disconnect();
    }

    @Override
    public int read() throws IOException {
        int byteData = super.read();
        // 2147483648 is 2 GiB, checked against the running total of returned bytes.
        if (byteData >= 0 && ++total > 2147483648L) throw new IOException("lista grande demais");
        if (byteData >= 0) recordBytes(1);
        // A short stream throws at its end instead of returning -1, so callers never take a
        // truncated list as complete.
        if (byteData < 0 && expectedLength > 0 && total < expectedLength) {
            throw new IOException("lista incompleta (a conexão caiu no meio)");
        }
        return byteData;
    }

    @Override
    public int read(byte[] destination, int offset, int length) throws IOException {
        int byteData = super.read(destination, offset, length);
        // A zero-byte read changes neither the total nor the window.
        if (byteData > 0 && (total += byteData) > 2147483648L) throw new IOException("lista grande demais");
        if (byteData > 0) recordBytes(byteData);
        if (byteData < 0 && expectedLength > 0 && total < expectedLength) {
            throw new IOException("lista incompleta (a conexão caiu no meio)");
        }
        return byteData;
    }
}
