/*
 * The cover loader's work queue: a deque capped at 200 waiting loads. When full, the oldest
 * waiting load is dropped to make room, so the covers on screen now go before stale requests.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingDeque;

public final class BoundedTaskQueue extends LinkedBlockingDeque<Runnable> {
    private static final int CAP = 200;
    public final CoverCache owner;

    public BoundedTaskQueue(CoverCache owner) {
        this.owner = owner;
    }

    @Override
    public synchronized boolean offerLast(Runnable task) {
        while (size() >= CAP) pollFirst();
        return super.offerLast(task);
    }

    @Override
    public boolean offer(Runnable task) {
        return offerLast(task);
    }
}
