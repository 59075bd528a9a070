/*
 * Runs a one-second countdown before the next episode, on PlayerActivity for kind 0 and on
 * PlayerAntigoActivity for any other kind. Each run shows the remaining seconds, in the overlay
 * when one exists or as a short message otherwise, then decrements the activity's counter and
 * posts itself again on the activity's handler. When the counter is at or below zero it starts the
 * target episode and stops posting. The counter lives in the activity, so its value before the
 * first run sets the countdown length.
 */
package unnamed;

import android.app.Activity;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class PlayerCountdownTask implements Runnable {
  public final int kind;
  public final Activity activity;
  public final EpisodeItem target;

  public PlayerCountdownTask(Activity activity, EpisodeItem target, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.target = target;
  }

  @Override
  public final void run() {
    if (this.kind != 0) {
      PlayerAntigoActivity activity = (PlayerAntigoActivity) this.activity;
      // Example: a counter of 3 shows 3, 2 and 1 a second apart and plays the episode on the
      // fourth run.
      if (activity.unusedCounter <= 0) {
        activity.playEpisode(target);
      } else {
        if (activity.playbackOverlay != null) {
          // A disabled overlay shows nothing, but the countdown keeps running.
          if (!activity.playbackOverlay.disabled) {
            activity.playbackOverlay.dismissed = true;
            activity.playbackOverlay.showText(PlaylistUtils2.skipLabel(3, activity.unusedCounter));
          }
        } else {
          activity.showMessage(1200L, "Próximo episódio em " + activity.unusedCounter + " s  ·  OK para ver agora  ·  Voltar para sair");
        }

        --activity.unusedCounter;
        activity.handler.postDelayed(this, 1000L);
      }

    } else {
      PlayerActivity activity = (PlayerActivity) this.activity;
      if (activity.countdownSeconds <= 0) {
        activity.playEpisode(target);
      } else {
        if (activity.skipBanner != null) {
          if (!activity.skipBanner.disabled) {
            activity.skipBanner.dismissed = true;
            activity.skipBanner.showText(PlaylistUtils2.skipLabel(3, activity.countdownSeconds));
          }
        } else {
          activity.showMessage(1200L, "Próximo episódio em " + activity.countdownSeconds + " s  ·  OK para ver agora  ·  Voltar para sair");
        }

        --activity.countdownSeconds;
        activity.handler.postDelayed(this, 1000L);
      }
    }
  }
}
