/*
 * Immutable named group of media items with an image URL, hidden and favorite flags, and an extra
 * string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaCollection {

    public final String title;
    public final String extra;
    public final String imageUrl;
    public final List items;
    public final boolean hidden;
    public final boolean favorite;

    public MediaCollection(
            String title,
            List items,
            boolean hidden,
            boolean favorite,
            String imageUrl) {
        // The five-argument form fills extra with an empty string.
        this(title, items, hidden, favorite, imageUrl, "");
    }

    public MediaCollection(
            String title,
            List items,
            boolean hidden,
            boolean favorite,
            String imageUrl,
            String extra) {
        this.extra = extra;
        this.title = title;
        // Copying before wrapping means later changes to the caller's list never show here, and
        // the wrapped list rejects changes; a null items list throws NullPointerException.
        this.items = Collections
                .unmodifiableList(new ArrayList(items));
        this.hidden = hidden;
        this.favorite = favorite;
        this.imageUrl = imageUrl;
    }
}
