/*
 * A screen that can offer to resume a title or episode from a saved position (the title page and
 * the player). MODE_DEFAULT is the resume menu's normal mode.
 */
package unnamed;

public interface PlaybackController {
    int MODE_DEFAULT = 0;

    void showResumeMenu(EpisodeItem episode, long position);
}
