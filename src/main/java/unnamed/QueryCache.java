/*
 * Holds two maps, a key set and a revision counter, stamped with a creation time; this constructor
 * always sets enabled to true.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class QueryCache {

    public final boolean enabled;
    public final long createdAt;
    public final HashMap byKey = new HashMap();
    public final HashSet keys = new HashSet();
    public final HashMap byId = new HashMap();
    public int revision;

    public QueryCache(long createdAt) {
        this.enabled = true;
        this.createdAt = createdAt;
    }
}
