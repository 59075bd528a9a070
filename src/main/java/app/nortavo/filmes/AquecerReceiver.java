/*
 * A broadcast receiver that records the time of activity and, on every broadcast, posts a cleanup
 * task to the main thread two minutes later. When no player is active and no warm-up is running,
 * it starts a warm-up on its own thread and keeps the broadcast open with goAsync.
 */
package app.nortavo.filmes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import unnamed.PlayerShutdown;
import unnamed.ProcessCleanupTask;
import unnamed.WarmUpTask;

public class AquecerReceiver extends BroadcastReceiver {
    /**
     * Volatile so a change made on another thread is seen here; while it is true, later broadcasts
     * skip the warm-up.
     */
    public static volatile boolean warmingUp;

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        PlayerShutdown.lastActivityTime = SystemClock.elapsedRealtime();
        if (PlayerShutdown.mainHandler == null) {
            PlayerShutdown.mainHandler = new Handler(Looper.getMainLooper());
        }
        PlayerShutdown.mainHandler.postDelayed(new ProcessCleanupTask(4), 120000L);
        if (!warmingUp) {
            if (PlayerShutdown.activePlayerCount.get() > 0) {
                return;
            }
            warmingUp = true;
            final BroadcastReceiver.PendingResult result = goAsync();
            final long start = SystemClock.elapsedRealtime();
            new Thread(new WarmUpTask(appContext, start, result, 0), "aquecer-player").start();
        }
    }
}
