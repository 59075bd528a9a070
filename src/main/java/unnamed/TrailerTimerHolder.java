/*
 * Per-page state of the episode-details lookups of a series page: the show id (0 while unknown,
 * -1 when there is none), when each season was requested, the seasons already answered, and the
 * per-season maps of episode details.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class TrailerTimerHolder {
    public final long createdAt;
    public boolean enabled = true;
    public int showId;
    public final HashMap requestedAt = new HashMap();
    public final HashSet failedSeasons = new HashSet();
    public final HashMap episodeDetails = new HashMap();

    public TrailerTimerHolder(long createdAt) {
        this.createdAt = createdAt;
    }
}
