/*
 * Holds playback flags plus one pending action, recorded as a kind with its time and index.
 */
package unnamed;

public final class ActionState {
    public boolean started, paused, finished; public long lastTime; public int pendingKind = 0; public long pendingTime; public int pendingIndex;

    /** Aplica a ação pendente à sua flag e limpa o pendente. */
    public final void reset() {
        // Kinds 1, 2 and 3 set started, paused and finished; any other kind sets nothing.
        if (pendingKind == 1) started = true; else if (pendingKind == 2) paused = true; else if (pendingKind == 3) finished = true;
        pendingKind = 0; pendingTime = -1; pendingIndex = -1;
    }
}
