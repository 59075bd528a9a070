/*
 * Ranking record of one live source (list key and stream) kept by LiveSources: the time it was
 * last touched (bytes, in ms, from which the scores decay), the moment its cooldown ends, a
 * success score credited after a clean minute of play, a count of picks that did not last, the
 * time of the last pick and the last start-up time in ms (-1 when unknown).
 */
package unnamed;

public final class LiveSource {
    public long bytes;
    public long elapsedMs;
    public double smoothedRate;
    public double rateDeviation;
    public long lastPickAt;
    public long lastUpdate = -1;
}
