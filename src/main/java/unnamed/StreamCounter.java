/*
 * Receives the films or series of one panel list as AppUtil.parseStreamList reads them: writes
 * each to the list's copy, stores the descriptive fields in the details database, and counts the
 * items, those without a category and those whose category has no name. With reverse set it
 * gives up (every 512 items) once a video starts playing, so the download never slows playback.
 */
package unnamed;

import java.util.HashMap;

public final class StreamCounter {
    public final CatalogManager manager;
    public final boolean reverse;
    public final int[] counts;
    public final int[] unnamedCategoryCount;
    public final HashMap<String, String> namesById;
    public final int[] uncategorizedCount;
    public final RecordWriter writer;
    public final MediaType2 type;
    public final DetTransaction tx;

    public StreamCounter(CatalogManager manager, boolean reverse, int[] counts, int[] unnamedCategoryCount,
                         HashMap namesById, int[] uncategorizedCount, RecordWriter writer, MediaType2 type, DetTransaction tx) {
        this.manager = manager;
        this.reverse = reverse;
        this.counts = counts;
        this.unnamedCategoryCount = unnamedCategoryCount;
        this.namesById = namesById;
        this.uncategorizedCount = uncategorizedCount;
        this.writer = writer;
        this.type = type;
        this.tx = tx;
    }
}
