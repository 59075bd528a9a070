/*
 * Takes a list result for a `DetailPageView` and applies it according to `kind`. Kind 0
 * replaces the saga parts of the details; any other kind sets the episode tab names and rebuilds
 * the similar section. Both drop the result if the controller was destroyed or now waits on other
 * details than those captured here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScreenResultHandler implements ResultCallback {
    public final int kind;
    public final DetailPageView screen;
    public final ContentSummary season;

    @Override
    public final void accept(Object value) {
        switch (kind) {
        case 0:
            List fetched = (List)value;
            DetailPageView controller = screen;
            // Stale results are ignored: the captured details must still be the controller's
            // `loadedDetails`.
            if (controller.destroyed || controller.loadedDetails !=
                    season) {}
            else {
                ContentSummary details = season;
                // uma lista menor só substitui as partes se a saga guardada tiver menos de 6 h
                if (fetched.size() < details.stats.collectionParts.size()) {
                    Integer saId = details.stats.collectionId;
                    Object rec[] = (Object[])controller.repository.groupsByName.get(saId);
                    if (rec == null || System.currentTimeMillis() - ((Long)rec[1]).longValue() >= 21600000L)
                        break;
                }
                details.stats.collectionParts.clear();
                details.stats.collectionParts.addAll(fetched);
                controller.applyExternal();
            }
        break;

        default:
            List names = (List)value;
            DetailPageView controller2 = screen;
            if (controller2.destroyed || controller2.loadedDetails != season) {}
            else {
                // Set even when `names` is null; in that case the old tab names stay and only the
                // similar section is rebuilt.
                controller2.relatedDone = true;
                if (names != null) {
                    controller2.episodeTabNames = new ArrayList(names);
                    controller2.similarRequested = true;
                }
                controller2.rebuildSimilar();
            }
        break;
        }
    }

    public ScreenResultHandler(DetailPageView controller, ContentSummary details, int whichList) {
        kind = whichList;
        screen = controller;
        season = details;
    }
}
