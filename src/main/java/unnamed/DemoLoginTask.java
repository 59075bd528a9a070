/*
 * One deferred step handed on to another thread, chosen by kind: 1 asks again for a Discover
 * genre's list (the retry of GenreLoader), 4 hands a series' season summary to its callback on the
 * player's thread, 11 hands a filter's program list to its callback on the main thread.
 */
package unnamed;

public final class DemoLoginTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DemoLoginTask(Object target, Object first, Object second, Object third, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                DiscoverView view = (DiscoverView) target;
                if (view.destroyed) return;
                ListEntry2 entry = (ListEntry2) second;
                String url = (String) third;
                view.repository.fetchCached(url, new ApiCallbackAdapter(entry.enabled, 15), new GenreLoader(view, (String) first, entry, url));
                return;
            }
            case 4:
                ((SeasonCallback) third).onSummary((ContentSummary) first);
                return;
            case 11:
                ((ChannelLoadCallback) second).accept(first);
                return;
        }
    }
}
