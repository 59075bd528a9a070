/*
 * Series fetches in flight for PlayerActivity.loadSeries, keyed by "listId|contentId": the
 * callbacks waiting for each key and the keys whose fetch runs as urgent. Callers synchronize on
 * the queue itself.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class FetchQueue {
    public final HashMap waiting;
    public final HashSet urgent = new HashSet<>();

    public FetchQueue(int capacity) {
        waiting = new HashMap<>(capacity);
    }
}
