/*
 * Each cue replaces the overlay's whole text rather than appending. activity.player is read fresh
 * on every call, so switching players needs no new listener.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;

import app.nortavo.filmes.PlayerAntigoActivity;

/** Mostra no texto de overlay a legenda que o MediaPlayer atual entrega. */
public final class SubtitleListener implements MediaPlayer.OnTimedTextListener {

    public final PlayerAntigoActivity activity;

    public SubtitleListener(PlayerAntigoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimedText(MediaPlayer source, TimedText cue) {
        // Só o stream atual
        if (source == activity.player) {
            // Texto do cue
            String text = cue == null ? "" : cue.getText();
            // A null cue sets empty text, which clears whatever line was shown.
            activity.overlayText.setText(text);
        }

    }
}
