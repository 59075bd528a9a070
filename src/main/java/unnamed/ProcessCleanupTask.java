/*
 * One Runnable whose type picks a job: writing queued diagnostics to a file, touching two classes
 * so they are initialized, or killing the current process when no player screen is open. The flush
 * path swaps Analytics' shared buffers out under its lock and writes outside it. The kill paths
 * read PlayerShutdown's shared count of open player screens and its last activity time.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import app.nortavo.filmes.PrepararJob;

import java.util.ArrayList;

public final class ProcessCleanupTask implements Runnable {
    public final int type;

    public ProcessCleanupTask(int type) {
        this.type = type;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // Takes the pending diagnostics under the lock and writes them out.
                ArrayList arrayList;
                long j3;
                long j4;
                Long l;
                Context context;
                synchronized (Analytics.lock) {
                    Analytics.scheduledAt = 0L;
                    // Copying and clearing inside the lock lets other threads keep adding entries
                    // while the file write below runs without the lock.
                    arrayList = new ArrayList(Analytics.listeners);
                    Analytics.listeners.clear();
                    long j = Analytics.lastTime;
                    long j2 = Analytics.durationMs;
                    // -1 is the value the check below treats as no time recorded, while
                    // durationMs is read but left in place.
                    Analytics.lastTime = -1L;
                    l = Analytics.pendingDeadline;
                    Analytics.pendingDeadline = null;
                    context = Analytics.appContext;
                    j3 = j;
                    j4 = j2;
                }
                // Writes nothing when no context is set, or when the copy is empty, the base time
                // was negative and no error record was taken.
                if (context == null || (arrayList.isEmpty() && j3 < 0 && l == null)) {
                    return;
                }
                try {
                    PlaylistUtils2.updateLockedFile(context, "diagnostico.txt", new DiagnosticReport(l, arrayList, j3, j4, 2));
                    return;
                } catch (RuntimeException unused) {
                    return;
                }
            case 1:
                // Only touches the class so that it gets initialized.
                int i = PlaybackController.MODE_DEFAULT;
                return;
            case 2:
                // Only touches the class so that it gets initialized.
                int i2 = PrepararJob.JOB_ID;
                return;
            case 3:
                if (PlayerShutdown.activePlayerCount.get() > 0) {
                    return;
                }
                AppUtil.logInfo("player: nenhuma tela de player aberta; encerrando o processo do player (solta vídeo e conexão)");
                Process.killProcess(Process.myPid());
                return;
            default:
                int i3 = PlayerShutdown.activePlayerCount.get();
                long j5 = PlayerShutdown.lastActivityTime;
                long jElapsedRealtime2 = SystemClock.elapsedRealtime();
                // Returns unless no screen is open, some activity was recorded and at least 120000
                // ms have passed; for example, last activity at 10000 and now at 125000 gives
                // 115000, so it returns.
                if (i3 != 0 || j5 <= 0 || jElapsedRealtime2 - j5 < 120000) {
                    return;
                }
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(runningAppProcessInfo);
                // Importance above 200 (IMPORTANCE_VISIBLE) means the process is neither
                // foreground nor visible, so a visible app is never killed here.
                if (runningAppProcessInfo.importance > 200) {
                    AppUtil.logInfo("player: aquecido e ninguém assistiu em 120 s; encerrando o processo do player (solta a memória)");
                    Process.killProcess(Process.myPid());
                    return;
                }
                return;
        }
    }
}
