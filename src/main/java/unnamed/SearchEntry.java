/*
 * Holds one guide channel: a key, its group (also kept in value) and region fixed at construction, plus a mutable label,
 * item list, time and name arrays that start empty, and a selection flag.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchEntry {
    public final String key;
    public final String value;
    public final String group;
    public String label = "";
    public final ArrayList items = new ArrayList<>();
    public long[] startTimes = new long[0];
    public long[] endTimes = new long[0];
    public String[] names = new String[0];
    public boolean selected;

    /** State code of a regional channel ("SP"), or "". */
    public final String region;

    public SearchEntry(String key, String group, String region) {
        this.key = key;
        this.value = group;
        this.group = group;
        this.region = region;
    }
}
