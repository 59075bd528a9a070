/*
 * Adapts the platform MediaDrm expiration callback to a media3 ExoMediaDrm listener. It passes the
 * owning FrameworkMediaDrm, the wrapped listener and every callback argument unchanged to
 * FrameworkMediaDrm.a.
 */
package unnamed;

import android.media.MediaDrm;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

public final class ExpirationForwarder implements MediaDrm.OnExpirationUpdateListener {
	public final FrameworkMediaDrm owner;
	public final ExoMediaDrm.OnExpirationUpdateListener listener;

	public ExpirationForwarder(FrameworkMediaDrm owner, ExoMediaDrm.OnExpirationUpdateListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void onExpirationUpdate(MediaDrm mediaDrm, byte[] bArr, long expirationTimeMs) {
		FrameworkMediaDrm.a(owner, listener, mediaDrm, bArr, expirationTimeMs);
	}
}
