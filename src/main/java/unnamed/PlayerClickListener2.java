/*
 * Handles clicks on the live TV player: kind 0 is a tap on the video and every other kind acts as
 * a back button. The tap closes the topmost overlay first, popup menu before mini list, then
 * enters fullscreen when a channel is set, and once fullscreen toggles the info bar.
 */
package unnamed;

import android.view.View;

import app.nortavo.filmes.InicioActivity;

public final class PlayerClickListener2 implements View.OnClickListener {

    public final LiveTvView player;

    public final int kind;
    public PlayerClickListener2(LiveTvView player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (this.player.popupMenu != null) {
                    this.player.closePopupMenu();
                } else if (this.player.miniListLayout != null) {
                    this.player.hideMiniList();
                } else if (!this.player.fullscreen) {
                    if (this.player.currentChannel != null) {
                        this.player.setFullscreen(true);
                    }
                } else if (this.player.isInfoShown()) {
                    this.player.hideInfoBar();
                } else {
                    this.player.showInfoBar();
                }
                return;
            default:
                if (!this.player.fullscreen) {
                    InicioActivity inicioActivity = this.player.settingsStore.activity;
                    // The dirty flag is read and cleared before the detail view is removed, so the
                    // catalog panel is shown again only once per change.
                    boolean z = inicioActivity.dirty;
                    inicioActivity.dirty = false;
                    inicioActivity.removeDetailView();
                    if (z) {
                        inicioActivity.showPanel(inicioActivity.catalogAdapter);
                    }
                    return;
                }
                this.player.setFullscreen(false);
        }
    }


}
