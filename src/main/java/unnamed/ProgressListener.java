/*
 * What a team page (TeamDetailView) asks of the screen that opened it: focusChannel takes the index
 * of a route button of its game, and openGameTable opens the whole standings.
 */
package unnamed;

public interface ProgressListener {
    void focusChannel(int from);

    void openGameTable();
}
