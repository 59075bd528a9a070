/*
 * Reader that first returns the characters of a fixed prefix string, then delegates to the wrapped
 * InputStreamReader, so readers see the prefix followed by the stream. offset counts how many
 * prefix characters have already been delivered.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public final class PrefixedReader extends Reader {
    public final String prefix;
    public final InputStreamReader stream;
    public int offset;

    public PrefixedReader(String prefix, InputStreamReader stream) {
        this.prefix = prefix;
        this.stream = stream;
    }

    @Override
    public final void close() throws IOException {
        // Only the stream is closed; the prefix offset is left as is.
        this.stream.close();
    }

    @Override
    public final int read(char[] buffer, int start, int length) throws IOException {
        int pos = this.offset;
        String text = this.prefix;
        if (pos < text.length()) {
            // One read never mixes prefix and stream: with a 5-character prefix and length 8 it
            // returns 5, and the next call reads from the stream.
            int min = Math.min(length, text.length() - this.offset);
            int from = this.offset;
            text.getChars(from, from + min, buffer, start);
            this.offset += min;
            return min;
        }
        return this.stream.read(buffer, start, length);
    }
}
