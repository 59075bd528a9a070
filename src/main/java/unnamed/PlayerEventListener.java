/*
 * Bridges player and progress callbacks to a MatchesView. Panel events and dismissals hide its
 * team sheet, and messages are shown through the view. Every other callback, progress included, is
 * ignored.
 */
package unnamed;

public final class PlayerEventListener implements ProgressListener, PlaybackCallbacks {
    public final MatchesView manager;

    public PlayerEventListener(MatchesView manager) {
        this.manager = manager;

    }

    @Override
    public void focusChannel(int i) {

    }
    /**
     * targetView is not used; any panel event hides the team sheet.
     */
    @Override
    public void onEvent(FocusMenuView targetView) {
        MatchesView.hideTeamSheet(manager);
    }

    /** ProgressListener's other call hides the sheet too. */
    @Override
    public void openGameTable() {
        onDismissPanel();
    }

    public void onDismissPanel() {
        MatchesView.hideTeamSheet(manager);
    }

    @Override
    public void onStreamStarted(FilterState channel, long duration) {

    }

    @Override
    public void onBufferSegment(FilterState channel, EpisodeItem episode, long position, int resumePosition) {

    }

    @Override
    public void onMessage(String message) {
        manager.showMessage(message);
    }

    @Override
    public void onErrorCode(int code, String message) {

    }

    @Override
    public void onSeasonSelected(ChannelSource channel, PairHolder group, int season) {

    }

    @Override
    public void onSessionEnded(ChannelSource channel) {

    }

    @Override
    public void onSessionState(ChannelSource channel, PairHolder group, boolean available) {

    }

    @Override
    public void onFinished() {

    }
}
