/*
 * Two-stage warm-up that runs before a broadcast's PendingResult is finished. Mode 0 loads trust
 * settings, the keystore, the cipher and codecs on the calling thread, then always posts a mode 1
 * copy with the same context, start time and PendingResult to the main looper. Any other mode
 * builds and releases a throwaway player, logs the elapsed time and calls finish().
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;

public final class WarmUpTask implements Runnable {
	public final int mode;
	public final Context context;
	public final long startTime;
	public final BroadcastReceiver.PendingResult pendingResult;

	public WarmUpTask(Context context, long startTime, BroadcastReceiver.PendingResult pendingResult, int mode) {
		this.mode = mode;
		this.context = context;
		this.startTime = startTime;
		this.pendingResult = pendingResult;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				Context ctx = this.context;
				long t0 = this.startTime;
				BroadcastReceiver.PendingResult pending = this.pendingResult;
				// Everything before the post is wrapped, so no failure, not even an Error, can
				// skip posting the second stage, which is the only place finish() is called.
				try {
					AppUtil.installFallbackTrust(ctx);
					M3uCache.cacheDir = ctx.getFilesDir();
					// aquece o cofre: primeira carga do Keystore e do Cipher
					try {
						// API 23 and up go through loadSecretKey; older versions only load the
						// AndroidKeyStore.
						if (Build.VERSION.SDK_INT >= 23) {
							PlaylistUtils2.loadSecretKey();
						} else {
							KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
							ks.load(null);
						}
						Cipher.getInstance("AES/GCM/NoPadding");
					} catch (GeneralSecurityException | IOException | RuntimeException e) {
						// A keystore or cipher failure is only logged, so codec warm-up still
						// runs.
						Strings.logException(e, new StringBuilder("cofre (player): não aqueci ("), ")");
					}
					CodecWarmup.warmUp();
				} catch (Throwable t) {
					AppUtil.logInfo("player: aquecer parou (" + t.getClass().getSimpleName() + ")");
				}
				// a segunda etapa roda na thread principal e é ela que chama finish() no PendingResult
				new Handler(Looper.getMainLooper()).post(new WarmUpTask(ctx, t0, pending, 1));
				return;
			}
			default: {
				Context ctx = this.context;
				try {
					// só constrói (e descarta) um player se nenhum estiver ativo
					if (PlayerShutdown.activePlayerCount.get() == 0)
						new ExoPlayer.Builder(ctx, new NoImageRenderersFactory(ctx)
								.setEnableDecoderFallback(true)
								).build().release();
				} catch (Throwable t) {
					AppUtil.logInfo("player: aquecer (classes) parou (" + t.getClass().getSimpleName() + ")");
				}
				// startTime must come from SystemClock.elapsedRealtime for this difference to be
				// in real milliseconds.
				AppUtil.logInfo("player: aquecido em " + (SystemClock.elapsedRealtime() - this.startTime)
						+ " ms (sem vídeo, listas ainda cifradas)");
				this.pendingResult.finish();
				return;
			}
		}
	}
}
