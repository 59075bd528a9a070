/*
 * Static hook taking a TrackSelector invalidation listener and a renderer; its body does nothing
 * with either.
 */
package unnamed;

import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.trackselection.TrackSelector;

public abstract class TrackSelectionHelper {
    public static void invalidateRenderer(TrackSelector.InvalidationListener listener, Renderer renderer) {}
}
