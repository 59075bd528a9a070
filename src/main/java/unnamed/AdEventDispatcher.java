/*
 * Static entry points that each take an ads-loader event listener plus event data. Every body is
 * empty, so a call has no effect and never touches the listener.
 */
package unnamed;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

public abstract class AdEventDispatcher {
    public static void notifyPrepared(AdsLoader.EventListener eventListener) {
    }

    public static void notifyLoadError(AdsLoader.EventListener eventListener, AdsMediaSource.AdLoadException adLoadException, DataSpec dataSpec) {
    }

    public static void notifyPlaybackStateChanged(AdsLoader.EventListener eventListener, AdPlaybackState adPlaybackState) {
    }

    public static void notifyStopped(AdsLoader.EventListener eventListener) {
    }
}
