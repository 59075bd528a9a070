/*
 * Adapts the platform MediaCodec.OnFrameRenderedListener to media3's listener type. Each
 * frame-rendered callback is handed, with the stored adapter and listener, to the static
 * SynchronousMediaCodecAdapter.a.
 */
package unnamed;

import android.media.MediaCodec;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;

public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
	public final SynchronousMediaCodecAdapter adapter;
	public final MediaCodecAdapter.OnFrameRenderedListener listener;

	public FrameRenderedForwarder(SynchronousMediaCodecAdapter synchronousMediaCodecAdapter,
								  MediaCodecAdapter.OnFrameRenderedListener onFrameRenderedListener) {
		adapter = synchronousMediaCodecAdapter;
		listener = onFrameRenderedListener;
	}

	@Override
	public final void onFrameRendered(MediaCodec mediaCodec, long presentationTimeUs, long nanoTime) {
		// presentationTimeUs is the frame's presentation time in microseconds and nanoTime is the
		// system time in nanoseconds when it rendered; both are passed unchanged.
		SynchronousMediaCodecAdapter.a(adapter, listener, mediaCodec, presentationTimeUs, nanoTime);
	}
}
