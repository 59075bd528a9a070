/*
 * Mutable counters for one bandwidth estimate; lastUpdate starts at -1.
 */
package unnamed;

public final class BandwidthSample {
    public double smoothedRate;
    public double rateDeviation;
    public long bytes;
    public long elapsedMs;
    public long samples;
    public long lastUpdate = -1L;
}
