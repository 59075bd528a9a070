/*
 * "Continuar de onde parou" entry of an episode's menu: plays the episode from the saved position.
 */
package unnamed;

public final class ResumeEpisodeAction implements Runnable {
    public final DetailPageView page;
    public final EpisodeItem episode;
    public final long position;
    public final int kind;

    public ResumeEpisodeAction(DetailPageView page, EpisodeItem episode, long position, int kind) {
        this.page = page;
        this.episode = episode;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        page.navigator.openPlayer(page.item, page.version, episode, position);
    }
}
