/*
 * Click handler for the main menu entries: kind picks the entry, its index becomes the menu focus
 * and the matching section is opened through the InicioActionHandler. Kinds 0 to 4 use their own
 * index; any other kind takes index 5 and shows the activity's loading view.
 */
package unnamed;

import android.view.View;

import app.nortavo.filmes.InicioActivity;

public final class OptionClickListener implements View.OnClickListener {


    public final InicioActionHandler menu;
    public final MainMenuView player;

    public final int kind;
    public OptionClickListener(MainMenuView player, InicioActionHandler menu, int kind) {
        this.kind = kind;
        this.player = player;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        InicioActionHandler menuCopy = this.menu;
        MainMenuView playerCopy = this.player;
        switch (this.kind) {
            case 0:
                // Focus is set before the section opens, so the highlighted entry matches the one
                // just chosen.
                playerCopy.setFocusIndex(0);
                menuCopy.openLiveTv();
                return;
            case 1:
                playerCopy.setFocusIndex(1);
                menuCopy.openCatalog();
                return;
            case 2:
                playerCopy.setFocusIndex(2);
                menuCopy.openMovies();
                return;
            case 3:
                playerCopy.setFocusIndex(3);
                // Entry 3 shows a panel with no adapter when gamesShown is set, and the saved
                // lists otherwise.
                if (playerCopy.gamesShown) {
                    String[] strArr = InicioActivity.SECTION_NAMES;
                    menuCopy.activity.showPanel(null);
                    return;
                } else {
                    menuCopy.openSavedLists();
                    return;
                }
            case 4:
                playerCopy.setFocusIndex(4);
                menuCopy.openSeries();
                return;
        }
        playerCopy.setFocusIndex(5);
        String[] strArr2 = InicioActivity.SECTION_NAMES;
        menuCopy.activity.showLoadingView();
    }


}
