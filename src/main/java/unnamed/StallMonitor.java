/*
 * Holds the player's timing and stall state, where -1 means a time not yet recorded. stallReason
 * turns that state into a short reason text, or null when no stall applies.
 */
package unnamed;

/**
 * Estado de detecção de travada do player.
 */
public final class StallMonitor {
    public long playStartMs = -1;
    public long lastProgressMs = -1;
    public long lastFrameMs = -1;
    public long lastSeenMs = -1;
    public boolean imageStalled;
    public boolean burstStalled;
    public final long[] stallTimes = new long[3];
    public final long[] bufferTimes = new long[4];
    public int frameCount;
    public int droppedFrames;
    public boolean stateFlagH;

    public final String stallReason(long now) {
        // Before playback starts, no reason is ever given.
        if (playStartMs < 0) return null;

        // Checked first, so it wins over the other reasons: with lastProgressMs at 10,000 and now
        // at 18,000, the gap of 8,000 meets the limit.
        if (lastProgressMs >= 0 && now - lastProgressMs >= 8_000L) {
            return "parado carregando 8 s";
        }
        if (burstStalled) return "3 travadas em 1 min";
        // An image stall counts only when no progress time is recorded and no frame has come for
        // 6,000 ms.
        if (imageStalled && lastProgressMs < 0 && now - lastFrameMs >= 6_000L) {
            return "imagem parada 6 s";
        }
        return null;
    }
}
