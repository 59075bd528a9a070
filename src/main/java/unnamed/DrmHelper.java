/*
 * Static entry points taking an ExoMediaDrm: setPlayerId has no effect, and getKeyStatuses and
 * restoreKeys always throw UnsupportedOperationException.
 */
package unnamed;

import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.ExoMediaDrm;

import java.util.List;

public abstract class DrmHelper {

    public static void setPlayerId(ExoMediaDrm exoMediaDrm, byte[] sessionId, PlayerId playerId) {
    }

    public static List getKeyStatuses(ExoMediaDrm exoMediaDrm) {
        throw new UnsupportedOperationException();
    }

    public static void restoreKeys(ExoMediaDrm exoMediaDrm, byte[] keySetId) {
        throw new UnsupportedOperationException();
    }
}
