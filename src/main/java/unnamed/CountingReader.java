/*
 * Wraps a character reader so a long read can be cut short. After every 65536 characters it resets
 * its count, and if the owner's isDownloading() is true it throws VideoStartedException from
 * inside read.
 */
package unnamed;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Conta os caracteres lidos e, a cada 64 Ki caracteres, lança {@link VideoStartedException}
 * se o dono indicar que a leitura deve parar.
 */
public final class CountingReader extends FilterReader {
    public int count; public final CatalogManager owner;

    public CountingReader(CatalogManager o, InputStreamReader in) { super(in); this.owner = o; }

    @Override public final int read(char[] cbuf, int off, int len) throws IOException {
        int n = super.read(cbuf, off, len);
        // count grows only on positive reads, so end of stream (-1) never triggers the check;
        // count is reset before any throw.
        if (n > 0 && (count += n) >= 65536) { count = 0; if (owner.isDownloading()) throw new VideoStartedException(); }
        return n;
    }

    @Override public final int read() throws IOException {
        int c = super.read();
        if (c >= 0 && ++count >= 65536) { count = 0; if (owner.isDownloading()) throw new VideoStartedException(); }
        return c;
    }
}
