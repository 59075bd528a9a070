/*
 * Download speed of one stream source, smoothed over its samples: average rate and its deviation
 * (bytes per ms), when it was last updated, and the bytes and time of the last measurement.
 */
package unnamed;

public final class PerformanceStore {
    public double smoothedRate;
    public double rateDeviation;
    public long lastUpdate;
    public long bytes;
    public long elapsedMs;
    public int samples;
}
