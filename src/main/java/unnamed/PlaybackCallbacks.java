/*
 * Callback contract for reporting buffered segments, stream start, session state, a chosen season
 * and end, messages, focus-menu events, error codes and completion.
 */
package unnamed;

public interface PlaybackCallbacks {
    void onBufferSegment(FilterState filterState, EpisodeItem episodeItem, long requestId, int key);

    void onStreamStarted(FilterState ui, long priority);

    void onSessionState(ChannelSource channel, PairHolder ui, boolean state);

    void onSeasonSelected(ChannelSource channel, PairHolder epg, int season);

    void onSessionEnded(ChannelSource channel);

    void onMessage(String message);

    void onEvent(FocusMenuView payload);

    void onErrorCode(int code, String message);

    void onFinished();
}
