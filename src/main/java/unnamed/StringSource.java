/*
 * Wraps one fixed string: resolve ignores its input and returns that string, and parse reads
 * search results from the reader using that string and 0.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class StringSource implements UrlSigner2, ReaderParser
{
    public final String value;
    
    public StringSource(final String value) {
        this.value = value;
    }
    
    @Override
    public String resolve(final String input) {
        return this.value;
    }
    
    @Override
    public Object parse(final Reader reader) throws IOException {
        return PlaylistUtils2.parseSearchResults(reader, this.value, 0);
    }
}
