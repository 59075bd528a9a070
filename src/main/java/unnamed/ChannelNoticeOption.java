/*
 * The day schedule the repository holds for one day key: the games payload (null until it
 * loads), whether a request is under way and whether it is the server's current answer.
 */
package unnamed;

public final class ChannelNoticeOption {
    public final SearchFilter schedule;
    public final boolean loading;
    public final boolean current;

    public ChannelNoticeOption(SearchFilter schedule, boolean loading, boolean current) {
        this.schedule = schedule;
        this.loading = loading;
        this.current = current;
    }
}
