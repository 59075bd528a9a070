/*
 * A count-and-state result. From the backend's "novidade" check: state 1 (something new), 2
 * (nothing new) or 3 (no usable answer), the seconds to wait and the message. From
 * PosterCache.filterItems: how many items got a known cover (start), how many are waiting for one
 * (end), and the items that still need a lookup.
 */
package unnamed;

import java.util.ArrayList;

public final class NoveltyResult {
    public final int state;
    public final int retryAfter;
    public final String message;
    public int start;
    public int end;
    public final ArrayList items = new ArrayList();

    public NoveltyResult() {
        this(0, 0, "");
    }

    public NoveltyResult(int state, int retryAfter, String message) {
        this.state = state;
        this.retryAfter = retryAfter;
        this.message = message;
    }
}
