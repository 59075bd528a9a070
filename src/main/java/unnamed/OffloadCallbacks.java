/*
 * Static audio offload hooks for sleep and support changes; both methods ignore their listener and
 * flag and do nothing.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

public abstract class OffloadCallbacks {
  public static void onSleepingChanged(ExoPlayer.AudioOffloadListener listener, boolean sleeping) {
  }

  public static void onSupportChanged(ExoPlayer.AudioOffloadListener listener, boolean supported) {
  }
}
