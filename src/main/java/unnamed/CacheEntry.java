/*
 * State of one cached sports resource ("lista" or a competition): its data (fixtures or standings
 * from the network, list or table read from disk), the etag in message, a change counter, and the
 * flags that drive loading and the 60 s in-flight guard.
 */
package unnamed;

public final class CacheEntry {
    public LazyValue fixtures;
    public ContentItem standings;
    public LazyValue list;
    public ContentItem table;
    public boolean loaded;
    public boolean loading;
    public boolean inFlight;
    public boolean stale;
    public long lastRequest = Long.MIN_VALUE;
    public String message = "";
    public int version;
}
