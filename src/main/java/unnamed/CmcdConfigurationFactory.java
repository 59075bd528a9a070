/*
 * Supplies CMCD configurations by handing each media item to
 * androidx.media3.exoplayer.upstream.b.a and returning its result unchanged.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

public final class CmcdConfigurationFactory implements CmcdConfiguration.Factory {
    @Override // androidx.media3.exoplayer.upstream.CmcdConfiguration.Factory
    public final CmcdConfiguration createCmcdConfiguration(MediaItem mediaItem) {
        return androidx.media3.exoplayer.upstream.b.a(mediaItem);
    }
}
