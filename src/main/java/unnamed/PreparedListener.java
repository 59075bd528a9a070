/*
 * MediaPlayer prepared callback shared by two activities; mode decides how the activity is cast.
 * Mode 0 finishes startup in PlayerAntigoActivity: it marks the player ready, restores the
 * position, starts playback and restarts the pollers. Any other mode treats the activity as
 * TesteActivity. It shows the preparation time and video size, starts playback and schedules two
 * timed actions.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;

import app.nortavo.filmes.PlayerAntigoActivity;
import app.nortavo.filmes.TesteActivity;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
   public final int mode;
   public final Activity activity;

   public PreparedListener(Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onPrepared(MediaPlayer player) {
      Activity current = this.activity;
      int kind = this.mode;
      switch(kind) {
      case 0:
         PlayerAntigoActivity legacy = (PlayerAntigoActivity)current;
         // Callbacks from a player that is no longer the activity's current one are ignored.
         if(player == legacy.player) {
            legacy.playerReady = true;
            // Cancels the preparation timeout, then logs the time elapsed since attemptStartedAt.
            legacy.handler.removeCallbacks(legacy.timeoutTask);
            Strings.logAppendedLong(new StringBuilder("player: pronto em "), SystemClock.elapsedRealtime() - legacy.attemptStartedAt, " ms");
            legacy.reportError("tocou");
            // The seek runs before start, so playback begins at the saved position. seekTo takes
            // an int, so the long is narrowed.
            if(legacy.savedPosition > 0L) {
               legacy.unusedTimestamp = SystemClock.elapsedRealtime();
               player.seekTo((int)legacy.savedPosition);
            }

            player.start();
            legacy.loadTrackInfo();
            // Each poller is removed before it is posted, so only one copy runs. Progress polling
            // first runs after 10 s, status polling at once.
            legacy.handler.removeCallbacks(legacy.progressPoller);
            legacy.handler.postDelayed(legacy.progressPoller, 10000L);
            legacy.handler.removeCallbacks(legacy.statusPoller);
            legacy.handler.post(legacy.statusPoller);
            legacy.setControlsVisible(true);
         }
         break;
      default:
         TesteActivity test = (TesteActivity)current;
         int none = TesteActivity.DEFAULT_MODE;
         // Unlike mode 0, the player's identity is not checked. The label reads like "Pronto em
         // 850 ms · 1280x720".
         test.readyMs = SystemClock.elapsedRealtime() - test.startTime;
         StringBuilder builder = new StringBuilder();
         StringBuilder withPrefix = builder.append("Pronto em ");
         long readyMs = test.readyMs;
         StringBuilder withTime = withPrefix.append(readyMs).append(" ms \u00b7 ");
         int width = player.getVideoWidth();
         StringBuilder withWidth = withTime.append(width).append("x");
         int height = player.getVideoHeight();
         String text = withWidth.append(height).toString();
         test.label.setText(text);
         player.start();
         // TimedAction modes 1 and 2 fire 15 s and 32 s after playback starts.
         test.handler.postDelayed(new TimedAction(test, 1), 15000L);
         test.handler.postDelayed(new TimedAction(test, 2), 32000L);
         break;
      }

   }
}
