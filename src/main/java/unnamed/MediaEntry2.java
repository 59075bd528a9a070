/*
 * Mutable holder for one item's link, title, subtitle and image URL; all fields start null.
 */
package unnamed;

public final class MediaEntry2 {
    public String link;
    public String title;
    public String subtitle;
    public String imageUrl;
}
