/*
 * Carries captured arguments for two Media3 callbacks: ListenerSet events, which pass an EventTime
 * and a time to a DefaultAnalyticsCollector dispatch chosen by kind, and bandwidth sample
 * eviction. The eventTime field holds an EventTime in the first form and a Clock in the second,
 * and kind tells them apart.
 */
package unnamed;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;

import java.util.Deque;

/**
 * Eventos de listener de analytics e média no Media3.
 * Cada caso delega ao método de despacho da biblioteca com
 * os argumentos capturados.
 */
public final class AnalyticsEvent3 implements ListenerSet.Event, SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction {
    public final int kind;
    public final Object eventTime;
    public final long timeMs;
    public AnalyticsEvent3(AnalyticsListener.EventTime eventTime, long timeMs, int kind) {
        this.kind = kind; this.eventTime = eventTime; this.timeMs = timeMs;
    }
    /**
     * Kind 4 marks the eviction form, where eventTime holds the Clock.
     */
    public AnalyticsEvent3(long timeMs, Clock clock) { this.kind = 4; this.timeMs = timeMs; this.eventTime = clock; }
    @Override
    public void invoke(Object listener) {
        switch (kind) {
            // Kinds 0, 1 and 2 each call their own dispatch method; every other kind goes to the
            // default.
            case 0: DefaultAnalyticsCollector.X((AnalyticsListener.EventTime) eventTime, timeMs, (AnalyticsListener) listener); break;
            case 1: DefaultAnalyticsCollector.y((AnalyticsListener.EventTime) eventTime, timeMs, (AnalyticsListener) listener); break;
            case 2: DefaultAnalyticsCollector.j((AnalyticsListener.EventTime) eventTime, timeMs, (AnalyticsListener) listener); break;
            default: DefaultAnalyticsCollector.i((AnalyticsListener.EventTime) eventTime, timeMs, (AnalyticsListener) listener); break;
        }
    }
    @Override
    public boolean shouldEvictSample(Deque samples) {
        // The captured time, clock and sample deque are passed to the library's static a, whose
        // result is returned unchanged.
        return SlidingWeightedAverageBandwidthStatistic.a(timeMs, (Clock) eventTime, samples);
    }
}
