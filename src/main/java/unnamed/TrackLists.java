/*
 * Groups four lists, an insertion-ordered set and a flag, all created empty for callers to fill;
 * the class has no logic of its own.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class TrackLists {

    public final ArrayList items;
    public final ArrayList urls;
    public final ArrayList titles;
    public final ArrayList sources;
    /**
     * LinkedHashSet ignores duplicate keys and keeps the order of first insertion.
     */
    public final LinkedHashSet uniqueKeys;
    /**
     * Starts false and is never set inside this class.
     */
    public boolean dirty;

    public TrackLists() {
        this.items = new ArrayList();
        this.urls = new ArrayList();
        this.titles = new ArrayList();
        this.sources = new ArrayList();
        this.uniqueKeys = new LinkedHashSet();

    }
}
