/*
 * Runnable that either reopens the resume menu or starts playback from position 0 for an episode
 * on a DetailPageView. It reads the view's version, item and navigator when it runs, not when it
 * is built, so later changes to them are used.
 */
package unnamed;

public final class DeferredPlayback implements Runnable {
    public final DetailPageView player;
    public final boolean immediate;
    public final EpisodeItem request;
    public final long delay;

    public DeferredPlayback(DetailPageView playerActivity, boolean immediate, EpisodeItem episodeInfo, long delay) {
        this.player = playerActivity;
        this.immediate = immediate;
        this.request = episodeInfo;
        this.delay = delay;
    }

    @Override
    public final void run() {
        DetailPageView playerActivity = this.player;
        boolean immediate = this.immediate;
        EpisodeItem episodeInfo = this.request;
        if (immediate) {
            playerActivity.showResumeMenu(episodeInfo, this.delay);
            return;
        }
        SubtitleMode playbackSettings = playerActivity.version;
        FilterState channel = playerActivity.item;
        InicioActionHandler searchNavigator = playerActivity.navigator;
        searchNavigator.openPlayer(channel, playbackSettings, episodeInfo, 0L);
    }
}
