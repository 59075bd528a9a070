/*
 * Passes reads through while counting the bytes delivered, and throws IOException once the total
 * exceeds 1 GiB (1,073,741,824). The two variant values run identical code.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SizeLimitedInputStream extends FilterInputStream {
    // Ambas as variantes contam os bytes lidos e falham acima de 1 GiB.
    public final int variant;
    /**
     * Running total over all reads. A long cannot overflow before the limit.
     */
    public long bytesRead;

    public SizeLimitedInputStream(InputStream in, int variant) {
        super(in);
        this.variant = variant;
    }

    @Override public int read() throws IOException {
        switch (variant) {
            case 0:
                final int b1 = super.read();
                // Only real bytes are counted, not the -1 at end of stream. Reading the
                // 1,073,741,825th byte throws.
                if (b1 >= 0 && ++bytesRead > 1024L * 1024L * 1024L) {
                    throw new IOException("resposta grande demais");
                }
                return b1;
            default:
                final int b0 = super.read();
                if (b0 >= 0 && ++bytesRead > 1024L * 1024L * 1024L) {
                    throw new IOException("resposta grande demais");
                }
                return b0;
        }
    }

    @Override public int read(byte[] b, int off, int len) throws IOException {
        switch (variant) {
            case 0:
                final int n1 = super.read(b, off, len);
                // A bulk read adds its count. The read that crosses the limit has already filled b
                // before the exception is thrown. Counts of 0 or -1 add nothing.
                if (n1 > 0 && (bytesRead += n1) > 1024L * 1024L * 1024L) {
                    throw new IOException("resposta grande demais");
                }
                return n1;
            default:
                final int n0 = super.read(b, off, len);
                if (n0 > 0 && (bytesRead += n0) > 1024L * 1024L * 1024L) {
                    throw new IOException("resposta grande demais");
                }
                return n0;
        }
    }
}
