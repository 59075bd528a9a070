/*
 * Mutable holder of two flags, a count and text fields. Every string starts empty rather than
 * null.
 */
package unnamed;

public final class MediaSettings {

    public boolean enabled;
    public boolean active;
    public int count;
    public String title = "";
    public String subtitle = "";
    public String url = "";
    public String language = "";
    public String description = "";
}
