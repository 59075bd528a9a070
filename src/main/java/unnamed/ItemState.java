/*
 * Plain mutable state record; strings start empty rather than null, and selected starts at -1.
 */
package unnamed;

public final class ItemState {
    public boolean enabled;
    public long timestamp;
    public String title = "";
    public String url = "";
    public String group = "";
    public int position;
    public int total;
    public int selected = -1;
}
