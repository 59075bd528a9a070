/*
 * Guava Function that, given a Clock, returns the result of an ExoPlayer.Builder helper fed with
 * the stored AnalyticsCollector. Kind 0 uses r and every other kind uses o. The input must be a
 * Clock or the cast fails.
 */
package unnamed;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import com.google.common.base.Function;

public final class PlayerBuilderFunction implements Function {
    public final int kind;
    public final AnalyticsCollector collector;

    public PlayerBuilderFunction(AnalyticsCollector collector, int kind) {
        this.kind = kind;
        this.collector = collector;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                return ExoPlayer.Builder.r(this.collector, (Clock) obj);
            }
            default: {
                return ExoPlayer.Builder.o(this.collector, (Clock) obj);
            }
        }
    }
}
