/*
 * Parses a single value from a Reader; implementations may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Le um valor de um {@link Reader}.
 */
public interface ReaderParser {
    Object parse(Reader payload) throws IOException;
}
