/*
 * Holds one time value and serves both as a SimpleBasePlayer position supplier and as a sample
 * eviction function for SlidingWeightedAverageBandwidthStatistic. get passes the value through
 * PositionSuppliers.identity, and eviction delegates to the statistic's b helper with the sample
 * deque.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;

import java.util.Deque;

public final class BandwidthSampleFilter implements SimpleBasePlayer.PositionSupplier, SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction {
    public final long timeMs;

    public BandwidthSampleFilter(long timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public long get() {
        return PositionSuppliers.identity(this.timeMs);
    }

    @Override
    public boolean shouldEvictSample(Deque deque) {
        return SlidingWeightedAverageBandwidthStatistic.b(this.timeMs, deque);
    }
}
