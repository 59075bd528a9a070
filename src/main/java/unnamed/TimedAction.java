/*
 * Runs one timed step of the player test screen (TesteActivity), picked by kind. Kind 1 records
 * the current playback position and jumps 60 s ahead. Kind 0 closes the screen. Any other kind
 * reports "ok". (Held in the first commit as a second PlayerActionTask; the two only shared the
 * name.)
 */
package unnamed;

import android.os.SystemClock;

import app.nortavo.filmes.TesteActivity;

public final class TimedAction implements Runnable {
    public final int kind;
    public final TesteActivity activity;

    public TimedAction(TesteActivity testeActivity, int n) {
        super();
        this.kind = n;
        this.activity = testeActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                this.activity.reportResult("ok");
                return;
            }
            case 1: {
                if (this.activity.player == null) return;
                // Does nothing once a result has been reported, or when there is no player.
                if (this.activity.reported) return;
                // Stores the position before the jump in limitMs and the clock time of the jump in
                // positionMs, so later code can compare against both.
                this.activity.limitMs = this.activity.player.getCurrentPosition();
                this.activity.positionMs = SystemClock.elapsedRealtime();
                // For example, from position 30 000 ms the player seeks to 90 000 ms.
                this.activity.player.seekTo(this.activity.limitMs + 60000);
                this.activity.label.setText("Avançando 1 min…");
                return;
            }
            case 0:
        }
        this.activity.finish();
    }
}
