/*
 * Static ExoPlayer renderer hooks: the enable, disable and rate callbacks do nothing, and only the
 * ready interval returns a value.
 */
package unnamed;

import androidx.media3.exoplayer.Renderer;

public abstract class RendererHelpers {
  public static long getReadyIntervalUs(Renderer renderer, long rendererPositionUs, long periodDurationUs) {
    // State 1 is Renderer.STATE_ENABLED; an enabled renderer that is ready or ended gets 1000000
    // µs, and every other case gets 10000 µs.
    return renderer.getState() == 1 && (renderer.isReady() || renderer.isEnded()) ? 1000000 : 10000;
  }

  public static void onRendererDisabled(Renderer renderer) {
  }

  public static void onRendererEnabled(Renderer renderer) {
  }

  public static void onRendererRateChanged(Renderer renderer, float operatingRateSupersetTargetAndAdjustmentVolume, float speedSupersetTargetAndAdjustmentVolume) {
  }
}
