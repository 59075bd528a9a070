/*
 * Two static methods taking a PreloadManagerListener with either a media item or a
 * PreloadException; both bodies are empty, so calls return without notifying the listener.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.preload.PreloadException;
import androidx.media3.exoplayer.source.preload.PreloadManagerListener;

public abstract class PreloadListenerUtils {

  public static void notifyPreloadStarted(
      PreloadManagerListener listener, MediaItem mediaItem) {}

  public static void notifyPreloadError(
      PreloadManagerListener listener, PreloadException error) {}
}
