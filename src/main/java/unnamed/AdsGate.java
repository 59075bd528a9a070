/*
 * Reports for any loader, media source and timeline that ad playback is not needed; it always
 * returns false.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

public abstract class AdsGate {
	public static boolean isAdPlaybackNeeded(AdsLoader adsLoader,
			AdsMediaSource mediaSource,
			Timeline timeline) {
		return false;
	}
}
