/*
 * Static preload hook that does nothing with the control or source it receives.
 */
package unnamed;

import androidx.media3.exoplayer.source.preload.PreloadMediaSource;

public abstract class PreloadHelper 
{
    public static void onPreload(PreloadMediaSource.PreloadControl control, PreloadMediaSource source) {}
}
