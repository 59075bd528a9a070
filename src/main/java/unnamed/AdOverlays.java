package unnamed;

import androidx.media3.common.AdViewProvider;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Static helper that ignores its AdViewProvider; callers get an immutable list, so adding to it
 * throws.
 */
public abstract class AdOverlays {

  /** Always returns an empty list. */
  public static List getOverlayViews(AdViewProvider adViewProvider) {
    return ImmutableList.of();
  }
}
