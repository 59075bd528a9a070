/*
 * Self-rescheduling loops on the activity's handler; each run posts itself again.
 */
package unnamed;

import app.nortavo.filmes.PlayerAntigoActivity;

// kind 0 = salvar progresso (saveProgress + saveWatchedAt, 10s); 1 = atualizar a interface (500ms).
public final class PlayerPoller implements Runnable {
    public final int kind;
    public final PlayerAntigoActivity o;
    public PlayerPoller(PlayerAntigoActivity owner, int kind) { o = owner; this.kind = kind; }

    @Override public final void run() {
        if (kind == 0) {
            // When enforceAccessLock(false) returns true, nothing is saved and nothing is
            // reposted, so the save loop ends there.
            if (!o.enforceAccessLock(false)) {
                o.saveProgress(false, false);
                o.saveWatchedAt(false);
                o.handler.postDelayed(this, 10000);
            }
        } else {
            o.refreshPlaybackUi();
            // Reposts every 500 ms without any condition.
            o.handler.postDelayed(this, 500);
        }
    }
}
