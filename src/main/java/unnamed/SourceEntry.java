/*
 * Holds an immutable key and value, a label that starts empty, and a levels field that starts out
 * referencing the shared ColorPalettes.TYPE_COLORS array.
 */
package unnamed;

public class SourceEntry {
    public final String key;
    public final String value;
    public String label = "";
    public int[] levels = ColorPalettes.TYPE_COLORS;

    public SourceEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
