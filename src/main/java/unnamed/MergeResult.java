/*
 * Outcome of joining the saved lists into one catalogue (CatalogManager.mergeResult): the ids of
 * the lists whose titles went into it, and the ids of those left out because they did not fit in
 * memory with the others. The lists screen reads both.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class MergeResult {
    public final ArrayList<String> mergedIds = new ArrayList<>();
    public final HashSet<String> overflowIds = new HashSet<>();
}
