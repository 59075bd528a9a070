/*
 * A mutable holder for a keyword, category, country, option list and selected flag.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchFilter {
    public String keyword = "";
    public String category = "";
    public String country = "";
    public final ArrayList options = new ArrayList<>();
    public boolean selected;
    /** When the day's games were last updated on the server (ISO text); empty when unknown. */
    public String updatedAt = "";
}
