/*
 * Listens to media data-source transfers for a PlayerActivity and records whether a network
 * transfer has started for the URI the activity expects; the other transfer callbacks do nothing.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import app.nortavo.filmes.PlayerActivity;

public final class PlayerTransferListener implements TransferListener {
    public final PlayerActivity activity;

    public PlayerTransferListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onTransferInitializing(DataSource source, DataSpec spec, boolean isNetwork) {}

    @Override
    public final void onTransferStart(DataSource source, DataSpec spec, boolean isNetwork) {
        PlayerActivity playerActivity = this.activity;
        String str = playerActivity.activePlayUrl;
        // The flag is set only for network transfers whose spec URI, as a string, equals
        // activePlayUrl; it is never cleared here, and a null activePlayUrl leaves it unchanged.
        if (isNetwork && str != null && str.equals(String.valueOf(spec.uri))) {
            playerActivity.trackSelectionState.waiting = true;
        }
    }

    @Override
    public final void onBytesTransferred(DataSource source, DataSpec spec, boolean isNetwork, int bytesTransferred) {}

    @Override
    public final void onTransferEnd(DataSource source, DataSpec spec, boolean isNetwork) {}
}
