/*
 * Bookkeeping of list checks and retries: when each list was first seen failing, its last attempt
 * (time and sequence), when the last batch started, and which lists did not answer.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ListRefreshLog {
    public final HashMap<String, Long> firstSeen = new HashMap<>();
    public final HashMap<String, long[]> lastAttempt = new HashMap<>();
    public long lastBatchAt = -1L;
    public long sequence;
    private final LinkedHashSet<String> silent = new LinkedHashSet<>();

    public synchronized void forget(String key) {
        firstSeen.remove(key);
        lastAttempt.remove(key);
        silent.remove(key);
    }

    public synchronized void answered(String key) { silent.remove(key); }

    public synchronized void unanswered(String key) { silent.add(key); }

    /** Lists whose last check got no answer. */
    public synchronized Set<String> unanswered() { return new LinkedHashSet<>(silent); }
}
