/*
 * Wraps an InputStreamReader and caps the total number of characters read. Once the budget is used
 * up, the next read throws an IOException instead of returning end of stream.
 */
package unnamed;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LimitedReader extends FilterReader {
    public int remaining;

    public LimitedReader(InputStreamReader reader, int limit) {
        super(reader);
        this.remaining = limit;
    }


    @Override
    public final int read(char[] buffer, int offset, int length) throws IOException {
        // A zero-length request returns 0 without checking the budget.
        if (length == 0) {
            return 0;
        }
        // This check comes before reading. A reader whose content is exactly the limit long
        // therefore throws on the final read that would have reported end of stream.
        if (this.remaining <= 0) {
            throw new IOException("resposta grande demais");
        }
        // The request is cut to the remaining budget, and an end-of-stream result of -1 leaves the
        // budget untouched. Example: remaining 5 and length 100 read at most 5.
        int read = super.read(buffer, offset, Math.min(length, this.remaining));
        if (read > 0) {
            this.remaining -= read;
        }
        return read;
    }

    @Override
    public final int read() throws java.io.IOException {
        if (this.remaining <= 0) {
            throw new java.io.IOException("resposta grande demais");
        }
        int read = super.read();
        if (read >= 0) {
            this.remaining--;
        }
        return read;
    }
}
