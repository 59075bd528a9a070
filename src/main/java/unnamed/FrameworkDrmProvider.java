/*
 * ExoMediaDrm provider that, for each requested DRM scheme UUID, returns the instance built by
 * FrameworkMediaDrm.b.
 */
package unnamed;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import java.util.UUID;

public final class FrameworkDrmProvider implements ExoMediaDrm.Provider
{
    @Override
    public final ExoMediaDrm acquireExoMediaDrm(final UUID uuid) {
        return FrameworkMediaDrm.b(uuid);
    }
}
