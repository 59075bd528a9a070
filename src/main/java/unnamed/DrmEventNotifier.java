/*
 * Every notify method has an empty body, so no DRM event ever reaches the listener, whatever the
 * event type.
 */
package unnamed;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSource;

public abstract class DrmEventNotifier {
    /**
     * None of the arguments is read, the listener included, so a call never throws and has no
     * effect.
     */
    public static void notifyDrmKeysLoaded(DrmSessionEventListener drmSessionEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyDrmKeysRemoved(DrmSessionEventListener drmSessionEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyDrmKeysRestored(DrmSessionEventListener drmSessionEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyDrmSessionAcquired(DrmSessionEventListener drmSessionEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, int i2) {
    }

    /**
     * The exception is neither logged nor rethrown here; it is dropped.
     */
    public static void notifyDrmSessionManagerError(DrmSessionEventListener drmSessionEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId, Exception exc) {
    }

    public static void notifyDrmSessionReleased(DrmSessionEventListener drmSessionEventListener, int i, MediaSource.MediaPeriodId mediaPeriodId) {
    }
}
