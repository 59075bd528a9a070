/*
 * Gives each DownloadManager.Listener callback a static entry point that takes the listener and
 * the manager. Every body is empty, so no call ever reaches the listener or changes any state.
 */
package unnamed;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.scheduler.Requirements;

/** Empty handlers for the {@link DownloadManager.Listener} callbacks. */
public abstract class DownloadListenerDispatcher {

  /**
   * With no body, calls may come in any order and any number of times with no effect; the listener
   * and manager arguments are never read.
   */
  public static void dispatchInitialized(
      DownloadManager.Listener listener, DownloadManager manager) {}

  public static void dispatchIdle(
      DownloadManager.Listener listener, DownloadManager manager) {}

  public static void dispatchDownloadsPausedChanged(
      DownloadManager.Listener listener, DownloadManager manager, boolean downloadsPaused) {}

  public static void dispatchRequirementsStateChanged(
      DownloadManager.Listener listener,
      DownloadManager manager,
      Requirements requirements,
      int notMetRequirements) {}

  public static void dispatchWaitingForRequirementsChanged(
      DownloadManager.Listener listener, DownloadManager manager, boolean waitingForRequirements) {}

  /**
   * The download and finalException arguments are ignored, so a null exception here makes no
   * difference.
   */
  public static void dispatchDownloadChanged(
      DownloadManager.Listener listener,
      DownloadManager manager,
      Download download,
      Exception finalException) {}

  public static void dispatchDownloadRemoved(
      DownloadManager.Listener listener, DownloadManager manager, Download download) {}
}
