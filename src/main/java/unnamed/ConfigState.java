/*
 * Plain mutable state holder; every field is public and set directly, with no checks.
 */
package unnamed;

public final class ConfigState {

    public int maxRetries;
    public int retryCount;
    public MediaType2 mediaType;
    public boolean loaded;
    public boolean enabled;
    public ViewState target;
    public boolean paused;
    public FilmRow source;
    public int position;
    public int index;
    public int offset;

    /**
     * Only the sign is tested, so 0 and any positive index pass, with no upper bound against any
     * size.
     */
    public final boolean isIndexValid() {
        return index >= 0;
    }
}
