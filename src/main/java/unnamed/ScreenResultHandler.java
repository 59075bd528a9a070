/*
 * Takes a list result for a `PlaybackController` and applies it according to `kind`. Kind 0
 * replaces the saga parts of the details; any other kind sets the episode tab names and rebuilds
 * the similar section. Both drop the result if the controller was destroyed or now waits on other
 * details than those captured here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScreenResultHandler implements ToolkitBridge2 {
    public final int kind;
    public final PlaybackController screen;
    public final MovieDetails season;

    @Override
    public final void accept(Object value) {
        switch (kind) {
        case 0:
            List fetched = (List)value;
            PlaybackController controller = screen;
            // Stale results are ignored: the captured details must still be the controller's
            // `pendingDetails`.
            if (controller.destroyed || controller.pendingDetails !=
                    season) {}
            else {
                MovieDetails details = season;
                // uma lista menor só substitui as partes se a saga guardada tiver menos de 6 h
                if (fetched.size() < details.collection.parts.size()) {
                    Integer saId = details.collection.id;
                    Object rec[] = (Object[])controller.repository.groupsByName.get(saId);
                    if (rec == null || System.currentTimeMillis() - ((Long)rec[1]).longValue() >= 21600000L)
                        break;
                }
                details.collection.parts.clear();
                details.collection.parts.addAll(fetched);
                controller.refreshFromState();
            }
        break;

        default:
            List names = (List)value;
            PlaybackController controller2 = screen;
            if (controller2.destroyed || controller2.pendingDetails != season) {}
            else {
                // Set even when `names` is null; in that case the old tab names stay and only the
                // similar section is rebuilt.
                controller2.trailerEnded = true;
                if (names != null) {
                    controller2.episodeTabNames = new ArrayList(names);
                    controller2.similarRequested = true;
                }
                controller2.rebuildSimilar();
            }
        break;
        }
    }

    public ScreenResultHandler(PlaybackController controller, MovieDetails details, int whichList) {
        kind = whichList;
        screen = controller;
        season = details;
    }
}
