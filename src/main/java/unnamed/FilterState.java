/*
 * Mutable set of filter and query settings. Strings default to empty and type starts null. items
 * and sortedKeys are final and changed in place, while selectedIds starts as the immutable empty
 * set and must be replaced rather than added to.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class FilterState {
    public String name = "";
    public String genre = "";
    public MediaType2 type;
    public long timestamp;
    public int count;
    public String sortKey = "";
    public final ArrayList<Candidate> items = new ArrayList<>();
    public final TreeSet<String> sortedKeys = new TreeSet<>();
    public Set<String> selectedIds = Collections.emptySet();
    public int sortOrder;
    public String language = "";
    public String query = "";
    public String country = "";
    public boolean hasMore;
    // Fields of the catalogue file that have no counterpart above (joined from "Channel").
    public String id = "";
    public String backdropUrl = "";
    public boolean adult;
    public String description = "";
    public String originalTitle = "";
    public String titleKey = "";
    public final ArrayList sources = new ArrayList();
}
