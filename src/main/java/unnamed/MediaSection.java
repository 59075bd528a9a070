/*
 * One row of the films and series catalogue: a titled list of items (a category, favourites,
 * watched), flagged when it holds adult titles so the screens can lock it behind the PIN.
 */
package unnamed;

import java.util.List;

public final class MediaSection {
    public final String title;
    public final List items;
    public final boolean isAdult;
    /** Rows folded away in the compact home layout. */
    public boolean hidden;

    public MediaSection(String title, List items, boolean isAdult) {
        this.title = title;
        this.items = items;
        this.isAdult = isAdult;
    }
}
