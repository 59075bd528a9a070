/*
 * Each method returns a constant no matter which settings object it gets. The anchor pairs and the
 * scale pair are the shared OverlaySettings defaults, and rotation is 0. Every call returns
 * identical values, null argument included.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.OverlaySettings;

/** Valores padrão de {@link OverlaySettings}; o objeto recebido não é lido. */
public abstract class OverlayDefaults {

  public static Pair getDefaultBackgroundFrameAnchor(OverlaySettings ignored) {
    return OverlaySettings.DEFAULT_BACKGROUND_FRAME_ANCHOR;
  }

  public static Pair getDefaultOverlayFrameAnchor(OverlaySettings ignored) {
    return OverlaySettings.DEFAULT_OVERLAY_FRAME_ANCHOR;
  }

  public static float getDefaultRotation(OverlaySettings ignored) {
    return 0.0f;
  }

  public static Pair getDefaultScale(OverlaySettings ignored) {
    return OverlaySettings.DEFAULT_SCALE;
  }

  /**
   * 1.0 on both X and Y leaves the overlay at its own size on each axis.
   */
  public static float getDefaultScaleX(OverlaySettings ignored) {
    return 1.0f;
  }

  public static float getDefaultScaleY(OverlaySettings ignored) {
    return 1.0f;
  }

}
