/*
 * Adapts the platform key-status listener: each call, with its arguments unchanged, goes to
 * FrameworkMediaDrm.d together with the stored drm and ExoMediaDrm listener.
 */
package unnamed;

import android.media.MediaDrm;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import java.util.List;

/** Forwards MediaDrm key status changes to FrameworkMediaDrm. */
public final class KeyStatusListenerAdapter implements MediaDrm.OnKeyStatusChangeListener {
	public final FrameworkMediaDrm drm;
	public final ExoMediaDrm.OnKeyStatusChangeListener listener;

	public KeyStatusListenerAdapter(FrameworkMediaDrm drm,
			ExoMediaDrm.OnKeyStatusChangeListener listener) {
		this.drm = drm;
		this.listener = listener;
	}

	@Override
	public final void onKeyStatusChange(MediaDrm mediaDrm, byte[] sessionId,
			List keyInformation, boolean hasNewUsableKey) {
		FrameworkMediaDrm.d(drm, listener, mediaDrm, sessionId, keyInformation, hasNewUsableKey);
	}

}
