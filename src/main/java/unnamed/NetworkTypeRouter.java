/*
 * NetworkTypeObserver listener that passes each new network type to a static method of the target
 * bandwidth meter: kind 0 means DefaultBandwidthMeter, any other value ExperimentalBandwidthMeter.
 * target's class must match kind or the cast throws.
 */
package unnamed;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter;

public final class NetworkTypeRouter implements NetworkTypeObserver.Listener {
    public final int kind;
    public final Object target;

    public NetworkTypeRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        switch (kind) {
            case 0:
                DefaultBandwidthMeter.a((DefaultBandwidthMeter)target, networkType);
                break;
            default:
                ExperimentalBandwidthMeter.a((ExperimentalBandwidthMeter)target, networkType);
        }
    }
}
