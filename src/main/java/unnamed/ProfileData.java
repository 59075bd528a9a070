/*
 * A mutable holder for a count and three text fields, whose strings start empty rather than null.
 */
package unnamed;

public final class ProfileData {
    public int count;
    public String title = "";
    public String subtitle = "";
    public String imageUrl = "";
}
