/*
 * Gates a repeated action by time. canRun is true only when the gate is not closed, now has
 * reached notBefore and, while holding, at least 20 s have passed since holdStart. remainingMs
 * gives the wait and ignores closed.
 */
package unnamed;

/**
 * Freio entre execuções: nunca antes de notBefore e, com a espera ligada, não nos 20 s
 * seguintes a holdStart. Depois de close() não libera mais nada.
 */
public final class Cooldown {

    public boolean closed;
    public boolean requested;
    public boolean holding;
    public long notBefore;
    public long holdStart;

    public final synchronized void close() {
        closed = true;
    }

    public final synchronized void releaseHold() {
        holding = false;
    }

    /** Milissegundos que ainda faltam para poder rodar. */
    public final synchronized long remainingMs(long now) {
        long max = Math.max(0L, notBefore - now);
        if (holding) {
            long start = this.holdStart;
            // A holdStart later than now adds no wait. Example: notBefore 1000, holdStart 500, now
            // 600 gives 19900.
            if (now >= start) {
                max = Math.max(max, start + 20000L - now);
            }
        }
        return Math.max(0L, max);
    }

    public final synchronized boolean canRun(long now) {
        if (!closed && now >= notBefore) {
            if (holding) {
                long start = this.holdStart;
                if (now - start < 20000L && now >= start) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
