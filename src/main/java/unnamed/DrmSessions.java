/*
 * Helpers for swapping DRM session references, plus a keep-alive check that always answers false.
 */
package unnamed;

import androidx.media3.exoplayer.drm.DrmSession;

public abstract class DrmSessions {
    public static void replaceSession(DrmSession oldSession, DrmSession newSession) {
        // Passing the same instance changes nothing. Otherwise the new session is acquired before
        // the old one is released, and a null on either side is skipped.
        if (oldSession != newSession) {
            if (newSession != null) {
                newSession.acquire(null);
            }
            if (oldSession != null) {
                oldSession.release(null);
            }
        }
    }

    public static boolean isKeepAlive(DrmSession session) {
        return false;
    }
}
