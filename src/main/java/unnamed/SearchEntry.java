/*
 * Holds one search result: a key, value and group fixed at construction, plus a mutable label,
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

    public SearchEntry(String key, String value, String group) {
        this.key = key;
        this.value = value;
        this.group = group;
    }
}
